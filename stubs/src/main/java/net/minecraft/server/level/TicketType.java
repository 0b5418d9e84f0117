// Stand-in for the host game: a kind of chunk ticket, which keeps chunks loaded while it is held.
package net.minecraft.server.level;

import java.util.Comparator;

public record TicketType<T>(String name, Comparator<T> comparator) {
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator); }
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) { return create(name, comparator); }
}

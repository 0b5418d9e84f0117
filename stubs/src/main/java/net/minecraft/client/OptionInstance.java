// Stand-in for the host game: one option of an options screen: its caption, tooltip, values, the value it holds and
// what runs when it changes. Its button shows "caption: value"; a click moves to the next value.
package net.minecraft.client;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, TooltipSupplier<Boolean> tooltip, boolean initialValue,
                                                        Consumer<Boolean> onValueUpdate) {
        // Unlike the game, which shows the translated on and off texts, this stub shows the fixed
        // literals "ON" and "OFF".
        return new OptionInstance<>(captionKey, tooltip, (c, v) -> CommonComponents.optionNameValue(c, Component.literal(v ? "ON" : "OFF")),
                v -> !v, initialValue, onValueUpdate);
    }
    public static OptionInstance<Boolean> m_257874_(String captionKey, TooltipSupplier<Boolean> tooltip, boolean initialValue,
                                                    Consumer<Boolean> onValueUpdate) {
        return createBoolean(captionKey, tooltip, initialValue, onValueUpdate);
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component text) {
        Tooltip t = Tooltip.create(text);
        return v -> t;
    }
    public static <T> TooltipSupplier<T> m_231535_(Component text) { return cachedConstantTooltip(text); }

    public T get() { return value; }

    /**
     * Unlike the game, which checks the value against its value set and runs the callback only
     * when the value changes, this stub stores any value and runs the callback on every call.
     */
    public void set(T v) {
        value = v;
        onValueUpdate.accept(v);
    }
    public void m_231514_(T v) { set(v); }

    /** The option's button. */
    public AbstractWidget createButton(Options options, int x, int y, int width) {
        AbstractWidget w = new AbstractWidget(x, y, width, 20, caption) {
            @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                g.fill(getX(), getY(), getX() + this.width, getY() + height, 0xFF6F6F6F);
                g.drawString(Minecraft.getInstance().font, toString.toString(caption, value), getX() + 4, getY() + 6, 0xFFFFFFFF, true);
            }

            @Override public void onClick(double mouseX, double mouseY) {
                set(values.next(value));
                setTooltip(tooltip.apply(value));
            }
        };
        w.setTooltip(tooltip.apply(value));
        return w;
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    /** The values an option goes through. */
    @FunctionalInterface
    public interface ValueSet<T> {
        T next(T value);
    }

    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        @Override public T next(T value) { return values.get((values.indexOf(value) + 1) % values.size()); }
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        @Override public Integer next(Integer value) { return value >= maxInclusive ? minInclusive : value + 1; }
    }
}

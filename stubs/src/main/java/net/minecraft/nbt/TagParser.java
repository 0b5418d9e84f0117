// Stand-in for the host game: reads values written in the game's text form (SNBT), as commands and hand-written
// saves give them: {key:value,...}, [values], [L;longs], "strings" or 'strings', words, 1b, 1, 1L, 1.5 or 1.5d.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private final String text;
    private int at;

    private TagParser(String text) { this.text = text; }

    /** A compound, as a whole text. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        if (parse(text) instanceof CompoundTag c) return c;
        throw new CommandSyntaxException("Expected a compound: " + text);
    }

    /** Any value, as a whole text. */
    public static Tag parse(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        Tag value = p.value();
        if (p.skip() < text.length()) throw p.error("Trailing data");
        return value;
    }

    private int skip() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        return at;
    }

    private CommandSyntaxException error(String what) { return new CommandSyntaxException(what + " at " + at + ": " + text); }

    private void expect(char c) throws CommandSyntaxException {
        if (skip() >= text.length() || text.charAt(at) != c) throw error("Expected '" + c + "'");
        at++;
    }

    /** Whether the next character is c, taking it if so. */
    private boolean take(char c) {
        boolean is = skip() < text.length() && text.charAt(at) == c;
        if (is) at++;
        return is;
    }

    private Tag value() throws CommandSyntaxException {
        if (take('{')) {
            CompoundTag c = new CompoundTag();
            while (!take('}')) {
                if (!c.isEmpty()) expect(',');
                String key = string();
                expect(':');
                c.put(key, value());
            }
            return c;
        }
        if (take('[')) {
            // Only long arrays are read here; the game also reads byte arrays [B;...] and int
            // arrays [I;...], which fail here.
            boolean longs = text.startsWith("L;", at);
            if (longs) at += 2;
            List<Tag> values = new ArrayList<>();
            while (!take(']')) {
                if (!values.isEmpty()) expect(',');
                values.add(value());
            }
            if (!longs) {
                ListTag l = new ListTag();
                l.addAll(values);
                return l;
            }
            long[] a = new long[values.size()];
            for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) values.get(i)).getAsNumber().longValue();
            return new LongArrayTag(a);
        }
        skip();
        boolean quoted = at < text.length() && (text.charAt(at) == '"' || text.charAt(at) == '\'');
        String s = string();
        if (quoted) return new StringTag(s);
        // The game's short suffix s and float suffix f are not read, so 1f comes back here as the
        // string "1f", not as a number.
        if (s.matches("-?\\d+")) return new NumericTag((byte) 3, Integer.parseInt(s));
        if (s.matches("-?\\d+[bB]")) return new NumericTag((byte) 1, Byte.parseByte(s.substring(0, s.length() - 1)));
        if (s.matches("-?\\d+[lL]")) return new NumericTag((byte) 4, Long.parseLong(s.substring(0, s.length() - 1)));
        if (s.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE]-?\\d+)?[dD]?")) return new NumericTag((byte) 6, Double.parseDouble(s.replaceAll("[dD]$", "")));
        if (s.equals("true") || s.equals("false")) return new NumericTag((byte) 1, (byte) (s.equals("true") ? 1 : 0));
        return new StringTag(s);
    }

    /** A quoted string with its escapes, or a word of letters, digits and _-.+ */
    private String string() throws CommandSyntaxException {
        int start = skip();
        if (at < text.length() && (text.charAt(at) == '"' || text.charAt(at) == '\'')) {
            char q = text.charAt(at++);
            StringBuilder b = new StringBuilder();
            while (at < text.length() && text.charAt(at) != q) {
                if (text.charAt(at) == '\\') at++;
                if (at < text.length()) b.append(text.charAt(at++));
            }
            expect(q);
            return b.toString();
        }
        while (at < text.length() && String.valueOf(text.charAt(at)).matches("[A-Za-z0-9._+-]")) at++;
        if (at == start) throw error("Expected a value");
        return text.substring(start, at);
    }
}

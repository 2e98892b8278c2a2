// Stand-in for Minecraft's TagParser: only the members corewithstuff calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads stringified NBT (the form CompoundTag.toString writes). */
public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.ws();
        if (!(t instanceof CompoundTag c) || p.i != p.s.length()) throw p.error("Expected a compound tag");
        return c;
    }

    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(msg + " at position " + i + ": " + s); }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private boolean eat(char c) {
        ws();
        if (i < s.length() && s.charAt(i) == c) { i++; return true; }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException { if (!eat(c)) throw error("Expected '" + c + "'"); }

    private Tag value() throws CommandSyntaxException {
        ws();
        if (i >= s.length()) throw error("Expected value");
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            CompoundTag tag = new CompoundTag();
            if (eat('}')) return tag;
            do {
                ws();
                String key = s.charAt(i) == '"' || s.charAt(i) == '\'' ? quoted() : bare();
                expect(':');
                tag.m_128365_(key, value());
            } while (eat(','));
            expect('}');
            return tag;
        }
        if (c == '[') {
            i++;
            // Skips the typed-array prefix and builds a plain list, so [L;1L,2L] becomes a list of
            // longs rather than the long array Minecraft builds.
            if (s.startsWith("L;", i) || s.startsWith("I;", i) || s.startsWith("B;", i)) i += 2;
            ListTag list = new ListTag();
            if (eat(']')) return list;
            // A list of mixed types throws UnsupportedOperationException from ListTag here, not
            // the syntax error Minecraft raises.
            do list.add(value()); while (eat(','));
            expect(']');
            return list;
        }
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String w = bare();
        if (w.isEmpty()) throw error("Expected value");
        return scalar(w);
    }

    private static Tag scalar(String w) {
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String num = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': return new NumericTag((byte) Tag.TAG_BYTE, Byte.parseByte(num));
                case 's': return new NumericTag((byte) Tag.TAG_SHORT, Short.parseShort(num));
                case 'l': return new NumericTag((byte) Tag.TAG_LONG, Long.parseLong(num));
                case 'f': return new NumericTag((byte) Tag.TAG_FLOAT, Float.parseFloat(num));
                case 'd': return new NumericTag((byte) Tag.TAG_DOUBLE, Double.parseDouble(num));
                default:
            }
            if (w.matches("[-+]?\\d+")) return IntTag.m_128679_(Integer.parseInt(w));
            // Also takes an exponent with no decimal point, such as 1e5, which Minecraft keeps as
            // a string.
            if (w.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return new NumericTag((byte) Tag.TAG_DOUBLE, Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // not a number: a plain string
        }
        if (w.equals("true")) return new NumericTag((byte) Tag.TAG_BYTE, (byte) 1);
        if (w.equals("false")) return new NumericTag((byte) Tag.TAG_BYTE, (byte) 0);
        return StringTag.m_129297_(w);
    }

    /**
     * Accepts any Unicode letter or digit, where Minecraft allows only ASCII ones.
     */
    private String bare() {
        ws();
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) i++;
        return s.substring(start, i);
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (i < s.length() && s.charAt(i) != q) {
            char c = s.charAt(i++);
            // Takes any escaped character literally, whereas Minecraft rejects escapes other than
            // a backslash and the closing quote.
            if (c == '\\' && i < s.length()) c = s.charAt(i++);
            sb.append(c);
        }
        if (i >= s.length()) throw error("Unclosed quote");
        i++;
        return sb.toString();
    }
}

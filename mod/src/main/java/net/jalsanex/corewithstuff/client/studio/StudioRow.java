/*
 * Describes one row of a module panel as plain data. The private constructor fixes type, key and
 * label, and each static factory fills only the fields its kind uses, leaving the rest null, zero
 * or at their defaults. The chainable danger, indent, accent and hint methods adjust appearance
 * and return the same row. Every other field is public and mutable, and which fields matter
 * depends on type.
 */
package net.jalsanex.corewithstuff.client.studio;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Modül panelindeki tek satır; veri olarak tanımlanır. Modüller satırları şöyle bildirir:
 *
 * <pre>
 * rows.add(StudioRow.number("pot", "Power", 0, 50, 0.1, 2, "",
 *         () -> cfg.power, v -> cfg.power = v));
 * </pre>
 */
public final class StudioRow {
    public enum Type { HEADER, NUMBER, COLOR, TOGGLE, CYCLE, ACTION, NOTE, SELECT, TEXT, DIVIDER }

    public final Type type;
    public final String key;
    public final String label;

    // NUMBER
    public double min;
    public double max;
    public double sensitivity;
    public int decimals;
    public String suffix = "";
    public boolean bounded;
    public DoubleSupplier numberGet;
    public DoubleConsumer numberSet;

    // COLOR
    public IntSupplier colorGet;
    public IntConsumer colorSet;

    // TOGGLE / CYCLE / SELECT / ACTION
    public BooleanSupplier flagGet;
    public Runnable action;
    public Runnable secondary; // başlıktaki ek aksiyon

    // CYCLE/SELECT/TEXT için mevcut değer, NOTE için salt-okunur metin.
    public Supplier<String> valueGet;

    // TEXT
    public Consumer<String> textSet;

    // Görünüm.
    public boolean danger;
    public boolean alphaChannel;
    public int indent;
    /**
     * Defaults to ACCENT, and danger() replaces it with DANGER.
     */
    public int accent = StudioTheme.ACCENT;
    public String hint = "";
    public String secondaryLabel = "";

    private StudioRow(Type type, String key, String label) {
        this.type = type;
        this.key = key;
        this.label = label;
    }

    public static StudioRow header(String key, String title) {
        return new StudioRow(Type.HEADER, key, title);
    }

    /**
     * The extra header action and its caption go into secondary and secondaryLabel. The
     * two-argument header leaves secondary null and secondaryLabel empty.
     */
    public static StudioRow header(String key, String title, String addLabel, Runnable add) {
        StudioRow row = new StudioRow(Type.HEADER, key, title);
        row.secondaryLabel = addLabel;
        row.secondary = add;
        return row;
    }

    public static StudioRow divider() {
        return new StudioRow(Type.DIVIDER, "", "");
    }

    public static StudioRow number(String key, String label, double min, double max, double sensitivity,
                                   int decimals, String suffix, DoubleSupplier get, DoubleConsumer set) {
        StudioRow r = new StudioRow(Type.NUMBER, key, label);
        r.min = min;
        r.max = max;
        r.sensitivity = sensitivity;
        r.decimals = decimals;
        r.suffix = suffix;
        r.numberGet = get;
        r.numberSet = set;
        // True only for a finite range with max above min. For example, 0..50 is bounded, but an
        // infinite bound, min == max, or a NaN bound (the comparison fails) gives false.
        r.bounded = !Double.isInfinite(min) && !Double.isInfinite(max) && max > min;
        return r;
    }

    public static StudioRow color(String key, String label, boolean alphaChannel, IntSupplier get, IntConsumer set) {
        StudioRow r = new StudioRow(Type.COLOR, key, label);
        r.colorGet = get;
        r.colorSet = set;
        r.alphaChannel = alphaChannel;
        return r;
    }

    /**
     * No setter is stored, so flip must itself change whatever flagGet reads.
     */
    public static StudioRow toggle(String key, String label, BooleanSupplier get, Runnable flip) {
        StudioRow r = new StudioRow(Type.TOGGLE, key, label);
        r.flagGet = get;
        r.action = flip;
        return r;
    }

    public static StudioRow cycle(String key, String label, Supplier<String> value, Runnable next) {
        StudioRow r = new StudioRow(Type.CYCLE, key, label);
        r.valueGet = value;
        r.action = next;
        return r;
    }

    /** Seçici satırı: değeri gösterir, tıklanınca verilen aksiyonu çalıştırır. */
    public static StudioRow select(String key, String label, Supplier<String> value, Runnable open) {
        StudioRow r = new StudioRow(Type.SELECT, key, label);
        r.valueGet = value;
        r.action = open;
        return r;
    }

    /**
     * valueGet is shared with CYCLE, SELECT and NOTE rows, but only TEXT rows get textSet.
     */
    public static StudioRow text(String key, String label, Supplier<String> get, Consumer<String> set) {
        StudioRow r = new StudioRow(Type.TEXT, key, label);
        r.valueGet = get;
        r.textSet = set;
        return r;
    }

    public static StudioRow action(String key, String label, Runnable run) {
        StudioRow r = new StudioRow(Type.ACTION, key, label);
        r.action = run;
        return r;
    }

    /**
     * Only valueGet is set, and interactive() returns false for this type.
     */
    public static StudioRow note(String key, String label, Supplier<String> value) {
        StudioRow r = new StudioRow(Type.NOTE, key, label);
        r.valueGet = value;
        return r;
    }

    /**
     * Sets both the flag and the colour. A later accent(...) call overrides the colour but leaves
     * danger true, so call order matters.
     */
    public StudioRow danger() {
        this.danger = true;
        this.accent = StudioTheme.DANGER;
        return this;
    }

    /**
     * Stores the level count as given, replacing any earlier value.
     */
    public StudioRow indent(int levels) {
        this.indent = levels;
        return this;
    }

    public StudioRow accent(int color) {
        this.accent = color;
        return this;
    }

    public StudioRow hint(String text) {
        this.hint = text;
        return this;
    }

    /**
     * Only NOTE and DIVIDER rows are non-interactive, so HEADER rows count as interactive.
     */
    public boolean interactive() {
        return type != Type.NOTE && type != Type.DIVIDER;
    }
}

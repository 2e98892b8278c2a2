package net.jalsanex.corewithstuff.client.gui.config;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.jalsanex.corewithstuff.client.SpacePreset;

/**
 * One editable setting in the in-game config GUI, bridged to a Forge
 * {@code ForgeConfigSpec} value. Subclasses cover a boolean switch, the Space
 * preset selector and a numeric slider.
 *
 * <p>An option stages an edit locally ({@link #isDirty()}), writes it to the spec
 * only on {@link #commit()}, and can {@linkplain #restoreDefault() restore} the
 * spec default. The {@linkplain #scope() scope} tells whether a change applies
 * live ({@link Scope#LIVE}) or needs a restart ({@link Scope#RESTART}).
 */
public abstract class CwsOption {

    /** Whether a change applies live or needs a restart. */
    public enum Scope { LIVE, RESTART }

    private final String key;
    private final Scope scope;

    protected CwsOption(String key, Scope scope) {
        this.key = key;
        this.scope = scope;
    }

    public Scope scope() {
        return scope;
    }

    /** The translation key suffix ({@code cws.config.<key>}). */
    public String key() {
        return key;
    }

    /**
     * Stages a Space preset's value for this option. Returns {@code true} only if
     * the staged value actually changed.
     *
     * <p>Defaults to {@code false}: options that a preset does not drive ignore
     * the value.
     */
    public boolean applyPresetValue(Object presetValue) {
        return false;
    }

    /**
     * Whether this option's staged value already equals what {@linkplain
     * #applyPresetValue applying} {@code presetValue} would stage.
     *
     * <p>Defaults to {@code true}, so options that a preset does not drive never
     * count as a mismatch.
     */
    public boolean matchesPresetValue(Object presetValue) {
        return true;
    }

    /** The display label, {@code cws.config.<key>}. */
    public Component title() {
        return Component.m_237115_("cws.config." + key);
    }

    /** The tooltip description, {@code cws.config.<key>.desc}. */
    public Component description() {
        return Component.m_237115_("cws.config." + key + ".desc");
    }

    /** The current on-screen value, rendered in the row's value cell. */
    public abstract Component valueLabel();

    /** Whether the staged value differs from what is persisted. */
    public abstract boolean isDirty();

    /** Writes the staged value to the spec if it changed. */
    public abstract void commit();

    /** Stages the spec default. */
    public abstract void restoreDefault();

    /** A boolean switch. */
    public static final class Toggle extends CwsOption {
        private final BooleanSupplier persisted;
        private final Consumer<Boolean> writer;
        private final boolean defaultValue;
        private boolean value;

        public Toggle(String key, Scope scope, BooleanSupplier persisted,
                      Consumer<Boolean> writer, boolean defaultValue) {
            super(key, scope);
            this.persisted = persisted;
            this.writer = writer;
            this.defaultValue = defaultValue;
            // Staging starts from the persisted value, so a new toggle is not dirty.
            this.value = persisted.getAsBoolean();
        }

        public static Toggle of(String key, Scope scope, ForgeConfigSpec.BooleanValue backing) {
            return new Toggle(key, scope, backing::get, backing::set, backing.getDefault());
        }

        public boolean value() {
            return value;
        }

        public void toggle() {
            value = !value;
        }

        /** Stages a Boolean preset value and reports whether it changed the staged value. */
        @Override
        public boolean applyPresetValue(Object presetValue) {
            // Non-Boolean preset values are ignored, and a value equal to the staged one reports
            // no change.
            if (presetValue instanceof Boolean preset && preset != value) {
                value = preset;
                return true;
            }
            return false;
        }

        /** True unless the preset value is a Boolean that differs from the staged value. */
        @Override
        public boolean matchesPresetValue(Object presetValue) {
            // Only a Boolean that differs from the staged value counts as a mismatch.
            return !(presetValue instanceof Boolean preset) || preset == value;
        }

        @Override
        public boolean isDirty() {
            return value != persisted.getAsBoolean();
        }

        @Override
        public void commit() {
            // The writer is called only when the staged value differs from persisted, so an
            // unchanged toggle never writes to the spec.
            if (isDirty()) writer.accept(value);
        }

        @Override
        public void restoreDefault() {
            // Only the staged value is reset. The spec keeps its value until commit.
            value = defaultValue;
        }

        /** On / Off. */
        @Override
        public Component valueLabel() {
            return Component.m_237115_(value ? "cws.config.on" : "cws.config.off");
        }
    }

    /** The Space preset selector, cycled through {@link SpacePreset#next()}. */
    public static final class Preset extends CwsOption {
        private final ForgeConfigSpec.EnumValue<SpacePreset> backing;
        private SpacePreset value;

        public Preset(String key, Scope scope, ForgeConfigSpec.EnumValue<SpacePreset> backing) {
            super(key, scope);
            this.backing = backing;
            this.value = backing.get();
        }

        public SpacePreset value() {
            return value;
        }

        public void setValue(SpacePreset preset) {
            value = preset;
        }

        public void cycle() {
            // Cycling changes only the staged value. The spec is written on commit.
            value = value.next();
        }

        @Override
        public boolean isDirty() {
            return value != backing.get();
        }

        @Override
        public void commit() {
            // Enum constants are compared by identity, so a write happens only when a different
            // constant is staged.
            if (isDirty()) backing.set(value);
        }

        @Override
        public void restoreDefault() {
            // Like the other options, this changes nothing persisted until commit.
            value = backing.getDefault();
        }

        /** The translated name of the staged preset. */
        @Override
        public Component valueLabel() {
            return Component.m_237115_("cws.config.preset." + value.key());
        }
    }

    /**
     * A numeric slider over {@code [min, max]} with a fixed decimal precision.
     * Backed by an {@code IntValue}/{@code LongValue} (integral) or a
     * {@code DoubleValue} quantised to {@code decimals} places for stable
     * equality and a clean commit.
     */
    public static final class Slider extends CwsOption {
        private final ForgeConfigSpec.ConfigValue<? extends Number> backing;
        private final boolean integral;
        private final double min;
        private final double max;
        private final int decimals;
        private final String suffix;
        private double value;

        public Slider(String key, Scope scope, ForgeConfigSpec.ConfigValue<? extends Number> backing,
                      double min, double max, int decimals, String suffix) {
            super(key, scope);
            this.backing = backing;
            // Every backing that is not IntValue or LongValue is handled as a decimal value.
            this.integral = backing instanceof ForgeConfigSpec.IntValue || backing instanceof ForgeConfigSpec.LongValue;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            // A null suffix becomes empty, so valueLabel can always append it.
            this.suffix = suffix == null ? "" : suffix;
            // The staged value starts equal to the persisted one, so a fresh slider is never
            // dirty.
            this.value = backing.get().doubleValue();
        }

        /** The slider thumb position in {@code [0, 1]}. */
        public double fraction() {
            double range = max - min;
            // A zero or inverted range pins the thumb at the left end instead of dividing by zero
            // or going negative.
            return range <= 0.0 ? 0.0 : (value - min) / range;
        }

        /** Sets the thumb position, mapping it back into the quantised value range. */
        public void setFraction(double fraction) {
            // The fraction is clamped to [0, 1] first, so dragging past either end stops at min or
            // max. Example: min 0, max 10, decimals 1, fraction 0.333 gives raw 3.33, staged as
            // 3.3.
            double raw = min + Math.max(0.0, Math.min(1.0, fraction)) * (max - min);
            value = quantise(raw);
        }

        private double quantise(double raw) {
            // Integral backings always round to whole numbers, whatever decimals says, so commit
            // never has to drop a fraction.
            if (integral || decimals <= 0) return Math.rint(raw);
            double scale = Math.pow(10.0, decimals);
            // Math.rint rounds halves to the even neighbour, so with 0 decimals 2.5 becomes 2.0
            // and 3.5 becomes 4.0.
            return Math.rint(raw * scale) / scale;
        }

        private double persisted() {
            return backing.get().doubleValue();
        }

        /**
         * Clamps a numeric preset value into {@code [min, max]}, quantises it and
         * stages it; reports whether the staged value changed.
         */
        @Override
        public boolean applyPresetValue(Object presetValue) {
            if (!(presetValue instanceof Number preset)) return false;
            double clamped = Math.max(min, Math.min(max, preset.doubleValue()));
            // A preset that lands on the already-staged value changes nothing.
            double next = quantise(clamped);
            // The 1e-6 tolerance absorbs binary rounding left by quantise, so equal values are
            // never reported as a change.
            if (Math.abs(next - value) <= 1.0E-6) return false;
            value = next;
            return true;
        }

        /** Whether the clamped, quantised preset value equals the staged value. */
        @Override
        public boolean matchesPresetValue(Object presetValue) {
            // A non-numeric preset value is treated as a match, the same as an option that no
            // preset drives.
            if (!(presetValue instanceof Number preset)) return true;
            double clamped = Math.max(min, Math.min(max, preset.doubleValue()));
            // This repeats the clamp and quantise steps of applyPresetValue, so it returns true
            // exactly when applying the same value would return false.
            return Math.abs(quantise(clamped) - value) <= 1.0E-6;
        }

        @Override
        public boolean isDirty() {
            // The persisted value is read fresh on each call, so a spec change made elsewhere can
            // make the staged edit dirty or clean again.
            return Math.abs(value - persisted()) > 1.0E-6;
        }

        @Override
        public void commit() {
            if (!isDirty()) return;
            // The staged double is rounded back to the backing's own type. A backing that is none
            // of these three types is never written.
            if (backing instanceof ForgeConfigSpec.IntValue intv) intv.set((int) Math.rint(value));
            else if (backing instanceof ForgeConfigSpec.LongValue longv) longv.set(Math.round(value));
            else if (backing instanceof ForgeConfigSpec.DoubleValue dbl) dbl.set(value);
        }

        @Override
        public void restoreDefault() {
            // The default is quantised like any other value, so a default finer than the slider's
            // precision is staged at that precision.
            value = quantise(backing.getDefault().doubleValue());
        }

        /** The staged value, formatted to this slider's precision, plus any suffix. */
        @Override
        public Component valueLabel() {
            String text;
            if (integral || decimals <= 0) {
                // The integer cast assumes the value fits in an int, which also covers LongValue
                // backings.
                text = String.valueOf((int) Math.rint(value));
            } else {
                // ROOT keeps the decimal separator a '.' regardless of locale.
                text = String.format(Locale.ROOT, "%." + decimals + "f", value);
            }
            return Component.m_237113_(text + suffix);
        }
    }
}

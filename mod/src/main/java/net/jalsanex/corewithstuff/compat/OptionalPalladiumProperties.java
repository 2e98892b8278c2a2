/*
 * Reads, writes and spends named entity properties from the Palladium mod, reaching its classes
 * only by name through reflection. Each access first checks that the mod is loaded, finds the
 * entity's property handler through a static getHandler, looks up the property by name on that
 * handler, and then calls a handler get or set method chosen by findCompatibleMethod. Every
 * reflective step catches Throwable and turns failure into null, false, empty or a fallback value,
 * so callers cannot tell a missing mod, a missing property and a property of the wrong kind apart.
 * No reflective lookup is cached; each call repeats the class and method searches.
 */
package net.jalsanex.corewithstuff.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Optional adapter for Palladium properties.
 *
 * Notes:
 * - Costs work with integer properties only.
 * - Uses reflection so Palladium remains optional at runtime.
 */
public final class OptionalPalladiumProperties {

    /**
     * Mod id passed to isLoaded; the class names below are only resolved after that check passes.
     */
    private static final String PALLADIUM_MOD_ID = "palladiumcore";
    private static final String ENTITY_PROPERTY_HANDLER_CLASS = "net.threetag.palladium.util.property.EntityPropertyHandler";
    private static final String INTEGER_PROPERTY_CLASS = "net.threetag.palladium.util.property.IntegerProperty";
    /**
     * Joined with simple names such as FloatProperty in findProperty to build full class names.
     */
    private static final String PROPERTY_PACKAGE = "net.threetag.palladium.util.property.";

    private OptionalPalladiumProperties() {
    }

    /**
     * Lightweight cost requirement data for UI/tooltips.
     */
    public record CostInfo(
            String key,
            String displayName,
            int required,
            int current,
            boolean propertyExists,
            boolean hasEnough
    ) {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(PALLADIUM_MOD_ID);
    }

    /**
     * Returns true if there are no costs or every cost property exists and has enough.
     * If Palladium is missing, any non-empty cost map yields false.
     */
    public static boolean hasEnough(Entity entity, Map<String, Integer> costs) {
        // A null or empty map passes before Palladium is consulted, so recipes without costs work
        // when the mod is absent.
        if (costs == null || costs.isEmpty()) return true;
        for (CostInfo info : getCostInfo(entity, costs)) {
            // getCostInfo never sets hasEnough true for a missing property, so either check alone
            // rejects it; the first one just stops earlier.
            if (!info.propertyExists()) return false;
            if (!info.hasEnough()) return false;
        }
        return true;
    }

    /**
     * Returns per-key info for UI display. If Palladium is missing, property existence is false.
     */
    public static List<CostInfo> getCostInfo(Entity entity, Map<String, Integer> costs) {
        List<CostInfo> out = new ArrayList<>();
        if (costs == null || costs.isEmpty()) return out;
        // Without the mod or an entity every key is still reported, with current 0, both flags
        // false and the key as its display name.
        if (!isLoaded() || entity == null) {
            for (var e : costs.entrySet()) {
                out.add(new CostInfo(e.getKey(), e.getKey(), e.getValue(), 0, false, false));
            }
            return out;
        }

        Object handler = getHandler(entity);
        if (handler == null) {
            for (var e : costs.entrySet()) {
                out.add(new CostInfo(e.getKey(), e.getKey(), e.getValue(), 0, false, false));
            }
            return out;
        }

        // Output follows the map's own iteration order, one entry per key.
        for (var e : costs.entrySet()) {
            String key = e.getKey();
            int required = e.getValue();
            Object prop = getPropertyByName(handler, key);
            // A property of a non-integer kind is reported exactly like an absent one.
            if (prop == null || !isIntegerProperty(prop)) {
                out.add(new CostInfo(key, key, required, 0, false, false));
                continue;
            }
            // A failed read counts as 0; with required 5, current 3 gives hasEnough false and
            // current 5 gives true, since the test is >=.
            int current = getIntegerValue(handler, prop, 0);
            String display = getDescription(prop, key);
            out.add(new CostInfo(key, display, required, current, true, current >= required));
        }

        return out;
    }

    /**
     * Consumes all properties by key. Missing properties are ignored.
     */
    public static void consume(Entity entity, Map<String, Integer> costs) {
        // Nothing stops the result going below zero: current 3 with a cost of 5 stores -2, so
        // hasEnough is the only affordability check.
        applyDelta(entity, costs, -1);
    }

    /**
     * Refunds all properties by key. Missing properties are ignored.
     */
    public static void refund(Entity entity, Map<String, Integer> costs) {
        // Adds each cost back with the same skipping rules as consume.
        applyDelta(entity, costs, 1);
    }

    public static Optional<Boolean> getBooleanProperty(Entity entity, String key) {
        Object value = readValue(entity, key, "BooleanProperty");
        // Null from readValue, or any value that is not a Boolean, gives an empty Optional.
        return value instanceof Boolean b ? Optional.of(b) : Optional.empty();
    }

    public static OptionalDouble getNumericProperty(Entity entity, String key) {
        // Any of the three numeric kinds is accepted, and the value is widened to double.
        Object value = readValue(entity, key, "IntegerProperty", "FloatProperty", "DoubleProperty");
        return value instanceof Number n ? OptionalDouble.of(n.doubleValue()) : OptionalDouble.empty();
    }

    public static Optional<String> getStringProperty(Entity entity, String key) {
        Object value = readValue(entity, key, "StringProperty");
        return value instanceof String text ? Optional.of(text) : Optional.empty();
    }

    public static boolean setBooleanProperty(Entity entity, String key, boolean value) {
        return writeValue(entity, key, "BooleanProperty", value);
    }

    /** Integer properties take the value rounded, float properties the value as a float. */
    public static boolean setNumericProperty(Entity entity, String key, double value) {
        // Tries each kind in turn and stops at the first write that succeeds; findProperty rejects
        // kinds that do not match the property's class, so only the matching kind can write.
        // Math.round sends 2.5 to 3 and -2.5 to -2.
        return writeValue(entity, key, "IntegerProperty", (int) Math.round(value))
                || writeValue(entity, key, "FloatProperty", (float) value)
                || writeValue(entity, key, "DoubleProperty", value);
    }

    public static boolean setStringProperty(Entity entity, String key, String value) {
        return writeValue(entity, key, "StringProperty", value);
    }

    /** "toggle" flips the current value; otherwise the given value is set. */
    public static boolean modifyBooleanProperty(Entity entity, String key, String operation, Boolean value) {
        if ("toggle".equals(operation)) {
            Optional<Boolean> current = getBooleanProperty(entity, key);
            // A toggle fails without writing when the current value cannot be read.
            return current.isPresent() && setBooleanProperty(entity, key, !current.get());
        }
        // Any operation other than toggle sets the given value; a null value returns false without
        // writing.
        return value != null && setBooleanProperty(entity, key, value);
    }

    // ------------------------------------------------------------
    // Internals
    // ------------------------------------------------------------

    /** The property of one of the given kinds (simple class names), or null. */
    private static Object findProperty(Object handler, String key, String... kinds) {
        Object prop = getPropertyByName(handler, key);
        if (prop == null) return null;
        for (String kind : kinds) {
            try {
                // A kind whose class cannot be loaded is skipped, so the remaining kinds are still
                // tried.
                if (Class.forName(PROPERTY_PACKAGE + kind).isInstance(prop)) return prop;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Object readValue(Entity entity, String key, String... kinds) {
        // A null result covers a missing mod, entity, key, handler or property, a wrong kind, and
        // a failed call alike.
        if (!isLoaded() || entity == null || key == null) return null;
        Object handler = getHandler(entity);
        if (handler == null) return null;
        Object prop = findProperty(handler, key, kinds);
        if (prop == null) return null;
        try {
            // Matched against the property's runtime class, so a get declared for a supertype of
            // the property is also found.
            Method m = findCompatibleMethod(handler.getClass(), "get", prop);
            return m == null ? null : m.invoke(handler, prop);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean writeValue(Entity entity, String key, String kind, Object value) {
        if (!isLoaded() || entity == null || key == null) return false;
        Object handler = getHandler(entity);
        if (handler == null) return false;
        Object prop = findProperty(handler, key, kind);
        if (prop == null) return false;
        try {
            // The setter must accept both the property and the value; a boxed Integer matches an
            // int parameter through findCompatibleMethod.
            Method m = findCompatibleMethod(handler.getClass(), "set", prop, value);
            if (m == null) return false;
            m.invoke(handler, prop, value);
            // true only means the call returned without throwing.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void applyDelta(Entity entity, Map<String, Integer> costs, int sign) {
        if (costs == null || costs.isEmpty()) return;
        if (!isLoaded() || entity == null) return;

        Object handler = getHandler(entity);
        if (handler == null) return;

        for (var e : costs.entrySet()) {
            Object prop = getPropertyByName(handler, e.getKey());
            // Missing and non-integer properties are skipped without notice, unlike getCostInfo,
            // which reports them.
            if (prop == null) continue;
            if (!isIntegerProperty(prop)) continue;

            int current = getIntegerValue(handler, prop, 0);
            // sign is -1 from consume and +1 from refund; current 10 with a cost of 4 stores 6 on
            // consume and 14 on refund. The sum wraps on int overflow.
            int delta = sign * e.getValue();
            setIntegerValue(handler, prop, current + delta);
        }
    }

    private static Object getHandler(Entity entity) {
        try {
            Class<?> handlerClass = Class.forName(ENTITY_PROPERTY_HANDLER_CLASS);
            // Picks the first public getHandler with one parameter that accepts the entity's class
            // and invokes it with a null receiver, so only a static method works; any exception
            // ends the search and returns null.
            for (Method m : handlerClass.getMethods()) {
                if (!m.getName().equals("getHandler")) continue;
                if (m.getParameterCount() != 1) continue;
                Class<?> param = m.getParameterTypes()[0];
                if (!param.isAssignableFrom(entity.getClass())) continue;
                Object result = m.invoke(null, entity);
                // A handler wrapped in an Optional is unwrapped, and an empty one gives null.
                if (result instanceof Optional<?> opt) {
                    return opt.orElse(null);
                }
                return result;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static Object getPropertyByName(Object handler, String configKey) {
        try {
            Method m = handler.getClass().getMethod("getPropertyByName", String.class);
            return m.invoke(handler, configKey);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isIntegerProperty(Object property) {
        try {
            Class<?> intProp = Class.forName(INTEGER_PROPERTY_CLASS);
            return intProp.isInstance(property);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int getIntegerValue(Object handler, Object property, int fallback) {
        try {
            Method m = findCompatibleMethod(handler.getClass(), "get", property);
            if (m == null) return fallback;
            Object v = m.invoke(handler, property);
            // A null or non-numeric result gives the fallback, and wider numbers are narrowed by
            // intValue.
            if (!(v instanceof Number n)) return fallback;
            return n.intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static void setIntegerValue(Object handler, Object property, int value) {
        try {
            // The int is boxed to Integer, which findCompatibleMethod accepts for an int
            // parameter; a missing setter makes this a silent no-op.
            Method m = findCompatibleMethod(handler.getClass(), "set", property, value);
            if (m == null) return;
            m.invoke(handler, property, value);
        } catch (Throwable ignored) {
        }
    }

    private static String getDescription(Object property, String fallback) {
        try {
            // The key is used when getDescription is absent, throws or returns null; any other
            // result is shown through toString.
            Method m = property.getClass().getMethod("getDescription");
            Object desc = m.invoke(property);
            return desc == null ? fallback : desc.toString();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns the first public method with the right name and parameter count whose parameters
     * accept the arguments. A null argument matches any parameter, and a boxed argument matches
     * only its own primitive, so an Integer does not match a long parameter. Class.getMethods
     * returns methods in no set order, so with several matching overloads the choice is not fixed.
     */
    private static Method findCompatibleMethod(Class<?> owner, String name, Object... args) {
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(name)) continue;
            if (m.getParameterCount() != args.length) continue;
            Class<?>[] params = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) continue;
                Class<?> p = params[i];
                if (p.isPrimitive()) {
                    if (p == int.class && arg instanceof Integer) continue;
                    if (p == boolean.class && arg instanceof Boolean) continue;
                    if (p == long.class && arg instanceof Long) continue;
                    if (p == float.class && arg instanceof Float) continue;
                    if (p == double.class && arg instanceof Double) continue;
                    ok = false;
                    break;
                }
                if (!p.isAssignableFrom(arg.getClass())) {
                    ok = false;
                    break;
                }
            }
            if (ok) return m;
        }
        return null;
    }
}

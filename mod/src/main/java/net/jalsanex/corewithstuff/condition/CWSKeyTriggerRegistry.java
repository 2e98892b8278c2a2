/*
 * Keeps three per-entity sets of key names, each keyed by the entity's UUID: one-shot triggers,
 * keys currently held, and keys whose toggle is on. trigger, setHeld, setHeldAndToggle and toggle
 * fill the sets, and the three key conditions read them; consume is the only reader that also
 * removes. The maps and their inner sets are concurrent, so writes and reads may come from
 * different threads. Every public method normalizes the key first, then does nothing or returns
 * false for a null entity or a key that is blank after trimming.
 */
package net.jalsanex.corewithstuff.condition;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class CWSKeyTriggerRegistry {

    /**
     * A UUID entry is created on the first write for that entity and is not removed here; only the
     * inner sets shrink.
     */
    private static final Map<UUID, Set<String>> TRIGGERED = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<String>> HELD = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<String>> TOGGLED = new ConcurrentHashMap<>();

    private CWSKeyTriggerRegistry() {
    }

    public static void trigger(LivingEntity entity, String keyBind) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return;
        }

        TRIGGERED.computeIfAbsent(entity.m_20148_(), ignored -> ConcurrentHashMap.newKeySet()).add(key);
    }

    public static boolean consume(LivingEntity entity, String keyBind) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return false;
        }

        Set<String> triggers = TRIGGERED.get(entity.m_20148_());
        return triggers != null && triggers.remove(key);
    }

    public static void setHeld(LivingEntity entity, String keyBind, boolean held) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return;
        }

        Set<String> heldKeys = HELD.computeIfAbsent(entity.m_20148_(), ignored -> ConcurrentHashMap.newKeySet());
        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    /**
     * Returns true only on the released-to-pressed edge: held is true and the key was not yet in
     * the held set, so the toggle flips once. Repeated held=true calls, or any release, leave the
     * toggle alone and return false.
     */
    public static boolean setHeldAndToggle(LivingEntity entity, String keyBind, boolean held) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return false;
        }

        Set<String> heldKeys = HELD.computeIfAbsent(entity.m_20148_(), ignored -> ConcurrentHashMap.newKeySet());
        // The old state must be read before the set is updated, or the edge could not be seen.
        boolean wasHeld = heldKeys.contains(key);

        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }

        if (held && !wasHeld) {
            toggleNormalized(entity, key);
            return true;
        }

        return false;
    }

    public static boolean isHeld(LivingEntity entity, String keyBind) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return false;
        }

        Set<String> heldKeys = HELD.get(entity.m_20148_());
        return heldKeys != null && heldKeys.contains(key);
    }

    public static void toggle(LivingEntity entity, String keyBind) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return;
        }

        toggleNormalized(entity, key);
    }

    public static boolean isToggled(LivingEntity entity, String keyBind) {
        String key = normalize(keyBind);
        if (entity == null || key.isEmpty()) {
            return false;
        }

        Set<String> toggledKeys = TOGGLED.get(entity.m_20148_());
        return toggledKeys != null && toggledKeys.contains(key);
    }

    private static void toggleNormalized(LivingEntity entity, String key) {
        Set<String> toggledKeys = TOGGLED.computeIfAbsent(entity.m_20148_(), ignored -> ConcurrentHashMap.newKeySet());
        // remove returns true when the key was on, turning it off; otherwise the key is added,
        // turning it on.
        if (!toggledKeys.remove(key)) {
            toggledKeys.add(key);
        }
    }

    private static String normalize(String keyBind) {
        // Locale.ROOT keeps upper-casing independent of the system locale; for example, " left_alt
        // " becomes LEFT_ALT.
        return keyBind == null ? "" : keyBind.trim().toUpperCase(Locale.ROOT);
    }
}

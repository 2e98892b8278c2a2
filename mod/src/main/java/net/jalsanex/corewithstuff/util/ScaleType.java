/*
 * Defines the scale kinds as a tree in which each entry may name a parent, and
 * ScaleManager.computeScale multiplies along that chain. Entries with a null parent stand alone.
 * NAMES and fromName convert between enum constants and the lowercase keys used for storage.
 */
package net.jalsanex.corewithstuff.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public enum ScaleType {
    /**
     * For example, HITBOX_WIDTH → WIDTH → BASE, so its effective scale is the product of three
     * stored values.
     */
    BASE(null), WIDTH(BASE), HEIGHT(BASE), MOTION(BASE), VISIBILITY(BASE), REACH(BASE), DROPS(BASE), PROJECTILES(BASE), EXPLOSIONS(BASE),
    HITBOX_WIDTH(WIDTH), MODEL_WIDTH(WIDTH), HITBOX_HEIGHT(HEIGHT), EYE_HEIGHT(HEIGHT), MODEL_HEIGHT(HEIGHT), THIRD_PERSON(HEIGHT),
    STEP_HEIGHT(MOTION), VIEW_BOBBING(MOTION), FALLING(MOTION), BLOCK_REACH(REACH), ENTITY_REACH(REACH),
    FLIGHT(null), JUMP_HEIGHT(null), HELD_ITEM(null), ATTACK(null), DEFENSE(null), KNOCKBACK(null), HEALTH(null), MINING_SPEED(null), ATTACK_SPEED(null);

    private final ScaleType parent;
    /**
     * Built once from values() in declaration order, in the same lowercase form ScaleManager uses
     * as tag keys.
     */
    public static final List<String> NAMES = Arrays.stream(values()).map(s -> s.name().toLowerCase()).collect(Collectors.toList());
    ScaleType(@Nullable ScaleType parent) { this.parent = parent; }
    public ScaleType getParent() { return parent; }

    @Nullable
    public static ScaleType fromName(String name) {
        // Matching ignores case, and an unknown name yields null instead of an exception.
        try { return valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}

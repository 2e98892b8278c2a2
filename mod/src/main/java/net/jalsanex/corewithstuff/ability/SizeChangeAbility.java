/*
 * Turns the configured multipliers into player scale changes through ScaleManager, applying them
 * once when the ability switches on and setting them back to 1.0 once when it switches off. tick
 * detects those two transitions by comparing the enabled flag with whether the player is in the
 * static ACTIVE set, and lastTick forces the off transition. Both applyScale and resetScale mark
 * each scale as not persisted, so the scales and the ACTIVE set only last for the session.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

public class SizeChangeAbility extends Ability 
{
    // --- Properties ---
    public static final PalladiumProperty<Double> BASE = new DoubleProperty("base").configurable("Base Scale");
    public static final PalladiumProperty<Double> HITBOX_WIDTH = new DoubleProperty("hitbox_width").configurable("Hitbox width");
    public static final PalladiumProperty<Double> HITBOX_HEIGHT = new DoubleProperty("hitbox_height").configurable("Hitbox height");
    public static final PalladiumProperty<Double> EYE_HEIGHT = new DoubleProperty("eye_height").configurable("Eye height");
    public static final PalladiumProperty<Double> MODEL_WIDTH = new DoubleProperty("model_width").configurable("Visual model width");
    public static final PalladiumProperty<Double> MODEL_HEIGHT = new DoubleProperty("model_height").configurable("Visual model height");
    public static final PalladiumProperty<Double> JUMP_HEIGHT = new DoubleProperty("jump_height").configurable("Jump height multiplier");
    public static final PalladiumProperty<Double> BLOCK_REACH = new DoubleProperty("block_reach").configurable("Block Reach multiplier");
    public static final PalladiumProperty<Double> ENTITY_REACH = new DoubleProperty("attack_reach").configurable("Attack/Entity Reach multiplier");
    public static final PalladiumProperty<Double> STEP_HEIGHT = new DoubleProperty("step_height").configurable("Step Height multiplier");
    /**
     * Each property feeds the ScaleType with the same name in tick, and the eleven of them map one
     * to one onto the eleven apply and reset calls.
     */
    public static final PalladiumProperty<Double> THIRD_PERSON = new DoubleProperty("third_person").configurable("Third Person Distance multiplier");

    // Players whose scales were applied in this session; not saved, like the scales themselves.
    private static final Set<Player> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * A config that sets only some keys therefore changes only those scales on apply, though
     * turning off still resets all eleven types.
     */
    public SizeChangeAbility() {
        // All defaults are 1.0, meaning no change
        this.withProperty(BASE, 1.0)
        .withProperty(HITBOX_WIDTH, 1.0)
        .withProperty(HITBOX_HEIGHT, 1.0)
        .withProperty(EYE_HEIGHT, 1.0)
        .withProperty(MODEL_WIDTH, 1.0) 
        .withProperty(MODEL_HEIGHT, 1.0)
        .withProperty(JUMP_HEIGHT, 1.0)
        .withProperty(BLOCK_REACH, 1.0)
        .withProperty(ENTITY_REACH, 1.0)
        .withProperty(STEP_HEIGHT, 1.0)
        .withProperty(THIRD_PERSON, 1.0);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only players are handled, since ACTIVE and the ScaleManager calls take a Player.
        if (!(entity instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return; 

        // An in-memory set makes apply and reset run once per transition instead of every
        // tick. Config changes made while the ability is already on are not picked up until it
        // turns off and on again.
        boolean wasActive = ACTIVE.contains(player);

        // This is the off-to-on transition. The persistent-data flag is written but never read
        // here, because the decision rests on ACTIVE alone. After a relog the set is empty, so an
        // enabled ability applies its scales again.
        if (enabled && !wasActive) {
            player.getPersistentData().m_128379_("cws_size_ability_active", true);
            ACTIVE.add(player);

            // applyScale casts each value to float and clamps it to at least 0.01, so 0.0 becomes
            // 0.01 and 2.5 stays 2.5.
            applyScale(player, ScaleType.BASE, instance.getProperty(BASE));
            applyScale(player, ScaleType.HITBOX_WIDTH, instance.getProperty(HITBOX_WIDTH));
            applyScale(player, ScaleType.HITBOX_HEIGHT, instance.getProperty(HITBOX_HEIGHT));
            applyScale(player, ScaleType.EYE_HEIGHT, instance.getProperty(EYE_HEIGHT));
            applyScale(player, ScaleType.MODEL_WIDTH, instance.getProperty(MODEL_WIDTH));
            applyScale(player, ScaleType.MODEL_HEIGHT, instance.getProperty(MODEL_HEIGHT));
            applyScale(player, ScaleType.JUMP_HEIGHT, instance.getProperty(JUMP_HEIGHT));
            applyScale(player, ScaleType.BLOCK_REACH, instance.getProperty(BLOCK_REACH));
            applyScale(player, ScaleType.ENTITY_REACH, instance.getProperty(ENTITY_REACH));
            applyScale(player, ScaleType.STEP_HEIGHT, instance.getProperty(STEP_HEIGHT));
            applyScale(player, ScaleType.THIRD_PERSON, instance.getProperty(THIRD_PERSON));

        } else if (!enabled && wasActive) {
            // This is the on-to-off transition. It resets all eleven types, including any that
            // apply skipped because they were 1.0, and sets those to 1.0 again.
            player.getPersistentData().m_128379_("cws_size_ability_active", false);
            ACTIVE.remove(player);

            // Revert the temporary scales
            resetScale(player, ScaleType.BASE);
            resetScale(player, ScaleType.HITBOX_WIDTH);
            resetScale(player, ScaleType.HITBOX_HEIGHT);
            resetScale(player, ScaleType.EYE_HEIGHT);
            resetScale(player, ScaleType.MODEL_WIDTH);
            resetScale(player, ScaleType.MODEL_HEIGHT);
            resetScale(player, ScaleType.JUMP_HEIGHT);
            resetScale(player, ScaleType.BLOCK_REACH);
            resetScale(player, ScaleType.ENTITY_REACH);
            resetScale(player, ScaleType.STEP_HEIGHT);
            resetScale(player, ScaleType.THIRD_PERSON);
        }
    }

    /**
     * Passing false resets only if ACTIVE still holds the player; otherwise the call does nothing.
     */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Also runs when the power is taken away: the scales are reset as when disabled.
        tick(entity, instance, holder, false);
    }

    /**
     * The check happens after the double-to-float cast, so a value such as 1.00000001 rounds to
     * 1.0f and is skipped. A skipped type keeps whatever scale it had before rather than being
     * forced to 1.0.
     */
    private void applyScale(Player player, ScaleType type, double value) {
        float floatVal = (float) value;
        // Only apply if it's not the default 1.0
        if (floatVal != 1.0f) {
            // Zero and negative values are clamped, so -3.0 becomes 0.01.
            float safeVal = Math.max(0.01f, floatVal);
            ScaleManager.setScale(player, type, safeVal);
            // Only active while the ability is, so it is not persisted
            ScaleManager.setPersist(player, type, false);
        }
    }

    /**
     * Writes 1.0 and clears persistence unconditionally, even for types this ability never
     * changed.
     */
    private void resetScale(Player player, ScaleType type) {
        ScaleManager.setScale(player, type, 1.0f);
        ScaleManager.setPersist(player, type, false);
    }
}

/*
 * Sets a player's main arm once, on the ability's first enabled server tick, from the hand
 * property: left, right, or a coin flip for random or any other value. The choice is written
 * straight into the player's synced entity data through PlayerMainArmAccessor. Nothing here resets
 * the arm when the ability ends.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Locale;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.mixin.PlayerMainArmAccessor;

public class SwitchMainhandAbility extends Ability {

    public static final PalladiumProperty<String> HAND = new StringProperty("hand")
            .configurable("Main hand to switch to: random, left, or right");

    public SwitchMainhandAbility() {
        this.withProperty(HAND, "random");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof Player player)) {
            return;
        }

        String configured = instance.getProperty(HAND);
        // The value is trimmed and lowercased, so " Left " picks the left arm; a null property
        // falls back to random.
        String mode = configured == null ? "random" : configured.trim().toLowerCase(Locale.ROOT);
        HumanoidArm arm = switch (mode) {
            case "left" -> HumanoidArm.LEFT;
            case "right" -> HumanoidArm.RIGHT;
            // Unrecognised values such as "both" also land here and get a random arm.
            default -> player.m_217043_().m_188499_() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        };

        // Synced main arm byte: 0 is left, 1 is right
        player.m_20088_().m_135381_(PlayerMainArmAccessor.corewithstuff$getMainArmData(),
                (byte) (arm == HumanoidArm.LEFT ? 0 : 1));
    }

    @Override
    public String getDocumentationDescription() {
        return "Switches a player's main arm when the ability activates. The hand property accepts random, left, or right.";
    }
}

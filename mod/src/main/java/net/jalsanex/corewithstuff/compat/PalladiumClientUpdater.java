/*
 * Copies a web-swing ability's configured properties into the static fields of WebSwingState, but
 * only when called for the player held in the client instance's player field. Callers pass the
 * ability instance and whether it is enabled. Enabling publishes a new property snapshot and sets
 * the active flag; disabling only clears the flag.
 */
package net.jalsanex.corewithstuff.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.jalsanex.corewithstuff.ability.WebSwingAbility;
import net.jalsanex.corewithstuff.client.WebSwingProperties;
import net.jalsanex.corewithstuff.client.WebSwingState;

public class PalladiumClientUpdater {
    public static void update(Player player, AbilityInstance instance, boolean enabled) {
        // Calls for any other player return without touching the shared state, so only that one
        // player's ability drives the static fields.
        if (player == Minecraft.m_91087_().f_91074_) {
            if (enabled) {
                WebSwingState.isPalladiumActive = true;

                // A fresh properties object is filled on each enable call and assigned to
                // palladiumProps only at the end, so this method never publishes a half-filled
                // object.
                WebSwingProperties props = new WebSwingProperties();
                props.maxReach = instance.getProperty(WebSwingAbility.MAX_REACH);
                props.scrollSpeed = instance.getProperty(WebSwingAbility.SCROLL_SPEED);
                props.pendulumPull = instance.getProperty(WebSwingAbility.PENDULUM_PULL);
                props.flipBoost = instance.getProperty(WebSwingAbility.FLIP_BOOST);
                props.maxSpeed = instance.getProperty(WebSwingAbility.MAX_SPEED);
                props.gravityPull = instance.getProperty(WebSwingAbility.GRAVITY_PULL);

                props.ropeColorHex = instance.getProperty(WebSwingAbility.ROPE_COLOR_HEX);
                props.segments = instance.getProperty(WebSwingAbility.ROPE_SEGMENTS);
                props.shootSound = instance.getProperty(WebSwingAbility.SHOOT_SOUND_ID);
                props.flipSound = instance.getProperty(WebSwingAbility.FLIP_SOUND_ID);

                WebSwingState.palladiumProps = props;
            } else {
                // Disabling leaves palladiumProps holding the last snapshot; only the flag
                // changes.
                WebSwingState.isPalladiumActive = false;
            }
        }
    }
}

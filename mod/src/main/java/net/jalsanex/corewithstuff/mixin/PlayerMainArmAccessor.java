/*
 * Mixin accessor exposing the static EntityDataAccessor<Byte> held in Player's
 * DATA_PLAYER_MAIN_HAND field.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the player's synced main-hand data accessor.
 */
@Mixin(Player.class)
public interface PlayerMainArmAccessor {
    @Accessor("DATA_PLAYER_MAIN_HAND")
    static EntityDataAccessor<Byte> corewithstuff$getMainArmData() {
        // Mixin replaces this body when applied; the throw is reached only if it was not.
        throw new AssertionError();
    }
}

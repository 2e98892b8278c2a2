/*
 * Mixin-generated getter and setter for the brewing stand entity's brewTime field, reached by
 * casting the entity to this interface.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BrewingStandBlockEntity.class)
public interface BrewingStandBlockEntityAccessor {
    @Accessor("brewTime")
    int getBrewTime();

    @Accessor("brewTime")
    void setBrewTime(int time);
}

/*
 * Swaps a placed liquid for a fixed block when neither its dimension (per PlanetManager) nor its
 * position (per OxygenAreaManager) has oxygen. Otherwise, or for a fluid with neither checked tag,
 * vanilla onPlace runs unchanged.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.jalsanex.corewithstuff.common.OxygenAreaManager;
import net.jalsanex.corewithstuff.common.PlanetManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LiquidBlock.class)
public class MixinLiquidBlock {

    @Inject(method = "onPlace", at = @At("HEAD"), cancellable = true)
    private void cws_onLiquidPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving, CallbackInfo ci) {
        if (level.m_5776_()) return;

        ResourceLocation dimLoc = level.m_46472_().m_135782_();
        // Dimensions absent from SERVER_OXYGEN count as having oxygen, so only listed ones can
        // trigger a swap.
        boolean dimensionHasOxygen = PlanetManager.SERVER_OXYGEN.getOrDefault(dimLoc, true);
        boolean isPosInOxygenArea = OxygenAreaManager.hasOxygenAt(level, pos);

        // Both must be false: an oxygen area inside an airless dimension keeps the liquid.
        if (!dimensionHasOxygen && !isPosInOxygenArea) {
            if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
                level.m_46597_(pos, Blocks.f_50126_.m_49966_());
                // Cancelling after the swap keeps vanilla onPlace from running for a block that is
                // no longer this liquid.
                ci.cancel();
            } else if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                level.m_46597_(pos, Blocks.f_50080_.m_49966_());
                ci.cancel();
            }
        }
    }
}

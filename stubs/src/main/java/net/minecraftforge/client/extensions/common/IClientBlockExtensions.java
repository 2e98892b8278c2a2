// Stand-in for Forge's IClientBlockExtensions: only the members corewithstuff calls.
package net.minecraftforge.client.extensions.common;

public interface IClientBlockExtensions {
    default boolean addHitEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.world.phys.HitResult target,
            net.minecraft.client.particle.ParticleEngine manager) {
        return false;
    }

    default boolean addDestroyEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.client.particle.ParticleEngine manager) {
        return false;
    }
}

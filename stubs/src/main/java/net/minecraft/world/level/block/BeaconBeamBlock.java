// Stand-in for Minecraft's BeaconBeamBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public interface BeaconBeamBlock {
    net.minecraft.world.item.DyeColor m_7988_();
}

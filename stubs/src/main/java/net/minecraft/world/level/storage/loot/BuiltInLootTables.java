// Stand-in for Minecraft's BuiltInLootTables: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
    public static final net.minecraft.resources.ResourceLocation f_78712_ = new net.minecraft.resources.ResourceLocation("minecraft", "empty");
}

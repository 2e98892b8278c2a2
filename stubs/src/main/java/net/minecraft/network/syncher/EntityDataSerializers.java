// Stand-in for Minecraft's EntityDataSerializers: only the members corewithstuff calls.
package net.minecraft.network.syncher;

import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * These are bare markers with no registered ids, unlike Minecraft, whose serializers are
 * registered and numbered.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Rotations> f_135037_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>();
}

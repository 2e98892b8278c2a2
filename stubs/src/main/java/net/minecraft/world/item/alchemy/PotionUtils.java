// Stand-in for Minecraft's PotionUtils: only the members corewithstuff calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    /** The potion named by the stack's "Potion" tag; null when it names none that is registered. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Minecraft returns the empty potion here instead of null.
        if (tag == null || !tag.m_128441_("Potion")) return null;
        return net.minecraftforge.registries.ForgeRegistries.POTIONS.getValue(new ResourceLocation(tag.m_128461_("Potion")));
    }
}

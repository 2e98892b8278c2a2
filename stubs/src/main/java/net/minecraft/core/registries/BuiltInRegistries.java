// Stand-in for Minecraft's BuiltInRegistries: only the members corewithstuff calls (the same registries as ForgeRegistries).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistry;

public class BuiltInRegistries {
    public static final Registry<EntityType<?>> f_256780_ = ForgeRegistry.of("entity_type");
    public static final Registry<SoundEvent> f_256894_ = ForgeRegistry.of("sound_event");
    public static final Registry<MobEffect> f_256974_ = ForgeRegistry.of("mob_effect");
    public static final Registry<Block> f_256975_ = ForgeRegistry.of("block");
    public static final Registry<Item> f_257033_ = ForgeRegistry.of("item");
    public static final Registry<ParticleType<?>> f_257034_ = ForgeRegistry.of("particle_type");
    public static final Registry<CreativeModeTab> f_279662_ = ForgeRegistry.of("creative_mode_tab");
}

/*
 * On the mod event bus, supplies attribute sets for the helmet stand, hologram dummy and motorbike
 * entity types, each built from its attribute builder.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCommonEvents {

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put((EntityType) ModEntities.HELMET_STAND.get(), HelmetStandEntity.createAttributes().m_22265_());
        // The hologram dummy gets only the default living-entity attributes, with no values of its
        // own.
        event.put((EntityType) ModEntities.HOLOGRAM_DUMMY.get(), LivingEntity.m_21183_().m_22265_());
        event.put((EntityType) ModEntities.MOTORBIKE.get(), MotorbikeEntity.createAttributes().m_22265_());
    }
}

/*
 * Holds the mod's deferred register for global loot modifier codecs, with one entry,
 * add_rubber_sap, that ties the RubberSapModifier codec to that name so loot modifier JSON can use
 * it.
 */
package net.jalsanex.corewithstuff.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "corewithstuff");

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ADD_RUBBER_SAP =
            LOOT_MODIFIER_SERIALIZERS.register("add_rubber_sap", RubberSapModifier.CODEC);

    /**
     * Attaches the register to the given bus; until this runs, ADD_RUBBER_SAP is not registered.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBus);
    }
}

/*
 * Registers the holy and demonic flame enchantments in a deferred registry under the corewithstuff
 * namespace. Both are rare and differ only in the flag passed to FlameEnchantment.
 */
package net.jalsanex.corewithstuff.enchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEnchantments {

    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "corewithstuff");

    /**
     * The supplier runs when the registry fires, not at class load, so the enchantment instance is
     * created then.
     */
    public static final RegistryObject<Enchantment> HOLY_FLAME =
            ENCHANTMENTS.register("holy_flame", () ->
                    new FlameEnchantment(Enchantment.Rarity.RARE, true));

    public static final RegistryObject<Enchantment> DEMONIC_FLAME =
            ENCHANTMENTS.register("demonic_flame", () ->
                    new FlameEnchantment(Enchantment.Rarity.RARE, false));

    public static void register(IEventBus eventBus) {
        // Attaches the registry to the given bus; without this call neither entry is registered.
        ENCHANTMENTS.register(eventBus);
    }
}

package net.jalsanex.corewithstuff.potion;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.effect.ModEffects;

/**
 * Fixed potions registered under the "corewithstuff" namespace.
 */
public class ModPotions {

    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(ForgeRegistries.POTIONS, "corewithstuff");

    // TIME IMMUNITY POTIONS
    // Standart Time Immunity Potion, 3 dakika (3600 tick) süreyle geçerli
    // Uzun Time Immunity Potion, 8 dakika (9600 tick) süreyle geçerli
    public static final RegistryObject<Potion> TIME_IMMUNITY_POTION = POTIONS.register("time_immunity",
            () -> new Potion(new MobEffectInstance(ModEffects.TIME_IMMUNITY.get(), 3600, 0))); // 3 dakika

    /**
     * 9600 ticks is 8 minutes. No base name is passed, unlike the loader's long variants.
     */
    public static final RegistryObject<Potion> LONG_TIME_IMMUNITY_POTION = POTIONS.register("long_time_immunity",
            () -> new Potion(new MobEffectInstance(ModEffects.TIME_IMMUNITY.get(), 9600, 0))); // 8 dakika
}

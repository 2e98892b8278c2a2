/*
 * Palladium-dependent setup, reached only through reflection from the mod constructor when
 * palladiumcore is loaded. It gives Palladium the mod event bus under this mod id, registers the
 * Palladium packet channel, abilities and condition serializers, then subscribes the static
 * handlers of two ability classes and the scoreboard sync class to the Forge bus.
 */
package net.jalsanex.corewithstuff;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.threetag.palladiumcore.forge.PalladiumCoreForge;
import net.jalsanex.corewithstuff.ability.CWSAbilities;
import net.jalsanex.corewithstuff.ability.ImmortalityAbility;
import net.jalsanex.corewithstuff.ability.IntangibilityAbility;
import net.jalsanex.corewithstuff.condition.CWSConditionSerializers;
import net.jalsanex.corewithstuff.events.ScoreboardSyncEvent;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;

public class PalladiumIntegration {
    public static void init() {

        PalladiumCoreForge.registerModEventBus("corewithstuff",
                FMLJavaModLoadingContext.get().getModEventBus());

        PalladiumPacketHandler.register();
        CWSAbilities.init();

        //conditions
        CWSConditionSerializers.init();

        // Register ImmortalityAbility's static event handlers on the Forge event bus
        MinecraftForge.EVENT_BUS.register(ImmortalityAbility.class);
        // Passing a Class rather than an instance registers only its static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(IntangibilityAbility.class);

        MinecraftForge.EVENT_BUS.register(ScoreboardSyncEvent.class);


    }
}

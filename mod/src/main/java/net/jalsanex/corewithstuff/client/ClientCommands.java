/*
 * Registers a client-side wormhole-gui command whose only action is to open WormholeScreen for the
 * local player.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.gui.WormholeScreen;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class ClientCommands {
    
    public static void openWormholeGuiSafely(LivingEntity entity) {
        Minecraft mc = Minecraft.m_91087_();

        // This is a reference comparison, so only the local player's own entity gets through and
        // any other entity returns here.
        if (entity != mc.f_91074_) return;

        // Skips when a WormholeScreen is already open, so repeated calls do not replace it with a
        // fresh one.
        if (!(mc.f_91080_ instanceof WormholeScreen)) {
            mc.m_6937_(() -> mc.m_91152_(new WormholeScreen()));
        }
    }

    @SubscribeEvent
    public static void onClientCommand(RegisterClientCommandsEvent event) {
        
        event.getDispatcher().register(
            (LiteralArgumentBuilder) Commands.m_82127_("wormhole-gui")
                .executes(context -> {
                    openWormholeGuiSafely(Minecraft.m_91087_().f_91074_);
                    // Brigadier treats the returned int as the command's result, and 1 marks one
                    // successful run.
                    return 1;
                })
        );
    }
    
}

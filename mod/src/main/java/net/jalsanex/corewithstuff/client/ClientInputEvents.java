/*
 * Watches attack key presses on the client. When the main-hand item is a PhysicsGunItem whose tag
 * holds a GrabbedEntity key, it sends a PhysicsGunThrowPacket to the server and stops the normal
 * attack.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.PhysicsGunThrowPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientInputEvents {

    @SubscribeEvent
    public static void onLeftClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack()) {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null && player.m_21205_().m_41720_() instanceof PhysicsGunItem) {

                // Attacking while holding an entity throws it instead of swinging
                if (player.m_21205_().m_41782_() && player.m_21205_().m_41783_().m_128441_("GrabbedEntity")) {
                    // The packet is built with no arguments, so it carries nothing about the held
                    // entity.
                    ModMessages.sendToServer(new PhysicsGunThrowPacket());

                    // Cancelling stops the vanilla attack for this press, and setSwingHand(false)
                    // also suppresses the arm swing.
                    event.setCanceled(true);
                    event.setSwingHand(false);
                }
            }
        }
    }
}

/*
 * Client-side tick and input hooks for one player riding another. At the end of each client tick,
 * if the local player's vehicle is a Player whose persistent data has cws_rider_control set, the
 * held input flags become a C2SRiderSteerPacket for the server. If the local player has that flag
 * itself and m_146862_ accepts the Player test, its own input is cleared twice: in the tick hook
 * and again in MovementInputUpdateEvent. This keeps the carrier's own keys from moving it.
 */
package net.jalsanex.corewithstuff.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.network.C2SRiderSteerPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientInputEventHandler {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases, so filtering to END runs the logic
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // No local player exists before a world is joined, so nothing runs then.
        if (player == null) return;

        // Sürücüsü olduğunuz bir aracı sürerken girdiyi sunucuya iletme
        if (player.m_20202_() instanceof Player vehiclePlayer) {
            if (vehiclePlayer.getPersistentData().m_128471_("cws_rider_control")) {
                // Each axis turns two opposing flags into -1, 0 or 1, and the first flag wins if
                // both are held: with f_108568_ and f_108569_ both true, forward is 1.0. Strafe
                // follows the same rule.
                float forward = player.f_108618_.f_108568_ ? 1.0f : player.f_108618_.f_108569_ ? -1.0f : 0.0f;
                float strafe = player.f_108618_.f_108570_ ? 1.0f : player.f_108618_.f_108571_ ? -1.0f : 0.0f;
                boolean jump = player.f_108618_.f_108572_;

                // A packet goes out only on ticks with some input, so an idle rider sends nothing.
                // The yaw from m_146908_ is sent with every packet.
                if (forward != 0.0f || strafe != 0.0f || jump) {
                    PacketHandler.INSTANCE.sendToServer(new C2SRiderSteerPacket(forward, strafe, jump, player.m_146908_()));
                }
                
            }
        }

        // FAILSAFE: When carrying a player rider with rider control, clear the client's own movement keys.
        if (player.getPersistentData().m_128471_("cws_rider_control") && player.m_146862_(p -> p instanceof Player)) {
            // This resets the five stored flags. onMovementInput repeats the reset on the freshly
            // built input and also zeroes the two float fields.
            player.f_108618_.f_108568_ = false;
            player.f_108618_.f_108569_ = false;
            player.f_108618_.f_108570_ = false;
            player.f_108618_.f_108571_ = false;
            player.f_108618_.f_108572_ = false;
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Clear the carrier's movement input after it is built and before it is applied this tick.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (player.getPersistentData().m_128471_("cws_rider_control") && player.m_146862_(p -> p instanceof Player)) {
            // The two float fields are zeroed as well as the five flags, so nothing in the built
            // input is left set for the carrier.
            event.getInput().f_108566_ = 0.0f;
            event.getInput().f_108567_ = 0.0f;
            event.getInput().f_108568_ = false;
            event.getInput().f_108569_ = false;
            event.getInput().f_108570_ = false;
            event.getInput().f_108571_ = false;
            event.getInput().f_108572_ = false;
        }
    }
}

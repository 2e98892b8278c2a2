/*
 * Runs the client side of phone calls, with ClientPhoneState.incomingCallerIgn as the shared flag.
 * handlePhoneRing applies call action codes to that state and to the call screens.
 * openPhoneFromItem copies a phone stack's settings into PhoneSettings and opens the first screen.
 * Each client tick, onClientTick finds the first phone in the inventory, binds it, handles the
 * open-phone key, and ends any calls when no phone is held. While a call is incoming, it also
 * repeats the ring sound and pulses the server.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.quizia.QuiziaPhoneStorage;
import net.jalsanex.corewithstuff.item.QuiziaItem;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientPhoneHandler {

    /**
     * Counts ticks since the current incoming call began ringing; action 0 resets it to 0, so the
     * first ring sounds on the next tick.
     */
    private static int ringTick = 0;

    /**
     * Action 0 starts ringing for targetIgn, 1 connects with targetIgn as a comma list of room
     * members, and 2 or 4 ends the call; other values do nothing here.
     */
    public static void handlePhoneRing(String targetIgn, int action, String extraData) {
        Minecraft mc = Minecraft.m_91087_();

        if (action == 0) {
            ClientPhoneState.incomingCallerIgn = targetIgn;
            ringTick = 0;

        } else if (action == 1) { // CALL_CONNECTED
            // Prefers the call screen on display and falls back to the one kept in
            // ClientPhoneState when the player has switched to another screen.
            ActiveCallScreen callScreen = mc.f_91080_ instanceof ActiveCallScreen open ? open : ClientPhoneState.activeCallScreen;
            if (callScreen != null) {
                // The room's list names everyone in it, this player too; the screen shows the others.
                String me = mc.f_91074_ == null ? "" : mc.f_91074_.m_36316_().getName();
                // Example: with targetIgn "A, B,C" and me "B", the trimmed entry " B" is dropped
                // and the screen gets "A,C"; kept names keep their original spacing.
                callScreen.updateParticipants(java.util.Arrays.stream(targetIgn.split(",")).filter(n -> !n.trim().equals(me)).collect(java.util.stream.Collectors.joining(",")));
                callScreen.setConnected();
            }

        } else if (action == 2 || action == 4) { // END_CALL or CALL_FAILED
            ClientPhoneState.incomingCallerIgn = null;
            // The voice engine stops before any screen is touched, so audio ends even when no call
            // screen exists.
            net.jalsanex.corewithstuff.client.VoiceEngine.endCall(); // SES MOTORUNU DURDUR

            // Passing the action lets the screen tell an ended call from a failed one; an
            // unanswered incoming screen is simply closed.
            if (mc.f_91080_ instanceof ActiveCallScreen callScreen) {
                callScreen.setCallFailed(action);
            } else if (ClientPhoneState.activeCallScreen != null) {
                ClientPhoneState.activeCallScreen.setCallFailed(action);
            } else if (mc.f_91080_ instanceof IncomingCallScreen) {
                mc.m_91152_(null);
            }
        }
    }

    public static void openPhoneFromItem(ItemStack stack) {
        var tag = stack.m_41784_();

        // UseSystemTime defaults to true when the key is absent; the other keys read as 0 or empty
        // when missing, so a fresh phone has no lock.
        PhoneSettings.useSystemTime = !tag.m_128441_("UseSystemTime") || tag.m_128471_("UseSystemTime");
        PhoneSettings.wallpaperTheme = tag.m_128451_("Wallpaper");
        PhoneSettings.lockType = tag.m_128451_("LockType");
        PhoneSettings.ownerUUID = tag.m_128461_("OwnerUUID");
        PhoneSettings.savedPassword = tag.m_128461_("PhonePassword");

        // An incoming call takes priority over the lock screen, so a locked phone can still be
        // answered.
        if (ClientPhoneState.incomingCallerIgn != null) {
            Minecraft.m_91087_().m_91152_(new IncomingCallScreen(ClientPhoneState.incomingCallerIgn));
        } else if (PhoneSettings.lockType > 0) {
            Minecraft.m_91087_().m_91152_(new LockScreen());
        } else {
            Minecraft.m_91087_().m_91152_(new PhoneMainScreen());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            boolean hasPhone = false;
            net.minecraft.world.item.ItemStack phoneStack = null;

            for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); ++i) {
                net.minecraft.world.item.ItemStack stack = mc.f_91074_.m_150109_().m_8020_(i);
                if (stack.m_41720_() instanceof QuiziaItem) {
                    hasPhone = true;
                    phoneStack = stack;
                    break;
                }
            }
            // The first phone is the one the Quizia stores and the relay session work with.
            if (hasPhone) QuiziaPhoneStorage.bind(phoneStack);
            else QuiziaPhoneStorage.unbind();

            // Drains every queued press of the open-phone key this tick; presses made while
            // another screen is open are consumed and ignored.
            while (PhoneKeybinds.OPEN_PHONE_KEY.m_90859_()) {
                if (mc.f_91080_ == null) {
                    if (hasPhone) {
                        openPhoneFromItem(phoneStack);
                    } else {
                        mc.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237113_("§cYou don't have a phone in your inventory!"), true);
                    }
                }
            }

            // Losing the phone ends an active call locally and declines an incoming one by sending
            // action 2, then returns so no ring plays.
            if (!hasPhone) {
                if (ClientPhoneState.activeCallScreen != null) {
                    ClientPhoneState.activeCallScreen.endCall();
                    ClientPhoneState.activeCallScreen = null;
                    if (mc.f_91080_ instanceof ActiveCallScreen) {
                        mc.m_91152_(null);
                    }
                }
                if (ClientPhoneState.incomingCallerIgn != null) {
                    net.jalsanex.corewithstuff.network.PacketHandler.INSTANCE.sendToServer(new net.jalsanex.corewithstuff.network.PhoneRingPacket(ClientPhoneState.incomingCallerIgn, 2, ""));
                    ClientPhoneState.incomingCallerIgn = null;
                    if (mc.f_91080_ instanceof IncomingCallScreen) {
                        mc.m_91152_(null);
                    }
                }
                return;
            }

            if (ClientPhoneState.incomingCallerIgn != null) {
                ringTick++;
                // Since ringTick reaches 1 first, this fires at ticks 1, 41, 81 and so on: one
                // ring and one pulse every 40 client ticks.
                if (ringTick % 40 == 1) {
                    mc.f_91074_.m_5496_(SoundEvents.f_12210_.get(), 1.0F, 1.0F);
                    // Send RING_PULSE back to server
                    net.jalsanex.corewithstuff.network.PacketHandler.INSTANCE.sendToServer(new net.jalsanex.corewithstuff.network.PhoneRingPacket(ClientPhoneState.incomingCallerIgn, 5, ""));
                }
            }
        }
    }
}

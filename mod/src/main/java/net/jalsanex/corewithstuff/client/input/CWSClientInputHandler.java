/*
 * Turns client keyboard and mouse-button events into named binds through CWSKeyMapper and passes
 * each bind to CWSKeyTriggerRegistry for the local player. When the Palladium channel exists, the
 * same bind is also sent to the server as packets. Only press and release actions get through. A
 * press fires a one-shot trigger and then updates the held state. A release only updates the held
 * state, and it still goes through while a screen is open, so a key pressed before a GUI opened is
 * not left stuck down.
 */
package net.jalsanex.corewithstuff.client.input;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.condition.CWSKeyTriggerRegistry;
import net.jalsanex.corewithstuff.network.C2SKeyStatePacket;
import net.jalsanex.corewithstuff.network.C2SKeyTriggerPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CWSClientInputHandler {

    private CWSClientInputHandler() {
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {

        handleInput(
                CWSKeyMapper.getKeyBindsForKeyCode(event.getKey()),
                event.getAction()
        );
    }

    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton event) {

        handleInput(
                CWSKeyMapper.getKeyBindsForMouseCode(event.getButton()),
                event.getAction()
        );
    }

    /**
     * Shared by both listeners; binds may be empty, in which case nothing after the early checks
     * has any effect.
     */
    private static void handleInput(List<String> binds, int action) {

        // GLFW also reports repeat actions while a key is held; dropping them keeps a held key
        // from firing the trigger again on every repeat.
        if (action != GLFW.GLFW_PRESS
                && action != GLFW.GLFW_RELEASE) {

            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;

        // Without a player, for example on the title screen, there is nothing to trigger against,
        // so both presses and releases are dropped.
        if (player == null) {
            return;
        }

        boolean pressed =
                action == GLFW.GLFW_PRESS;

        // Presses are ignored while a screen is open; releases still go through
        if (pressed
                && minecraft.f_91080_ != null) {

            return;
        }

        // Checked once per event; a null channel means only the local registry is updated and no
        // packets are sent.
        boolean palladiumPresent =
                PalladiumPacketHandler.CHANNEL != null;

        for (String bind : binds) {

            if (pressed) {

                CWSKeyTriggerRegistry.trigger(
                        player,
                        bind
                );

                if (palladiumPresent) {

                    PalladiumPacketHandler.sendToServer(
                            new C2SKeyTriggerPacket(bind)
                    );
                }
            }

            // Runs after the one-shot trigger, so registry code reacting to the trigger still sees
            // the previous held state.
            CWSKeyTriggerRegistry.setHeldAndToggle(
                    player,
                    bind,
                    pressed
            );

            if (palladiumPresent) {

                PalladiumPacketHandler.sendToServer(
                        new C2SKeyStatePacket(
                                bind,
                                pressed
                        )
                );
            }
        }
    }
}

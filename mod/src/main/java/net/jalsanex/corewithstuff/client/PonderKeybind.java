/*
 * Declares the ponder key mapping, defaulting to left Alt, and registers it on the mod bus during
 * client setup so the tick and tooltip handlers can read its state and name.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PonderKeybind {
    /**
     * The GUI conflict context only checks this binding against other GUI bindings, which fits its
     * use while a container screen is open.
     */
    public static final KeyMapping PONDER_KEY = new KeyMapping(
            "key.corewithstuff.ponder",
            KeyConflictContext.GUI,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_ALT,
            "category.corewithstuff.keys"
    );

    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        event.register(PONDER_KEY);
    }
}

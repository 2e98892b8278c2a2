/*
 * Declares the phone key mapping, with R as its default key and the IN_GAME conflict context, and
 * registers it with Forge on the mod bus during client loading.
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
public class PhoneKeybinds {
    // Oyuncuya "R" tuşunu ayarlıyoruz. (Ayarlardan değiştirebilir)
    public static final KeyMapping OPEN_PHONE_KEY = new KeyMapping(
        "key.corewithstuff.open_phone",             // Dil dosyasında çevrilecek isim
        KeyConflictContext.IN_GAME,                 // Oyunda aktif (Ekranlarda sorun çıkmasın diye)
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,                            // <--- Varsayılan Tuş: R
        "category.corewithstuff.keys"               // Kategori ismi
    );

    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        // Registering the mapping makes it appear in the controls screen under its category.
        // Nothing in this class reacts to presses, so other code has to read OPEN_PHONE_KEY
        // itself.
        event.register(OPEN_PHONE_KEY);
    }
}

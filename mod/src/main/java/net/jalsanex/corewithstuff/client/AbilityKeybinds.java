/*
 * Declares a client-only key mapping for opening the ability tree. It registers that mapping with
 * Forge on the mod event bus when key mappings are registered, and the static field stays the
 * handle for reading presses.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AbilityKeybinds {

    public static final KeyMapping OPEN_ABILITY_TREE = new KeyMapping(
            "key.corewithstuff.open_abilities",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            75,
            "category.corewithstuff.keys"
    );

    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        event.register(OPEN_ABILITY_TREE);
    }
}

/*
 * Declares the mod's sound events in one deferred register under the "corewithstuff" namespace.
 * Each constant is a handle whose SoundEvent is only created once the register is attached to the
 * mod event bus through register.
 */
package net.jalsanex.corewithstuff.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay above the constants. Static fields initialise in source order, and each sound()
     * call uses this register.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "corewithstuff");

    public static final RegistryObject<SoundEvent> UI_CLICK = sound("ui_click");
    public static final RegistryObject<SoundEvent> UI_NAV = sound("ui_nav");
    public static final RegistryObject<SoundEvent> UI_TOGGLE_ON = sound("ui_toggle_on");
    public static final RegistryObject<SoundEvent> UI_TOGGLE_OFF = sound("ui_toggle_off");
    public static final RegistryObject<SoundEvent> UI_SLIDE = sound("ui_slide");
    public static final RegistryObject<SoundEvent> UI_OPEN = sound("ui_open");
    public static final RegistryObject<SoundEvent> UI_CLOSE = sound("ui_close");

    public static final RegistryObject<SoundEvent> SPACE_DRIFT = sound("space_drift");
    public static final RegistryObject<SoundEvent> SPACE_HOLLOW = sound("space_hollow");
    public static final RegistryObject<SoundEvent> SPACE_DISTANT = sound("space_distant");
    public static final RegistryObject<SoundEvent> SPACE_MUSIC = sound("space_music");

    public static final RegistryObject<SoundEvent> HYPERSPACE_CHARGE = sound("hyperspace_charge");
    public static final RegistryObject<SoundEvent> HYPERSPACE_READY = sound("hyperspace_ready");
    public static final RegistryObject<SoundEvent> HYPERSPACE_LAUNCH = sound("hyperspace_launch");
    public static final RegistryObject<SoundEvent> HYPERSPACE_ARRIVE = sound("hyperspace_arrive");
    public static final RegistryObject<SoundEvent> HYPERSPACE_ABORT = sound("hyperspace_abort");

    private ModSounds() {
    }

    /**
     * The id is "corewithstuff:" plus the name. For example, "ui_click" becomes
     * corewithstuff:ui_click, and SoundEvent.m_262824_ is only called when the registry fires.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("corewithstuff", name)));
    }

    /**
     * Has to be called during mod construction. Otherwise none of the handles above ever receive a
     * value.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}

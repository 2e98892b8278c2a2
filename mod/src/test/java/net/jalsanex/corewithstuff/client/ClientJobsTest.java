package net.jalsanex.corewithstuff.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.registry.ModSounds;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.gui.FastTravelScreen;
import net.jalsanex.corewithstuff.client.gui.config.CwsSettingsButton;
import net.jalsanex.corewithstuff.client.gui.config.CwsSettingsScreen;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;
import standin.Host;
import net.jalsanex.corewithstuff.client.gui.WormholeScreen;

/** Client jobs, started as the client does: a client command typed, a widget clicked. */
class ClientJobsTest {
    private final Minecraft mc = Minecraft.m_91087_();
    private final ClientLevel oldLevel = mc.f_91073_;
    private final LocalPlayer oldPlayer = mc.f_91074_;

    @AfterEach
    void restore() {
        mc.m_91152_(null);
        mc.f_91073_ = oldLevel;
        mc.f_91074_ = oldPlayer;
    }

    private LocalPlayer localPlayer(double x, double y, double z) {
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, new GameProfile(UUID.randomUUID(), "Dev"));
        mc.f_91074_.m_6034_(x, y, z);
        return mc.f_91074_;
    }

    private static AbstractWidget widget(WormholeScreen screen, String message) {
        return screen.m_6702_().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.m_6035_() != null && w.m_6035_().getString().equals(message)).findFirst().orElseThrow();
    }

    @Test
    void client2_wormholeGui() throws Exception {
        LocalPlayer player = localPlayer(10.4, 70.0, -3.6);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        ClientCommands.onClientCommand(new RegisterClientCommandsEvent(dispatcher));

        dispatcher.execute("wormhole-gui", null);

        WormholeScreen screen = assertInstanceOf(WormholeScreen.class, mc.f_91080_);
        List<EditBox> fields = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        fields.get(5).m_94144_("2.5");
        AbstractWidget toggle = widget(screen, "STATUS: TEMPORARY");
        toggle.m_6375_(toggle.m_252754_() + 1, toggle.m_252907_() + 1, 0);
        AbstractWidget spawn = widget(screen, "INITIALIZE SEQUENCE");
        spawn.m_6375_(spawn.m_252754_() + 1, spawn.m_252907_() + 1, 0);

        // The fields start at the player's rounded position; the size goes out with two decimals.
        assertEquals(List.of("cws-wormhole spawn minecraft:overworld 10 70 -4 70 true 2.50"), player.f_108617_.sentCommands());
    }

    @Test
    void client1_menuScreensAreBound() {
        Host.boot();
        List<RegistryObject<MenuType<?>>> menus = new ArrayList<>();
        ModMenuTypes.MENUS.getEntries().forEach(menus::add);
        ModMenus.MENUS.getEntries().forEach(menus::add);

        assertEquals(10, menus.size());
        for (RegistryObject<MenuType<?>> menu : menus) {
            assertTrue(MenuScreens.getScreenFactory((MenuType) menu.get(), mc, 0, null).isPresent(), menu.getId().toString());
        }
    }

    @Test
    void client8_settingsScreen() {
        Host.boot();
        localPlayer(0, 64, 0);
        mc.m_91152_(new TitleScreen());
        List<GuiEventListener> added = new ArrayList<>();

        CwsSettingsButton.onScreenInit(new ScreenEvent.Init.Post(mc.f_91080_, added::add));
        AbstractWidget gear = (AbstractWidget) added.get(0);
        gear.m_6375_(gear.m_252754_() + 1, gear.m_252907_() + 1, 0);

        assertInstanceOf(CwsSettingsScreen.class, mc.f_91080_);
    }

    @Test
    void client9_fastTravelNavigatorOpens() {
        Host host = Host.boot();
        localPlayer(0, 64, 0);
        // The command is there with the mod's space travel pack enabled (as /datapack enable); put back after.
        List<String> before = new ArrayList<>(host.server().m_129891_().m_10523_());
        List<String> selected = new ArrayList<>(before);
        selected.add("builtin/space_travel");
        host.server().m_129861_(selected);
        try {
            host.run("cws-fasttravel");

            assertInstanceOf(FastTravelScreen.class, mc.f_91080_);
        } finally {
            host.server().m_129861_(before);
        }
    }

    /** The client's level (the overworld here) made a no-oxygen planet for the test; put back after. */
    private static void withoutOxygen(Runnable test) {
        ResourceLocation dimension = Level.f_46428_.m_135782_();
        Boolean before = PlanetManager.CLIENT_OXYGEN.put(dimension, false);
        try {
            test.run();
        } finally {
            if (before == null) PlanetManager.CLIENT_OXYGEN.remove(dimension);
            else PlanetManager.CLIENT_OXYGEN.put(dimension, before);
        }
    }

    private static void inOxygenField(LocalPlayer player, int x, int y, int z) {
        player.getPersistentData().m_128379_("InOxygenField", true);
        player.getPersistentData().m_128405_("OxygenGenX", x);
        player.getPersistentData().m_128405_("OxygenGenY", y);
        player.getPersistentData().m_128405_("OxygenGenZ", z);
    }

    @Test
    void client5_silenceInVacuum() {
        Host.boot();
        LocalPlayer player = localPlayer(0, 64, 0);
        withoutOxygen(() -> {
            List<SoundInstance> played = mc.m_91106_().played();
            int before = played.size();
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 2, 64, 0));
            assertEquals(before, played.size());

            // Within 7.5 blocks of an oxygen generator the same sound is heard; music always is.
            inOxygenField(player, 0, 64, 0);
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 2, 64, 0));
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 40, 64, 0));
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.MUSIC, 1f, 1f, null, 40, 64, 0));
            assertEquals(before + 2, played.size());
        });
    }

    @Test
    void client6_spaceAmbience() {
        Host host = Host.boot();
        LocalPlayer player = localPlayer(0, 64, 0);
        inOxygenField(player, 0, 64, 0);
        withoutOxygen(() -> {
            List<SoundInstance> played = mc.m_91106_().played();
            int before = played.size();

            host.tick(20 * 18 + 1);

            assertTrue(played.subList(before, played.size()).stream().anyMatch(s -> s.m_8070_() == SoundSource.AMBIENT));
        });
    }
}

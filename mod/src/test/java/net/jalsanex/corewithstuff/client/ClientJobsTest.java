/*
 * Drives client features end to end on the running Host and its integrated client. Tests send
 * commands, clicks, keys and ticks through IntegratedClient, then read the client's screen, played
 * sounds, packets or the server's entities. Host.boot() is called repeatedly and the tests treat
 * it as one shared host. State a test changes (screens, persistent flags, static fields,
 * datapacks, resource reloads) is therefore put back in finally blocks or the @AfterEach methods.
 * Helpers place the player, click widgets, build an airless planet and power an oxygen field.
 */
package net.jalsanex.corewithstuff.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.jalsanex.corewithstuff.registry.ModSounds;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.gui.FastTravelScreen;
import net.jalsanex.corewithstuff.entity.WormholeEntity;
import net.jalsanex.corewithstuff.client.gui.config.CwsSettingsScreen;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;
import standin.Host;
import standin.IntegratedClient;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.jalsanex.corewithstuff.block.entity.GravityGeneratorBlockEntity;

import com.google.gson.JsonParser;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.AirlockFieldBlockEntity;
import net.jalsanex.corewithstuff.client.screen.MultiblockPonderScreen;
import net.jalsanex.corewithstuff.client.tab.CustomTabManager;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.multiblock.MultiblockManager;
import net.jalsanex.corewithstuff.multiblock.MultiblockPattern;
import net.jalsanex.corewithstuff.network.SyncWebVisualPacket;
import net.jalsanex.corewithstuff.registry.ModCreativeTabs;
import org.lwjgl.glfw.GLFW;
import standin.Sides;
import net.jalsanex.corewithstuff.client.gui.WormholeScreen;
import net.jalsanex.corewithstuff.client.gui.HyperspaceTravelController;
import org.lwjgl.opengl.GL11;

/** Client jobs, started as the client does: a client command typed, a widget clicked. */
class ClientJobsTest {
    private final Minecraft mc = Minecraft.m_91087_();

    @AfterEach
    void restore() {
        // Closes whatever screen a test left open, so the next test starts without one.
        mc.m_91152_(null);
    }

    /** The client's player (the host's, from the login), teleported to the spot by the server. */
    private LocalPlayer localPlayer(double x, double y, double z) {
        Host host = Host.boot();
        // The move is made on the server player; one tick lets it reach the client, whose player
        // is then returned.
        host.player().m_6021_(x, y, z);
        host.tick(1);
        return mc.f_91074_;
    }

    /** The user clicks the widget (or at (x, y) on the GUI) with the left button: the press and the release go through the host. */
    private static void click(AbstractWidget widget) {
        // The +1 puts the press just inside the widget's top-left corner rather than on its edge.
        IntegratedClient.click(widget.m_252754_() + 1, widget.m_252907_() + 1, 0);
    }

    private static AbstractWidget widget(WormholeScreen screen, String message) {
        // Matches the widget's message text exactly; orElseThrow fails the test when no widget
        // carries that text.
        return screen.m_6702_().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.m_6035_() != null && w.m_6035_().getString().equals(message)).findFirst().orElseThrow();
    }

    @Test
    void client2_wormholeGui() {
        localPlayer(10.4, 70.0, -3.6);
        Host.boot().run("/wormhole-gui");

        WormholeScreen screen = assertInstanceOf(WormholeScreen.class, mc.f_91080_);
        List<EditBox> fields = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The user clicks the size field, clears it and types 2.5, then clicks the status toggle and the spawn button.
        EditBox size = fields.get(5);
        click(size);
        // One backspace per character of the current value empties the field, whatever it held
        // before.
        for (int i = size.m_94155_().length(); i > 0; i--) {
            IntegratedClient.tap(GLFW.GLFW_KEY_BACKSPACE);
        }
        IntegratedClient.type("2.5");
        click(widget(screen, "STATUS: TEMPORARY"));
        click(widget(screen, "INITIALIZE SEQUENCE"));

        // The server runs the command: a permanent wormhole of size 2.5 to the fields' place (the player's, rounded; x and z centred).
        Host.boot().tick(1);
        WormholeEntity wormhole = Host.boot().level().m_45976_(WormholeEntity.class, Host.boot().player().m_20191_().m_82400_(8)).get(0);
        assertEquals(2.5f, wormhole.getWormholeSize());
        assertTrue(wormhole.isPermanent);
        // Target trace: 10.4 becomes 10.5, -3.6 becomes -3.5 and 70.0 stays, from the position
        // localPlayer set.
        assertEquals(List.of(10.5, 70.0, -3.5), List.of(wormhole.targetX, wormhole.targetY, wormhole.targetZ));
        // The collapse button closes it.
        Host.boot().run("/wormhole-gui");
        click(widget((WormholeScreen) mc.f_91080_, "COLLAPSE NEAREST ANOMALY"));
        Host.boot().tick(1);
        // The same entity object found before the collapse is checked, so no second search is
        // needed.
        assertTrue(wormhole.m_213877_());
    }

    @Test
    void client1_menuScreensAreBound() {
        Host.boot();
        List<RegistryObject<MenuType<?>>> menus = new ArrayList<>();
        ModMenuTypes.MENUS.getEntries().forEach(menus::add);
        ModMenus.MENUS.getEntries().forEach(menus::add);

        // Ten menu types across the two registers; a menu added without a bound screen fails here,
        // with its id as the message.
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

        click((AbstractWidget) mc.f_91080_.m_6702_().get(0)); // the gear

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
            // The tick lets the server's answer reach the client before the screen is checked.
            host.run("cws-fasttravel");
            host.tick(1);

            assertInstanceOf(FastTravelScreen.class, mc.f_91080_);
        } finally {
            host.server().m_129861_(before);
        }
    }

    /**
     * The player on a planet without oxygen: a pack's planet (has_oxygen false) the reload sends to the client, whose level
     * the player enters (m_8999_) at its place; back in the overworld after.
     */
    private static void withoutOxygen(String name, Runnable test) throws IOException {
        Host host = Host.boot();
        // A fresh temporary directory per call, named after the test, so two tests do not share a
        // planet file.
        Path pack = Files.createTempDirectory(name), planet = pack.resolve("data/cwstest/cws_planets/" + name + ".json");
        Files.createDirectories(planet.getParent());
        // The file sets only this planet's dimension id and has_oxygen false.
        Files.writeString(planet, "{\"dimension\": \"cwstest:" + name + "\", \"has_oxygen\": false}");
        host.reload(pack);
        ServerPlayer player = host.player();
        ServerLevel home = player.m_284548_();
        Vec3 at = player.m_20182_();
        // The new level's key is the same cwstest id that the planet JSON names as its dimension,
        // which ties the level to the airless planet.
        ServerLevel airless = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", name)));
        player.m_8999_(airless, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        try {
            // One tick after the move, so the client is in the airless level before the test body
            // runs.
            host.tick(1);
            test.run();
        } finally {
            // Returns the player to its home level, at the saved position and facing, even if the
            // test throws.
            player.m_8999_(home, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        }
    }

    /** A powered gravity generator at (x, y, z) of the player's level, the oxygen generator on top; its first second's field reaches the client. */
    private static void oxygenField(int x, int y, int z) {
        Host host = Host.boot();
        ServerLevel level = host.player().m_284548_();
        BlockPos pos = new BlockPos(x, y, z);
        level.m_7731_(pos, ModBlocks.GRAVITY_GENERATOR.get().m_49966_(), 3);
        GravityGeneratorBlockEntity generator = (GravityGeneratorBlockEntity) level.m_7702_(pos);
        // Fifty offers of 1000 energy, up to 50,000 in all; how much is kept depends on the
        // generator's storage.
        for (int i = 0; i < 50; i++) generator.energyStorage.receiveEnergy(1000, false);
        level.m_7731_(pos.m_7494_(), ModBlocks.OXYGEN_GENERATOR.get().m_49966_(), 3);
        // Twenty-one ticks, one past a full second at 20 ticks each.
        host.tick(21);
    }

    @AfterEach
    void leaveOxygenField() {
        // The flags live on the client player, so they are removed here; without this, a field
        // entered in one test would carry into the next.
        if (mc.f_91074_ == null) return;
        mc.f_91074_.getPersistentData().m_128473_("InOxygenField");
        mc.f_91074_.getPersistentData().m_128473_("OxygenTimeout");
    }

    @Test
    void client5_silenceInVacuum() throws IOException {
        localPlayer(0, 64, 0);
        withoutOxygen("airless5", () -> {
            List<SoundInstance> played = mc.m_91106_().played();
            // Counted by size, so only sounds added after this point are compared.
            int before = played.size();
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 2, 64, 0));
            // Without a field, the nearby block sound adds nothing to the list.
            assertEquals(before, played.size());

            // Within 7.5 blocks of an oxygen generator the same sound is heard; music always is.
            oxygenField(0, 62, 0);
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 2, 64, 0));
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.BLOCKS, 1f, 1f, null, 40, 64, 0));
            mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.UI_OPEN.get(), SoundSource.MUSIC, 1f, 1f, null, 40, 64, 0));
            // Of the three sounds, the near one at (2, 64, 0) and the music are heard, and the one
            // at (40, 64, 0) is not, so the list grows by two.
            assertEquals(before + 2, played.size());
        });
    }

    @Test
    void client6_spaceAmbience() throws IOException {
        Host host = Host.boot();
        localPlayer(0, 64, 0);
        withoutOxygen("airless6", () -> {
            oxygenField(0, 62, 0);
            List<SoundInstance> played = mc.m_91106_().played();
            int before = played.size();

            // Eighteen seconds of ticks plus one, 361 in all; at least one ambient sound must
            // appear among those played in that span.
            host.tick(20 * 18 + 1);

            assertTrue(played.subList(before, played.size()).stream().anyMatch(s -> s.m_8070_() == SoundSource.AMBIENT));
        });
    }

    @Test
    void client3_multiblockPonder() {
        Host host = Host.boot();
        LocalPlayer player = localPlayer(0, 64, 0);
        ResourceLocation id = new ResourceLocation("cwstest", "one_block");
        // A one-block pattern whose controller is the alloy smelter, put straight into the static
        // pattern map and removed again in finally.
        MultiblockManager.MULTIBLOCKS.put(id, new MultiblockPattern(JsonParser.parseString(
                "{\"controller\":\"corewithstuff:alloy_smelter\",\"keys\":{\"C\":\"corewithstuff:alloy_smelter\"},\"pattern\":[[\"C\"]]}").getAsJsonObject()));
        SimpleContainer chest = new SimpleContainer(9);
        chest.m_6836_(0, new ItemStack(ModBlocks.ALLOY_SMELTER.get().m_5456_()));
        // A bare chest screen over a nine-slot container that holds the smelter item in its first
        // slot; its background draw is left empty.
        AbstractContainerScreen<ChestMenu> screen = new AbstractContainerScreen<>(new ChestMenu(null, 0, player.m_150109_(), chest, 1), player.m_150109_(), Component.m_237113_("Chest")) {
            @Override
            protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { }
        };
        try {
            mc.m_91152_(screen);
            // Rendering with the mouse at guiLeft + 9, guiTop + 19 places it over the first chest
            // slot, the one holding the smelter.
            screen.m_88315_(new GuiGraphics(), screen.getGuiLeft() + 9, screen.getGuiTop() + 19, 0);
            IntegratedClient.key(GLFW.GLFW_KEY_LEFT_ALT, true);

            // Holding Alt must last 20 ticks: after 19 the chest screen is still shown, and the
            // 20th opens the ponder screen.
            host.tick(19);
            assertSame(screen, mc.f_91080_);
            host.tick(1);

            assertInstanceOf(MultiblockPonderScreen.class, mc.f_91080_);
        } finally {
            // Releasing Alt and removing the pattern keep this static state from leaking into
            // later tests.
            IntegratedClient.key(GLFW.GLFW_KEY_LEFT_ALT, false);
            MultiblockManager.MULTIBLOCKS.remove(id);
        }
    }

    @Test
    void client4_webSwinging() {
        Host host = Host.boot();
        ServerPlayer server = host.player();
        LocalPlayer player = localPlayer(0.5, 64, 0.5);
        IntegratedClient.look(player.m_146908_(), -90); // the user looks up
        server.m_21051_(ModAttributes.WEB_SWING.get()).m_22100_(1);
        // Stone ten blocks above the player at (0.5, 64, 0.5), straight up the line of sight.
        BlockPos stone = new BlockPos(0, 74, 0);
        host.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        // Saved so the finally block can restore the server player's fall value.
        float fallBefore = server.f_19789_;
        try {
            // The user holds the left button; the client's tick polls it and shoots the web.
            IntegratedClient.press(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            host.tick(1);
            assertTrue(WebSwingState.leftWebActive);
            host.tick(1);
            // The newest entry in Sides.clientPackets must be the web visual, active and anchored
            // near y 74, the stone's height.
            SyncWebVisualPacket visual = assertInstanceOf(SyncWebVisualPacket.class, Sides.clientPackets.get(Sides.clientPackets.size() - 1));
            assertTrue(visual.active);
            assertEquals(74.0, visual.anchor.f_82480_, 0.1);

            // A client tick of the player: the rope hangs from the anchor, the swing drives the motion and no fall builds.
            player.f_19789_ = 3;
            host.tick(1);
            assertEquals(visual.anchor, WebSwingState.leftRope.segments.get(WebSwingState.leftRope.segments.size() - 1));
            assertTrue(player.m_20184_().f_82480_ < 0);
            // The fall value was set to 3 just before the tick, so reading 0 shows the swing
            // cleared it.
            assertEquals(0, player.f_19789_);
            // The frame's view widens with the swing's speed.
            IntegratedClient.frame();
            // The field of view is read back from the projection matrix as 2 * atan(1 / m11) in
            // degrees and must equal 70 + 15 times the speed; at rest that is 70.
            assertEquals(70.0 + 15.0 * player.m_20184_().m_82553_(), Math.toDegrees(2 * Math.atan(1 / Sides.projection.m11())), 1e-4);

            // The user presses jump on the web: the client flips off and tells the server, which resets the fall and
            // gives the short Resistance grace.
            server.f_19789_ = 5;
            IntegratedClient.tap(GLFW.GLFW_KEY_SPACE);
            host.tick(2);
            assertEquals(0, server.f_19789_);
            MobEffectInstance grace = server.m_21124_(MobEffects.f_19606_);
            assertEquals(4, grace.m_19564_());
        } finally {
            IntegratedClient.release(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            // WebSwingState keeps its rope, anchor and velocity in static fields, so they are
            // cleared by hand after the release; otherwise the next test would start mid-swing.
            WebSwingState.releaseWeb(true);
            host.tick(1);
            WebSwingState.leftRope = null;
            WebSwingState.leftAnchor = null;
            WebSwingState.customVelocity = Vec3.f_82478_;
            ClientAnimManager.removePlayer(server.m_20148_());
            server.m_21195_(MobEffects.f_19606_);
            server.f_19789_ = fallBefore;
            server.m_21051_(ModAttributes.WEB_SWING.get()).m_22100_(0);
            IntegratedClient.look(player.m_146908_(), 0);
            host.level().m_7471_(stone, false);
        }
    }

    @Test
    void client7_customCreativeLayout() throws Exception {
        Host host = Host.boot();
        LocalPlayer player = localPlayer(0, 64, 0);
        CustomTabManager tabs = (CustomTabManager) host.clientReloadListeners().stream().filter(CustomTabManager.class::isInstance).findFirst().orElseThrow();
        // Loaded from the test's /client/pack resources here and, in finally, from the client's
        // own resource manager again.
        tabs.onReload(new MultiPackResourceManager("assets", List.of(Path.of(getClass().getResource("/client/pack").toURI()))));
        // The player picks the mod's custom layout tab (the screen keeps it in a private static).
        Field selected = CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
        selected.setAccessible(true);
        selected.set(null, ModCreativeTabs.CUSTOM_LAYOUT_TAB.get());
        try {
            CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(player);
            mc.m_91152_(screen);
            IntegratedClient.frame();

            // The "Machines" header, then its first slot.
            IntegratedClient.click(screen.getGuiLeft() + 10, screen.getGuiTop() + 37, 0);

            // The stack picked up by the click must be exactly one alloy smelter item.
            ItemStack carried = player.f_36096_.m_142621_();
            assertSame(ModBlocks.ALLOY_SMELTER.get().m_5456_(), carried.m_41720_());
            assertEquals(1, carried.m_41613_());
        } finally {
            // Cleared back to null because the field is static and would carry into other creative
            // screens.
            selected.set(null, null);
            tabs.onReload(mc.m_91098_());
        }
    }

    @Test
    void client7_customLayoutWithTypoKeepsOtherSlots() throws Exception {
        Host host = Host.boot();
        CustomTabManager tabs = (CustomTabManager) host.clientReloadListeners().stream().filter(CustomTabManager.class::isInstance).findFirst().orElseThrow();
        Path pack = Files.createTempDirectory("tabs");
        Path file = pack.resolve("assets/cwstest/cws_tabs/typo.json");
        Files.createDirectories(file.getParent());
        // A capital letter in one slot's id and in an alternate's: only that slot is skipped, the file still loads.
        Files.writeString(file, """
                {"category_name": "Typos", "items": [{"slot": 0, "item": "corewithstuff:Alloy_Smelter"},
                  {"slot": 1, "item": "corewithstuff:alloy_smelter", "alts": ["minecraft:Stone"]}]}""");
        try {
            tabs.onReload(new MultiPackResourceManager("assets", List.of(pack)));
            var items = tabs.getCategoriesForTab(new ResourceLocation("corewithstuff", "custom_layout_tab")).get("Typos").items();
            // Only slot 1 survives: slot 0's main id has a capital and is dropped, while slot 1
            // keeps its main item even though its alternate has one.
            assertEquals(java.util.Set.of(1), items.keySet());
            assertSame(ModBlocks.ALLOY_SMELTER.get().m_5456_(), items.get(1).mainItem());
        } finally {
            tabs.onReload(mc.m_91098_());
        }
    }

    @Test
    void client10_hyperspaceTransit() {
        Host host = Host.boot();
        localPlayer(0, 64, 0);
        // The chat lines the server player receives; the last one is checked after the failure.
        List<String> received = host.player().received();
        // An array so the lambda can count; the callback is the jump request the controller makes.
        int[] requests = {0};
        assertTrue(HyperspaceTravelController.start(Component.m_237113_("MARS"), () -> requests[0]++));

        // Tick trace: after 115 ticks no request has been made, and the 116th makes it.
        host.tick(115);
        assertEquals(0, requests[0]);
        // A frame of the cruise: the tunnel is composited over the world, which it copies into a texture of the window's size.
        IntegratedClient.frame(0.5f);
        // The copy's width, read from level 0 of the bound texture, must equal the window's width.
        assertEquals(mc.m_91385_().f_83915_, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
        host.tick(1);
        assertEquals(1, requests[0]);

        // Nothing answers: 260 ticks on the jump fails, and the 52-tick failure ends with the world's GL state put back,
        // the reason in chat and the navigator open again.
        host.tick(259 + 51);
        assertTrue(HyperspaceTravelController.isActive());
        host.tick(1);
        assertFalse(HyperspaceTravelController.isActive());
        assertEquals("No response was received from the travel system.", received.get(received.size() - 1));
        assertInstanceOf(FastTravelScreen.class, mc.f_91080_);
    }

    @Test
    void client10_hyperspaceWalkDuringCharge() {
        Host host = Host.boot();
        localPlayer(0, 64, 0);
        assertTrue(HyperspaceTravelController.start(Component.m_237113_("MARS"), () -> { }));
        // The player walks ten blocks during the charge: that is no arrival, the jump still waits for the server.
        host.tick(50);
        // A server-side move of ten blocks along x during the charge.
        host.player().m_6021_(10, 64, 0);
        // 173 ticks after start it is still active; the following 312 cover the whole wait plus
        // the failure.
        host.tick(66 + 57);
        assertTrue(HyperspaceTravelController.isActive());
        host.tick(260 + 52);
        assertFalse(HyperspaceTravelController.isActive());
        // Puts the player back at the origin for later tests.
        localPlayer(0, 64, 0);
    }

    @Test
    void client11_smallClientHooks() {
        Host host = Host.boot();
        localPlayer(0, 64, 0);
        ClampedItemPropertyFunction active = ItemProperties.m_117829_(ModItems.QUIZIA_NEW.get(), new ResourceLocation("corewithstuff", "active"));
        ItemStack phone = new ItemStack(ModItems.QUIZIA_NEW.get());
        // The phone's active property is 0 with no screen and 1 once a GalleryScreen is open.
        assertEquals(0f, active.m_142187_(phone, null, null, 0));
        mc.m_91152_(new GalleryScreen(null));
        assertEquals(1f, active.m_142187_(phone, null, null, 0));

        ServerLevel level = host.level();
        BlockPos pos = new BlockPos(5, 120, 5);
        // Placed high at y 120 and removed in finally, so the block does not stay in the shared
        // level.
        level.m_46597_(pos, ModBlocks.AIRLOCK_FIELD.get().m_49966_());
        try {
            ((AirlockFieldBlockEntity) level.m_7702_(pos)).setColor(0x336699);
            // The colour set on the block entity must come back unchanged from the client's lookup
            // for this block state and position.
            assertEquals(0x336699, mc.m_91298_().m_92577_(level.m_8055_(pos), level, pos, 0));
        } finally {
            level.m_7471_(pos, false);
        }
    }
}

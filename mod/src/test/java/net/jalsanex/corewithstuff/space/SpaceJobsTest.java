package net.jalsanex.corewithstuff.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.ITeleporter;
import net.jalsanex.corewithstuff.client.ClientEmojiHandler;
import net.jalsanex.corewithstuff.common.BodyOverride;
import net.jalsanex.corewithstuff.common.EmojiManager;
import net.jalsanex.corewithstuff.common.GravityManager;
import net.jalsanex.corewithstuff.common.PlanetBodyStateData;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.SkySettings;
import net.jalsanex.corewithstuff.common.SpaceAltitudeData;
import net.jalsanex.corewithstuff.common.SpaceStudioStorage;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.network.C2SSaveSpaceStudioPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.DeathScreen;
import standin.Host;
import standin.IntegratedClient;

/**
 * The space jobs, started as the game starts them: a reload given a data pack with planets, a player ticking in a
 * planet's dimension. Each test uses its own dimensions, since the host (and its data packs) is shared.
 */
class SpaceJobsTest {
    @TempDir
    Path pack;

    private static ResourceLocation id(String path) { return new ResourceLocation("corewithstuff", path); }

    /** The shared player goes back where it was, for the other tests. */
    @AfterEach
    void playerBack() {
        Host host = Host.boot();
        ServerPlayer player = host.player();
        // The dimension is changed only when the player is not already in the host's level.
        if (player.m_9236_() != host.level()) player.changeDimension(host.level(), new ITeleporter() { });
        player.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        player.m_20301_(player.m_6062_());
        player.m_20095_();
        // Tests that teleport clear this tag first; clearing it here keeps one test's cooldown
        // from holding up the next test's teleports.
        player.getPersistentData().m_128473_("PlanetTeleportCooldown");
    }

    /**
     * Instance fields are set again for each test, so this is where the shared player stood before
     * the current test began; playerBack returns it there.
     */
    private final Vec3 start = Host.boot().player().m_20182_();

    private void write(String file, String json) throws IOException {
        Path path = pack.resolve("data/corewithstuff/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    /** Moves the host's player into a (new) level of the given id. */
    private static ServerPlayer playerIn(Host host, ResourceLocation dimension) {
        // Each test passes its own dimension id, so levels added to the shared host never clash
        // between tests.
        ServerLevel level = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, dimension));
        ServerPlayer player = host.player();
        if (player.m_9236_() != level) player.changeDimension(level, new ITeleporter() { });
        return player;
    }

    /** GravityEvents' modifier on the entity gravity attribute. */
    private static final UUID GRAVITY_ID = UUID.fromString("a1b2c3d4-e5f6-7890-1234-56789abcdef0");

    /** Runs the body with the mod's space travel pack enabled (as /datapack enable); the selection is put back afterwards. */
    private static void withSpaceTravel(Host host, Runnable body) {
        // The copy, taken before the selection changes, is what the finally block puts back.
        List<String> before = new ArrayList<>(host.server().m_129891_().m_10523_());
        List<String> selected = new ArrayList<>(before);
        selected.add("builtin/space_travel");
        host.server().m_129861_(selected);
        try {
            body.run();
        } finally {
            // In a finally block, so that a failing body still leaves the shared host without the
            // space travel pack for the other tests.
            host.server().m_129861_(before);
        }
    }

    private static void clearCosmicTags(ServerPlayer player) {
        for (String tag : List.of("PlanetTeleportCooldown", "CWS_CosmicTransitionCooldown", "CWS_SelectedGalaxy", "CWS_SelectedSystem", "CWS_BlackHolePhysicsTick",
                "CWS_BlackHoleInsideSince", "CWS_InsideEventHorizon")) player.getPersistentData().m_128473_(tag);
        // The motion that space12 checks has to come from the pull alone, not from motion left
        // over by an earlier test.
        player.m_20256_(Vec3.f_82478_);
    }

    /**
     * At 31 characters repeated 20 times, this is 620 characters, over the 512 that the client
     * check below is about.
     */
    private static final String LONG_DESCRIPTION = "A dusty world of long canyons. ".repeat(20);

    @Test
    void space1_planetData() throws IOException {
        write("cws_planets/moon1.json", """
                {"dimension": "corewithstuff:moon1", "galaxy": "milky_way", "system": "sol", "has_oxygen": false,
                 "gravity_multiplier": 0.16, "texture": "corewithstuff:textures/sky/moon.png",
                 "hologram_in_dimension": "corewithstuff:space1", "planet_texture": "corewithstuff:textures/planet/moon.png",
                 "planet_location": [100, 200, 300], "planet_size": 40, "display_name": "Moon", "body_shape": "cube",
                 "orbit_phase": 45, "use_custom_lighting": true,
                 "rings": [{"texture": "corewithstuff:textures/ring.png", "meteor_ring": true, "meteor_count": 12}],
                 "description": "%s"}
                """.formatted(LONG_DESCRIPTION));
        Host host = Host.boot();

        host.reload(pack);

        ResourceLocation moon = id("moon1");
        assertEquals(Boolean.FALSE, PlanetManager.SERVER_OXYGEN.get(moon));
        assertEquals(0.16, PlanetManager.SERVER_GRAVITY.get(moon));
        assertEquals(id("space1"), PlanetManager.hostOf(moon));
        assertEquals("sol", PlanetManager.SERVER_PLANET_SYSTEM.get(moon));
        // The planet file's id maps to the dimension the file names.
        assertEquals(moon, PlanetManager.SERVER_PLANET_FILE_TO_DIMENSION.get(id("moon1")));
        assertTrue(PlanetManager.usesCustomLighting(moon));
        WorldPlanet body = PlanetManager.findBody(moon);
        assertNotNull(body);
        // findBody returns the same instance that is stored under the host dimension.
        assertSame(body, PlanetManager.SERVER_WORLD_PLANETS.get(id("space1")).get(0));
        assertEquals(200.0, body.y);
        assertEquals("Moon", body.displayName());
        assertEquals(45f, body.orbitPhase);
        assertEquals("CUBE", body.bodyShape.name());
        assertEquals(12, body.rings.get(0).meteorCount);
        // The players get the same through PlanetSyncPacket, on the client's tick.
        host.tick(1);
        WorldPlanet sent = PlanetManager.CLIENT_WORLD_PLANETS.get(id("space1")).get(0);
        assertEquals("Moon", sent.displayName());
        assertEquals("CUBE", sent.bodyShape.name());
        assertEquals(12, sent.rings.get(0).meteorCount);
        assertEquals(Boolean.TRUE, PlanetManager.CLIENT_CUSTOM_LIGHTING.get(moon));
        // A description longer than 512 characters reaches the client whole.
        assertEquals(LONG_DESCRIPTION, PlanetManager.CLIENT_DESCRIPTIONS.get(moon));
    }

    @Test
    void studioFilesAndRemovalMarkersAreRead() throws IOException {
        write("cws_planets/mars2.json", """
                {"dimension": "corewithstuff:mars2", "hologram_in_dimension": "corewithstuff:space2",
                 "planet_texture": "corewithstuff:textures/planet/mars.png", "planet_size": 30}
                """);
        write("cws_planets/gone2.json", """
                {"dimension": "corewithstuff:gone2", "hologram_in_dimension": "corewithstuff:space2",
                 "planet_texture": "corewithstuff:textures/planet/gone.png"}
                """);
        // The zz_ prefix sorts this marker after gone2.json by name; the test expects gone2 to be
        // gone after the reload.
        write("cws_planets/zz_gone2_removed.json", "{\"dimension\": \"corewithstuff:gone2\", \"removed\": true}");
        write("cws_body_overrides/mars2.json", "{\"destination\": \"corewithstuff:mars2\", \"planet_size\": 60, \"display_name\": \"Red\"}");
        write("cws_studio_bodies/station2.json", """
                {"id": "corewithstuff:station2", "host": "corewithstuff:space2", "planet_size": 5, "display_name": "Station"}
                """);
        write("cws_dimension_overrides/mars2.json", "{\"dimension\": \"corewithstuff:mars2\", \"has_oxygen\": false, \"environment_meteors\": true}");
        // A sky override holding only its dimension is still expected to produce an entry.
        write("cws_sky_overrides/mars2.json", "{\"dimension\": \"corewithstuff:mars2\"}");

        Host.boot().reload(pack);

        WorldPlanet mars = PlanetManager.findBody(id("mars2"));
        assertEquals(60f, mars.size);
        assertEquals("Red", mars.displayName());
        assertEquals("Station", PlanetManager.findBody(id("station2")).displayName());
        assertEquals(id("space2"), PlanetManager.hostOf(id("station2")));
        assertNull(PlanetManager.findBody(id("gone2")));
        assertEquals(Boolean.FALSE, PlanetManager.SERVER_OXYGEN.get(id("mars2")));
        assertEquals(Boolean.TRUE, PlanetManager.environmentOf(id("mars2")).meteors());
        assertTrue(SkySettings.SERVER.containsKey(id("mars2")));
    }

    @Test
    void savedBodyStatesComeBackAfterAReload() throws IOException {
        write("cws_planets/moon13.json", """
                {"dimension": "corewithstuff:moon13", "hologram_in_dimension": "corewithstuff:space13",
                 "planet_texture": "corewithstuff:textures/planet/moon.png"}
                """);
        Host host = Host.boot();
        host.reload(pack);
        // The state is stored with the server, so it is expected to outlast the reload that
        // rebuilds the planet list.
        PlanetBodyStateData.setState(host.server(), id("moon13"), WorldPlanet.BodyState.REMOVED, 5L);

        host.reload(pack);

        assertEquals(WorldPlanet.BodyState.REMOVED, PlanetManager.findBody(id("moon13")).bodyState);
    }

    @Test
    void space5_noOxygenTakesAir() throws IOException {
        write("cws_planets/moon5.json", "{\"dimension\": \"corewithstuff:moon5\", \"has_oxygen\": false}");
        // The tag makes the titanium ingot an oxygen provider, so ingots can stand in as the full
        // set of gear below.
        write("tags/items/provides_oxygen.json", "{\"values\": [\"corewithstuff:titanium_ingot\"]}");
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = host.player();
        player.m_21153_(player.m_21233_());
        playerIn(host, id("moon5"));

        // 5 a tick is taken, 4 given back by the living base tick (none the first tick, at full air).
        host.tick(10);
        // Ten ticks at 5 taken and 4 given back: the first tick takes 5 with nothing returned, the
        // other nine lose 1 each, so 5 + 9 = 14 below full.
        assertEquals(player.m_6062_() - 14, player.m_20146_());
        // A full set of gear in the pack's provides_oxygen tag gives the air back, 4 a tick besides the base tick's 4.
        List<EquipmentSlot> armor = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
        armor.forEach(slot -> player.m_8061_(slot, new ItemStack(ModItems.TITANIUM_INGOT.get())));
        host.tick(1);
        // The gear comes off straight after its one tick, so the client's next tick runs without
        // it, as the following check expects.
        armor.forEach(slot -> player.m_8061_(slot, ItemStack.f_41583_));
        // From 14 below full, one tick with the gear brings 8 back, 4 from the gear and 4 from the
        // base tick, which leaves 6 below full.
        assertEquals(player.m_6062_() - 6, player.m_20146_());
        // A tick later the client (its inventory follows the server's: without the gear) has the server's air, less the 1
        // its own tick took after it (5 taken, 4 given back).
        host.tick(1);
        // The client lags the server by its own one tick: 5 taken and 4 given back is 1 less than
        // the server's value.
        assertEquals(player.m_20146_() - 1, net.minecraft.client.Minecraft.m_91087_().f_91074_.m_20146_());
        // Out of air, the player is hurt with corewithstuff:oxygen_loss, 2 every 20 ticks, whatever tick it arrived on.
        for (int arrival = 0; arrival < 5; arrival++) {
            // Every round starts in the overworld with full air and health, so the arrival on
            // moon5 begins from a known state.
            player.changeDimension(host.level(), new ITeleporter() { });
            player.m_20301_(player.m_6062_());
            player.m_21153_(player.m_21233_());
            while (player.f_19797_ % 5 != arrival) host.tick(1);
            playerIn(host, id("moon5"));
            int ticks = 0;
            while (player.m_21223_() == player.m_21233_() && ticks++ < 400) host.tick(1);
            assertEquals(player.m_21233_() - 2.0F, player.m_21223_(), "arrived on " + arrival);
            // When the first damage arrives, the air has run down to -20 or lower.
            assertTrue(player.m_20146_() <= -20);
            // Nineteen more ticks bring no damage and the twentieth brings the next 2, so the
            // interval is exactly 20 ticks.
            host.tick(19);
            assertEquals(player.m_21233_() - 2.0F, player.m_21223_());
            host.tick(1);
            assertEquals(player.m_21233_() - 4.0F, player.m_21223_());
        }
        // Left there, the player dies and its client shows the death screen; the user's Respawn click (active after 20
        // ticks) brings it back in the overworld, with full health and air, and still an operator. The user had scrolled
        // to hotbar slot 4 (the server follows); the respawned player's slot reaches the client.
        for (int i = 0; i < 4; i++) IntegratedClient.scroll(-1.0);
        host.tick(1);
        assertEquals(4, player.m_150109_().f_35977_);
        while (player.m_6084_()) host.tick(1);
        // The Respawn button only becomes active 20 ticks after the death screen opens.
        host.tick(20);
        Minecraft mc = Minecraft.m_91087_();
        AbstractWidget respawn = (AbstractWidget) assertInstanceOf(DeathScreen.class, mc.f_91080_).m_6702_().get(0);
        // Clicking one pixel in from the widget's corner makes sure the click lands inside its
        // bounds.
        IntegratedClient.click(respawn.m_252754_() + 1, respawn.m_252907_() + 1, 0);
        host.tick(1);
        ServerPlayer back = host.player();
        assertNull(mc.f_91080_);
        assertEquals(back.m_21233_(), back.m_21223_());
        assertEquals(back.m_6062_(), back.m_20146_());
        assertSame(host.level(), back.m_9236_());
        // Only an operator may run /tp, so reaching y 70 shows that the respawned player is still
        // one.
        host.run("/tp Dev 3 70 4");
        assertEquals(70.0, back.m_20186_());
        host.tick(1);
        assertEquals(back.m_150109_().f_35977_, mc.f_91074_.m_150109_().f_35977_);
        // A grappling hook put into the server player's selected slot is thrown by the user's right click.
        back.m_150109_().m_6836_(back.m_150109_().f_35977_, new ItemStack(ModItems.GRAPPLING_HOOK.get()));
        IntegratedClient.rightClick(null);
        host.tick(1);
        back.m_150109_().m_6836_(back.m_150109_().f_35977_, ItemStack.f_41583_);
        var hooks = host.level().m_45976_(net.jalsanex.corewithstuff.entity.GrapplingHookEntity.class, back.m_20191_().m_82400_(8));
        assertEquals(1, hooks.size());
        // The hook is removed so it does not remain in the shared overworld for later tests.
        hooks.get(0).m_146870_();
    }

    @Test
    void space7_burningDimensionsSetPlayersOnFire() throws IOException {
        write("cws_planets/venus7.json", "{\"dimension\": \"corewithstuff:venus7\", \"is_burning\": true}");
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = playerIn(host, id("venus7"));
        player.m_20095_();

        host.tick(20);

        assertTrue(player.m_20094_() > 0);
    }

    @Test
    void space10_cosmicData() throws IOException {
        // The position has two numbers rather than three, which makes this the broken file the
        // test expects to be skipped.
        write("cws_black_holes/broken10.json", "{\"dimension\": \"corewithstuff:deep10\", \"position\": [1, 2]}");
        write("cws_universes/deep10.json", """
                {"display_name": "Deep", "dimension": "corewithstuff:deep10", "boundary_radius": 5000,
                 "transition_height": 900, "ambient_color": "#102030"}
                """);

        Host.boot().reload(pack);

        UniverseDefinition universe = CosmicManager.SERVER_UNIVERSES.get(id("deep10"));
        assertNotNull(universe);
        assertEquals("Deep", universe.displayName);
        assertEquals(id("deep10"), universe.dimension);
        assertEquals(5000.0, universe.boundaryRadius);
        // A broken black hole file is skipped; the default universe is still there beside the pack's.
        assertTrue(CosmicManager.SERVER_UNIVERSES.containsKey(id("universe")));
        assertFalse(CosmicManager.SERVER_GALAXIES.isEmpty());
    }

    @Test
    void space2_dimensionChangeMarksThePlanetVisited() {
        Host host = Host.boot();

        ServerPlayer player = playerIn(host, id("visited2"));

        assertTrue(player.getPersistentData().m_128469_("cws_visited_planets").m_128471_("corewithstuff:visited2"));
    }

    @Test
    void space4_exitAltitudeCommand() {
        Host host = Host.boot();
        withSpaceTravel(host, () -> {
            List<String> sent = host.run("/cws-space corewithstuff:moon4 300");

            assertEquals(300.0, SpaceAltitudeData.get(host.server()).dimensionYLevels.get(id("moon4")));
            assertTrue(sent.stream().anyMatch(m -> m.contains("corewithstuff:moon4 to 300.0")), sent.toString());
            // The saved altitude is removed so it does not carry over into other tests on the
            // shared server.
            SpaceAltitudeData.get(host.server()).dimensionYLevels.remove(id("moon4"));
        });
    }

    @Test
    void space6_planetGravity() throws IOException {
        write("cws_planets/moon6.json", "{\"dimension\": \"corewithstuff:moon6\", \"gravity_multiplier\": 0.4}");
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = playerIn(host, id("moon6"));
        AttributeInstance gravity = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        player.getPersistentData().m_128473_("GravityTimeout"); // out of any gravity generator's field
        try {
            host.tick(1);

            assertEquals(gravity.m_22115_() * 0.4, gravity.m_22135_(), 1e-9);
            // A 10-block fall counts as 4: ceil(4 - 3) = 1 damage.
            player.m_21153_(player.m_21233_());
            player.m_142535_(10f, 1f, player.m_269291_().m_268989_());
            assertEquals(player.m_21233_() - 1f, player.m_21223_());
            // Back in the overworld (no planet gravity), gravity is the normal one again.
            player.changeDimension(host.level(), new ITeleporter() { });
            host.tick(1);
            assertEquals(gravity.m_22115_(), gravity.m_22135_(), 1e-9);
        } finally {
            // Removing the planet gravity modifier in finally keeps the shared player's gravity
            // normal even if an assertion fails.
            gravity.m_22120_(GRAVITY_ID);
            player.m_21153_(player.m_21233_());
        }
    }

    @Test
    void space8_gravityData() throws IOException {
        write("gravity/mars8.json", "{\"dimension\": \"corewithstuff:mars8\", \"gravity_multiplier\": 0.5}");
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = playerIn(host, id("mars8"));
        AttributeInstance gravity = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        player.getPersistentData().m_128473_("GravityTimeout"); // out of any gravity generator's field
        try {
            host.tick(1);

            assertEquals(0.5, GravityManager.CUSTOM_GRAVITY.get(id("mars8")));
            assertEquals(gravity.m_22115_() * 0.5, gravity.m_22135_(), 1e-9);
        } finally {
            gravity.m_22120_(GRAVITY_ID);
        }
    }

    @Test
    void space9_customEmoji() throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, and the server listens only on loopback.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/smile.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        Host host = Host.boot();
        Path file = host.server().m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("corewithstuff_emojis/smile9.png");
        // Any emoji left by an earlier run is removed first, so the add below really writes the
        // file again.
        EmojiManager.removeEmoji(host.server(), "smile9");
        try {
            host.run("/emoji add smile9 http://localhost:" + http.getAddress().getPort() + "/smile.png");
            // The download runs asynchronously; this waits up to 100 × 100 ms, that is 10 seconds,
            // for the emoji to appear.
            for (int i = 0; i < 100 && !EmojiManager.SERVER_EMOJIS.containsKey("smile9"); i++) Thread.sleep(100);
            Thread.sleep(100);
            // The count taken here limits the message search below to what the player received
            // after this point.
            int said = host.player().received().size();
            host.tick(1);

            // The source image is 32 pixels wide, so a width of 16 shows the stored copy was
            // resized.
            assertEquals(16, ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(file))).getWidth());
            assertEquals(id("custom_emoji_smile9"), ClientEmojiHandler.EMOJI_TEXTURES.get("smile9"));
            assertTrue(host.player().received().subList(said, host.player().received().size()).stream()
                    .anyMatch(m -> m.contains("Successfully added custom emoji :smile9:")), host.player().received().toString());

            host.run("/emoji remove smile9");
            host.tick(1);
            assertFalse(Files.exists(file));
            assertFalse(EmojiManager.SERVER_EMOJIS.containsKey("smile9"));
            assertFalse(ClientEmojiHandler.EMOJI_TEXTURES.containsKey("smile9"));
        } finally {
            http.stop(0);
            EmojiManager.removeEmoji(host.server(), "smile9");
        }
    }

    @Test
    void space11_galaxyEntry() throws IOException {
        write("cws_universes/u11.json", "{\"dimension\": \"corewithstuff:universe11\"}");
        write("cws_galaxies/g11.json", """
                {"universe": "corewithstuff:u11", "space_dimension": "corewithstuff:space11", "position": [0, 0, 0],
                 "enter_radius": 500, "entry_position": [0, 800, 0], "system_entry_distance": 100}
                """);
        Host host = Host.boot();
        host.reload(pack);
        host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("space11")));
        ServerPlayer player = playerIn(host, id("universe11"));
        clearCosmicTags(player);
        // At x 10 the player is well inside the 500 enter radius of a galaxy at the origin.
        player.m_6034_(10, 0, 0);
        try {
            host.tick(5);

            // Into the galaxy's space level, system_entry_distance from its entry point, on the side it came from.
            assertEquals(id("space11"), player.m_9236_().m_46472_().m_135782_());
            // The entry point is (0, 800, 0); the player came from +X, so it lands
            // system_entry_distance (100) out on that side, at x 100.
            assertEquals(new Vec3(100, 800, 0), player.m_20182_());
            assertEquals("corewithstuff:g11", player.getPersistentData().m_128461_("CWS_SelectedGalaxy"));
        } finally {
            clearCosmicTags(player);
        }
    }

    @Test
    void space12_blackHolePull() throws IOException {
        write("cws_galaxies/g12.json", "{\"space_dimension\": \"corewithstuff:space12\"}");
        // The hole lies far out along +X, so the expected pull points in +X.
        write("cws_black_holes/h12.json", "{\"dimension\": \"corewithstuff:space12\", \"position\": [20000, 100, 0]}");
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = playerIn(host, id("space12"));
        clearCosmicTags(player);
        // At the same y as the hole, the pull has no vertical part, which the zero y check below
        // relies on.
        player.m_6034_(0, 100, 0);
        try {
            host.tick(2);

            // Pulled toward the hole (+X) and turned about its spin axis.
            Vec3 motion = player.m_20184_();
            assertTrue(motion.f_82479_ > 0, motion.toString());
            assertEquals(0.0, motion.f_82480_, 1e-9);
            assertTrue(motion.f_82481_ != 0, motion.toString());
        } finally {
            clearCosmicTags(player);
        }
    }

    @Test
    void space13_bodyStateCommand() throws IOException {
        write("cws_planets/moon13b.json", """
                {"dimension": "corewithstuff:moon13b", "hologram_in_dimension": "corewithstuff:space13b",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "destruction_duration_ticks": 3}
                """);
        Host host = Host.boot();
        host.reload(pack);
        ResourceLocation moon = id("moon13b");
        try {
            host.run("/cws-body destroy corewithstuff:moon13b");
            assertEquals(WorldPlanet.BodyState.DESTROYING, PlanetManager.findBody(moon).bodyState);

            host.tick(4);

            assertEquals(WorldPlanet.BodyState.REMOVED, PlanetBodyStateData.getState(host.server(), moon));
            assertEquals(WorldPlanet.BodyState.REMOVED, PlanetManager.findBody(moon).bodyState);
            // The clients get the state with the planets.
            assertEquals(WorldPlanet.BodyState.REMOVED, PlanetManager.CLIENT_WORLD_PLANETS.get(id("space13b")).get(0).bodyState);
            // A body that does not exist gets a message rather than a change.
            assertTrue(host.run("/cws-body remove corewithstuff:nothing13").stream().anyMatch(m -> m.contains("No planet body found")));
        } finally {
            // Restoring in finally returns the body to ACTIVE even if an assertion fails.
            host.run("/cws-body restore corewithstuff:moon13b");
        }
        assertEquals(WorldPlanet.BodyState.ACTIVE, PlanetManager.findBody(moon).bodyState);
    }

    @Test
    void space14_studioSave() throws IOException {
        Host host = Host.boot();
        // The planet comes from a world data pack that sorts before the generated one, as it would in a world.
        Path worldPack = host.server().m_129843_(net.minecraft.world.level.storage.LevelResource.f_78180_).resolve("a_space14");
        Path planet = worldPack.resolve("data/corewithstuff/cws_planets/moon14.json");
        Files.createDirectories(planet.getParent());
        Files.writeString(planet, """
                {"dimension": "corewithstuff:moon14", "hologram_in_dimension": "corewithstuff:space14",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "planet_size": 20}
                """);
        List<String> selected = new ArrayList<>(host.server().m_129891_().m_10523_());
        ResourceLocation moon = id("moon14");
        try {
            // Passing null reloads without the test's temporary pack, so moon14 comes only from
            // the world pack.
            host.reload(null);
            BodyOverride bigger = BodyOverride.fromJson(JsonParser.parseString(
                    "{\"destination\": \"corewithstuff:moon14\", \"planet_size\": 60}").getAsJsonObject());

            // The save is sent from the client side and is handled on the server during the tick
            // that follows.
            PacketHandler.INSTANCE.sendToServer(new C2SSaveSpaceStudioPacket(List.of(bigger), List.of(), List.of()));
            host.tick(1);

            // Written as a planet file into the world's generated pack, and reloaded.
            assertTrue(Files.isRegularFile(SpaceStudioStorage.planetPath(host.server(), moon)));
            assertEquals(60f, PlanetManager.findBody(moon).size);
        } finally {
            Files.deleteIfExists(SpaceStudioStorage.planetPath(host.server(), moon));
            try (var files = Files.walk(worldPack)) {
                // Walking in reverse order deletes files before the directories that hold them,
                // which must be empty to be deleted.
                for (Path file : files.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(file);
            }
            host.server().m_129861_(selected);
        }
        assertNull(PlanetManager.findBody(moon));
    }

    @Test
    void space3_bodiesNamingEachOtherAsOrbitParentStayInPlace() throws IOException {
        // moon15 and mars15 each name the other as their orbit parent; the test expects both to
        // stay at their planet_location.
        write("cws_planets/moon15.json", """
                {"dimension": "corewithstuff:moon15", "hologram_in_dimension": "corewithstuff:space15",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "planet_location": [0, 500, 0],
                 "planet_size": 20, "orbiting_planet": "corewithstuff:mars15", "orbit_radius": 100}
                """);
        write("cws_planets/mars15.json", """
                {"dimension": "corewithstuff:mars15", "hologram_in_dimension": "corewithstuff:space15",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "planet_location": [300, 500, 0],
                 "planet_size": 20, "orbiting_planet": "corewithstuff:moon15", "orbit_radius": 100}
                """);
        Host host = Host.boot();
        host.reload(pack);
        ServerPlayer player = playerIn(host, id("space15"));
        // At y 900 the player stays in space15, as the last assertion checks.
        player.m_6034_(0, 900, 0);

        host.tick(1);

        assertEquals(new Vec3(300, 500, 0), PlanetManager.findBody(id("mars15")).getDynamicPosition(System.currentTimeMillis(), PlanetManager.SERVER_WORLD_PLANETS.get(id("space15"))));
        // Both ways of working out the position, from wall-clock time and from game time 0, give
        // the configured location.
        assertEquals(new Vec3(300, 500, 0), PlanetManager.findBody(id("mars15")).getDynamicPositionFromGameTime(0.0, PlanetManager.SERVER_WORLD_PLANETS.get(id("space15"))));
        assertEquals(id("space15"), player.m_9236_().m_46472_().m_135782_());
    }

    @Test
    void space3_altitudeExitAndLanding() throws IOException {
        write("cws_planets/moon3.json", """
                {"dimension": "corewithstuff:moon3", "hologram_in_dimension": "corewithstuff:space3",
                 "planet_texture": "corewithstuff:textures/planet/moon.png", "planet_location": [0, 500, 0], "planet_size": 20}
                """);
        Host host = Host.boot();
        host.reload(pack);
        // As /datapack enable of the mod's space travel pack; the selection is put back afterwards.
        List<String> before = new ArrayList<>(host.server().m_129891_().m_10523_());
        List<String> selected = new ArrayList<>(before);
        selected.add("builtin/space_travel");
        host.server().m_129861_(selected);
        try {
            host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("space3")));
            ServerPlayer player = playerIn(host, id("moon3"));
            player.getPersistentData().m_128473_("PlanetTeleportCooldown");
            player.m_6034_(30, 950, 0);

            host.tick(1);

            // Out in the space level, 150 blocks beyond the planet's surface on the side the player left from.
            assertEquals(id("space3"), player.m_9236_().m_46472_().m_135782_());
            // The planet is centred at x 0 with size 20, so its surface is 10 out; 150 beyond that
            // on the +X side the player left from gives x 160, at the centre's y of 500.
            assertEquals(160.0, player.m_20185_(), 1e-6);
            assertEquals(500.0, player.m_20186_(), 1e-6);

            // Touching the planet in space lands on its surface: 50 times the offset from its centre,
            // 15 blocks above the ground of the (ceiling-less) planet level.
            host.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id("moon3")))
                    .m_46597_(new BlockPos(100, 64, 0), Blocks.f_50069_.m_49966_());
            player.getPersistentData().m_128473_("PlanetTeleportCooldown");
            // An offset of 2 from the centre, times 50, is the expected landing x of 100, where
            // the block was placed.
            player.m_6034_(2, 500, 0);

            host.tick(1);

            assertEquals(id("moon3"), player.m_9236_().m_46472_().m_135782_());
            assertEquals(100.0, player.m_20185_(), 1e-3);
            assertEquals(80.0, player.m_20186_(), 1e-6);

            // A motorbike the player (still cooling down) rides above the exit height goes up, once its own
            // cooldown is over, with its rider on it, on the server and the client.
            player.m_6034_(30, 950, 0);
            MotorbikeEntity bike = ModEntities.MOTORBIKE.get().m_20615_(player.m_9236_());
            // A cooldown of Long.MAX_VALUE holds the bike in place until the tag is removed
            // further down.
            bike.getPersistentData().m_128356_("PlanetTeleportCooldown", Long.MAX_VALUE);
            bike.m_6034_(30, 950, 0);
            player.m_9236_().m_7967_(bike);
            host.tick(1);
            // The user's right click on the bike mounts the player on it.
            IntegratedClient.rightClick(new EntityHitResult(bike, bike.m_20182_()));
            host.tick(1);
            assertEquals(bike, player.m_20202_());
            bike.getPersistentData().m_128473_("PlanetTeleportCooldown");
            host.tick(1);
            assertEquals(id("space3"), bike.m_9236_().m_46472_().m_135782_());
            assertEquals(bike, player.m_20202_());
            host.tick(1);
            // The client only sees the rider on the vehicle a tick after the server does.
            assertNotNull(Minecraft.m_91087_().f_91074_.m_20202_());
        } finally {
            host.server().m_129861_(before);
        }
    }
}

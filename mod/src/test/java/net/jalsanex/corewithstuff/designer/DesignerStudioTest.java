package net.jalsanex.corewithstuff.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.jalsanex.corewithstuff.client.studio.SpaceStudio;
import net.jalsanex.corewithstuff.client.studio.SpaceStudioOverlay;
import net.jalsanex.corewithstuff.client.studio.StudioCamera;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.SpaceStudioStorage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import standin.Host;
import standin.IntegratedClient;
import standin.Sides;

/**
 * The Space Studio's client jobs, started as the client starts them: the panels key, keys and clicks in the
 * overlay, input events, a log-out. Nothing sends S2COpenSpaceStudioPacket (designer-11), so each test begins
 * with the studio active, as that packet's handler leaves it.
 */
class DesignerStudioTest {
    /**
     * The client is shared by all tests, while the host is booted again before each test.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private Host host;

    @BeforeEach
    void studioActive() {
        host = Host.boot();
        // Puts the player at a fixed spot and lets one tick pass so the client sees it. The camera
        // test compares the player's z with this 0.0.
        host.player().m_6021_(0.0, 64.0, 0.0);
        host.tick(1);
        SpaceStudio.setActive(true);
    }

    @AfterEach
    void restore() {
        // Iterates over a copy, since releasing a key may change Sides.heldKeys. Ctrl held by a
        // test is released here too.
        for (int key : List.copyOf(Sides.heldKeys)) IntegratedClient.key(key, false);
        // Order: the screen first, then the camera, then the client's dimension, and last the
        // studio's state. No test should inherit the studio.
        mc.m_91152_(null);
        StudioCamera.setActive(false);
        SpaceStudio.revertDimension(mc.f_91073_.m_46472_().m_135782_());
        SpaceStudio.resetAll();
    }

    /** Presses and lets go of the panels key (J), then lets a client tick read it. */
    private SpaceStudioOverlay pressPanelsKey() {
        IntegratedClient.tap(GLFW.GLFW_KEY_J);
        host.tick(1);
        // null when the key did not leave the overlay open.
        return mc.f_91080_ instanceof SpaceStudioOverlay overlay ? overlay : null;
    }

    @Test
    void designer12_panelsKeyAndHud() {
        assertInstanceOf(SpaceStudioOverlay.class, pressPanelsKey());
        // J pressed again with the overlay open closes it with no tick in between.
        IntegratedClient.tap(GLFW.GLFW_KEY_J);
        assertNull(mc.f_91080_);
        // With the panels closed, the frame's HUD shows the studio badge (its rounded fills); without the studio, none.
        int before = Sides.draws.size();
        IntegratedClient.frame();
        int withBadge = Sides.draws.size() - before;
        SpaceStudio.setActive(false);
        before = Sides.draws.size();
        IntegratedClient.frame();
        // Only the number of draws per frame is compared. The studio's frame must draw more than
        // the same frame without it.
        assertTrue(withBadge > Sides.draws.size() - before);
    }

    @Test
    void designer13_freeCamera() {
        pressPanelsKey();
        // F, pressed in the overlay, turns the free camera on straight away.
        IntegratedClient.tap(GLFW.GLFW_KEY_F);
        assertTrue(StudioCamera.active());
        double startZ = StudioCamera.exactPosition().f_82481_;

        LocalPlayer player = mc.f_91074_;
        // The user holds forward and left; the player's input reads them on the tick.
        IntegratedClient.key(mc.f_91066_.f_92085_.getKey().m_84873_(), true);
        IntegratedClient.key(mc.f_91066_.f_92086_.getKey().m_84873_(), true);
        // One tick is enough for the player's input to read both keys. The camera moves while the
        // body and its input stay still.
        host.tick(1);
        assertEquals(0.0F, player.f_108618_.f_108567_, "the body stays put");
        assertFalse(player.f_108618_.f_108570_);
        assertTrue(StudioCamera.exactPosition().f_82481_ > startZ, "forward at yaw 0 flies toward +Z");
        assertEquals(0.0, player.m_20189_(), 1e-9);
    }

    private static Map<Path, byte[]> files(Path root) throws IOException {
        Map<Path, byte[]> out = new HashMap<>();
        // A missing root gives an empty map. Then every file found after the test counts as new
        // and is deleted in the cleanup.
        if (Files.isDirectory(root)) try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) out.put(p, Files.readAllBytes(p));
        }
        return out;
    }

    @Test
    void designer14_createAndSave() throws Exception {
        Path pack = SpaceStudioStorage.packRoot(host.server());
        Map<Path, byte[]> before = files(pack);
        pressPanelsKey();
        IntegratedClient.frame();
        // Frames both before and after the wait, so the panels' slide is measured across real
        // time.
        Thread.sleep(300); // let the panels slide in
        IntegratedClient.frame();
        // Screen coordinates are absolute here, not offsets from a GUI corner. Press and release
        // are sent separately.
        IntegratedClient.press(154, 40, 0); // "+ new" in the Bodies list header
        IntegratedClient.release(154, 40, 0);
        ResourceLocation created = SpaceStudio.selected();
        assertNotNull(created);
        assertTrue(SpaceStudio.isCreated(created));

        // Ctrl stays down across the S tap, which makes it Ctrl+S. restore() releases it.
        IntegratedClient.key(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        int received = host.player().received().size();
        IntegratedClient.tap(GLFW.GLFW_KEY_S);
        try {
            host.tick(1);
            assertTrue(Files.isRegularFile(SpaceStudioStorage.studioBodyPath(host.server(), created)));
            List<String> sent = host.player().received().subList(received, host.player().received().size());
            assertTrue(sent.stream().anyMatch(m -> m.startsWith("§a")), sent.toString());
        } finally {
            // The world's data pack goes back to what it was, and the server reloads it.
            for (Path p : files(pack).keySet()) if (!before.containsKey(p)) Files.delete(p);
            for (Map.Entry<Path, byte[]> e : before.entrySet()) Files.write(e.getKey(), e.getValue());
            host.reload(null);
        }
    }

    @Test
    void designer14_undoCreate() throws Exception {
        pressPanelsKey();
        IntegratedClient.frame();
        Thread.sleep(300); // let the panels slide in
        IntegratedClient.frame();
        IntegratedClient.click(154, 40, 0); // "+ new" in the Bodies list header
        ResourceLocation created = SpaceStudio.selected();
        // A body created in the studio is in the client's sync list at once, with no server round
        // trip.
        assertTrue(PlanetManager.CLIENT_WORLD_PLANETS.values().stream().flatMap(List::stream).anyMatch(b -> created.equals(b.destination)));
        // Ctrl+Z takes the new body back out of the client's sync list, which the sky draws.
        IntegratedClient.key(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        // Ctrl is still down from the line above, so this tap is Ctrl+Z.
        IntegratedClient.tap(GLFW.GLFW_KEY_Z);
        assertFalse(SpaceStudio.isCreated(created));
        assertTrue(PlanetManager.CLIENT_WORLD_PLANETS.values().stream().flatMap(List::stream).noneMatch(b -> created.equals(b.destination)));
    }

    @Test
    void designer16_studioSounds() {
        List<SoundInstance> played = mc.m_91106_().played();
        int before = played.size();
        pressPanelsKey();
        // Exactly one sound for opening and one for closing, so no other sound may play in
        // between.
        assertEquals(before + 1, played.size(), "ui_open");
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(before + 2, played.size(), "ui_close");
    }

    @Test
    void designer17_resetOnLogout() {
        pressPanelsKey();
        IntegratedClient.tap(GLFW.GLFW_KEY_F);
        // The log-out alone must reset the studio, the camera and the screen. join() in the
        // finally block brings the player back even if a check fails.
        host.leave();
        try {
            assertFalse(SpaceStudio.active());
            assertFalse(StudioCamera.active());
            assertNull(mc.f_91080_);
        } finally {
            host.join(); // the user opens the world again
        }
    }
}

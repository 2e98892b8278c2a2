package net.jalsanex.corewithstuff.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.client.ActiveCallScreen;
import net.jalsanex.corewithstuff.client.ArcadeData;
import net.jalsanex.corewithstuff.client.ArcadeMenuScreen;
import net.jalsanex.corewithstuff.client.CameraScreen;
import net.jalsanex.corewithstuff.client.ContactsScreen;
import net.jalsanex.corewithstuff.client.CreeperRunnerScreen;
import net.jalsanex.corewithstuff.client.CreeperSweeperScreen;
import net.jalsanex.corewithstuff.client.DoomScreen;
import net.jalsanex.corewithstuff.client.FlappyBatsScreen;
import net.jalsanex.corewithstuff.client.GhastInvadersScreen;
import net.jalsanex.corewithstuff.client.MineJumperScreen;
import net.jalsanex.corewithstuff.client.PacSteveScreen;
import net.jalsanex.corewithstuff.client.SilverfishScreen;
import net.jalsanex.corewithstuff.client.TetrisScreen;
import net.jalsanex.corewithstuff.client.VillagerDefenseScreen;
import net.jalsanex.corewithstuff.client.CritterData;
import net.jalsanex.corewithstuff.client.CritterManager;
import net.jalsanex.corewithstuff.client.CritterScreen;
import net.jalsanex.corewithstuff.client.EmeraldClickerScreen;
import net.jalsanex.corewithstuff.client.WebImageCache;
import net.jalsanex.corewithstuff.client.GalleryScreen;
import net.jalsanex.corewithstuff.client.LockScreen;
import net.jalsanex.corewithstuff.client.MapAppScreen;
import net.jalsanex.corewithstuff.client.MessagingScreen;
import net.jalsanex.corewithstuff.client.PhoneMainScreen;
import net.jalsanex.corewithstuff.client.PhoneMessages;
import net.jalsanex.corewithstuff.client.SettingsScreen;
import net.jalsanex.corewithstuff.client.WallpaperCropScreen;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.network.CritterActionPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.ServerCallManager;
import net.jalsanex.corewithstuff.server.ServerCritterManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.lwjgl.glfw.GLFW;
import standin.Host;
import standin.IntegratedClient;
import standin.Sides;
import standin.critter.ImageHost;

/** Phone jobs, started as the game does: the phone key, a screen's button, a packet from the player. */
class PhoneJobsTest {
    private final Host host = Host.boot();
    private final Minecraft mc = Minecraft.m_91087_();
    private final LocalPlayer client = mc.f_91074_;

    /** No screen open (another class's job may have left one) and an empty main hand, before and after each test. */
    @BeforeEach
    @AfterEach
    void restore() {
        mc.m_91152_(null);
        host.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** The player takes a phone in hand; a tick later the client has its copy. */
    private void givePhone(CompoundTag tag) {
        ItemStack phone = new ItemStack(ModItems.QUIZIA.get());
        if (tag != null) phone.m_41751_(tag);
        host.player().m_21008_(InteractionHand.MAIN_HAND, phone);
        host.tick(1);
    }

    /** The user clicks the labelled widget: the click goes through the screen's own mouse handling. */
    private static void click(Screen screen, String label) {
        AbstractWidget widget = screen.m_6702_().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.m_6035_() != null && w.m_6035_().getString().equals(label)).findFirst().orElseThrow();
        IntegratedClient.click(widget.m_252754_() + 1, widget.m_252907_() + 1, 0);
    }

    /** The user clicks the field and types the text. */
    private static void typeInto(EditBox field, String text) {
        IntegratedClient.click(field.m_252754_() + 1, field.m_252907_() + 1, 0);
        IntegratedClient.type(text);
    }

    private static List<EditBox> fields(Screen screen) {
        return screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private void pressPhoneKey() {
        IntegratedClient.tap(GLFW.GLFW_KEY_R);
        host.tick(1);
    }

    /** Home screen icons, three a row: Arcade, Settings, Messages / Critter, Camera, Gallery / Contacts, Maps. */
    private static final int ARCADE = 0, SETTINGS = 1, MESSAGES = 2, CRITTER = 3, CAMERA = 4, CONTACTS = 6, MAPS = 7;

    /** The user opens the phone with its key and taps an app's icon on the home screen; the screen the phone opened. */
    private <T extends Screen> T openApp(int icon, Class<T> app) {
        pressPhoneKey();
        PhoneMainScreen home = assertInstanceOf(PhoneMainScreen.class, mc.f_91080_);
        int px = (home.f_96543_ - 180) / 2, py = (home.f_96544_ - 320) / 2;
        // Three icons a row, 50 px apart, from (15, 40) of the phone.
        IntegratedClient.click(px + 15 + 50 * (icon % 3) + 16, py + 40 + 50 * (icon / 3) + 16, 0);
        return assertInstanceOf(app, mc.f_91080_);
    }

    @Test
    void phone1_openPhone() {
        // Without a phone the key only tells the user so, on the action bar.
        List<String> received = host.player().received();
        int before = received.size();
        pressPhoneKey();
        assertEquals(List.of("§cYou don't have a phone in your inventory!"), received.subList(before, received.size()));

        givePhone(null);
        pressPhoneKey();
        assertInstanceOf(PhoneMainScreen.class, mc.f_91080_);

        mc.m_91152_(null);
        CompoundTag locked = new CompoundTag();
        locked.m_128405_("LockType", 2);
        locked.m_128359_("PhonePassword", "1234");
        givePhone(locked);
        pressPhoneKey();
        assertInstanceOf(LockScreen.class, mc.f_91080_);
    }

    @Test
    void phone2_lockScreen() {
        CompoundTag locked = new CompoundTag();
        locked.m_128405_("LockType", 2);
        locked.m_128359_("PhonePassword", "1234");
        givePhone(locked);
        pressPhoneKey();
        Screen lock = mc.f_91080_;
        EditBox password = fields(lock).get(0);

        // The user clicks the field, types a password and presses Enter.
        typeInto(password, "9999");
        IntegratedClient.tap(GLFW.GLFW_KEY_ENTER);
        assertEquals(lock, mc.f_91080_);
        assertEquals("", password.m_94155_());

        IntegratedClient.type("1234");
        IntegratedClient.tap(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(PhoneMainScreen.class, mc.f_91080_);

        // A pattern lock: the user draws top left, centre, bottom right (dots 0, 4, 8) in one drag.
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        locked.m_128405_("LockType", 3);
        locked.m_128359_("PhonePassword", "048");
        givePhone(locked);
        pressPhoneKey();
        lock = assertInstanceOf(LockScreen.class, mc.f_91080_);
        int x = (lock.f_96543_ - 180) / 2 + 90, y = (lock.f_96544_ - 320) / 2 + 190;
        IntegratedClient.press(x - 25, y - 25, 0);
        IntegratedClient.move(x, y);
        IntegratedClient.move(x + 25, y + 25);
        IntegratedClient.release(x + 25, y + 25, 0);
        assertInstanceOf(PhoneMainScreen.class, mc.f_91080_);
    }

    @Test
    void phone3_homeScreen() throws Exception {
        givePhone(null);
        List<Class<? extends Screen>> apps = List.of(ArcadeMenuScreen.class, SettingsScreen.class, MessagingScreen.class, CritterScreen.class,
                CameraScreen.class, GalleryScreen.class, ContactsScreen.class, MapAppScreen.class);
        for (int i = 0; i < apps.size(); i++) {
            mc.m_91152_(null);
            openApp(i, apps.get(i));
        }

        // The in-game clock of the phone's status bar reads the day time the server sends: 06:00 at 0, a minute per 16.7 ticks.
        host.tick(17);
        mc.m_91152_(null);
        SettingsScreen settings = openApp(SETTINGS, SettingsScreen.class);
        java.lang.reflect.Method clock = SettingsScreen.class.getDeclaredMethod("getInGameTime");
        clock.setAccessible(true);
        // In a pack dimension it reads the overworld's day time too, as every level's day time is the overworld's.
        ServerPlayer player = host.player();
        ServerLevel home = host.level();
        try {
            for (ServerLevel level : List.of(home, host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", "phone_clock"))))) {
                player.m_8999_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
                host.tick(1);
                long time = home.m_46468_();
                assertEquals(String.format("%02d:%02d", (time / 1000 + 6) % 24, time % 1000 * 60 / 1000), clock.invoke(settings));
            }
        } finally {
            player.m_8999_(home, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        }
    }

    @Test
    void phone4_phoneSettings() {
        givePhone(null);
        SettingsScreen settings = openApp(SETTINGS, SettingsScreen.class);
        for (String button : List.of("Use In-Game Time", ">", ">", "Lock", "Fingerprint")) click(settings, button);
        host.tick(1);

        CompoundTag tag = host.player().m_21205_().m_41784_();
        assertFalse(tag.m_128471_("UseSystemTime"));
        assertEquals(2, tag.m_128451_("Wallpaper"));
        assertEquals(1, tag.m_128451_("LockType"));
        assertEquals(host.player().m_20149_(), tag.m_128461_("OwnerUUID"));
    }

    @Test
    void phone5_contacts() {
        givePhone(null);
        ContactsScreen contacts = openApp(CONTACTS, ContactsScreen.class);
        addContact(contacts, "Nobody", "Nobody Home");
        host.tick(1);

        CompoundTag saved = host.player().m_21205_().m_41784_().m_128437_("PhoneContacts", 10).m_128728_(0);
        assertEquals("Nobody", saved.m_128461_("ign"));
        assertEquals("Nobody Home", saved.m_128461_("name"));

        // Calling a player who is not online: the server answers "unreachable" (action 4), which the call screen shows.
        ActiveCallScreen call = callFirstContact(contacts);
        host.tick(2);
        assertEquals(4, call.getCallStatus());
    }

    @Test
    void phone5_contactsEscapeInForm() {
        // ESC while typing in the new contact's form goes back to the list, not out of the phone.
        givePhone(null);
        ContactsScreen contacts = openApp(CONTACTS, ContactsScreen.class);
        click(contacts, "+");
        typeInto(fields(contacts).get(0), "Al");
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(contacts, mc.f_91080_);
        assertTrue(fields(contacts).isEmpty());
    }

    private static void addContact(ContactsScreen contacts, String ign, String name) {
        click(contacts, "+");
        typeInto(fields(contacts).get(0), ign);
        typeInto(fields(contacts).get(1), name);
        click(contacts, "Save Contact");
    }

    /** The user taps the first contact of the list, then CALL; the call screen the button opened. */
    private ActiveCallScreen callFirstContact(ContactsScreen contacts) {
        int px = (contacts.f_96543_ - 180) / 2, py = (contacts.f_96544_ - 320) / 2;
        IntegratedClient.click(px + 90, py + 60, 0);
        click(contacts, "§aCALL");
        return assertInstanceOf(ActiveCallScreen.class, mc.f_91080_);
    }

    @Test
    void phone6_call() {
        ServerPlayer bob = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Bob"));
        bob.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QUIZIA.get()));
        host.server().m_6846_().add(bob);
        // Bob logs out and in again: his saved data keeps his phone.
        host.server().m_6846_().remove(bob);
        bob = new ServerPlayer(host.server(), host.level(), bob.m_36316_());
        host.server().m_6846_().m_11261_(bob.f_8906_.f_9742_, bob);
        assertEquals(ModItems.QUIZIA.get(), bob.m_21205_().m_41720_());
        try {
            givePhone(null);
            ContactsScreen contacts = openApp(CONTACTS, ContactsScreen.class);
            addContact(contacts, "Bob", "Bob");
            ActiveCallScreen call = callFirstContact(contacts);
            host.tick(2);
            assertEquals(0, call.getCallStatus());

            // Bob answers on his phone: the room's state reaches the caller, whose call connects.
            ServerCallManager.acceptCall(bob);
            host.tick(1);
            assertEquals(1, call.getCallStatus());

            ServerCallManager.leaveCall(bob);
            host.tick(1);
            assertEquals(2, call.getCallStatus());
            // Two seconds later the call screen goes back to the phone's home.
            host.tick(40);
            assertInstanceOf(PhoneMainScreen.class, mc.f_91080_);

            // Bob lets the next call ring: after 30 seconds the call screen shows "No Answer".
            mc.m_91152_(null);
            ActiveCallScreen unanswered = callFirstContact(openApp(CONTACTS, ContactsScreen.class));
            host.tick(599);
            assertEquals(0, unanswered.getCallStatus());
            host.tick(1);
            assertEquals(3, unanswered.getCallStatus());
        } finally {
            ServerCallManager.leaveCall(host.player());
            host.server().m_6846_().remove(bob);
        }
    }

    @Test
    void phone8_directMessage() {
        givePhone(null);
        MessagingScreen messaging = openApp(MESSAGES, MessagingScreen.class);
        typeInto(fields(messaging).get(0), "Dev");
        typeInto(fields(messaging).get(1), "hello me");
        click(messaging, "➤");
        host.tick(2);

        // Sent to an online player (here the sender himself), the server forwards it to his client.
        assertTrue(PhoneMessages.getChat("Dev").containsAll(List.of("You: hello me", "Dev: hello me")));
        assertTrue(PhoneMessages.getUnreadCount("Dev") >= 1);
    }

    /** Opens the camera app, presses its shutter and lets two frames pass, as the camera app does. */
    private CameraScreen takePhoto() {
        CameraScreen camera = openApp(CAMERA, CameraScreen.class);
        IntegratedClient.click(camera.f_96543_ / 2.0, camera.f_96544_ - 30, 0);
        camera.m_88315_(new GuiGraphics(), 0, 0, 0);
        camera.m_88315_(new GuiGraphics(), 0, 0, 0);
        return camera;
    }

    @Test
    void phone9_camera() {
        givePhone(null);
        File folder = new File(mc.f_91069_, "screenshots/phone_camera/" + client.m_20149_());
        int before = folder.exists() ? folder.list().length : 0;
        takePhoto();
        assertEquals(before + 1, folder.list().length);
    }

    @Test
    void phone9_cameraResizeKeepsHud() {
        // The window is resized while the camera is open (init runs again); leaving the camera shows the HUD again.
        givePhone(null);
        CameraScreen camera = openApp(CAMERA, CameraScreen.class);
        assertTrue(mc.f_91066_.f_92062_);
        camera.m_6575_(mc, camera.f_96543_, camera.f_96544_);
        IntegratedClient.click(5, 5, 0); // the camera's Exit
        assertFalse(mc.f_91066_.f_92062_);
    }

    @Test
    void phone10_gallery_and_phone11_wallpaperCrop() throws Exception {
        givePhone(null);
        CameraScreen camera = takePhoto();
        IntegratedClient.click(30, camera.f_96544_ - 30, 0); // the camera's gallery button
        GalleryScreen gallery = assertInstanceOf(GalleryScreen.class, mc.f_91080_);
        int px = (gallery.f_96543_ - 180) / 2, py = (gallery.f_96544_ - 320) / 2;

        IntegratedClient.click(px + 60, py + 10, 0);
        Screen crop = assertInstanceOf(WallpaperCropScreen.class, mc.f_91080_);
        // The window is resized (init runs again): the photo's first texture is freed; Apply frees the second.
        Field loaded = WallpaperCropScreen.class.getDeclaredField("loadedTexture");
        loaded.setAccessible(true);
        DynamicTexture first = (DynamicTexture) loaded.get(crop);
        crop.m_6575_(mc, crop.f_96543_, crop.f_96544_);
        DynamicTexture second = (DynamicTexture) loaded.get(crop);
        assertNull(first.m_117991_());
        IntegratedClient.click(px + 160, py + 10, 0);
        host.tick(1);
        assertNull(second.m_117991_());

        File wallpaper = new File(mc.f_91069_, "screenshots/phone_camera/" + client.m_20149_() + "/custom_wallpaper.png");
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(wallpaper);
        assertEquals(180, image.getWidth());
        assertEquals(320, image.getHeight());
        assertEquals(4, host.player().m_21205_().m_41784_().m_128451_("Wallpaper"));
        assertEquals(gallery, mc.f_91080_);
    }

    @Test
    void phone12_mapsGps() throws Exception {
        givePhone(null);
        host.tick(10);
        MapAppScreen.GlobalLocation self = MapAppScreen.globalPlayerLocations.get(host.player().m_20148_());
        assertEquals(host.player().m_20185_(), self.x);
        assertEquals(host.player().m_9236_().m_46472_().m_135782_().toString(), self.dimension);

        // The Loc toggle stops sharing this player's position with other phones.
        MapAppScreen map = openApp(MAPS, MapAppScreen.class);
        int px = (map.f_96543_ - 180) / 2, py = (map.f_96544_ - 320) / 2;
        IntegratedClient.click(px + 110, py + 16, 0);
        host.tick(1);
        assertTrue(host.player().getPersistentData().m_128441_("cws_share_location"));
        assertFalse(host.player().getPersistentData().m_128471_("cws_share_location"));
        IntegratedClient.click(px + 110, py + 16, 0);
        host.tick(1);
        assertTrue(host.player().getPersistentData().m_128471_("cws_share_location"));

        // A waypoint named with a comma (right click on the map, name, SAVE) survives the file's reload.
        MapAppScreen.waypoints.clear();
        double x = client.m_20185_(), z = client.m_20189_();
        IntegratedClient.click(px + 100, py + 180, 1); // 10 blocks east and 7 south of the player
        typeInto(fields(map).get(0), "Mill, north");
        IntegratedClient.click(px + 90, py + 170, 0);
        assertEquals(1, MapAppScreen.waypoints.size());
        mc.m_91152_(null);
        Field loaded = MapAppScreen.class.getDeclaredField("dataLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false); // as in a new game session
        openApp(MAPS, MapAppScreen.class);
        assertEquals(1, MapAppScreen.waypoints.size());

        // Its route (the list, then F; the server made this player an op, so the row also has TP) ends on the screen's tick once
        // the server has moved the player within 5 blocks.
        IntegratedClient.click(px + 168, py + 16, 0);
        IntegratedClient.click(px + 123, py + 65, 0);
        host.tick(1);
        assertNotNull(MapAppScreen.activeRoute);
        ServerPlayer player = host.player();
        double y = player.m_20186_();
        player.m_6021_(x + 10, y, z + 7);
        try {
            host.tick(1);
            assertNull(MapAppScreen.activeRoute);
        } finally {
            player.m_6021_(x, y, z);
            host.tick(1);
        }

        // An op's TP closes the phone and teleports the player to the waypoint (its whole block numbers), at its height.
        IntegratedClient.click(px + 168, py + 16, 0);
        IntegratedClient.click(px + 163, py + 65, 0);
        assertNull(mc.f_91080_);
        host.tick(1);
        assertEquals(List.of((double) (int) (x + 10), y, (double) (int) (z + 7)), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        player.m_6021_(x, y, z);
        host.tick(1);
    }

    @Test
    void phone13_critterFeed() throws Exception {
        // The world holds a post Bob (another player) made before.
        ServerCritterManager.get(host.server()).posts.add(new CritterData.Post(UUID.randomUUID(), "Bob", "from Bob", "", System.currentTimeMillis()));
        givePhone(null);
        CritterScreen critter = openApp(CRITTER, CritterScreen.class);
        click(critter, "+ Post");
        typeInto(fields(critter).get(0), "first post");
        click(critter, ">");
        host.tick(2);
        assertEquals("first post", CritterManager.GLOBAL_FEED.get(0).content);
        assertEquals("Dev", CritterManager.GLOBAL_FEED.get(0).author);

        // A post or comment longer than the app's text box (60 characters), or an image URL longer than its box (100), is refused.
        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("POST", "", "x".repeat(61), ""));
        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("POST", "", "a picture", "http://" + "x".repeat(94)));
        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("COMMENT", CritterManager.GLOBAL_FEED.get(0).id.toString(), "x".repeat(61), ""));
        host.tick(2);
        assertEquals("first post", CritterManager.GLOBAL_FEED.get(0).content);
        assertEquals(0, CritterManager.GLOBAL_FEED.get(0).comments.size());

        // The heart under the newest post, the feed's first.
        int px = (critter.f_96543_ - 180) / 2, py = (critter.f_96544_ - 320) / 2;
        IntegratedClient.click(px + 20, py + 40 + 45 + 8, 0);
        host.tick(2);
        assertEquals(List.of("Dev"), CritterManager.GLOBAL_FEED.get(0).likes);

        // The server made this player an op: the app offers to delete Bob's post, the second (its ✖ asks to confirm).
        IntegratedClient.click(px + 180 - 16, py + 40 + 65 + 4 + 12, 0);
        assertEquals(CritterScreen.AppState.CONFIRM_DELETE, critter.state);
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);

        // A post with a picture: the user picks a PNG in the file dialog ("^"); it goes up to the image host, and the post shows it.
        try (ImageHost images = new ImageHost(0)) {
            System.setProperty("corewithstuff.imageHost", images.endpoint());
            File png = new File(mc.f_91069_, "critter-pick.png");
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            picture.setRGB(1, 1, 0xFF3366CC);
            javax.imageio.ImageIO.write(picture, "png", png);
            click(critter, "+ Post");
            typeInto(fields(critter).get(0), "a picture");
            IntegratedClient.pickFile(png);
            click(critter, "^");
            EditBox imageUrl = fields(critter).get(1);
            for (int i = 0; i < 500 && imageUrl.m_94155_().equals("Uploading..."); i++) idle();
            String url = imageUrl.m_94155_();
            assertTrue(url.startsWith("http://127.0.0.1:"), url);
            click(critter, ">");
            host.tick(2);
            assertEquals(url, CritterManager.GLOBAL_FEED.get(0).imageUrl);
            // The feed's frames draw the post, whose picture is fetched from the host and shown once it is in.
            IntegratedClient.frame();
            for (int i = 0; i < 500 && WebImageCache.getTexture(url) == null; i++) {
                idle();
                IntegratedClient.frame();
            }
            DynamicTexture shown = assertInstanceOf(DynamicTexture.class, mc.m_91097_().m_118506_(WebImageCache.getTexture(url)));
            assertEquals(0xFFCC6633, shown.m_117991_().m_84985_(1, 1)); // ABGR
        } finally {
            System.clearProperty("corewithstuff.imageHost");
        }
    }

    @Test
    void phone13_critterDeleteWhileTheThreadChanges() {
        // The player's own post has three comments; the player clicks the second one's ✖, and before the Yes, Bob deletes
        // his first one (the server's feed loses it and is sent out). The Yes deletes the comment clicked.
        var data = ServerCritterManager.get(host.server());
        CritterData.Post post = new CritterData.Post(UUID.randomUUID(), "Dev", "ask me", "", System.currentTimeMillis());
        for (String text : List.of("one", "two", "three")) post.comments.add(new CritterData.Comment("Bob", text));
        data.posts.add(0, post);
        ServerCritterManager.broadcastFeed(host.server(), data);
        givePhone(null);
        CritterScreen critter = openApp(CRITTER, CritterScreen.class);
        int px = (critter.f_96543_ - 180) / 2, py = (critter.f_96544_ - 320) / 2;
        IntegratedClient.click(px + 150, py + 40 + 30, 0); // the post: its thread
        IntegratedClient.click(px + 180 - 16, py + 40 + 65 + 4 + 20 + 32 + 8, 0); // the second comment's ✖
        assertEquals(CritterScreen.AppState.CONFIRM_DELETE, critter.state);
        post.comments.remove(0);
        ServerCritterManager.broadcastFeed(host.server(), data);
        host.tick(1);
        IntegratedClient.click(px + 50, py + 155, 0); // Yes
        host.tick(2);
        assertEquals(List.of("three"), post.comments.stream().map(comment -> comment.text).toList());

        // The player clicks the ✖ of "three"; before the No, a Critter admin deletes the post. The No goes back to the feed
        // (a thread with no post threw on the next click).
        IntegratedClient.click(px + 180 - 16, py + 40 + 65 + 4 + 20 + 8, 0);
        data.posts.remove(post);
        ServerCritterManager.broadcastFeed(host.server(), data);
        host.tick(1);
        IntegratedClient.click(px + 180 - 50, py + 155, 0); // No
        assertEquals(CritterScreen.AppState.FEED, critter.state);
    }

    /** A client tick while the outside host answers. */
    private void idle() {
        host.tick(1);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void phone14_arcadeMenuStartsEveryGame() {
        List<Class<? extends Screen>> games = List.of(CreeperRunnerScreen.class, FlappyBatsScreen.class, TetrisScreen.class, DoomScreen.class,
                PacSteveScreen.class, VillagerDefenseScreen.class, CreeperSweeperScreen.class, EmeraldClickerScreen.class,
                SilverfishScreen.class, GhastInvadersScreen.class, MineJumperScreen.class);
        givePhone(null);
        for (int i = 0; i < games.size(); i++) {
            mc.m_91152_(null);
            Screen game = startGame(i, games.get(i));
            host.tick(5);
            game.m_88315_(new GuiGraphics(), 0, 0, 0);
        }
    }

    /** Through the phone: Arcade, the game's icon (three a row, 45 by 35 px apart, from (37, 30) of the phone), START GAME. */
    private <T extends Screen> T startGame(int game, Class<T> screen) {
        ArcadeMenuScreen menu = openApp(ARCADE, ArcadeMenuScreen.class);
        int px = (menu.f_96543_ - 180) / 2, py = (menu.f_96544_ - 320) / 2;
        IntegratedClient.click(px + 37 + 45 * (game % 3) + 8, py + 30 + 35 * (game / 3) + 8, 0);
        click(menu, "START GAME");
        return assertInstanceOf(screen, mc.f_91080_);
    }

    @Test
    void phone14_arcadeHighScore() {
        ServerPlayer player = host.player();
        givePhone(null);
        EmeraldClickerScreen clicker = startGame(7, EmeraldClickerScreen.class);
        int start = ArcadeData.emeralds;
        for (int i = 0; i < 103; i++) IntegratedClient.click(clicker.f_96543_ / 4.0, clicker.f_96544_ / 2.0, 0);
        // A villager hired for 100 emeralds pays one every 20 ticks while the game is open.
        IntegratedClient.click(clicker.f_96543_ / 2 + 21, 91, 0);
        host.tick(20);
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host.tick(1);
        assertEquals(start + 4, player.m_36329_().m_83471_("Dev", player.m_36329_().m_83477_("emeralds")).m_83400_());

        // Creeper Runner scores a point a tick; leaving with ESC sends a new high score.
        runFor(30);
        ArcadeData.highScoreRunner = 0; // as in a new game session
        runFor(10);
        host.tick(1);

        // A lower score never replaces the stored high score.
        assertEquals(30, player.m_36329_().m_83471_("Dev", player.m_36329_().m_83477_("runner_score")).m_83400_());
    }

    @Test
    void phone14_emeraldClickerKeepsProgressOverResize() {
        givePhone(null);
        EmeraldClickerScreen clicker = startGame(7, EmeraldClickerScreen.class);
        int expected = ArcadeData.emeralds + 3 * (1 + ArcadeData.clickLevel) * (1 + ArcadeData.rebirths);
        for (int i = 0; i < 3; i++) IntegratedClient.click(clicker.f_96543_ / 4.0, clicker.f_96544_ / 2.0, 0);
        clicker.m_6575_(mc, clicker.f_96543_, clicker.f_96544_); // the window is resized: init runs again
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(expected, ArcadeData.emeralds);
    }

    @Test
    void phone14_villagerDefenseTowerOverResize() throws Exception {
        // A tower on the top left cell; the window is resized (init runs again); a click on the tower upgrades it.
        givePhone(null);
        VillagerDefenseScreen game = startGame(5, VillagerDefenseScreen.class);
        double x = (game.f_96543_ - 240) / 2 + 8, y = (game.f_96544_ - 160) / 2 + 8;
        IntegratedClient.click(x, y, 0);
        game.m_6575_(mc, game.f_96543_, game.f_96544_);
        IntegratedClient.click(x, y, 0);
        Field towers = VillagerDefenseScreen.class.getDeclaredField("towers");
        towers.setAccessible(true);
        assertEquals(1, ((List<?>) towers.get(game)).size());
    }

    /** Where the draws of a frame's ScreenEvent.Render.Post begin: noted before the mod's listeners of it draw. */
    private static int postDraws;
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ScreenEvent.Render.Post.class, e -> postDraws = Sides.draws.size());
    }

    @Test
    void phone22_themedPhoneFrame() {
        // After the open phone screen, the frame draws the shell around its 180x320 area: the classic phone's sides,
        // keys and chin in 10 fills; the smart phone's thin bezel, notch and home bar in 6.
        givePhone(null);
        pressPhoneKey();
        IntegratedClient.frame();
        assertEquals(Collections.nCopies(10, "vanilla 4"), Sides.draws.subList(postDraws, Sides.draws.size()));

        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QUIZIA_NEW.get()));
        host.tick(1);
        pressPhoneKey();
        IntegratedClient.frame();
        assertEquals(Collections.nCopies(6, "vanilla 4"), Sides.draws.subList(postDraws, Sides.draws.size()));
    }

    /** The user starts Creeper Runner from the arcade, plays it for the ticks from SPACE and leaves it with ESC. */
    private void runFor(int ticks) {
        mc.m_91152_(null);
        startGame(0, CreeperRunnerScreen.class);
        IntegratedClient.tap(GLFW.GLFW_KEY_SPACE);
        host.tick(ticks);
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
    }
}

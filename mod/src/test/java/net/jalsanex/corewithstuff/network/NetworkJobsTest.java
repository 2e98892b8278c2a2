/*
 * Tests the mod's network part end to end. Each test boots the host and then acts as the game
 * would: it runs commands, sends packets through a named SimpleChannel, presses keys or clicks on
 * the integrated client, and ticks the host so queued work and sync packets are processed. Results
 * are read from the player's persistent data, the scoreboard, the level, the open menu or screen,
 * and the client-bound packets recorded in Sides.clientPackets, usually only those recorded after
 * a saved list size. Mod classes are reached by name through small reflection helpers. Many tests
 * put back the data, items, levels or entities they changed in finally blocks.
 */
package net.jalsanex.corewithstuff.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.Host;
import standin.IntegratedClient;
import standin.Sides;
import net.jalsanex.corewithstuff.client.InvseeScreen;
import net.jalsanex.corewithstuff.client.gui.FastTravelScreen;
import net.jalsanex.corewithstuff.client.gui.HyperspaceTravelController;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.Minecraft;

/**
 * The network part's jobs, started as the game starts them: commands through the dispatcher, packets through
 * their channel from the player, events posted on the bus. Mod classes are reached through the host, the channels
 * and their names, so the test compiles against the stand-ins alone.
 */
class NetworkJobsTest {
    /**
     * Package root that class names are appended to for Class.forName in the helpers and tests.
     */
    private static final String MOD = "net.jalsanex.corewithstuff.";

    /**
     * Channels, attributes, entity types, levels and pack content here are all looked up in the
     * corewithstuff namespace.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("corewithstuff", path); }

    /**
     * Each test calls this itself rather than keeping the host in a field.
     */
    private static Host host() {
        return Host.boot();
    }

    private static SimpleChannel channel(String name) {
        // Channels are found by corewithstuff:name in Forge's registry; a missing one fails the
        // test with the name in its message.
        SimpleChannel channel = NetworkRegistry.channels().get(id(name));
        assertNotNull(channel, "channel " + name + " not registered");
        return channel;
    }

    /** A packet made through its public constructor, with arguments matched by count. */
    private static Object packet(String simpleName, Object... args) throws Exception {
        // getConstructors returns public constructors in no set order and parameter types are not
        // compared, so between two constructors with the same count the choice is arbitrary.
        for (Constructor<?> c : Class.forName(MOD + "network." + simpleName).getConstructors()) {
            // A one-argument FriendlyByteBuf constructor is the decoder and is skipped:
            // packet("ToggleModePacket", pos) picks the BlockPos constructor. With no arguments
            // the && stops before getParameterTypes()[0] is read, so no index error occurs.
            if (c.getParameterCount() == args.length && !(args.length == 1 && c.getParameterTypes()[0].getSimpleName().equals("FriendlyByteBuf"))) {
                return c.newInstance(args);
            }
        }
        throw new AssertionError("no constructor for " + simpleName);
    }

    private static Object staticField(String className, String field) throws Exception {
        // getField finds public fields only, and the null receiver makes this a static read.
        return Class.forName(MOD + className).getField(field).get(null);
    }

    /** Selects the built-in feature packs, as /datapack enable does, and reloads. */
    private static void enableFeatures(Host host, String... features) {
        // Starts from the packs already selected, so enabling a feature keeps the others on.
        List<String> selected = new ArrayList<>(host.server().m_129891_().m_10523_());
        // An id already selected is not added twice; new ones go to the end of the list.
        for (String f : features) if (!selected.contains("builtin/" + f)) selected.add("builtin/" + f);
        host.server().m_129861_(selected);
    }

    /**
     * Forge's per-entity persistent tag, where the mod state these tests check is read from.
     */
    private static CompoundTag data(ServerPlayer player) { return player.getPersistentData(); }

    @Test
    void network1_channels() throws Exception {
        Host host = host();
        // messages() maps each discriminator to its message class; containsAll lets the channel
        // hold more classes than those listed.
        Map<Integer, Class<?>> main = channel("main").messages();
        List<String> names = main.values().stream().map(Class::getSimpleName).toList();
        assertTrue(names.containsAll(List.of("ToggleModePacket", "ToggleGravityPacket", "PhoneContactsPacket", "SyncAnomalyPacket",
                "OpenFastTravelGuiPacket", "MeteorSpawnPacket", "C2SToggleLocationPacket", "ToggleAutoFlightPacket",
                "RequestLeaveSolarSystemPacket", "RequestGalaxyTravelPacket", "FastTravelResultPacket", "CosmicSyncPacket")), names.toString());
        List<String> phone = channel("phone_channel").messages().values().stream().map(Class::getSimpleName).toList();
        assertTrue(phone.containsAll(List.of("SyncFlightStylePacket", "SyncScalePacket", "RotateEntityPacket")), phone.toString());

        // C2SToggleLocationPacket is the phone map's Loc toggle, clicked through the host in PhoneJobsTest.phone12_mapsGps.
        // Nothing in the mod sends ToggleAutoFlightPacket: its handler is reached through the channel.
        ServerPlayer player = host.player();
        // getBoolean reads false for an absent key, so the check works whether or not auto flight
        // was ever set.
        boolean before = data(player).m_128471_("cws_auto_flight");
        channel("main").sendToServer(packet("ToggleAutoFlightPacket"));
        host.tick(1);
        // One tick after sending, the handler has flipped the flag.
        assertEquals(!before, data(player).m_128471_("cws_auto_flight"));
    }

    @Test
    void network1_keyAndLeavePacketsReachTheirHandlers() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        Class<?> keys = Class.forName(MOD + "condition.CWSKeyTriggerRegistry");
        Method consume = keys.getMethod("consume", LivingEntity.class, String.class), isHeld = keys.getMethod("isHeld", LivingEntity.class, String.class);
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE); // the user closes what another test left open: presses are not taken under a screen
        // The user presses numpad 0 (bind NUMPAD_0): the client records the trigger at once, the server a tick later.
        IntegratedClient.key(GLFW.GLFW_KEY_KP_0, true);
        // consume reads true right after the press, before any tick, and again after one tick; the
        // message credits the second read to the packet reaching the server.
        assertEquals(true, consume.invoke(null, player, "NUMPAD_0"));
        host.tick(1);
        assertEquals(true, consume.invoke(null, player, "NUMPAD_0"), "C2SKeyTriggerPacket reached the server");
        assertEquals(true, isHeld.invoke(null, player, "NUMPAD_0"));
        IntegratedClient.key(GLFW.GLFW_KEY_KP_0, false);
        host.tick(1);
        // After the release and a tick the key is no longer held.
        assertEquals(false, isHeld.invoke(null, player, "NUMPAD_0"));

        // The leave key (G, CosmicExitHud; render23) sends only where the client knows a galaxy for its dimension, so the
        // server finds a system there: the answer to a player in no system is reached through the channel.
        int said = player.received().size();
        channel("main").sendToServer(packet("RequestLeaveSolarSystemPacket"));
        host.tick(1);
        // Only the messages after the saved count are searched, so earlier chat cannot satisfy the
        // check.
        assertTrue(player.received().subList(said, player.received().size()).stream().anyMatch(m -> m.contains("No registered solar system found here.")),
                player.received().toString());
    }

    @Test
    void network1_rotatePacketTurnsTheGrabbedEntity() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        Zombie zombie = new Zombie(EntityType.f_20501_, host.level());
        // The zombie stands three blocks along z from the origin at height 100.
        zombie.m_6034_(0.5, 100, 3.5);
        host.level().m_7967_(zombie);
        ItemStack gun = new ItemStack((Item) Class.forName(MOD + "item.PhysicsGunItem").getConstructor(Item.Properties.class).newInstance(new Item.Properties()));
        // The gun's tag holds the zombie's numeric entity id under GrabbedEntityID, and the gun is
        // put in the player's main hand.
        gun.m_41784_().m_128405_("GrabbedEntityID", zombie.m_19879_());
        player.m_21008_(InteractionHand.MAIN_HAND, gun);
        try {
            // Nothing in the mod sends RotateEntityPacket: its handler is reached through the channel.
            channel("phone_channel").sendToServer(packet("RotateEntityPacket", 10.0F, -5.0F));
            host.tick(1);
            // The expected yaw 20 and pitch -10 are twice the sent 10 and -5.
            assertEquals(20.0F, zombie.m_146908_(), 0.001F);
            assertEquals(-10.0F, zombie.m_146909_(), 0.001F);
        } finally {
            // Empties the hand and discards the zombie even when an assertion failed.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            zombie.m_146870_();
        }
    }

    @Test
    void network1_scoreAndWebSwingPacketsKeepToTheirGames() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        // The arcade's score packet (phone14) sets the games' objectives only: a server objective of another name keeps its score.
        Scoreboard board = player.m_36329_();
        // A new objective scored 3 for the player; the packet names it with 500, and the assertion
        // expects 3 to remain.
        Objective gold = board.m_83436_("network_test_gold", ObjectiveCriteria.f_83588_, Component.m_237113_("Gold"), ObjectiveCriteria.RenderType.INTEGER);
        board.m_83471_(player.m_6302_(), gold).m_83402_(3);
        channel("phone_channel").sendToServer(packet("UpdateScorePacket", "network_test_gold", "Gold", 500));
        host.tick(1);
        assertEquals(3, board.m_83471_(player.m_6302_(), gold).m_83400_());
        // The web flip's fall reset and grace (client4) are for a player who can web swing (web_swing attribute above 0).
        player.f_19789_ = 5.0F;
        // Fall distance 5 is the marker: while web_swing is 0 it stays 5 and the effect is not
        // given.
        channel("phone_channel").sendToServer(packet("WebSwingPacket", true, true));
        host.tick(1);
        assertNull(player.m_21124_(MobEffects.f_19606_));
        assertEquals(5.0F, player.f_19789_);
        // A base value of 1 puts web_swing above 0, after which the same packet gives the effect.
        player.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(id("web_swing"))).m_22100_(1.0);
        try {
            channel("phone_channel").sendToServer(packet("WebSwingPacket", true, true));
            host.tick(1);
            assertNotNull(player.m_21124_(MobEffects.f_19606_));
        } finally {
            // The attribute goes back to 0 and the effect is removed.
            player.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(id("web_swing"))).m_22100_(0.0);
            player.m_21195_(MobEffects.f_19606_);
        }
    }

    @Test
    void network2_commandRegistration() {
        Host host = host();
        // Root node of the server's Brigadier dispatcher; getChild finds a top-level literal by
        // its name.
        var root = host.server().m_129892_().m_82094_().getRoot();
        for (String command : List.of("cws-scale", "cws-menu", "cws-fasttravel", "cws-body", "cws-time", "cws-maxnodes",
                "cws-particles", "cws-particles-clear", "cws-critteradmin", "cws-staff", "cws-critterban", "cws-critterunban",
                "cws-invsee", "locateanomaly", "cws-unlockphone", "cws-trails", "cws-beams", "cws-space", "cws-flames", "cws-wormhole", "cws-nexus")) {
            // The message names the command that is not registered.
            assertNotNull(root.getChild(command), "command " + command);
        }
    }

    @Test
    void network3_scaling() {
        Host host = host();
        // Selects the scaling feature pack before the command is used.
        enableFeatures(host, "scaling");
        List<String> said = host.run("/cws-scale set 2.0");
        CompoundTag base = data(host.player()).m_128469_("cws_scale_data").m_128469_("base");
        assertEquals(2.0F, base.m_128457_("target"), said.toString());
        // Without a tick count the command used 3, as its message also states.
        assertEquals(3, base.m_128451_("lerp_ticks"));
        assertTrue(said.stream().anyMatch(s -> s.contains("Set target base to 2.0 over 3 ticks for 1 entities.")), said.toString());
        // The typed forms with an entity, and a typed get and reset of the source's own scale.
        host.run("/cws-scale set motion 1.5 Dev");
        // Multiplying the motion target of 1.5 by 2 over 1 tick gives the expected 3.0 with
        // lerp_ticks 1.
        said = host.run("/cws-scale multiply motion 2 Dev 1");
        CompoundTag motion = data(host.player()).m_128469_("cws_scale_data").m_128469_("motion");
        assertEquals(3.0F, motion.m_128457_("target"), said.toString());
        assertEquals(1, motion.m_128451_("lerp_ticks"));
        said = host.run("/cws-scale get motion");
        assertTrue(said.stream().anyMatch(s -> s.contains("Base motion scale for Dev is: ")), said.toString());
        host.run("/cws-scale reset motion");
        // Resetting one type removes only that key; base is kept.
        assertFalse(data(host.player()).m_128469_("cws_scale_data").m_128441_("motion"));
        assertTrue(data(host.player()).m_128469_("cws_scale_data").m_128441_("base"));
        // A lone player name after get or reset names that player; a misspelt scale type resets nothing.
        ServerPlayer alex = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Alex"));
        // A second player is added to the list so the command can resolve "Alex", and removed in
        // finally.
        host.server().m_6846_().add(alex);
        try {
            host.run("/cws-scale set 2.0 Alex");
            said = host.run("/cws-scale get Alex");
            assertTrue(said.stream().anyMatch(s -> s.contains("Base base scale for Alex is: ")), said.toString());
            host.run("/cws-scale reset Alex");
            assertFalse(alex.getPersistentData().m_128441_("cws_scale_data"));
            // "bsae" is not a scale type, so neither form removes base.
            host.run("/cws-scale reset bsae");
            host.run("/cws-scale reset bsae Dev");
            assertTrue(data(host.player()).m_128469_("cws_scale_data").m_128441_("base"));
        } finally {
            host.server().m_6846_().remove(alex);
        }
        host.run("/cws-scale reset");
        // A step height scale of 2 doubles the player's step height of 0.6 blocks.
        host.run("/cws-scale set step_height 2.0 Dev 1");
        host.tick(1);
        assertEquals(1.2F, host.player().getStepHeight(), 1e-6F);
        host.run("/cws-scale reset");
        assertEquals(0.6F, host.player().getStepHeight(), 1e-6F);
        // A mob that joins the level with scales saved on it keeps the persistent ones (its hitbox doubles) and loses the others.
        Zombie zombie = new Zombie(EntityType.f_20501_, host.level());
        // The saved base is marked persist and the height is not.
        CompoundTag saved = new CompoundTag(), whole = new CompoundTag(), height = new CompoundTag();
        whole.m_128350_("value", 2.0F);
        whole.m_128379_("persist", true);
        height.m_128350_("value", 3.0F);
        saved.m_128365_("base", whole);
        saved.m_128365_("height", height);
        zombie.getPersistentData().m_128365_("cws_scale_data", saved);
        host.level().m_7967_(zombie);
        // A zombie is 0.6 by 1.95: the persisted base of 2 gives 1.2 by 3.9, and the height value
        // of 3 is not applied on top (that would make 11.7).
        assertEquals(1.2F, zombie.m_20205_(), 1e-6F);
        assertEquals(3.9F, zombie.m_20206_(), 1e-6F);
        zombie.m_146870_();
        // Zombies holding an item they always drop (chance 2), their drops (and base) scaled, killed by the player: the
        // item drops as an entity at once at the drops scale times the base, its box with it; the zombie goes after its
        // death time.
        for (float[] c : new float[][] {{1.0F, 0.5F, 0.5F}, {0.8F, 1.75F, 1.4F}}) {
            // Each row holds base scale, drops scale and their product as the expected drop base:
            // 1.0 × 0.5 = 0.5 and 0.8 × 1.75 = 1.4.
            Zombie holder = new Zombie(EntityType.f_20501_, host.level());
            holder.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42410_));
            holder.m_21409_(EquipmentSlot.MAINHAND, 2.0F);
            host.level().m_7967_(holder);
            // The zombie is targeted by its UUID string, with a 1-tick lerp.
            host.run("/cws-scale set base " + c[0] + " " + holder.m_20149_() + " 1");
            host.run("/cws-scale set drops " + c[1] + " " + holder.m_20149_() + " 1");
            // One tick finishes both lerps; the player then attacks until the holder is no longer
            // alive.
            host.tick(1);
            while (holder.m_6084_()) host.player().m_5706_(holder);
            ItemEntity drop = null;
            // Keeps the last item entity found in the level that is not removed and holds the held
            // item's type.
            for (var e : host.level().m_8583_()) if (e instanceof ItemEntity item && !item.m_213877_() && item.m_32055_().m_150930_(Items.f_42410_)) drop = item;
            CompoundTag dropBase = drop.getPersistentData().m_128469_("cws_scale_data").m_128469_("base");
            assertEquals(c[2], dropBase.m_128457_("value"), 1e-6F, dropBase.toString());
            // The item entity's width of 0.25 times the drop base: 0.125 and 0.35.
            assertEquals(0.25F * c[2], drop.m_20205_(), 1e-6F);
            // 20 ticks cover the dead mob's death time, after which it is removed.
            host.tick(20);
            assertTrue(holder.m_213877_());
            drop.m_146870_();
        }
    }

    @Test
    void network4_maxNodes() throws Exception {
        Host host = host();
        // The network pack supplies the node tree used here.
        host.reload(Path.of(NetworkJobsTest.class.getClassLoader().getResource("network-pack").toURI()));
        ServerPlayer player = host.player();
        // Only packets recorded after this count are searched below.
        int sentBefore = Sides.clientPackets.size();
        try {
            List<String> said = host.run("/cws-maxnodes \"corewithstuff:network_test_starter\"");
            // Tag type 8 is string, so the unlocked nodes are read as strings.
            ListTag unlocked = data(player).m_128437_("CWS_UnlockedNodes", 8);
            List<String> nodes = new ArrayList<>();
            for (int i = 0; i < unlocked.size(); i++) nodes.add(unlocked.m_128778_(i));
            // Exactly these two nodes, no more.
            assertTrue(nodes.containsAll(List.of("spark", "flare")) && nodes.size() == 2, nodes + " " + said);
            assertEquals("from_spark", data(player).m_128461_("cws_active_trail"), "on_unlock commands run as the player");
            assertTrue(Sides.clientPackets.subList(sentBefore, Sides.clientPackets.size()).stream()
                    .anyMatch(p -> p.getClass().getSimpleName().equals("SyncUnlockedNodesPacket")));

            // The trail is removed, so a second run that gave rewards again would set it back.
            data(player).m_128473_("cws_active_trail");
            List<String> again = host.run("/cws-maxnodes \"corewithstuff:network_test_starter\"");
            assertTrue(again.stream().anyMatch(m -> m.contains("already has all nodes")), again.toString());
            assertFalse(data(player).m_128441_("cws_active_trail"), "rewards are not given twice");
        } finally {
            data(player).m_128473_("CWS_UnlockedNodes");
            data(player).m_128473_("cws_active_trail");
        }
    }

    @Test
    void network5_auras() {
        Host host = host();
        // Dev is the target and glow names the aura stored under cws_auras; flame, FF8800 and 5
        // are read back as pType, color and count.
        host.run("/cws-particles Dev glow flame sphere orbit FF8800 5 0.5 2.0");
        CompoundTag aura = data(host.player()).m_128469_("cws_auras").m_128469_("glow");
        assertEquals("flame", aura.m_128461_("pType"));
        // The hex FF8800 is stored as the int 0xFF8800, that is 16746496.
        assertEquals(0xFF8800, aura.m_128451_("color"));
        assertEquals(5, aura.m_128451_("count"));
        // Clears the player's auras for later tests.
        host.run("/cws-particles-clear Dev");
    }

    @Test
    void network6_critterModeration() {
        Host host = host();
        enableFeatures(host, "quizia");
        // The ban is run after the quizia feature pack is selected.
        List<String> said = host.run("/cws-critterban Dev");
        assertTrue(data(host.player()).m_128471_("CritterBanned"), said.toString());
        assertTrue(said.stream().anyMatch(s -> s.contains("You have been banned")), said.toString());
        host.run("/cws-critterunban Dev");
        // getBoolean reads false both for a removed key and for one set to false.
        assertFalse(data(host.player()).m_128471_("CritterBanned"));
    }

    @Test
    void network7_invsee() {
        Host host = host();
        ServerPlayer player = host.player();
        // Slot 9 is the first slot after hotbar slots 0 to 8.
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_151056_, 3));
        try {
            host.run("/cws-invsee Dev");
            assertNotNull(player.f_36096_);
            assertEquals("InvseeMenu", player.f_36096_.getClass().getSimpleName());
            // assertSame requires the menu slot to hold the very stack object, not an equal copy.
            assertSame(player.m_150109_().m_8020_(9), player.f_36096_.m_38853_(0).m_7993_(), "the menu's first slot shows the target's first inventory row");
            // The client's screen shows it too.
            InvseeScreen screen = assertInstanceOf(InvseeScreen.class, Minecraft.m_91087_().f_91080_);
            assertEquals(Items.f_151056_, screen.m_6262_().m_38853_(0).m_7993_().m_41720_());
            // With another player as the target, the menu and its screen close once that player logs out.
            ServerPlayer other = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Other"));
            // The other player joins through the player list with its own connection, so the
            // command can target it.
            host.server().m_6846_().m_11261_(other.f_8906_.f_9742_, other);
            host.run("/cws-invsee Other");
            assertInstanceOf(InvseeScreen.class, Minecraft.m_91087_().f_91080_);
            host.server().m_6846_().remove(other);
            host.tick(1);
            // One tick after the target leaves, the viewer's container is its own inventory menu
            // again and the client shows no screen.
            assertSame(player.f_36095_, player.f_36096_);
            assertNull(Minecraft.m_91087_().f_91080_);
        } finally {
            // Empties slot 9 and closes any container still open.
            player.m_150109_().m_6836_(9, ItemStack.f_41583_);
            player.m_6915_();
        }
    }

    @Test
    void network8_locateAnomaly() throws Exception {
        Host host = host();
        enableFeatures(host, "space_travel");
        // The render pack's cwstest:space has an authored black hole at (1000, 50, -2000): the command reports it.
        host.reload(Path.of(NetworkJobsTest.class.getClassLoader().getResource("render-pack").toURI()));
        ServerPlayer player = host.player();
        ServerLevel home = player.m_284548_();
        // The position is kept so the player returns to the home level at the same spot.
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        // The player is sent into the cwstest:space level at the same coordinates and rotation.
        player.m_8999_(host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", "space"))), x, y, z, player.m_146908_(), player.m_146909_());
        try {
            List<String> said = host.run("/locateanomaly");
            // Both parts must be in one message.
            assertTrue(said.stream().anyMatch(s -> s.contains("[Cosmic Anomaly]") && s.contains("Located at X: 1000, Y: 50, Z: -2000")), said.toString());
        } finally {
            player.m_8999_(home, x, y, z, player.m_146908_(), player.m_146909_());
        }
    }

    @Test
    void network9_anomalySync() throws Exception {
        Host host = host();
        ServerLevel space = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("space")));
        ServerPlayer player = host.player();
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        int before = Sides.clientPackets.size();
        try {
            // The player enters space and leaves at once in finally; the sync packet is looked for
            // after one more tick.
            player.m_8999_(space, x, y, z, player.m_146908_(), player.m_146909_());
        } finally {
            player.m_8999_(host.level(), x, y, z, player.m_146908_(), player.m_146909_());
        }
        host.tick(1);
        List<String> sent = Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream().map(p -> p.getClass().getSimpleName()).toList();
        assertTrue(sent.contains("SyncAnomalyPacket"), sent.toString());
        // Of the returned array, indices 0 and 2 are compared with the client renderer's bhX and
        // bhZ.
        double[] coords = (double[]) Class.forName(MOD + "server.AnomalyManager").getMethod("getAnomalyCoords", ServerLevel.class).invoke(null, space);
        assertEquals(coords[0], (double) staticField("client.events.BlackHoleRenderer", "bhX"));
        assertEquals(coords[2], (double) staticField("client.events.BlackHoleRenderer", "bhZ"));
    }

    @Test
    void network10_fastTravelCommand() {
        Host host = host();
        enableFeatures(host, "space_travel");
        int before = Sides.clientPackets.size();
        // The open packet is looked for only after a tick.
        host.run("/cws-fasttravel");
        host.tick(1);
        List<String> sent = Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream().map(p -> p.getClass().getSimpleName()).toList();
        assertTrue(sent.contains("OpenFastTravelGuiPacket"), sent.toString());
    }

    @Test
    void network11_unlockPhone() throws Exception {
        Host host = host();
        // The phone item is registered only when builtin/quizia is requested at start; any QuiziaItem will do here.
        Item phone = (Item) Class.forName(MOD + "item.QuiziaItem").getConstructor(Item.Properties.class).newInstance(new Item.Properties());
        // The quizia feature pack is selected before the unlock command runs.
        enableFeatures(host, "quizia");
        ItemStack stack = new ItemStack(phone);
        // LockType 2 with a password set; the unlock is expected to reset the type to 0 and remove
        // the password.
        stack.m_41784_().m_128405_("LockType", 2);
        stack.m_41784_().m_128359_("PhonePassword", "1234");
        host.player().m_21008_(InteractionHand.MAIN_HAND, stack);
        try {
            host.run("/cws-unlockphone");
            assertEquals(0, stack.m_41783_().m_128451_("LockType"));
            assertFalse(stack.m_41783_().m_128441_("PhonePassword"));
        } finally {
            host.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void network12_trailsAndBeams() {
        Host host = host();
        ServerPlayer player = host.player();
        int before = Sides.clientPackets.size();
        host.run("/cws-trails rainbow");
        host.run("/cws-beams laser");
        assertEquals("rainbow", data(player).m_128461_("cws_active_trail"));
        assertEquals("laser", data(player).m_128461_("cws_active_beam"));
        List<String> sent = Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream().map(p -> p.getClass().getSimpleName()).toList();
        // Each command sends its own sync packet to the client.
        assertTrue(sent.containsAll(List.of("TrailSyncPacket", "BeamSyncPacket")), sent.toString());
        host.run("/cws-beams clear");
        // getString returns "" for a missing key too, so this passes whether clear stores an empty
        // string or removes the key.
        assertEquals("", data(player).m_128461_("cws_active_beam"));
        // The trail has no clear step above, so its key is removed here.
        data(player).m_128473_("cws_active_trail");
    }

    @Test
    void network13_beamPhysics() throws Exception {
        Host host = host();
        host.reload(Path.of(NetworkJobsTest.class.getClassLoader().getResource("network-pack").toURI()));
        ServerPlayer player = host.player();
        ServerLevel level = host.level();
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        // The player stands in the origin column at height 100.
        player.m_6021_(0.5, 100, 0.5);
        host.tick(1);
        // Yaw 0 and pitch 0 look level along +z.
        IntegratedClient.look(0.0F, 0.0F); // the user faces the zombie
        host.tick(1);
        // The zombie stands 6 blocks ahead on that line.
        zombie.m_6034_(0.5, 100, 6.5);
        level.m_7967_(zombie);
        float health = zombie.m_21223_();
        try {
            host.run("/cws-beams network_test_beam");
            host.tick(1);
            // One tick of the pack's beam takes 4 health.
            assertEquals(health - 4.0F, zombie.m_21223_(), 0.001F, "the beam hurts what it hits");
            assertEquals(20, zombie.getPersistentData().m_128451_("HolyFlameTicks"), "command_on_entity_hit runs with @target as the hit entity");
            // A smelting layer smelts the block it hits (on every fifth game tick) by the pack's smelting recipe.
            zombie.m_146870_();
            // Ten blocks ahead at y 101, the height of the player's eyes (100 + 1.62), so the beam
            // meets it.
            level.m_46597_(new BlockPos(0, 101, 10), ModBlocks.RAW_LEAD_BLOCK.get().m_49966_());
            // Five ticks are sure to include one fifth game tick.
            host.tick(5);
            assertEquals(ModBlocks.LEAD_BLOCK.get(), level.m_8055_(new BlockPos(0, 101, 10)).m_60734_());
        } finally {
            // Air goes back, the beam is cleared and the zombie's flame counter is zeroed.
            level.m_46597_(new BlockPos(0, 101, 10), Blocks.f_50016_.m_49966_());
            data(player).m_128473_("cws_active_beam");
            zombie.getPersistentData().m_128405_("HolyFlameTicks", 0);
            zombie.m_146870_();
        }
    }

    @Test
    void network14_holyFlames() {
        Host host = host();
        ServerPlayer player = host.player();
        try {
            host.run("/cws-flames Dev holy 100");
            // A holy burn of 100 sets the counter to 100.
            assertEquals(100, data(player).m_128451_("HolyFlameTicks"));
            host.run("/cws-flames Dev holy 40");
            assertEquals(100, data(player).m_128451_("HolyFlameTicks"), "a shorter burn never cuts an existing one short");
            data(player).m_128405_("HolyFlameTicks", 0);

            // A demonic burn of 40 ticks pulses when 30 are left: the player is hurt by the mod's damage type.
            player.m_21153_(20.0F);
            // Health starts at 20 so the loss can be read exactly.
            host.run("/cws-flames Dev demonic 40");
            host.tick(11);
            // 20 to 17.5 is 2.5 health from the pulse.
            assertEquals(17.5F, player.m_21223_(), 0.001F);
            assertEquals("corewithstuff.demonic_flame", data(player).m_128461_("last_damage_type"));
        } finally {
            // Both counters are zeroed, the effect removed and health restored.
            data(player).m_128405_("HolyFlameTicks", 0);
            data(player).m_128405_("DemonicFlameTicks", 0);
            player.m_21195_(MobEffects.f_19615_);
            player.m_21153_(20.0F);
        }
    }

    /** The user opens the navigator (/cws-fasttravel) and clicks a planet of the network pack's one system (0: network_test_open, 1: network_test_world). */
    private static FastTravelScreen navigatorOn(Host host, int planetRow) throws Exception {
        host.reload(Path.of(NetworkJobsTest.class.getClassLoader().getResource("network-pack").toURI()));
        enableFeatures(host, "space_travel");
        host.run("/cws-fasttravel");
        // The tick lets the open packet reach the client, whose screen is then checked.
        host.tick(1);
        FastTravelScreen screen = assertInstanceOf(FastTravelScreen.class, Minecraft.m_91087_().f_91080_);
        IntegratedClient.frame(); // the rows' click areas are laid out as they are drawn
        // Row 0 is clicked at y 60 and row 1 at y 75, each 2 px into rows that start at 58 and 73.
        IntegratedClient.click(20, 60 + 15 * planetRow, 0); // rows 15 px apart: the galaxy at 28, its system at 43, the system's planets from 58
        return screen;
    }

    /** The user clicks the screen's button with the label. */
    private static void click(Screen screen, String label) {
        // Only visible widgets with exactly this label are matched; none found throws.
        AbstractWidget button = screen.m_6702_().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.f_93624_ && w.m_6035_().getString().equals(label)).findFirst().orElseThrow();
        // The click lands 1 px inside the widget's top-left corner.
        IntegratedClient.click(button.m_252754_() + 1, button.m_252907_() + 1, 0);
    }

    @Test
    void network15_planetUnlock() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        ResourceLocation planet = id("network_test_world");
        FastTravelScreen navigator = navigatorOn(host, 1);
        click(navigator, "DECRYPT COORDINATES");
        host.tick(1);
        // getBoolean reads false when the planet has no entry.
        assertFalse(data(player).m_128469_("cws_unlocked_planets").m_128471_(planet.toString()), "the fee's advancement is not done yet");

        // Awarding the goal's "done" criterion completes the advancement the fee requires.
        Advancement goal = host.server().m_129889_().add(id("network_test_goal"));
        player.m_8960_().m_135988_(goal, "done");
        click(navigator, "DECRYPT COORDINATES");
        host.tick(1);
        assertTrue(data(player).m_128469_("cws_unlocked_planets").m_128471_(planet.toString()));
        host.tick(1); // the unlock reaches the open navigator, whose button now jumps
        // The button is the screen's first child widget.
        assertEquals("INITIATE JUMP", ((AbstractWidget) navigator.m_6702_().get(0)).m_6035_().getString());
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE); // the user closes the navigator
    }

    @Test
    void network16_fastTravelLandsOnTheSurface() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        // The destination level is added before the jump so it exists when the player arrives.
        ServerLevel destination = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("network_test_open")));
        MotorbikeEntity bike = rideMotorbike(host);
        try {
            click(navigatorOn(host, 0), "INITIATE JUMP");
            host.tick(117); // the hyperspace transit sends the request at its 116th tick, the server takes it before its next
            assertSame(destination, player.m_9236_(), "the player travels to the planet");
            // The player arrives riding the bike, on the server and the client.
            assertSame(destination, assertInstanceOf(MotorbikeEntity.class, player.m_20202_()).m_9236_());
            host.tick(1);
            // One more tick lets the client's local player see its vehicle.
            assertNotNull(Minecraft.m_91087_().f_91074_.m_20202_());
            int surface = destination.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) player.m_20185_(), (int) player.m_20189_());
            // The bike's height may differ from surface plus 15 by up to one block.
            assertEquals(surface + 15.0, bike.m_20186_(), 1.0, "an open planet is entered 15 blocks above its surface, not at y=800");
            // The client, in the planet's level, plays the transit's 56-tick arrival, which ends putting the world's GL state back.
            host.tick(53);
            // 53 ticks leave the arrival playing, and the next ends it.
            assertTrue(HyperspaceTravelController.isActive());
            host.tick(1);
            assertFalse(HyperspaceTravelController.isActive());
        } finally {
            // The player goes back to the home level at the origin, and the bike is discarded.
            player.m_8999_(host.level(), 0.5, 100, 0.5, 0.0F, 0.0F);
            bike.m_146870_();
        }
    }

    /** The user right-clicks a motorbike put beside the player and rides it. */
    private static MotorbikeEntity rideMotorbike(Host host) {
        ServerPlayer player = host.player();
        MotorbikeEntity bike = ModEntities.MOTORBIKE.get().m_20615_(player.m_9236_());
        // The bike is put one block along x from the player.
        bike.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(bike);
        // The tick lets the client track the bike before the user right-clicks it.
        host.tick(1);
        IntegratedClient.rightClick(new EntityHitResult(bike, bike.m_20182_()));
        host.tick(1);
        assertSame(bike, player.m_20202_());
        return bike;
    }

    @Test
    void network17_galaxyTravelAnswersTheClient() throws Exception {
        Host host = host();
        int before = Sides.clientPackets.size();
        // An unknown galaxy id; two ticks allow for the request and the answer.
        channel("main").sendToServer(packet("RequestGalaxyTravelPacket", id("network_test_no_such_galaxy")));
        host.tick(2);
        Object answer = Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream()
                .filter(p -> p.getClass().getSimpleName().equals("FastTravelResultPacket")).findFirst().orElseThrow();
        // The private field is read by reflection; the same Field serves the second answer, which
        // is of the same class.
        var message = answer.getClass().getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("Galaxy definition is unavailable.", message.get(answer));

        // A player riding a motorbike jumps to a galaxy and arrives riding it.
        host.reload(Path.of(NetworkJobsTest.class.getClassLoader().getResource("network-pack").toURI()));
        ServerPlayer player = host.player();
        ServerLevel universe = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, id("network_test_universe")));
        MotorbikeEntity bike = rideMotorbike(host);
        int jumped = Sides.clientPackets.size();
        try {
            // The galaxy is given with three false flags.
            channel("main").sendToServer(packet("RequestGalaxyTravelPacket", id("network_test_galaxy"), false, false, false));
            host.tick(2);
            answer = Sides.clientPackets.subList(jumped, Sides.clientPackets.size()).stream()
                    .filter(p -> p.getClass().getSimpleName().equals("FastTravelResultPacket")).findFirst().orElseThrow();
            assertEquals("Galaxy jump complete.", message.get(answer));
            assertSame(universe, player.m_9236_());
            // The player is still riding the same bike in the new level.
            assertSame(bike, player.m_20202_());
        } finally {
            player.m_8999_(host.level(), 0.5, 100, 0.5, 0.0F, 0.0F);
            bike.m_146870_();
        }
    }

    @Test
    void network18_modFlight() throws Exception {
        Host host = host();
        ServerPlayer player = host.player();
        var flight = ForgeRegistries.ATTRIBUTES.getValue(id("flight"));
        assertNotNull(flight);
        // The attribute must also be on the player, not only registered.
        assertNotNull(player.m_21051_(flight), "the flight attribute is not on players");
        var keys = Minecraft.m_91087_().f_91066_;
        // Key codes come from the client's jump, forward and sprint mappings, so the test follows
        // their binds.
        int jump = keys.f_92089_.getKey().m_84873_(), forward = keys.f_92085_.getKey().m_84873_(), sprint = keys.f_92091_.getKey().m_84873_();
        try {
            player.m_21051_(flight).m_22100_(1.0D);
            host.tick(1);
            // A tick after the base is set to 1, the player may fly.
            assertTrue(player.m_150110_().f_35936_, "a player with the flight attribute may fly");
            // The user taps jump twice: the player flies; then, moving forward with the sprint key held, it flies fast.
            Runnable tapJumpTwice = () -> {
                // Press, release, press, release, one per tick: a double tap as the client sees
                // it.
                for (boolean down : new boolean[] {true, false, true, false}) {
                    IntegratedClient.key(jump, down);
                    host.tick(1);
                }
            };
            tapJumpTwice.run();
            assertTrue(player.m_150110_().f_35935_);
            IntegratedClient.key(forward, true);
            IntegratedClient.key(sprint, true);
            host.tick(2);
            // Moving forward with sprint held for two ticks sets cws_fast_flying.
            assertTrue(player.getPersistentData().m_128471_("cws_fast_flying"));
            // With auto flight on, tapped twice again it stops flying, and the server flies it again: the local player flies.
            if (!data(player).m_128471_("cws_auto_flight")) channel("main").sendToServer(packet("ToggleAutoFlightPacket"));
            tapJumpTwice.run();
            host.tick(1);
            // The check is made on the client's local player.
            assertTrue(Minecraft.m_91087_().f_91074_.m_150110_().f_35935_, "the server's change of the abilities reaches the client");
        } finally {
            // Keys are released and the attribute goes back to 0 before the final check.
            IntegratedClient.key(forward, false);
            IntegratedClient.key(sprint, false);
            player.m_21051_(flight).m_22100_(0.0D);
        }
        host.tick(2);
        // Two ticks without the attribute take mayfly away.
        assertFalse(player.m_150110_().f_35936_, "losing the attribute takes flight away from a survival player");
    }

    @Test
    void network19_entityAttributes() {
        host();
        for (String type : List.of("helmet_stand", "hologram_dummy", "motorbike")) {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(id(type));
            assertNotNull(entityType, type + " not registered");
            // m_22301_ reports whether default attributes are registered for the type.
            assertTrue(DefaultAttributes.m_22301_(entityType), type + " has no attribute set");
        }
    }

    @Test
    void network20_builtInFeaturePacks() {
        Host host = host();
        // Packs the server can select, whether or not they are selected.
        List<String> available = new ArrayList<>(host.server().m_129891_().m_10514_());
        // Ten features, each expected with the builtin/ prefix.
        for (String f : List.of("quizia", "space_travel", "block_mixer", "elevator", "fabricator", "player_sensor", "plushie", "time_control", "scaling", "chromatix")) {
            assertTrue(available.contains("builtin/" + f), available.toString());
        }
    }

    @Test
    void network21_featureFlags() throws Exception {
        Host host = host();
        enableFeatures(host, "time_control");
        // ACTIVE_FLAGS holds the enabled pack ids with their builtin/ prefix.
        @SuppressWarnings("unchecked")
        java.util.Set<String> active = (java.util.Set<String>) staticField("feature.FeatureFlagManager", "ACTIVE_FLAGS");
        assertTrue(active.contains("builtin/time_control"), active.toString());
        // Any SyncFeatureFlagsPacket recorded so far counts, not only one sent after this enable.
        assertTrue(Sides.clientPackets.stream().anyMatch(p -> p.getClass().getSimpleName().equals("SyncFeatureFlagsPacket")));
    }

    @Test
    void network22_featureRequestFile() throws Exception {
        host();
        // The request file is read from Forge's config directory.
        Path file = FMLPaths.CONFIGDIR.get().resolve("corewithstuff-features.json");
        assertTrue(Files.exists(file));
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Ten keys, matching the ten built-in features listed in network20.
        assertEquals(10, json.size(), json.toString());
        assertTrue(json.has("space_travel") && json.has("chromatix"));
    }

    /** The liquid mixin is not woven on the stand-in: its injector is called as LiquidBlock.onPlace would call it. */
    @Test
    @SuppressWarnings("unchecked")
    void network23_liquidsFreezeInVacuum() throws Exception {
        Host host = host();
        // SERVER_OXYGEN maps a dimension to whether it has air, and the test edits it directly.
        Map<ResourceLocation, Boolean> oxygen = (Map<ResourceLocation, Boolean>) staticField("common.PlanetManager", "SERVER_OXYGEN");
        ServerLevel level = host.level();
        ResourceLocation dim = level.m_46472_().m_135782_();
        Object mixin = Class.forName(MOD + "mixin.MixinLiquidBlock").getDeclaredConstructor().newInstance();
        // The handler takes the same arguments LiquidBlock.onPlace has (state, level, position,
        // old state, moving flag) plus the callback.
        Method onPlace = mixin.getClass().getDeclaredMethod("cws_onLiquidPlace", BlockState.class, Level.class, BlockPos.class, BlockState.class, boolean.class, CallbackInfo.class);
        onPlace.setAccessible(true);
        BlockPos water = new BlockPos(3, 70, 3);
        BlockPos lava = new BlockPos(5, 70, 3);
        try {
            // No oxygen entry for this dimension yet.
            CallbackInfo breathable = new CallbackInfo();
            onPlace.invoke(mixin, Blocks.f_49990_.m_49966_(), level, water, Blocks.f_50016_.m_49966_(), false, breathable);
            assertFalse(breathable.isCancelled(), "with oxygen, water is placed as usual");

            // false marks the dimension as a vacuum.
            oxygen.put(dim, false);
            CallbackInfo ci = new CallbackInfo();
            onPlace.invoke(mixin, Blocks.f_49990_.m_49966_(), level, water, Blocks.f_50016_.m_49966_(), false, ci);
            // The callback is cancelled, so the usual placement does not go on.
            assertTrue(ci.isCancelled());
            assertSame(Blocks.f_50126_, level.m_8055_(water).m_60734_(), "water turns to ice in a vacuum");
            onPlace.invoke(mixin, Blocks.f_49991_.m_49966_(), level, lava, Blocks.f_50016_.m_49966_(), false, new CallbackInfo());
            assertSame(Blocks.f_50080_, level.m_8055_(lava).m_60734_(), "lava turns to obsidian in a vacuum");
        } finally {
            // Removing the entry puts the dimension back as it was, and both positions become air
            // again.
            oxygen.remove(dim);
            level.m_46597_(water, Blocks.f_50016_.m_49966_());
            level.m_46597_(lava, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void network_joinedHandlers_planetBodyCommandGravityListenerCritterFeedOnLogin() {
        Host host = host();
        // The command, the reload listener and the login packet are each looked for.
        assertNotNull(host.server().m_129892_().m_82094_().getRoot().getChild("cws-body"));
        assertTrue(host.reloadListeners().stream().anyMatch(l -> l.getClass().getSimpleName().equals("GravityManager")));
        assertTrue(Sides.clientPackets.stream().anyMatch(p -> p.getClass().getSimpleName().equals("CritterSyncPacket")),
                "the critter feed is sent to a player who logs in");
    }

    @Test
    void staffColorRejectsBadHex() {
        Host host = host();
        int before = data(host.player()).m_128451_("cws_staff_color");
        // m_230957_ returns the command's result, 0 for a failure; "zzzz" is not hex.
        assertEquals(0, host.server().m_129892_().m_230957_(host.player().m_20203_(), "cws-staff color zzzz"), "an invalid colour is a failed command");
        // getInt reads 0 if the colour was never set, so before may be 0.
        assertEquals(before, data(host.player()).m_128451_("cws_staff_color"));
    }
}

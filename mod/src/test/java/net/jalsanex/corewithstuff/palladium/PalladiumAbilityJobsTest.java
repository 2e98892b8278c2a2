/*
 * Runs the mod's Palladium abilities and conditions end to end inside a booted host that holds a
 * server, a level, one server player and an integrated client. The class boots once and loads the
 * test data pack. Most tests then grant a cwstest power through withPower, advance the host a set
 * number of ticks, and check the player's persistent data, scoreboard, attributes, nearby
 * entities, packets sent to the client or the client's open screen. Player, persistent data and
 * static managers are shared across tests, so many tests undo the keys, scores, items and
 * positions they touched, and leaveScreen escapes any screen still open after each test. Client
 * input goes through IntegratedClient, so steps often need an extra tick for a packet to cross
 * sides.
 */
package net.jalsanex.corewithstuff.palladium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.jalsanex.corewithstuff.ability.PossessionImmunityAbility;
import net.jalsanex.corewithstuff.client.render.BeamManager;
import net.jalsanex.corewithstuff.entity.CWSCustomProjectile;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;
import net.jalsanex.corewithstuff.possession.PossessionManager;
import net.jalsanex.corewithstuff.network.C2SPossessionStrugglePacket;
import net.jalsanex.corewithstuff.network.C2SNexusActionPacket;
import net.jalsanex.corewithstuff.network.C2SRequestPossessedInventoryPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.jalsanex.corewithstuff.common.SpaceEnvironmentEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import java.util.Map;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;
import java.util.function.Consumer;
import net.jalsanex.corewithstuff.data.TrailDataLoader;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import java.util.List;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;
import net.jalsanex.corewithstuff.time.TimeModifier;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;
import net.minecraft.world.damagesource.DamageSource;
import net.jalsanex.corewithstuff.network.S2COpenNexusGuiPacket;
import net.jalsanex.corewithstuff.nexus.NexusManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraft.network.chat.Component;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.power.DefaultPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.Ability;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.jalsanex.corewithstuff.effect.ModEffects;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.ModItems;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.minecraft.world.InteractionHand;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.client.gui.PowerManageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.jalsanex.corewithstuff.client.gui.NexusConfigScreen;
import net.jalsanex.corewithstuff.client.gui.NexusSelectScreen;
import net.jalsanex.corewithstuff.staff.StaffManager;
import net.jalsanex.corewithstuff.api.GrapplingHookAPI;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.jalsanex.corewithstuff.ability.TextOverlayAbility;
import net.jalsanex.corewithstuff.client.gui.WormholeScreen;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;
import net.minecraft.world.phys.EntityHitResult;
import standin.Host;
import standin.IntegratedClient;
import standin.Sides;
import org.lwjgl.glfw.GLFW;

/** Abilities and conditions started as Palladium does: a power from a power JSON given to the player, then ticked. */
class PalladiumAbilityJobsTest {
    /**
     * Shared by the tests of the class and set once in boot, so they all run on the same server,
     * level and client.
     */
    private static Host host;
    /**
     * The one server player the helpers act on; its persistent data, scores, inventory and
     * position carry from one test into the next unless a test restores them.
     */
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws URISyntaxException {
        host = Host.boot();
        // The pack is found as a test classpath resource and turned into a Path through its URI;
        // toURI is what may throw the URISyntaxException boot declares.
        Path pack = Paths.get(PalladiumAbilityJobsTest.class.getResource("/palladium-pack").toURI());
        // Loads the pack the tests' cwstest powers and other data come from, before any test
        // grants them.
        host.reload(pack);
        // Read after the reload, so the tests act on the player the host holds at that point.
        player = host.player();
    }

    /** The user leaves a screen a test left open (Escape), as keys pressed over a screen do not reach the game. */
    @AfterEach
    void leaveScreen() {
        // The field read here is the client's current screen, as the tests' assertInstanceOf calls
        // on it show; with nothing open there is nothing to leave.
        if (Minecraft.m_91087_().f_91080_ == null) return;
        IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE);
    }

    /** Gives the power, runs the ticks, takes the power away again. */
    private static void withPower(String power, int ticks, Runnable whileHeld) {
        // Power names passed in are paths only: the namespace is fixed to cwstest, so "hunger"
        // becomes cwstest:hunger.
        ResourceLocation id = new ResourceLocation("cwstest", power);
        SuperpowerUtil.addSuperpower(player, id);
        try {
            // The ticks run before the body, so assertions see the state after that many ticks
            // with the power held; with 1 the body sees the first tick's effect.
            host.tick(ticks);
            whileHeld.run();
        } finally {
            // In finally so a failing assertion still takes the power off the shared player. No
            // tick follows the removal: tests that need the effect of removal to land call
            // host.tick themselves, while others check the state at once.
            SuperpowerUtil.removeSuperpower(player, id);
        }
    }

    /**
     * Many abilities keep their state in this tag under keys such as toughlungs_active or
     * cws_active_beam, so reading it is how most tests observe an ability.
     */
    private static CompoundTag data() {
        return player.getPersistentData();
    }

    /**
     * Reuses an existing objective of that name and creates one only when the lookup returns null,
     * so tests sharing a name such as absorbed or tele_dist, or calling twice, do not add it
     * again.
     */
    private static Objective objective(String name) {
        Scoreboard sb = player.m_36329_();
        Objective o = sb.m_83477_(name);
        // A new objective shows its own name and renders as an integer.
        return o != null ? o : sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
    }

    @Test
    void palladium1_bootstrap() {
        // Only registry lookups under the corewithstuff namespace: no power is granted and no tick
        // runs.
        assertNotNull(Ability.REGISTRY.get(new ResourceLocation("corewithstuff", "possession")));
        assertNotNull(Ability.REGISTRY.get(new ResourceLocation("corewithstuff", "open_nexus_gui")));
        assertNotNull(ConditionSerializer.REGISTRY.get(new ResourceLocation("corewithstuff", "cws_held")));
        assertNotNull(ConditionSerializer.REGISTRY.get(new ResourceLocation("corewithstuff", "is_possessed")));
    }

    @Test
    void palladium31_wormholeGui() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            // The ability runs on the client side only: the local player's screen opens once it is enabled,
            // and again when the power was taken away (the screen closed) and given back.
            for (int i = 0; i < 2; i++) {
                // Two ticks are held each round before the open screen is checked.
                withPower("wormhole_gui", 2, () -> assertInstanceOf(WormholeScreen.class, mc.f_91080_));
                // The screen the ability opened is closed here, so the second round has to open a
                // new one.
                mc.f_91080_.m_7379_();
                // A tick with the power gone lets the close settle before the power is given back.
                host.tick(1);
            }
        } finally {
            // Clears the screen even when an assertion failed, so later tests start with none
            // open.
            mc.m_91152_(null);
        }
    }

    @Test
    void palladium3_powerConfig() {
        // The value is checked only after 21 ticks held; the expected name comes from the power's
        // configuration.
        withPower("power_config", 21, () -> assertEquals("MySlots", data().m_128461_("Config_Scoreboard_Name")));
    }

    @Test
    void palladium16_rngRoll() {
        // min_roll = max_roll = 5 in the power JSON: the JSON values are the ones used.
        Objective dice = objective("dice");
        // With both bounds 5 the roll has one possible result, so an exact check works.
        withPower("rng_roll", 1, () -> assertEquals(5, player.m_36329_().m_83471_(player.m_6302_(), dice).m_83400_()));
    }

    @Test
    void palladium17_scoreToEnergy() {
        // Each round starts with 10 in this score, and the power is expected to move all of it
        // into the mana bar.
        Objective absorbed = objective("absorbed");
        // Taken away while enabled and given back: the power converts again.
        for (int i = 0; i < 2; i++) {
            // Set before each grant, so the second round has a score to convert again.
            player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83402_(10);
            withPower("score_to_energy", 1, () -> {
                // The holder is picked by the path of its power id, which is enough since the
                // pack's powers share the cwstest namespace.
                DefaultPowerHolder holder = PowerHandler.get(player).getHolders().stream()
                        .filter(h -> h.getPower().getId().m_135815_().equals("score_to_energy")).findFirst().orElseThrow();
                // Worked numbers: a score of 10 shows up as 20 in the mana bar, and the score
                // drops to 0.
                assertEquals(20, holder.getEnergyBars().get("mana").get());
                assertEquals(0, player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83400_());
            });
        }
    }

    @Test
    void palladium19_toughlungs() {
        // On the pack's planet without oxygen, air would run out after 320 ticks; the lungs fill it every tick.
        ServerLevel airless = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", "airless")));
        // Kept so the finally block can bring the player back.
        ServerLevel home = (ServerLevel) player.m_9236_();
        // Health starts at 20, so a reading of 20 later means no damage landed during the 400
        // ticks.
        player.m_21153_(20.0F);
        // An anonymous ITeleporter using only its default methods.
        player.changeDimension(airless, new net.minecraftforge.common.util.ITeleporter() { });
        try {
            // 400 ticks is past the 320 after which air would run out, so a plain ability-free
            // level would already show a drop.
            withPower("toughlungs", 400, () -> {
                assertTrue(data().m_128471_("toughlungs_active"));
                // An exact check: after 400 ticks the two values still differ by exactly 5.
                assertEquals(player.m_6062_() - 5, player.m_20146_());
                assertEquals(20.0F, player.m_21223_());
            });
        } finally {
            // In finally so a failed assertion does not leave the player in the airless level for
            // later tests.
            player.changeDimension(home, new net.minecraftforge.common.util.ITeleporter() { });
        }
        host.tick(1);
        // After one tick back home with the power gone, the flag is cleared.
        assertFalse(data().m_128471_("toughlungs_active"));
    }

    @Test
    void palladium27_hunger() {
        // Starts full at 20; one tick with the hunger power is expected to leave 18.
        player.m_36324_().m_38705_(20);
        withPower("hunger", 1, () -> assertEquals(18, player.m_36324_().m_38702_()));
        // Food +4 and saturation +2: saturation grows by the 2 named, not as an eating modifier.
        player.m_36324_().m_38705_(10);
        // Saturation starts at 0, so the 2.0 read afterwards is exactly the amount the power adds.
        player.m_36324_().m_38717_(0.0F);
        withPower("hunger_feed", 1, () -> assertEquals(2.0F, player.m_36324_().m_38722_()));
        // Put back to 20 for the tests that follow.
        player.m_36324_().m_38705_(20);
    }

    @Test
    void palladium38_adjustPropertyNum() {
        // The key is removed so the sum starts from nothing.
        data().m_128473_("charge");
        // Added once per enable, not every tick.
        withPower("adjust_property_num", 3, () -> assertEquals(2.5, data().m_128459_("charge")));
    }

    @Test
    void palladium39_adjustPropString() {
        // The dotted name is read as a single flat key of the persistent data, not as nested tags.
        withPower("adjust_prop_string", 1, () -> assertEquals("Blue", data().m_128461_("breakdown.Lightning.Color")));
    }

    @Test
    void palladium45_beams() {
        // Set while the beam power is held.
        withPower("beams", 1, () -> assertEquals("laser", data().m_128461_("cws_active_beam")));
        host.tick(1);
        // One tick after removal the key is gone entirely, not just emptied.
        assertFalse(data().m_128441_("cws_active_beam"));
    }

    @Test
    void palladium46_openNexusGui_and_57_nexusOpen() {
        // The alpha nexus has to be defined for the rest of the test to mean anything.
        assertTrue(NexusManager.NEXUS_REGISTRY.containsKey("alpha"));
        // Remembers how many packets the client had, so only those sent during this test are
        // searched.
        int before = Sides.clientPackets.size();
        // Slot 1 of alpha is preset to hunger, the form the scroll and click below are expected to
        // pick.
        data().m_128359_("Nexus_alpha_Slot_1", "cwstest:hunger");
        try {
            withPower("open_nexus_gui", 2, () -> {
                // Two ticks held: by then the select flag names alpha.
                assertEquals("alpha", data().m_128461_("nexus_select_open"));
                assertTrue(Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream().anyMatch(p -> p instanceof S2COpenNexusGuiPacket));
                // The second ability is enabled only while nexus_open(alpha) holds.
                assertTrue(data().m_128471_("immortality_active"));
                // The user turns the wheel over the list: it eases to the second slot over the next frames, whose form a click in the middle picks.
                Screen screen = assertInstanceOf(NexusSelectScreen.class, Minecraft.m_91087_().f_91080_);
                // One frame is drawn before the pointer moves and the wheel turns.
                IntegratedClient.frame();
                IntegratedClient.move(screen.f_96543_ / 2, screen.f_96544_ / 2);
                // A single notch of -1 moves the selection by one, from the first slot toward the
                // second.
                IntegratedClient.scroll(-1.0);
                // Five ticks, each with a frame drawn, give the easing time to reach the second
                // slot before the click.
                for (int i = 0; i < 5; i++) {
                    host.tick(1);
                    IntegratedClient.frame();
                }
                // The click is at the screen's middle, where the comment above says the picked
                // form sits.
                IntegratedClient.click(screen.f_96543_ / 2, screen.f_96544_ / 2, 0);
                host.tick(1);
                // The click leaves the chosen power pending rather than granting it at once.
                assertEquals("cwstest:hunger", data().m_128461_("nexus_pending_powerId"));
            });
        } finally {
            // Removes each key this flow may leave, including the pending ones, so later nexus
            // tests start clean even after a failure.
            for (String key : List.of("Nexus_alpha_Slot_1", "nexus_select_open", "nexus_gui_open_alpha", "nexus_pending_nexusId", "nexus_pending_powerId", "nexus_pending_ticks")) data().m_128473_(key);
        }
        // One tick with the keys gone lets anything keyed on them wind down.
        host.tick(1);
    }

    @Test
    void palladium48_possessionImmunity() {
        // Immune while the power is held.
        withPower("possession_immunity", 1, () -> assertTrue(PossessionImmunityAbility.isImmune(player)));
        // Checked right after removal with no tick: immunity ends as soon as the power is taken.
        assertFalse(PossessionImmunityAbility.isImmune(player));
    }

    @Test
    void palladium52_positionCondition() {
        // Kept to put the player back afterwards.
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        withPower("get_y", 1, () -> {
            // At the player's starting height the position condition is off.
            assertFalse(data().m_128471_("toughlungs_active"));
            // Moved to y 250; one tick later the condition holds and the flag it drives is on.
            player.m_6021_(x, 250, z);
            host.tick(1);
            assertTrue(data().m_128471_("toughlungs_active"));
        });
        player.m_6021_(x, y, z);
        // Back at the old position, a tick lets the condition turn off before the next test.
        host.tick(1);
    }

    @Test
    void palladium19_toughlungsCancelsSpaceDamage() {
        player.m_21153_(20.0F);
        // The mod's own out-of-air damage, as SpaceEnvironmentEvents deals it.
        DamageSource oxygenLoss = new DamageSource(host.level().m_9598_().m_175515_(Registries.f_268580_).m_246971_(SpaceEnvironmentEvents.OXYGEN_LOSS));
        withPower("toughlungs", 1, () -> {
            // A false result means the hurt was refused; the health check confirms no damage
            // landed.
            assertFalse(player.m_6469_(oxygenLoss, 4.0F));
            assertEquals(20.0F, player.m_21223_());
        });
        // Without the power the same 4 damage lands and returns true.
        assertTrue(player.m_6469_(oxygenLoss, 4.0F));
        // Health restored so later tests start at 20.
        player.m_21153_(20.0F);
    }

    @Test
    void palladium24_surfaceMovement() {
        // The gravity mod (gravityapi) is not here, so its changer items are not used; the direction kept is seen.
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        // The wall is at z -1, next to a player at z 0.5, which is on the north side since north
        // is -Z.
        BlockPos wall = new BlockPos(0, 200, -1);
        // The wall is placed in the air at y 200, so it is the only block beside the player.
        host.level().m_46597_(wall, Blocks.f_50069_.m_49966_());
        player.m_6021_(0.5, 200, 0.5);
        // Next to a wall in the air gravity turns to the wall; taken away, it is down again.
        withPower("surface_movement", 1, () -> assertEquals(Direction.NORTH.m_122411_(), data().m_128451_("current_gravity_dir")));
        // Checked without a tick: removal puts the direction back to down at once.
        assertEquals(Direction.DOWN.m_122411_(), data().m_128451_("current_gravity_dir"));
        // Removes the wall and restores the position for the tests that follow.
        host.level().m_7471_(wall, false);
        player.m_6021_(x, y, z);
    }

    @Test
    void palladium20_immortality() {
        player.m_21153_(20.0F);
        withPower("immortality", 1, () -> {
            // 5 damage while the power is held leaves health at the full 20.
            player.m_6469_(player.m_269291_().m_269425_(), 5.0F);
            assertEquals(20.0F, player.m_21223_());
        });
        host.tick(1);
        // A tick after removal clears the flag the power set.
        assertFalse(data().m_128471_("immortality_active"));
    }

    @Test
    void palladium26_sizeChange() {
        // While held the target base scale is doubled to 2.0.
        withPower("size_change", 1, () -> assertEquals(2.0F, ScaleManager.getTargetScale(player, ScaleType.BASE)));
        // Right after removal the target scale is back to 1.0, without a tick.
        assertEquals(1.0F, ScaleManager.getTargetScale(player, ScaleType.BASE));
    }

    @Test
    void palladium36_detransformNexus() {
        // The base form the detransform power is expected to give back.
        ResourceLocation base = new ResourceLocation("cwstest", "immortality");
        // Taken away and given back, the power detransforms again.
        for (int i = 0; i < 2; i++) {
            // While the detransform power is held, the base power is there.
            withPower("detransform_nexus", 1, () -> assertTrue(SuperpowerUtil.hasSuperpower(player, base)));
            // The base power is taken away before the next round, so round two must grant it
            // again.
            SuperpowerUtil.removeSuperpower(player, base);
            host.tick(1);
        }
    }

    @Test
    void palladium49_intangibility() {
        withZombieInFront(zombie -> {
            withPower("intangibility", 1, () -> {
                // The intangible flag is on while held.
                assertTrue(data().m_128471_("cws_is_intangible"));
                player.m_5706_(zombie);
                // Health still equals its maximum after the hit, so the attack had no effect.
                assertEquals(zombie.m_21233_(), zombie.m_21223_(), "the attack is cancelled");
            });
            assertFalse(data().m_128471_("cws_is_intangible"));
            // After removal the same attack lowers the zombie's health.
            player.m_5706_(zombie);
            assertTrue(zombie.m_21223_() < zombie.m_21233_());
        });
    }

    @Test
    void palladium67_timeModifiersExpire() {
        TimeModifier freeze = new TimeModifier(TimeModifier.Type.GLOBAL, 0.0F, 2);
        // Added straight to the manager's list, with no power involved.
        GlobalTimeManager.activeModifiers.add(freeze);
        host.tick(1);
        // One tick after adding it, the manager reports frozen.
        assertTrue(GlobalTimeManager.isFrozen);
        host.tick(1);
        // After a second tick the modifier is gone from the list and the frozen flag is off again.
        assertFalse(GlobalTimeManager.activeModifiers.contains(freeze));
        assertFalse(GlobalTimeManager.isFrozen);
    }

    @Test
    void palladium15_propTell() {
        // The colour property is set first, so the message can quote it.
        data().m_128359_("colour", "red");
        // Expects the line "Colour: red"; on failure the assertion prints every message the player
        // got.
        withPower("prop_tell", 1, () -> assertTrue(player.received().contains("Colour: red"), player.received().toString()));
    }

    @Test
    void palladium30_particles() {
        // The aura is stored by name under the cws_auras compound of the persistent data.
        withPower("particles", 1, () -> assertTrue(data().m_128469_("cws_auras").m_128441_("glow")));
        // Taken away while enabled, the aura goes on the client too; given back, it comes again.
        host.tick(1);
        // getOrDefault with an empty map lets the check pass when the client holds no entry for
        // the player at all.
        assertFalse(AuraVisualEvents.ACTIVE_AURAS.getOrDefault(player.m_20148_(), Map.of()).containsKey("glow"));
        // Given two ticks held before the client's table is checked for the aura again.
        withPower("particles", 2, () -> assertTrue(AuraVisualEvents.ACTIVE_AURAS.get(player.m_20148_()).containsKey("glow")));
    }

    @Test
    void palladium54_hungerCondition() {
        // Full food keeps the condition off at first.
        player.m_36324_().m_38705_(20);
        withPower("hunger_condition", 1, () -> {
            assertFalse(data().m_128471_("immortality_active"));
            // Food dropped to 4; one tick later the condition is met and the flag it drives is on.
            player.m_36324_().m_38705_(4);
            host.tick(1);
            assertTrue(data().m_128471_("immortality_active"));
        });
        // Food back to 20 for later tests.
        player.m_36324_().m_38705_(20);
    }

    @Test
    void palladium58_keyHeldCondition() {
        withPower("key_held", 1, () -> {
            assertFalse(data().m_128471_("immortality_active"));
            IntegratedClient.key('G', true); // GLFW's key code of a letter is its capital
            // A tick lets the held key reach the server and the condition turn on.
            host.tick(1);
            assertTrue(data().m_128471_("immortality_active"));
            // Released and ticked again, the condition is off while the power is still held.
            IntegratedClient.key('G', false);
            host.tick(1);
            assertFalse(data().m_128471_("immortality_active"));
        });
    }

    @Test
    void palladium60_nexusData() {
        // The alpha nexus defines two slots in the test pack.
        assertEquals(2, NexusManager.NEXUS_REGISTRY.get("alpha").slot_amount);
    }

    @Test
    void palladium61_nexusUnlockCommand() {
        // The command's output lines come back as a list, checked for the unlock message.
        List<String> out = host.run("cws-nexus-unlock alpha cwstest:hunger");
        assertTrue(out.contains("§aPower Unlocked!"), out.toString());
        // Key format nexus_unlocked_<nexus>_<namespace>_<path>: alpha with cwstest:hunger gives
        // nexus_unlocked_alpha_cwstest_hunger.
        assertTrue(data().m_128471_("nexus_unlocked_alpha_cwstest_hunger"));
        // The lock command clears the same key.
        host.run("cws-nexus-lock alpha cwstest:hunger");
        assertFalse(data().m_128471_("nexus_unlocked_alpha_cwstest_hunger"));
    }

    @Test
    void palladium64_nexusDataKeptOnRespawn() {
        // A second player dies and respawns (the host's own player stays as it is for the other tests).
        ServerPlayer other = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Other"));
        // Placed on the server's player list with its connection, like a logged-in player.
        host.server().m_6846_().m_11261_(other.f_8906_.f_9742_, other);
        other.getPersistentData().m_128379_("nexus_unlocked_alpha_cwstest_hunger", true);
        // Respawn returns a new player object; the flag set on the old one has to show up on it.
        ServerPlayer respawned = host.server().m_6846_().m_11236_(other, false);
        try {
            assertTrue(respawned.getPersistentData().m_128471_("nexus_unlocked_alpha_cwstest_hunger"));
        } finally {
            // Removed from the list and from the level even when the assertion fails.
            host.server().m_6846_().remove(respawned);
            respawned.m_146870_();
        }
    }

    @Test
    void palladium68_beamDefinitions() {
        // The first layer of the laser beam definition has type laser.
        assertEquals("laser", BeamManager.getBeam("laser").layers.get(0).type);
    }

    @Test
    void palladium69_trailDefinitions() {
        // The raw trail data for flame names basic_2d.
        assertTrue(TrailDataLoader.RAW_TRAILS.get("flame").contains("basic_2d"));
    }

    /** The player stands at (0.5, 64, 0.5) (a teleport the client follows) and the user turns it to face +Z, level. */
    private static void faceSouth() {
        // Puts the player at a known spot before the look is set.
        player.m_6021_(0.5, 64, 0.5);
        // A tick lets the client follow the teleport before the look changes.
        host.tick(1);
        // Yaw 0 and pitch 0 face +Z, level.
        IntegratedClient.look(0.0F, 0.0F);
        host.tick(1); // the look reaches the server on its next tick
    }

    /** A zombie three blocks in front of the player (whom the user turns to face +Z), removed afterwards. */
    private static void withZombieInFront(Consumer<Zombie> body) {
        faceSouth();
        // A plain zombie three blocks ahead along +Z, from 0.5 to 3.5.
        Zombie zombie = new Zombie(EntityType.f_20501_, host.level());
        zombie.m_6034_(0.5, 64, 3.5);
        host.level().m_7967_(zombie);
        try {
            body.accept(zombie);
        } finally {
            // Strips any superpowers a test gave the zombie, such as hunger or is_possessed,
            // before the zombie is discarded, so none are left over.
            SuperpowerUtil.getSuperpowerIds(zombie).forEach(id -> SuperpowerUtil.removeSuperpower(zombie, id));
            zombie.m_146870_();
        }
    }

    @Test
    void palladium4_powerScanner() {
        withZombieInFront(zombie -> {
            // The zombie gets a power for the scanner to report.
            SuperpowerUtil.addSuperpower(zombie, new ResourceLocation("cwstest", "hunger"));
            // Only messages after this count are searched, so earlier tests' messages cannot
            // match.
            int before = player.received().size();
            // Four ticks held; a new message naming Hunger must appear.
            withPower("power_scanner", 4, () -> assertTrue(player.received().subList(before, player.received().size())
                    .stream().anyMatch(m -> m.contains("Hunger")), player.received().toString()));
        });
    }

    @Test
    void palladium6_powerStealGui() {
        // The cooldown key is removed so the GUI may open on this grant.
        data().m_128473_("gui_cooldown");
        withZombieInFront(zombie -> {
            SuperpowerUtil.addSuperpower(zombie, new ResourceLocation("cwstest", "hunger"));
            // Packet count before the grant, so the search below sees only this test's packets.
            int before = Sides.clientPackets.size();
            withPower("power_steal_gui", 1, () -> {
                S2CPowerGuiPacket sent = (S2CPowerGuiPacket) Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream()
                        .filter(p -> p instanceof S2CPowerGuiPacket).findFirst().orElseThrow();
                // The first power GUI packet is in steal mode, lists only the zombie's hunger
                // power and targets the zombie by id.
                assertEquals(PowerGuiMode.STEAL, sent.mode);
                assertEquals(List.of(new ResourceLocation("cwstest", "hunger")), sent.powerIds);
                assertEquals(zombie.m_19879_(), sent.targetEntityId);
            });
            // The screen opens; the zombie walks 30 blocks off before the user clicks its power: it keeps it.
            ResourceLocation hunger = new ResourceLocation("cwstest", "hunger");
            // The client takes the packet on this tick and opens the screen.
            host.tick(1);
            // Moved to z 33.5, thirty blocks beyond its first spot.
            zombie.m_6034_(0.5, 64, 33.5);
            IntegratedClient.click(Minecraft.m_91087_().f_91080_.f_96543_ / 2.0, Minecraft.m_91087_().f_91080_.f_96544_ / 2.0, 0);
            host.tick(1);
            // With the target that far, the click leaves the power on the zombie and none reaches
            // the player.
            assertTrue(SuperpowerUtil.hasSuperpower(zombie, hunger));
            assertFalse(SuperpowerUtil.hasSuperpower(player, hunger));
            // Back in front and picked again, the click steals it.
            zombie.m_6034_(0.5, 64, 3.5);
            data().m_128473_("gui_cooldown");
            // An empty body: one tick with the power held is enough to send the GUI again.
            withPower("power_steal_gui", 1, () -> { });
            host.tick(1);
            IntegratedClient.click(Minecraft.m_91087_().f_91080_.f_96543_ / 2.0, Minecraft.m_91087_().f_91080_.f_96544_ / 2.0, 0);
            host.tick(1);
            // This time the power moves from the zombie to the player.
            assertFalse(SuperpowerUtil.hasSuperpower(zombie, hunger));
            assertTrue(SuperpowerUtil.hasSuperpower(player, hunger));
            SuperpowerUtil.removeSuperpower(player, hunger);
            // Clears any of PowerSlot_0 to PowerSlot_2 that hold hunger, so slots do not carry
            // into later tests.
            for (int i = 0; i < 3; i++) if (hunger.toString().equals(data().m_128461_("PowerSlot_" + i))) data().m_128473_("PowerSlot_" + i);
            // Food set back to 20 after holding the hunger power.
            player.m_36324_().m_38705_(20);
        });
        // Existing comment aside, the cooldown is removed afterwards so other GUI tests can open
        // theirs.
        host.tick(1); // the client takes the packet: the screen opens
        data().m_128473_("gui_cooldown");
    }

    @Test
    void palladium40_aoePush() {
        // The zombie at z 3.5 gets a velocity along +Z, away from the player at z 0.5.
        withZombieInFront(zombie -> withPower("aoe_push", 1, () -> assertTrue(zombie.m_20184_().f_82481_ > 0)));
    }

    @Test
    void palladium42_mobSwap() {
        withZombieInFront(zombie -> withPower("mob_swap", 1, () -> {
            // Positions swapped: the player now stands at the zombie's z 3.5, the zombie at the
            // player's 0.5, within 1e-6.
            assertEquals(3.5, player.m_20189_(), 1e-6);
            assertEquals(0.5, zombie.m_20189_(), 1e-6);
        }));
    }

    @Test
    void palladium44_projectile() {
        withPower("projectile", 1, () -> {
            // The first custom projectile found near the player; the test fails if none was fired.
            CWSCustomProjectile shot = host.level().m_45976_(CWSCustomProjectile.class, player.m_20191_().m_82400_(4)).stream().findFirst().orElseThrow();
            // A speed above 1.0 shows it left with the ability's launch speed.
            assertTrue(shot.m_20184_().m_82553_() > 1.0);
            // Discarded inside the body so it does not linger into other tests.
            shot.m_146870_();
        });
    }

    @Test
    void palladium47_possession() {
        withZombieInFront(zombie -> {
            // While held, the manager maps the player's id to the zombie in front.
            withPower("possession", 1, () -> assertEquals(zombie, PossessionManager.getPossessedEntity(player.m_20148_())));
            // Right after removal there is no possessed entity for the player.
            assertEquals(null, PossessionManager.getPossessedEntity(player.m_20148_()));
            // A second player (immune itself) facing the zombie from the east possesses it, then logs out: both end.
            ServerPlayer other = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Other"));
            host.server().m_6846_().m_11261_(other.f_8906_.f_9742_, other);
            // Yaw 90 faces -X, so from x 2.5 this player looks west at the zombie at x 0.5.
            other.m_7678_(2.5, 64, 3.5, 90.0F, 0.0F);
            zombie.m_6034_(0.5, 64, 3.5); // the possession moved it to the first possessor
            SuperpowerUtil.addSuperpower(other, new ResourceLocation("cwstest", "possession"));
            // Both powers: possession to take the zombie, immunity to check it ends with the
            // logout.
            SuperpowerUtil.addSuperpower(other, new ResourceLocation("cwstest", "possession_immunity"));
            // One tick lets the second player's possession land.
            host.tick(1);
            assertTrue(PossessionManager.isPossessed(zombie) && PossessionImmunityAbility.isImmune(other));
            host.server().m_6846_().remove(other);
            // Removal from the player list ends the possession and the immunity together.
            assertFalse(PossessionManager.isPossessed(zombie) || PossessionImmunityAbility.isImmune(other));
        });
        // A possessed villager, locked after ten struggle presses: the inventory request opens its 1-row pockets.
        Villager villager = new Villager(EntityType.f_20492_, host.level());
        // Placed where the zombie stood, in front of the player.
        villager.m_6034_(0.5, 64, 3.5);
        host.level().m_7967_(villager);
        try {
            withPower("possession", 1, () -> {
                // Ten struggle packets, the count the comment above gives for locking the
                // possessed villager.
                for (int i = 0; i < 10; i++) PalladiumPacketHandler.sendToServer(new C2SPossessionStrugglePacket());
                PalladiumPacketHandler.sendToServer(new C2SRequestPossessedInventoryPacket());
                host.tick(1);
                // 9 + 36: the villager's one row of 9 slots plus the 36 slots of the player's own
                // inventory.
                assertEquals(9 + 36, player.f_36096_.f_38839_.size());
                player.m_6915_();
            });
        } finally {
            // Discarded even when an assertion fails.
            villager.m_146870_();
        }
    }

    @Test
    void palladium22_telekinesisPush() {
        withPower("telekinesis_push", 1, () -> {
            // Looked up rather than made with the helper, so a non-null result shows the ability
            // created the objective.
            Objective dist = player.m_36329_().m_83477_("tele_dist");
            assertNotNull(dist);
            // The ability writes a distance of 6 into it.
            assertEquals(6, player.m_36329_().m_83471_(player.m_6302_(), dist).m_83400_());
        });
    }

    @Test
    void palladium32_trails() {
        // Set while the trail power is held.
        withPower("trails", 1, () -> assertEquals("flame", data().m_128461_("cws_active_trail")));
        // Checked without a tick: the key is gone as soon as the power is taken.
        assertFalse(data().m_128441_("cws_active_trail"));
    }

    @Test
    void palladium37_aoeMining() {
        faceSouth();
        // Near is one block beside the player at x 1; far is four blocks out at x 4.
        BlockPos near = new BlockPos(1, 64, 0);
        BlockPos far = new BlockPos(4, 64, 0);
        host.level().m_46597_(near, Blocks.f_50069_.m_49966_());
        host.level().m_46597_(far, Blocks.f_50069_.m_49966_());
        withPower("aoe_mining", 1, () -> {
            // The near block is mined, the far one is out of reach and stays.
            assertTrue(host.level().m_8055_(near).m_60795_());
            assertFalse(host.level().m_8055_(far).m_60795_());
        });
        // Only the far block needs clearing, since the near one was mined.
        host.level().m_7471_(far, false);
    }

    @Test
    void palladium7_dynamicAttribute() {
        Objective strength = objective("strength");
        // A strength score of 6 feeds the attribute's modifier.
        player.m_36329_().m_83471_(player.m_6302_(), strength).m_83402_(6);
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        // The fixed id the dynamic modifier is looked up by.
        UUID id = UUID.fromString("d8d1d61d-14a1-4302-95b6-797371569420");
        // Worked numbers: a score of 6 gives a modifier amount of 3.0.
        withPower("dynamic_attribute", 1, () -> assertEquals(3.0, attack.m_22111_(id).m_22218_()));
        // After removal the modifier is gone from the attribute.
        assertEquals(null, attack.m_22111_(id));
        // Score back to 0 for later tests.
        player.m_36329_().m_83471_(player.m_6302_(), strength).m_83402_(0);
    }

    @Test
    void palladium8_remoteSwap() {
        withZombieInFront(first -> {
            // The first use marks the zombie in front as the first swap target.
            withPower("remote_swap", 1, () -> { });
            // Moved far off to (10.5, 64, 10.5), so the swap has a distance to cover.
            first.m_6034_(10.5, 64, 10.5);
            // The second use with a new zombie in front swaps the two: the first lands at z 3.5,
            // the second at 10.5.
            withZombieInFront(second -> withPower("remote_swap", 1, () -> {
                assertEquals(3.5, first.m_20189_(), 1e-6);
                assertEquals(10.5, second.m_20189_(), 1e-6);
                // The stored first target is cleared once the swap is done.
                assertFalse(data().m_128441_("swap_target_one"));
            }));
        });
    }

    @Test
    void palladium9_entityDash() {
        // The dash gives the player a velocity along +Z, toward the zombie.
        withZombieInFront(zombie -> withPower("entity_dash", 1, () -> assertTrue(player.m_20184_().f_82481_ > 0)));
        // Velocity set to zero so the dash does not carry into later tests.
        player.m_20256_(Vec3.f_82478_);
    }

    @Test
    void palladium10_effectRay() {
        // Cleared before so the ray can fire, and again after so later runs are not blocked.
        data().m_128473_("re_cooldown");
        withZombieInFront(zombie -> withPower("effect_ray", 1, () -> assertTrue(zombie.m_21023_(ModEffects.NO_BURN.get()))));
        data().m_128473_("re_cooldown");
    }

    @Test
    void palladium11_evokerFangs() {
        faceSouth();
        withPower("evoker_fangs", 1, () -> {
            List<EvokerFangs> fangs = host.level().m_45976_(EvokerFangs.class, player.m_20191_().m_82400_(8));
            // Discarded before asserting, so a failed check still leaves no fangs in the level.
            fangs.forEach(Entity::m_146870_);
            // A straight line of three along the look (+Z).
            assertEquals(3, fangs.size());
            // Three fangs, each at z above the player's 0.5, in line with the look along +Z.
            assertTrue(fangs.stream().allMatch(f -> f.m_20189_() > 0.5));
        });
    }

    @Test
    void palladium12_absorb() {
        faceSouth();
        Objective absorbed = objective("absorbed_fire");
        BlockPos pos = new BlockPos(1, 65, 1);
        // A mod block at (1, 65, 1) for the absorb power to take.
        host.level().m_46597_(pos, ModBlocks.AMALGAM_BLOCK.get().m_49966_());
        // Absorbing that block adds 1 to the absorbed_fire score.
        withPower("absorb", 1, () -> assertEquals(1, player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83400_()));
        // Taken away while enabled: the score is reset; given back, the power counts from 0 again.
        assertEquals(0, player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83400_());
        // Placed again, since the first grant removed it.
        host.level().m_46597_(pos, ModBlocks.AMALGAM_BLOCK.get().m_49966_());
        withPower("absorb", 1, () -> {
            // Absorbed: the block is air and the score is back at 1 after the reset.
            assertTrue(host.level().m_8055_(pos).m_60795_());
            assertEquals(1, player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83400_());
            // Disabled (above y 100): the score is reset.
            player.m_6021_(0.5, 250, 0.5);
            host.tick(1);
            assertEquals(0, player.m_36329_().m_83471_(player.m_6302_(), absorbed).m_83400_());
        });
        // Back at the usual spot for later tests.
        player.m_6021_(0.5, 64, 0.5);
    }

    @Test
    void palladium13_loveRay() {
        faceSouth();
        @SuppressWarnings("unchecked")
        Animal cow = new Animal((EntityType<? extends Animal>) (EntityType<?>) EntityType.f_20492_, host.level()) { };
        cow.m_6034_(0.5, 64, 3.5);
        host.level().m_7967_(cow);
        try {
            // The love ray leaves the animal in love mode while the power is held.
            withPower("love_ray", 1, () -> assertTrue(cow.m_27593_()));
        } finally {
            // Discarded even if the assertion fails.
            cow.m_146870_();
        }
    }

    @Test
    void palladium14_masterySystem() {
        Objective xp = objective("rpg_xp"), level = objective("rpg_level"), points = objective("rpg_points");
        Scoreboard sb = player.m_36329_();
        // Worked numbers: 25 xp turns into level 2 with 5 xp left and 4 skill points.
        sb.m_83471_(player.m_6302_(), xp).m_83402_(25);
        withPower("mastery_system", 1, () -> {
            assertEquals(2, sb.m_83471_(player.m_6302_(), level).m_83400_());
            assertEquals(5, sb.m_83471_(player.m_6302_(), xp).m_83400_());
            assertEquals(4, sb.m_83471_(player.m_6302_(), points).m_83400_());
            // The player is told of the points gained with the line "+4 Skill Points".
            assertTrue(player.received().contains("+4 Skill Points"), player.received().toString());
        });
        // All three scores reset to 0.
        for (Objective o : List.of(xp, level, points)) sb.m_83471_(player.m_6302_(), o).m_83402_(0);
    }

    @Test
    void palladium18_screenshake() {
        // A fixed position and zero rotation, so the shake is measured from 0.
        player.m_7678_(0.5, 64, 0.5, 0.0F, 0.0F);
        // The player walks: its client's player is already a step ahead of the place the server has.
        var local = Minecraft.m_91087_().f_91074_;
        Vec3 was = local.m_20182_();
        // Moved 0.3 ahead on the client only, like a step the server has not seen yet.
        local.m_6034_(0.8, 64, 0.5);
        withPower("screenshake", 1, () -> {
            // Each value ends at magnitude 1.0 after the shake; abs accepts either sign.
            assertEquals(1.0F, Math.abs(player.m_146908_()), 1e-4);
            assertEquals(1.0F, Math.abs(player.m_146909_()), 1e-4);
        });
        // The shake reaches the client, which keeps its step.
        host.tick(1);
        // After the shake reaches the client, its position is still 0.8, not pulled back to the
        // server's 0.5.
        assertEquals(0.8, local.m_20185_(), 1e-9);
        // Client and server are put back as they were.
        local.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
        player.m_7678_(0.5, 64, 0.5, 0.0F, 0.0F);
    }

    @Test
    void palladium29_webSwing() {
        AttributeInstance webSwing = player.m_21051_(ModAttributes.WEB_SWING.get());
        // The attribute reads 1.0 while held and 0.0 right after removal.
        withPower("web_swing", 1, () -> assertEquals(1.0, webSwing.m_22115_()));
        assertEquals(0.0, webSwing.m_22115_());
    }

    @Test
    void palladium41_store() {
        ItemStack wrench = new ItemStack(ModItems.WRENCH.get());
        // A wrench in slot 3 gives the store power something to put away.
        player.m_150109_().m_6836_(3, wrench);
        withPower("store", 1, () -> {
            // Slot 3 is emptied and the contents saved under cws_stored_inventory.
            assertTrue(player.m_150109_().m_8020_(3).m_41619_());
            assertTrue(data().m_128441_("cws_stored_inventory"));
        });
        // After removal the wrench is back in slot 3 and the saved key is gone.
        assertEquals(ModItems.WRENCH.get(), player.m_150109_().m_8020_(3).m_41720_());
        assertFalse(data().m_128441_("cws_stored_inventory"));
        // Slot cleared for later tests.
        player.m_150109_().m_6836_(3, ItemStack.f_41583_);
    }

    @Test
    void palladium21_telekinesis_and_23_telekinesisThrow() {
        Objective dist = objective("tele_dist");
        try {
            withZombieInFront(zombie -> withPower("telekinesis", 1, () -> {
                // The telekinesis target is the zombie in front, stored by entity id.
                assertEquals(zombie.m_19879_(), data().m_128451_("tele_target_id"));
                // A flag on the zombie is set while it is held.
                assertTrue(zombie.m_20068_());
                // T is pressed and released, one tick each, to throw the zombie.
                IntegratedClient.key('T', true);
                host.tick(1);
                IntegratedClient.key('T', false);
                host.tick(1);
                // After the throw there is no target and the flag is off again.
                assertFalse(data().m_128441_("tele_target_id"));
                assertFalse(zombie.m_20068_());
                // The thrown zombie moves at exactly 2.0 along its third velocity component.
                assertEquals(2.0, zombie.m_20184_().f_82481_, 1e-6);
            }));
            // Neither the held nor the throw flag survives removal of the power.
            assertFalse(data().m_128471_("tele_key_held"));
            assertFalse(data().m_128471_("tele_throw_held"));
        } finally {
            // In finally so the score is reset even when an assertion fails.
            player.m_36329_().m_83471_(player.m_6302_(), dist).m_83402_(0);
        }
    }

    @Test
    void palladium25_grapplingHook() {
        faceSouth();
        // A wide box around the player in which hooks are counted.
        AABB around = player.m_20191_().m_82400_(64);
        // H is already down when the power is granted, so a hook is thrown on the first tick.
        IntegratedClient.key('H', true);
        // Taken away with the hook out, the power removes it; given back, it throws a new one.
        withPower("grappling_hook", 1, () -> assertEquals(1, host.level().m_45976_(GrapplingHookEntity.class, around).size()));
        // Right after removal the power has taken its hook away.
        assertEquals(0, host.level().m_45976_(GrapplingHookEntity.class, around).size());
        withPower("grappling_hook", 1, () -> {
            List<GrapplingHookEntity> hooks = host.level().m_45976_(GrapplingHookEntity.class, around);
            assertEquals(1, hooks.size());
            // The new hook belongs to this player.
            assertEquals(player.m_19879_(), hooks.get(0).getPlayerOwnerId());
            IntegratedClient.key('H', false);
            host.tick(1);
            // Releasing H and ticking removes the hook and turns the grapple flag off.
            assertTrue(hooks.get(0).m_213877_());
            assertFalse(data().m_128471_("grapple_ability_active"));
        });
    }

    @Test
    void palladium33_absorbEnergy_and_34_chargeEnergy() {
        Objective fe = objective("absorbed_fe");
        Scoreboard sb = player.m_36329_();
        ItemStack capacitor = new ItemStack(ModItems.CAPACITOR.get());
        // The capacitor starts with 1500 energy.
        capacitor.m_41784_().m_128405_("Energy", 1500);
        player.m_21008_(InteractionHand.MAIN_HAND, capacitor);
        try {
            // 1000 FE a tick leave the capacitor; the aura is on while enabled and off (score reset) after.
            withPower("absorb_energy", 1, () -> {
                // One tick moves 1000 into the absorbed_fe score.
                assertEquals(1000, sb.m_83471_(player.m_6302_(), fe).m_83400_());
                assertTrue(data().m_128469_("cws_auras").m_128441_("absorb_aura"));
            });
            // 1500 - 1000 leaves 500 in the capacitor.
            assertEquals(500, player.m_21205_().m_41783_().m_128451_("Energy"));
            assertFalse(data().m_128469_("cws_auras").m_128441_("absorb_aura"));
            // The score is reset after removal, as is the aura.
            assertEquals(0, sb.m_83471_(player.m_6302_(), fe).m_83400_());

            // With 700 in the score, charging empties the score into the item.
            sb.m_83471_(player.m_6302_(), fe).m_83402_(700);
            withPower("charge_energy", 1, () -> assertEquals(0, sb.m_83471_(player.m_6302_(), fe).m_83400_()));
            // 500 + 700 gives 1200 energy in the capacitor.
            assertEquals(1200, player.m_21205_().m_41783_().m_128451_("Energy"));
        } finally {
            // Empties the hand and resets the score even when an assertion fails.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            sb.m_83471_(player.m_6302_(), fe).m_83402_(0);
        }
    }

    @Test
    void palladium35_playerRide() {
        // Not yet added to the level for the first part.
        ServerPlayer rider = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Rider"));
        withPower("player_ride", 1, () -> {
            // The ride offset is stored as 1.5.
            assertEquals(1.5, data().m_128459_("cws_ride_offset_y"));
            rider.m_36157_(player, InteractionHand.MAIN_HAND);
            // Interacting makes the rider's vehicle the player.
            assertEquals(player, rider.m_20202_());
        });
        // The last tick ejects the rider.
        assertEquals(null, rider.m_20202_());
        // The rideable flag is off after removal.
        assertFalse(data().m_128471_("cws_is_rideable"));

        // While a player rides it with rider control, the carrier's own held W does not move it.
        host.level().m_7967_(rider);
        withPower("player_ride", 1, () -> {
            rider.m_36157_(player, InteractionHand.MAIN_HAND);
            IntegratedClient.key(GLFW.GLFW_KEY_W, true);
            try {
                host.tick(1);
                // The client's player carries a passenger while its forward movement stays 0.0
                // with W held.
                assertTrue(Minecraft.m_91087_().f_91074_.m_20160_());
                assertEquals(0.0F, Minecraft.m_91087_().f_91074_.f_20902_);
            } finally {
                IntegratedClient.key(GLFW.GLFW_KEY_W, false);
                // The rider gets off before the power is taken.
                rider.m_8127_();
            }
        });
        rider.m_146870_();

        // The player rides a carrier with rider control: its client reads the flag on the carrier's copy and the held W
        // steers the carrier forward at 0.25 a tick.
        ServerPlayer carrier = new ServerPlayer(host.server(), host.level(), new GameProfile(UUID.randomUUID(), "Carrier"));
        host.level().m_7967_(carrier);
        ResourceLocation id = new ResourceLocation("cwstest", "player_ride");
        SuperpowerUtil.addSuperpower(carrier, id);
        try {
            host.tick(1);
            // The client's copy of the carrier, looked up by the server entity's id.
            var seen = Minecraft.m_91087_().f_91073_.m_6815_(carrier.m_19879_());
            // Right-clicking the client copy mounts the host's player on it.
            IntegratedClient.rightClick(new EntityHitResult(seen, seen.m_20182_()));
            IntegratedClient.key(GLFW.GLFW_KEY_W, true);
            // Three ticks with W held give the carrier time to be steered.
            host.tick(3);
            Entity vehicle = Minecraft.m_91087_().f_91074_.m_20202_();
            assertEquals(carrier.m_19879_(), vehicle.m_19879_());
            assertTrue(vehicle.getPersistentData().m_128471_("cws_rider_control"));
            // The horizontal speed is the hypotenuse of the two horizontal components; it must be
            // 0.25.
            assertEquals(0.25, Math.hypot(carrier.m_20184_().f_82479_, carrier.m_20184_().f_82481_), 1e-6);
        } finally {
            IntegratedClient.key(GLFW.GLFW_KEY_W, false);
            // Dismounts the player and removes the carrier, then ticks so both sides settle.
            player.m_8127_();
            SuperpowerUtil.removeSuperpower(carrier, id);
            carrier.m_146870_();
            host.tick(1);
        }
    }

    /** Whether the ability (key in the power JSON) of the held power is enabled now. */
    private static boolean enabled(String power, String ability) {
        // Finds the held power by its id's path and reads whether its named ability is enabled;
        // orElseThrow fails the test if the power is not held.
        return PowerHandler.get(player).getHolders().stream().filter(h -> h.getPower().getId().m_135815_().equals(power))
                .findFirst().orElseThrow().getAbilities().get(ability).isEnabled();
    }

    @Test
    void palladium43_openCwsGui_and_56_guiConditions() {
        withPower("gui", 1, () -> {
            // Granting the gui power opens this menu for the player.
            UniversalMultiblockMenu menu = assertInstanceOf(UniversalMultiblockMenu.class, player.f_36096_);
            // Open but empty: is_open on, slot off.
            assertTrue(enabled("gui", "is_open"));
            assertFalse(enabled("gui", "slot"));
            // A wrench in slot 0; the tick after, both slot and first are on.
            menu.m_38853_(0).m_5852_(new ItemStack(ModItems.WRENCH.get()));
            host.tick(1);
            assertTrue(enabled("gui", "slot"));
            assertTrue(enabled("gui", "first"));
            // One more tick: slot stays on while first is off, so first lasts a single tick.
            host.tick(1);
            assertTrue(enabled("gui", "slot"));
            assertFalse(enabled("gui", "first"));
            // Emptying the slot: last turns on for that tick and slot turns off.
            menu.m_38853_(0).m_5852_(ItemStack.f_41583_);
            host.tick(1);
            assertTrue(enabled("gui", "last"));
            assertFalse(enabled("gui", "slot"));
            IntegratedClient.tap(GLFW.GLFW_KEY_ESCAPE); // the user closes the menu's screen: the server closes the menu
            host.tick(1);
            // Once the server closes the menu, closed is on and is_open off.
            assertTrue(enabled("gui", "closed"));
            assertFalse(enabled("gui", "is_open"));
            host.tick(1);
            // closed, like first, holds for one tick only.
            assertFalse(enabled("gui", "closed"));
        });
    }

    @Test
    void palladium53_flightConditions() {
        AttributeInstance flight = player.m_21051_(ModAttributes.FLIGHT.get());
        AttributeInstance style = player.m_21051_(ModAttributes.FLIGHT_STYLES.get());
        AttributeInstance realistic = player.m_21051_(ModAttributes.REALISTIC_FLIGHT.get());
        // Kept to put the three attributes back afterwards.
        double[] before = {flight.m_22115_(), style.m_22115_(), realistic.m_22115_()};
        try {
            withPower("flight_conditions", 1, () -> {
                // Neither condition holds before the attributes are raised.
                assertFalse(enabled("flight_conditions", "flying"));
                assertFalse(enabled("flight_conditions", "style"));
                // Flight enabled and style set to 2.0, then a tick so the conditions see them.
                flight.m_22100_(1.0);
                style.m_22100_(2.0);
                host.tick(1);
                // The user taps jump twice (the player flies), then moves forward with the sprint key held.
                var keys = Minecraft.m_91087_().f_91066_;
                // Jump pressed and released twice, a tick for each change.
                for (boolean down : new boolean[] {true, false, true, false}) {
                    IntegratedClient.key(keys.f_92089_.getKey().m_84873_(), down);
                    host.tick(1);
                }
                // Forward and sprint are then held for two ticks.
                IntegratedClient.key(keys.f_92085_.getKey().m_84873_(), true);
                IntegratedClient.key(keys.f_92091_.getKey().m_84873_(), true);
                host.tick(2);
                assertTrue(enabled("flight_conditions", "flying"));
                assertTrue(enabled("flight_conditions", "fast"));
                assertTrue(enabled("flight_conditions", "style"));
                // realistic is off until its attribute is raised.
                assertFalse(enabled("flight_conditions", "realistic"));
                realistic.m_22100_(1.0);
                host.tick(1);
                assertTrue(enabled("flight_conditions", "realistic"));
                // With realistic flight on, fast no longer holds.
                assertFalse(enabled("flight_conditions", "fast"));
            });
        } finally {
            // Restores the attributes and releases the keys even when an assertion fails.
            flight.m_22100_(before[0]);
            style.m_22100_(before[1]);
            realistic.m_22100_(before[2]);
            IntegratedClient.key(Minecraft.m_91087_().f_91066_.f_92085_.getKey().m_84873_(), false);
            IntegratedClient.key(Minecraft.m_91087_().f_91066_.f_92091_.getKey().m_84873_(), false);
            host.tick(2);
        }
        // With the keys released and attributes restored, the flag read here is off.
        assertFalse(player.m_150110_().f_35935_);
    }

    @Test
    void palladium55_energyAndEntityConditions() {
        player.m_7678_(0.5, 64, 0.5, 0.0F, 0.0F);
        ItemStack capacitor = new ItemStack(ModItems.CAPACITOR.get());
        // 50 energy leaves the fe condition off at first.
        capacitor.m_41784_().m_128405_("Energy", 50);
        player.m_21008_(InteractionHand.MAIN_HAND, capacitor);
        try {
            withPower("energy_entity_conditions", 1, () -> {
                assertFalse(enabled("energy_entity_conditions", "fe"));
                assertFalse(enabled("energy_entity_conditions", "near"));
                ItemStack charged = new ItemStack(ModItems.CAPACITOR.get());
                // A capacitor with 500 energy replaces it, and a zombie in front turns near on.
                charged.m_41784_().m_128405_("Energy", 500);
                player.m_21008_(InteractionHand.MAIN_HAND, charged);
                withZombieInFront(zombie -> {
                    // One tick with both in place lets both conditions hold.
                    host.tick(1);
                    assertTrue(enabled("energy_entity_conditions", "fe"));
                    assertTrue(enabled("energy_entity_conditions", "near"));
                });
            });
        } finally {
            // Empties the hand even when an assertion fails.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void palladium59_possessionConditions() {
        withZombieInFront(zombie -> {
            // The zombie gets the is_possessed power, which the player's condition checks.
            SuperpowerUtil.addSuperpower(zombie, new ResourceLocation("cwstest", "is_possessed"));
            // Two ticks: the player's mob ability is on, and the zombie's own flag is set.
            withPower("possessed_mob", 2, () -> {
                assertTrue(enabled("possessed_mob", "mob"));
                assertTrue(zombie.getPersistentData().m_128471_("immortality_active"));
            });
        });
    }

    @Test
    void palladium5_powerManageGui() {
        ResourceLocation hunger = new ResourceLocation("cwstest", "hunger");
        // Cooldown removed so the manage GUI can open.
        data().m_128473_("gui_cooldown");
        player.m_36324_().m_38705_(20);
        // Hunger held and recorded in slot 0, so the manage GUI has a power to list.
        SuperpowerUtil.addSuperpower(player, hunger);
        data().m_128359_("PowerSlot_0", hunger.toString());
        // Only packets sent after this point are searched.
        int before = Sides.clientPackets.size();
        try {
            withPower("power_manage_gui", 1, () -> {
                S2CPowerGuiPacket sent = (S2CPowerGuiPacket) Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream()
                        .filter(p -> p instanceof S2CPowerGuiPacket).findFirst().orElseThrow();
                // The packet is in manage mode and lists hunger.
                assertEquals(PowerGuiMode.MANAGE, sent.mode);
                assertTrue(sent.powerIds.contains(hunger));
                host.tick(1); // the client opens the manage screen
                // The user clicks the power's slot: one centred row of 32-pixel slots, 6 apart.
                Screen screen = assertInstanceOf(PowerManageScreen.class, Minecraft.m_91087_().f_91080_);
                // Slot pitch 38 is a 32-pixel slot plus 6 of gap; the row is n*38 - 6 wide,
                // centred, and +16 hits a slot's middle. With n 1 and i 0 the click lands at
                // width/2 - 16 + 16, the middle.
                int i = sent.powerIds.indexOf(hunger), n = sent.powerIds.size();
                double x = screen.f_96543_ / 2 - (n * 38 - 6) / 2 + i * 38 + 16, y = screen.f_96544_ / 2;
                IntegratedClient.click(x, y, 0);
                host.tick(1);
                // Clicking the slot takes the power away and marks slot 0 as "empty".
                assertFalse(SuperpowerUtil.hasSuperpower(player, hunger));
                assertEquals("empty", data().m_128461_("PowerSlot_0"));
            });
        } finally {
            // Cleans up the power, slot, cooldown and food even when an assertion fails.
            SuperpowerUtil.removeSuperpower(player, hunger);
            data().m_128473_("PowerSlot_0");
            data().m_128473_("gui_cooldown");
            player.m_36324_().m_38705_(20);
        }
    }

    @Test
    void palladium2_dimensionWarp() {
        // A level keyed cwstest:warp added before the warp.
        ServerLevel warp = host.server().addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cwstest", "warp")));
        // Starting at (2.5, 64, 3.5) so the kept z can be checked.
        player.m_7678_(2.5, 64, 3.5, 0.0F, 0.0F);
        try {
            withPower("dimension_warp", 1, () -> {
                // The player lands in the warp level at y 80 with z kept at 3.5, and the overworld
                // is saved as the return point.
                assertEquals(warp, player.m_9236_());
                assertEquals(80.0, player.m_20186_());
                assertEquals(3.5, player.m_20189_());
                assertEquals("minecraft:overworld", data().m_128461_("sw_return_dim"));
            });
            // Used again in the target dimension: back to the return point.
            int before = player.received().size();
            // A second use from the warp level goes back to the return point.
            withPower("dimension_warp", 1, () -> { });
            assertEquals(host.level(), player.m_9236_());
            assertEquals(64.0, player.m_20186_());
            assertTrue(player.received().subList(before, player.received().size()).contains("§bReturned to minecraft:overworld"), player.received().toString());
            // The return point is cleared once used.
            assertFalse(data().m_128441_("sw_return_dim"));
            // Beside a second warp ability that stays off (J not held), the enabled one warps once, not back again.
            withPower("dimension_warp_pair", 2, () -> assertEquals(warp, player.m_9236_()));
            // Used again to return to the overworld.
            withPower("dimension_warp", 1, () -> { });
        } finally {
            // In finally so a failure does not leave the player in the warp level.
            if (player.m_9236_() != host.level()) player.m_8999_(host.level(), 0.5, 64, 0.5, 0.0F, 0.0F);
            player.m_7678_(0.5, 64, 0.5, 0.0F, 0.0F);
        }
    }

    @Test
    void palladium62_nexusConfigScreen() {
        // A wrench in slot 5; the unlock takes it.
        player.m_150109_().m_6836_(5, new ItemStack(ModItems.WRENCH.get()));
        int before = Sides.clientPackets.size();
        try {
            // The user clicks the locked power in the storage grid of beta's config screen.
            configScreen("beta", 0);
            host.tick(2); // the server unlocks, then the client takes its answer
            assertTrue(data().m_128471_("nexus_unlocked_beta_cwstest_hunger"));
            // Slot 5 is empty after the unlock.
            assertTrue(player.m_150109_().m_8020_(5).m_41619_());
            // on_unlock ran its command.
            assertTrue(data().m_128471_("nexus_unlocked_alpha_cwstest_hunger"));
            assertTrue(Sides.clientPackets.subList(before, Sides.clientPackets.size()).stream().anyMatch(p -> p instanceof S2COpenNexusGuiPacket));
            // Now unlocked: picked, put in the playlist's first slot, saved.
            Screen screen = configScreen("beta", 0);
            // The same playlist top as in configScreen: at a height of 240, max(55, 120 - 95)
            // gives 55.
            int playlistY = Math.max(55, screen.f_96544_ / 2 - 95);
            // The first playlist slot's middle, then the save button at the bottom centre.
            IntegratedClient.click(screen.f_96543_ / 2 - 157 + 19, playlistY + 19, 0);
            IntegratedClient.click(screen.f_96543_ / 2, screen.f_96544_ - 20, 0);
            host.tick(1);
            assertEquals("cwstest:hunger", data().m_128461_("Nexus_beta_Slot_0"));
            // A save for a nexus no data pack defines, or past beta's one slot, writes no key.
            PalladiumPacketHandler.sendToServer(new C2SNexusActionPacket(0, "gamma", "cwstest:hunger"));
            PalladiumPacketHandler.sendToServer(new C2SNexusActionPacket(0, "beta", "cwstest:hunger,cwstest:hunger"));
            host.tick(1);
            assertFalse(data().m_128441_("Nexus_gamma_Slot_0"));
            assertFalse(data().m_128441_("Nexus_beta_Slot_1"));
        } finally {
            // Removes every key and item this test added, even after a failure.
            data().m_128473_("Nexus_beta_Slot_0");
            data().m_128473_("nexus_unlocked_beta_cwstest_hunger");
            data().m_128473_("nexus_unlocked_alpha_cwstest_hunger");
            player.m_150109_().m_6836_(5, ItemStack.f_41583_);
        }
    }

    /**
     * The nexus's config screen as /cws-nexus-config opens it (the client takes it on its next tick), drawn once, and the
     * user's click on the storage grid's slot (its first row: 30-pixel slots, 6 apart, centred, below the playlist).
     */
    private static Screen configScreen(String nexus, int slot) {
        // Opens the screen through the command; the client takes it on the next tick.
        host.run("cws-nexus-config " + nexus);
        host.tick(1);
        Screen screen = assertInstanceOf(NexusConfigScreen.class, Minecraft.m_91087_().f_91080_);
        // One frame is drawn before the click.
        IntegratedClient.frame();
        // The storage grid starts 98 below the playlist or at height/2 + 5, whichever is lower on
        // screen: at height 240 that is max(153, 125) = 153.
        int storageY = Math.max(Math.max(55, screen.f_96544_ / 2 - 95) + 98, screen.f_96544_ / 2 + 5);
        // Slot pitch 36 is a 30-pixel slot plus 6 of gap, and +15 hits the middle of the chosen
        // slot.
        IntegratedClient.click(screen.f_96543_ / 2 - 141 + slot * 36 + 15, storageY + 15, 0);
        return screen;
    }

    @Test
    void palladium63_nexusTransform() {
        ResourceLocation base = new ResourceLocation("cwstest", "immortality");
        ResourceLocation rush = new ResourceLocation("cwstest", "hunger");
        // The base form the transform replaces and later restores.
        SuperpowerUtil.addSuperpower(player, base);
        try {
            // The user picks the form in beta's select screen: its playlist's only slot (as the config screen saved it), in the middle.
            data().m_128359_("Nexus_beta_Slot_0", rush.toString());
            host.run("cws-nexus beta");
            host.tick(1);
            Screen screen = assertInstanceOf(NexusSelectScreen.class, Minecraft.m_91087_().f_91080_);
            IntegratedClient.click(screen.f_96543_ / 2, screen.f_96544_ / 2, 0);
            host.tick(1);
            // One tick after the click the chosen power is not yet there.
            assertFalse(SuperpowerUtil.hasSuperpower(player, rush));
            host.tick(1);
            // After transform_delay the chosen power replaces the base one ...
            assertTrue(SuperpowerUtil.hasSuperpower(player, rush));
            assertFalse(SuperpowerUtil.hasSuperpower(player, base));
            // ... until time_limit runs out.
            host.tick(3);
            // Three ticks later the time limit has run out and the base form is back.
            assertFalse(SuperpowerUtil.hasSuperpower(player, rush));
            assertTrue(SuperpowerUtil.hasSuperpower(player, base));
        } finally {
            // Removes both powers and the slot key, refills food and ticks, even after a failure.
            SuperpowerUtil.removeSuperpower(player, rush);
            SuperpowerUtil.removeSuperpower(player, base);
            data().m_128473_("Nexus_beta_Slot_0");
            player.m_36324_().m_38705_(20);
            host.tick(1);
        }
    }

    @Test
    void palladium50_movementRestriction() {
        var keys = Minecraft.m_91087_().f_91066_;
        var local = Minecraft.m_91087_().f_91074_;
        // The user holds forward and sprint: the client's player starts sprinting and sends it; the ability stops both sides.
        IntegratedClient.key(keys.f_92085_.getKey().m_84873_(), true);
        IntegratedClient.key(keys.f_92091_.getKey().m_84873_(), true);
        try {
            // Two ticks held with forward and sprint down.
            withPower("movement_restriction", 2, () -> {
                // The client's forward movement is 0.0 and neither the client nor the server
                // player is sprinting.
                assertEquals(0.0F, local.f_20902_);
                assertFalse(local.m_20142_());
                assertFalse(player.m_20142_());
            });
        } finally {
            // Releases both keys and ticks twice so later tests start without held input.
            IntegratedClient.key(keys.f_92085_.getKey().m_84873_(), false);
            IntegratedClient.key(keys.f_92091_.getKey().m_84873_(), false);
            host.tick(2);
        }
    }

    @Test
    void palladium65_staffTitles() {
        // A profile with the staff owner's id, so the new player counts as staff.
        GameProfile owner = new GameProfile(StaffManager.OWNER_UUID, "Owner");
        ServerPlayer staff = new ServerPlayer(host.server(), host.level(), owner);
        host.server().m_6846_().m_11261_(staff.f_8906_.f_9742_, staff);
        try {
            // The title starts off with a stored colour of 0xFF0000, the #FF0000 seen in the
            // serialized chat below.
            assertFalse(staff.getPersistentData().m_128471_("cws_staff_enabled"));
            assertEquals(0xFF0000, staff.getPersistentData().m_128451_("cws_staff_color"));
            // The command runs with the staff player as its source.
            host.server().m_129892_().m_230957_(staff.m_20203_(), "cws-staff toggle");
            assertTrue(staff.received().contains("Staff title toggled: true"), staff.received().toString());
            // The staff's chat line reaches every player under the prefixed name; name and message take the title colour.
            Component line = host.chat(staff, "hi");
            assertTrue(player.received().contains("chat.type.text[[Creator of Stuff] Owner, hi]"), player.received().toString());
            // The serialized line: prefix and name in #FF0000, and the message too.
            assertEquals("{\"translate\":\"chat.type.text\",\"with\":[{\"text\":\"[Creator of Stuff] \",\"color\":\"#FF0000\",\"extra\":[{\"text\":\"Owner\","
                    + "\"color\":\"#FF0000\"}]},{\"text\":\"hi\",\"color\":\"#FF0000\"}]}", Component.Serializer.m_130703_(line));
            // Its client copy ticks as a player (the creator aura), and the frame's name tag of it takes the title colour.
            host.server().m_129892_().m_230957_(staff.m_20203_(), "cws-staff aura toggle");
            host.tick(2);
            assertTrue(AuraVisualEvents.ACTIVE_AURAS.get(owner.getId()).containsKey("creator_aura"));
            Component[] tag = new Component[1];
            // Keeps the name tag content for the owner's entity and leaves the captured value as
            // it was for others.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderNameTagEvent.class, e -> tag[0] = e.getEntity().m_20148_().equals(owner.getId()) ? e.getContent() : tag[0]);
            // One frame draws the name tags, firing the listener.
            IntegratedClient.frame();
            assertEquals("{\"text\":\"Owner\",\"color\":\"#FF0000\"}", Component.Serializer.m_130703_(tag[0]));
            // Logged out, it leaves the level on both sides and its aura goes; the tab list asks the name at login (the toggle
            // renews only the display name): logged in again, the title shows there.
            host.server().m_6846_().remove(staff);
            host.tick(1);
            // After logout and a tick, the client holds no aura entry for the owner.
            assertFalse(AuraVisualEvents.ACTIVE_AURAS.containsKey(owner.getId()));
            // A fresh player with the same profile, joined again so the title shows in the list
            // name.
            staff = new ServerPlayer(host.server(), host.level(), owner);
            host.server().m_6846_().m_11261_(staff.f_8906_.f_9742_, staff);
            assertEquals("[Creator of Stuff] Owner", staff.m_8957_().getString());
        } finally {
            // Removes the player and its aura entry even when an assertion fails.
            host.server().m_6846_().remove(staff);
            staff.m_146870_();
            AuraVisualEvents.ACTIVE_AURAS.remove(owner.getId());
        }
    }

    @Test
    void palladium70_grapplingHookApi() {
        // The test pack's tags/items/grappling_hooks.json adds the item to the mod's own (empty) tag.
        Item hookItem = ModItems.LEAD_NUGGET.get();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(hookItem);
        // Registers the item's id with speed 3.0, rope colour 0x00FF00, a head item and a rope
        // texture.
        GrapplingHookAPI.registerHook(id.toString(), 3.0F, 0x00FF00, 0.2F, "minecraft:cobweb", "corewithstuff:textures/entity/vine_rope.png");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(hookItem));
        try {
            // Uses the held item with no entity targeted.
            IntegratedClient.rightClick(null);
            host.tick(1);
            CompoundTag tag = player.m_21205_().m_41783_();
            // The item's tag carries the registered speed, rope colour and head item.
            assertEquals(3.0F, tag.m_128457_("HookSpeed"));
            assertEquals(0x00FF00, tag.m_128451_("RopeColor"));
            assertEquals("minecraft:cobweb", tag.m_128461_("HeadItem"));
            // The hook it fires draws its rope with the registered texture.
            List<GrapplingHookEntity> hooks = host.level().m_45976_(GrapplingHookEntity.class, player.m_20191_().m_82400_(64));
            // The fired hook draws its rope with the registered texture.
            assertEquals("corewithstuff:textures/entity/vine_rope.png", hooks.get(0).getRopeTexture());
        } finally {
            // Unregisters the hook, empties the hand and discards nearby hooks even after a
            // failure.
            GrapplingHookAPI.CUSTOM_HOOKS.remove(id);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            host.level().m_45976_(GrapplingHookEntity.class, player.m_20191_().m_82400_(64)).forEach(Entity::m_146870_);
        }
    }

    @Test
    void palladium28_textOverlayScores() {
        Objective mana = objective("overlay_mana");
        // A score of 7 that the overlay is expected to show.
        player.m_36329_().m_83471_(player.m_6302_(), mana).m_83402_(7);
        // The score is sent within 10 ticks and reaches the client's overlay cache on the client's next tick.
        withPower("text_overlay", 11, () -> assertEquals(7, TextOverlayAbility.CACHED_SCORES.get("overlay_mana")));
        // Removed so the cache does not carry the value into other tests.
        TextOverlayAbility.CACHED_SCORES.remove("overlay_mana");
    }
}

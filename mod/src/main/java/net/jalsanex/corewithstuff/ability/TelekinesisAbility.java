/*
 * Runs a hold-to-grab telekinesis ability on the server. On the first enabled tick of a press, it
 * picks the nearer of the entity or block hit along the player's look ray; a block is first turned
 * into a FallingBlockEntity. Each later enabled tick, it pushes that target toward a point at the
 * scored distance in front of the player. State sits in the player's persistent data (key flag,
 * target id, damage timer) and in the "tele_dist" scoreboard score, which TelekinesisPullAbility
 * also edits. ProtectionHelper gates each grab and each held tick, and release runs when enabled
 * turns false or on lastTick.
 */
package net.jalsanex.corewithstuff.ability;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.joml.Vector3f;

public class TelekinesisAbility extends Ability {

    /**
     * Length of the look ray in trySelect, so it limits only the first grab; after that the hold
     * distance comes from the scoreboard score.
     */
    public static final PalladiumProperty<Double> RANGE = new DoubleProperty("range").configurable("Max distance to initially grab an entity.");
    /**
     * Multiplies the offset from the target to the hold point each tick, so a larger value gives a
     * longer push vector for the same gap.
     */
    public static final PalladiumProperty<Double> STRENGTH = new DoubleProperty("strength").configurable("How fast the entity is pulled to the target point.");
    /**
     * Applied only to LivingEntity targets and only when above zero, so falling blocks and a zero
     * value take no damage.
     */
    public static final PalladiumProperty<Double> DAMAGE = new DoubleProperty("damage").configurable("Damage to apply to the entity while held.");
    /**
     * When true, grabTarget always reseeds the score from the current player-target distance, and
     * release passes a zero vector to the target's m_20256_.
     */
    public static final PalladiumProperty<Boolean> RESET = new BooleanProperty("reset").configurable("Reset distance to default when grabbing a new target?");
    /**
     * Read inside the trySelect entity filter; when false every Player is skipped, so a block
     * behind a player can still be chosen.
     */
    public static final PalladiumProperty<Boolean> AFFECT_PLAYERS = new BooleanProperty("affect_players").configurable("Can grab other players?");
    /**
     * When false, a ray whose block hit is nearer than any entity grabs nothing for that press.
     */
    public static final PalladiumProperty<Boolean> AFFECT_BLOCKS = new BooleanProperty("affect_blocks").configurable("Can rip blocks from the ground?");
    public static final PalladiumProperty<Boolean> WL_ENABLED = new BooleanProperty("whitelist_enabled").configurable("Enable Block Whitelist?");
    /**
     * With WL_ENABLED, a block passes only if its registry id equals one of these trimmed entries.
     */
    public static final PalladiumProperty<String> WHITELIST = new StringProperty("whitelist").configurable("Comma-separated block IDs (e.g. minecraft:dirt,minecraft:stone)");
    public static final PalladiumProperty<Boolean> BL_ENABLED = new BooleanProperty("blacklist_enabled").configurable("Enable Block Blacklist?");
    /**
     * Checked after the whitelist, so an id on both lists is still rejected.
     */
    public static final PalladiumProperty<String> BLACKLIST = new StringProperty("blacklist").configurable("Comma-separated block IDs (e.g. minecraft:bedrock,minecraft:obsidian)");
    /**
     * Looked up in the particle type registry on each held tick; the literal "null" or an empty
     * string turns it off.
     */
    public static final PalladiumProperty<String> PARTICLE = new StringProperty("particle").configurable("Standard particle registry name (or 'null')");
    public static final PalladiumProperty<String> OTHER_RGBS = new StringProperty("other_rgbs").configurable("RGB for other particles (or 'null')");
    public static final PalladiumProperty<Integer> OTHER_COUNT = new IntegerProperty("other_count").configurable("Count for standard particles");
    public static final PalladiumProperty<Double> OTHER_SPEED = new DoubleProperty("other_speed").configurable("Speed for standard particles");
    public static final PalladiumProperty<Boolean> DUST = new BooleanProperty("dust").configurable("Spawn Redstone Dust particles?");
    /**
     * Must be exactly four space-separated floats (red, green, blue, scale); "1 1 1 1" gives white
     * dust at scale 1, and any other count or an unparsable number skips the dust silently.
     */
    public static final PalladiumProperty<String> DUST_RGBS = new StringProperty("dust_rgbs").configurable("R G B Scale for dust (e.g. '1 1 1 1')");
    public static final PalladiumProperty<Integer> DUST_COUNT = new IntegerProperty("dust_count").configurable("Count for dust particles");
    public static final PalladiumProperty<Double> DUST_SPEED = new DoubleProperty("dust_speed").configurable("Speed for dust particles");

    /**
     * Defaults allow blocks but not players, keep the blacklist on with three ids, and leave the
     * whitelist off.
     */
    public TelekinesisAbility() {
        this.withProperty(RANGE, 15.0);
        this.withProperty(STRENGTH, 0.8);
        this.withProperty(DAMAGE, 2.0);
        this.withProperty(RESET, false);
        this.withProperty(AFFECT_PLAYERS, false);
        this.withProperty(AFFECT_BLOCKS, true);
        this.withProperty(WL_ENABLED, false);
        this.withProperty(WHITELIST, "");
        this.withProperty(BL_ENABLED, true);
        this.withProperty(BLACKLIST, "minecraft:bedrock,minecraft:barrier,minecraft:obsidian");
        this.withProperty(PARTICLE, "minecraft:enchant");
        this.withProperty(OTHER_RGBS, "null");
        this.withProperty(OTHER_COUNT, 1);
        this.withProperty(OTHER_SPEED, 1.0);
        this.withProperty(DUST, true);
        this.withProperty(DUST_RGBS, "1 1 1 1");
        this.withProperty(DUST_COUNT, 1);
        this.withProperty(DUST_SPEED, 1.0);
    }

    /**
     * Turns the per-tick enabled signal into edges with the "tele_key_held" flag: a false-to-true
     * edge selects, a true-to-false edge releases, and every enabled tick in between drives
     * whatever target id is stored.
     */
    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only a ServerPlayer is handled, and only when the m_5776_ check on its level is false.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        boolean wasKeyHeld = player.getPersistentData().m_128471_("tele_key_held");
        if (!enabled) {
            // Release runs only when a press was in progress, so idle disabled ticks do nothing.
            if (wasKeyHeld) release(player, instance);
            return;
        }

        // Select a target only on the first tick of a key press
        if (!wasKeyHeld) {
            // The flag is set before selecting, so a press that hits nothing does not retry on
            // later ticks; the key must be let go and pressed again.
            player.getPersistentData().m_128379_("tele_key_held", true);
            trySelect(player, instance);
        }

        if (player.getPersistentData().m_128441_("tele_target_id")) {
            int targetId = player.getPersistentData().m_128451_("tele_target_id");
            // The target is looked up again from its stored id every tick instead of being kept as
            // a reference, so a vanished entity resolves to null and lands in the else branch.
            Entity target = ((ServerLevel) player.m_9236_()).m_6815_(targetId);
            if (target != null && target.m_6084_()) {
                // Protection is checked again every tick, so a target can be dropped mid-hold; the
                // key flag stays set, so no new target is chosen until the next press.
                if (!ProtectionHelper.canModifyEntity(player, target)) {
                    target.m_20242_(false);
                    player.getPersistentData().m_128473_("tele_target_id");
                    return;
                }
                target.m_20242_(true);

                Scoreboard scoreboard = player.m_36329_();
                // The same objective name is used by TelekinesisPullAbility, so both abilities
                // share one per-player distance score, created here if absent.
                Objective obj = scoreboard.m_83477_("tele_dist");
                if (obj == null) obj = scoreboard.m_83436_("tele_dist", ObjectiveCriteria.f_83588_, Component.m_237113_("Telekinesis Distance"), ObjectiveCriteria.RenderType.INTEGER);
                Score score = scoreboard.m_83471_(player.m_6302_(), obj);
                int curDist = score.m_83400_();
                // A score of zero or below, e.g. never seeded, falls back to 5.
                if (curDist <= 0) curDist = 5;

                // Hold point = start position plus the look vector scaled by curDist; a start of
                // (0,65,0), look (1,0,0) and curDist 5 give (5,65,0).
                Vec3 targetPos = player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82490_(curDist));
                // The push is the full gap times STRENGTH: a target at (1,65,0) with strength 0.8
                // gets (3.2,0,0), and the vector shrinks to zero as the target reaches the point.
                Vec3 moveVec = targetPos.m_82546_(target.m_20182_()).m_82490_(instance.getProperty(STRENGTH));
                target.m_20256_(moveVec);
                target.f_19789_ = 0.0f;
                target.f_19812_ = true;
                if (target instanceof FallingBlockEntity fallingBlock) {
                    // The same value attemptGrabBlock sets at creation, set again on every held
                    // tick.
                    fallingBlock.f_31942_ = 1;
                }

                // Damage is applied once every 20 ticks
                int damageTimer = player.getPersistentData().m_128451_("tele_damage_timer");
                // The stored counter climbs by one per tick from 0, set in grabTarget; the tick
                // that reads 20 applies damage and stores 0 again.
                if (damageTimer >= 20) {
                    double damageAmount = instance.getProperty(DAMAGE);
                    if (damageAmount > 0 && target instanceof LivingEntity livingTarget) {
                        livingTarget.m_6469_(player.m_269291_().m_269425_(), (float) damageAmount);
                    }
                    // The counter resets even when nothing is damaged, so the interval stays fixed
                    // for non-living targets.
                    damageTimer = 0;
                } else {
                    damageTimer++;
                }
                player.getPersistentData().m_128405_("tele_damage_timer", damageTimer);

                spawnTelekinesisParticles((ServerLevel) player.m_9236_(), target, instance);
            } else {
                // If the target is still found but fails the m_6084_ check, m_20242_(false) is
                // applied first; removing the id makes later ticks skip this block.
                if (target != null) target.m_20242_(false);
                player.getPersistentData().m_128473_("tele_target_id");
            }
        }
    }

    /**
     * Releases on lastTick whatever enabled or the key flag says, so a held target is always let
     * go when the ability ends.
     */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!entity.m_9236_().m_5776_() && entity instanceof ServerPlayer player) release(player, instance);
    }

    /**
     * Clears the key flag and target id even when the target cannot be found; the damage timer is
     * left alone, since grabTarget zeroes it on the next grab.
     */
    private void release(ServerPlayer player, AbilityInstance instance) {
        player.getPersistentData().m_128379_("tele_key_held", false);
        if (player.getPersistentData().m_128441_("tele_target_id")) {
            int targetId = player.getPersistentData().m_128451_("tele_target_id");
            Entity target = ((ServerLevel) player.m_9236_()).m_6815_(targetId);
            if (target != null) {
                target.m_20242_(false);
                if (instance.getProperty(RESET)) target.m_20256_(Vec3.f_82478_);
                target.f_19812_ = true;
            }
        }
        player.getPersistentData().m_128473_("tele_target_id");
    }

    /**
     * Casts the ray against block outlines (fluids ignored) and separately against entities in a
     * box along it, then takes whichever hit is nearer the start; a tie goes to the entity.
     */
    private void trySelect(ServerPlayer player, AbilityInstance instance) {
        double range = instance.getProperty(RANGE);
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        Vec3 end = start.m_82549_(look.m_82490_(range));

        ClipContext context = new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        BlockHitResult blockHit = player.m_9236_().m_45547_(context);

        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);

        // The player is passed as the excluded source, and the filter drops entities failing
        // m_5833_ or m_6087_.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(
                player.m_9236_(),
                player,
                start,
                end,
                searchBox,
                entity -> !entity.m_5833_() && entity.m_6087_() && (instance.getProperty(AFFECT_PLAYERS) || !(entity instanceof Player))
        );

        // A missing or missed hit becomes Double.MAX_VALUE, which the checks below treat as
        // "nothing found"; a block at 6.0 and an entity at 4.5 pick the entity.
        double blockDist = (blockHit != null && blockHit.m_6662_() != HitResult.Type.MISS) ? start.m_82554_(blockHit.m_82450_()) : Double.MAX_VALUE;
        double entDist = (entityHit != null && entityHit.m_82443_() != null) ? start.m_82554_(entityHit.m_82450_()) : Double.MAX_VALUE;

        if (entDist < Double.MAX_VALUE || blockDist < Double.MAX_VALUE) {
            if (entDist <= blockDist) {
                // Reached only with a finite entDist, because both distances at MAX_VALUE fail the
                // outer check; so entityHit is non-null here. A denied entity does not fall back
                // to the block behind it.
                Entity targetEntity = entityHit.m_82443_();
                // PROTECTION CHECK FOR ENTITY
                if (ProtectionHelper.canModifyEntity(player, targetEntity)) {
                    grabTarget(player, targetEntity, instance);
                }
            } else if (instance.getProperty(AFFECT_BLOCKS)) {
                // blockDist being smaller than a finite or infinite entDist means the block hit is
                // real, so its position is valid.
                attemptGrabBlock(player, blockHit.m_82425_(), instance);
            }
        }
    }

    /**
     * Runs the protection, state, whitelist and blacklist checks before changing anything, then
     * swaps the block for a FallingBlockEntity that becomes the held target.
     */
    private void attemptGrabBlock(ServerPlayer player, BlockPos pos, AbilityInstance instance) {
        // PROTECTION CHECK FOR BLOCK
        if (!ProtectionHelper.canModifyBlock(player, pos)) return;

        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockState state = level.m_8055_(pos);
        // A state that passes m_60795_, or has a negative m_60800_ value, is never grabbed.
        if (state.m_60795_() || state.m_60800_(level, pos) < 0) return;

        // The registry id, such as minecraft:stone, is compared exactly, so case and namespace
        // must match a list entry.
        String blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
        // The lists are split on commas and each entry is trimmed, so "minecraft:dirt,
        // minecraft:stone" matches both blocks.
        if (instance.getProperty(WL_ENABLED) && Arrays.stream(instance.getProperty(WHITELIST).split(",")).map(String::trim).noneMatch(blockId::equals)) return;
        if (instance.getProperty(BL_ENABLED) && Arrays.stream(instance.getProperty(BLACKLIST).split(",")).map(String::trim).anyMatch(blockId::equals)) return;

        // The state was read before this removal, so the spawned entity still carries the original
        // block.
        level.m_7471_(pos, false);
        FallingBlockEntity fallingBlock = FallingBlockEntity.m_201971_(level, pos, state);
        fallingBlock.f_31942_ = 1;
        fallingBlock.f_31943_ = true;
        // tick drives this new target with m_20256_ later in the same call, right after trySelect
        // returns.
        fallingBlock.m_20334_(0, 0.1, 0);
        grabTarget(player, fallingBlock, instance);
    }

    /**
     * Stores the entity id and zeroes the damage timer, so damage always waits a full interval
     * after a new grab.
     */
    private void grabTarget(ServerPlayer player, Entity target, AbilityInstance instance) {
        player.getPersistentData().m_128405_("tele_target_id", target.m_19879_());
        player.getPersistentData().m_128405_("tele_damage_timer", 0);
        target.m_20242_(true); // keeps the target in place while held

        Scoreboard scoreboard = player.m_36329_();
        Objective obj = scoreboard.m_83477_("tele_dist");
        if (obj == null) obj = scoreboard.m_83436_("tele_dist", ObjectiveCriteria.f_83588_, Component.m_237113_("Telekinesis Distance"), ObjectiveCriteria.RenderType.INTEGER);
        Score score = scoreboard.m_83471_(player.m_6302_(), obj);

        // The score is seeded only when RESET is on or the score is exactly 0; otherwise an
        // earlier distance is kept, e.g. a score of 12 and a target 3 away pulls it out to 12. The
        // int cast truncates, so 4.9 becomes 4, and a negative score stays as is and reads as 5 in
        // tick.
        if (instance.getProperty(RESET) || score.m_83400_() == 0) score.m_83402_((int) player.m_20270_(target));
    }

    /**
     * Both effects are centred on the target at m_20186_ plus half of m_20206_, spread 0.3 per
     * axis; each is decided on its own, so both, one or neither may appear each tick.
     */
    private void spawnTelekinesisParticles(ServerLevel level, Entity target, AbilityInstance instance) {
        String particleName = instance.getProperty(PARTICLE);
        if (particleName != null && !particleName.equals("null") && !particleName.isEmpty()) {
            ParticleType<?> particleType = (ParticleType<?>) BuiltInRegistries.f_257034_.m_7745_(new ResourceLocation(particleName));
            // Only a type that is itself a ParticleOptions is sent, so types that need extra
            // parameters are skipped without error.
            if (particleType instanceof ParticleOptions options) {
                level.m_8767_(options, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0f, target.m_20189_(), instance.getProperty(OTHER_COUNT), 0.3, 0.3, 0.3, (double) instance.getProperty(OTHER_SPEED));
            }
        }
        if (instance.getProperty(DUST)) {
            String dustRgbs = instance.getProperty(DUST_RGBS);
            if (dustRgbs != null && !dustRgbs.equals("null") && !dustRgbs.isEmpty()) {
                String[] rgbSplit = dustRgbs.split(" ");
                if (rgbSplit.length == 4) {
                    try {
                        float r = Float.parseFloat(rgbSplit[0]);
                        float g = Float.parseFloat(rgbSplit[1]);
                        float b = Float.parseFloat(rgbSplit[2]);
                        float scale = Float.parseFloat(rgbSplit[3]);
                        DustParticleOptions dust = new DustParticleOptions(new Vector3f(r, g, b), scale);
                        level.m_8767_(dust, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0f, target.m_20189_(), instance.getProperty(DUST_COUNT), 0.3, 0.3, 0.3, (double) instance.getProperty(DUST_SPEED));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
    }

    /**
     * Asks whichever loader is present whether the player may break a block or interact with an
     * entity, by building and posting that loader's own event through reflection, so no loader API
     * is needed to compile. Any exception in a step counts as no objection from that step.
     */
    private static class ProtectionHelper {
        public static boolean canModifyBlock(ServerPlayer player, BlockPos pos) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            if (!level.m_7966_(player, pos)) return false; // 1. Spawn protection / world border

            // 2. Forge / NeoForge break event
            try {
                String[] forgeClasses = { "net.minecraftforge.event.level.BlockEvent$BreakEvent", "net.neoforged.neoforge.event.level.BlockEvent$BreakEvent" };
                String[] busClasses = { "net.minecraftforge.common.MinecraftForge", "net.neoforged.neoforge.common.NeoForge" };
                String[] apiClasses = { "net.minecraftforge.eventbus.api.Event", "net.neoforged.bus.api.Event" };

                // Forge is tried before NeoForge; ClassNotFoundException moves on to the next
                // pair, the break stops after the first loader whose event is posted, and any
                // other exception leaves the loop through the outer catch.
                for (int i = 0; i < forgeClasses.length; i++) {
                    try {
                        Class<?> breakEventClass = Class.forName(forgeClasses[i]);
                        Constructor<?> constructor = breakEventClass.getConstructor(Level.class, BlockPos.class, BlockState.class, Player.class);
                        Object event = constructor.newInstance(level, pos, level.m_8055_(pos), player);

                        Class<?> forgeClass = Class.forName(busClasses[i]);
                        Object eventBus = forgeClass.getField("EVENT_BUS").get(null);
                        Method postMethod = eventBus.getClass().getMethod("post", Class.forName(apiClasses[i]));

                        boolean canceled = (boolean) postMethod.invoke(eventBus, event);
                        if (canceled) return false; // a protection mod cancelled the break
                        break;
                    } catch (ClassNotFoundException ignored) {}
                }
            } catch (Throwable ignored) {}

            // 3. Fabric API break event
            try {
                // The Fabric check runs even when a Forge-side check passed, so both loaders can
                // deny.
                Class<?> eventClass = Class.forName("net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents");
                Object beforeField = eventClass.getField("BEFORE").get(null);
                Method invokerMethod = beforeField.getClass().getMethod("invoker");
                Object invoker = invokerMethod.invoke(beforeField);

                Method beforeBlockBreakMethod = Class.forName("net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents$Before").getMethod("beforeBlockBreak",
                        Level.class, Player.class, BlockPos.class, BlockState.class,
                        Class.forName("net.minecraft.world.level.block.entity.BlockEntity"));

                Boolean passed = (Boolean) beforeBlockBreakMethod.invoke(invoker, level, player, pos, level.m_8055_(pos), level.m_7702_(pos));
                // Only an explicit false denies; a null result is treated as allowed.
                if (passed != null && !passed) return false;
            } catch (Throwable ignored) {}

            return true;
        }

        /**
         * Follows the same pattern as canModifyBlock, posting a main-hand entity interaction, but
         * has no m_7966_ step.
         */
        public static boolean canModifyEntity(ServerPlayer player, Entity target) {
            ServerLevel level = (ServerLevel) player.m_9236_();

            // 1. Forge / NeoForge interact event
            try {
                String[] forgeClasses = { "net.minecraftforge.event.entity.player.PlayerInteractEvent$EntityInteract", "net.neoforged.neoforge.event.entity.player.PlayerInteractEvent$EntityInteract" };
                String[] busClasses = { "net.minecraftforge.common.MinecraftForge", "net.neoforged.neoforge.common.NeoForge" };
                String[] apiClasses = { "net.minecraftforge.eventbus.api.Event", "net.neoforged.bus.api.Event" };

                for (int i = 0; i < forgeClasses.length; i++) {
                    try {
                        Class<?> interactEventClass = Class.forName(forgeClasses[i]);
                        Constructor<?> constructor = interactEventClass.getConstructor(Player.class, InteractionHand.class, Entity.class);
                        Object event = constructor.newInstance(player, InteractionHand.MAIN_HAND, target);

                        Class<?> forgeClass = Class.forName(busClasses[i]);
                        Object eventBus = forgeClass.getField("EVENT_BUS").get(null);
                        Method postMethod = eventBus.getClass().getMethod("post", Class.forName(apiClasses[i]));

                        boolean canceled = (boolean) postMethod.invoke(eventBus, event);
                        if (canceled) return false;
                        break;
                    } catch (ClassNotFoundException ignored) {}
                }
            } catch (Throwable ignored) {}

            // 2. Fabric API interact callback
            try {
                Class<?> eventClass = Class.forName("net.fabricmc.fabric.api.event.player.UseEntityCallback");
                Object eventField = eventClass.getField("EVENT").get(null);
                Method invokerMethod = eventField.getClass().getMethod("invoker");
                Object invoker = invokerMethod.invoke(eventField);

                Method interactMethod = eventClass.getMethod("interact",
                        Player.class, Level.class, InteractionHand.class, Entity.class,
                        Class.forName("net.minecraft.world.phys.EntityHitResult"));

                Object interactionResult = interactMethod.invoke(invoker, player, level, InteractionHand.MAIN_HAND, target, null);
                // The result is matched by its toString, so only a value printing exactly FAIL
                // denies; every other result allows.
                if (interactionResult != null && interactionResult.toString().equals("FAIL")) return false;
            } catch (Throwable ignored) {}

            return true;
        }
    }
}

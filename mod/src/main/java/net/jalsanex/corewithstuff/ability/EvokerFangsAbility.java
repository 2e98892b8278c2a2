package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * # Vex Fangs
 * An ability similar to Evoker Fangs but can have different effects
 *
 *
 * ## Possible Shapes as "shape":
 * - straight: A straight line attack in the direction of your look
 * - spiral: An outward spiraling line attack in the direction of your look
 * - wave: Concentric circles of attacks around you
 * - vortex: An outward spiraling circular attack around you
 *
 * ## Properties:
 * Basic properties outside of the ones specified for the shape types
 * - "gravity": if enabled, the fangs will climb and drop with the terrain
 * - "die_on_collide": if enabled, fangs will stop spawning if they hit a wall
 * - "tick_rate": how often the ability fires in ticks
 *
 *
 * ## Shape Properties:
 * Each of the shapes have different properties to tweak the attack spread
 * |                                    | straight | spiral | wave | vortex |
 * |------------------------------------|:--------:|:------:|:----:|:------:|
 * |"distance"                          |     ✔    |   ✔    |   ✔  |    ✔   |
 * |"spacing"                           |     ✔    |   ✔    |   ✔  |    ✔   |
 * |"delay"                             |     ✔    |   ✔    |   ✔  |    ✔   |
 * - "distance": straight: length | spiral/vortex: rotations | wave: rings
 * - "spacing": spacing between fangs or rings
 * - "delay": determines speed of fangs / the wave effect
 * */

public class EvokerFangsAbility extends Ability {

    /**
     * Converts degrees to radians (π / 180), because entity yaw and the shape angles here are in
     * degrees.
     */
    private static final double DEG_TO_RAD = 0.017453292519943295;

    public static final PalladiumProperty<String> SHAPE = new StringProperty("shape").configurable("Attack pattern: \"straight\", \"spiral\", \"wave\", or \"vortex\"");
    public static final PalladiumProperty<Boolean> GRAVITY = new BooleanProperty("gravity").configurable("If true, fangs climb/drop with terrain.");
    public static final PalladiumProperty<Boolean> DIE_ON_COLLIDE = new BooleanProperty("die_on_collide").configurable("If true, fangs stop spawning if they hit a wall.");
    public static final PalladiumProperty<Integer> DISTANCE = new IntegerProperty("distance").configurable("Straight: Length. Spiral/Vortex: Rotations. Wave: Rings.");
    public static final PalladiumProperty<Double> SPACING = new DoubleProperty("spacing").configurable("Distance between fangs or rings.");
    public static final PalladiumProperty<Integer> DELAY = new IntegerProperty("delay").configurable("The tick delay creating the wave effect.");
    public static final PalladiumProperty<Integer> TICK_RATE = new IntegerProperty("tick_rate").configurable("How often the ability fires in ticks.");

    public EvokerFangsAbility() {
        this.withProperty(SHAPE, "straight")
                .withProperty(GRAVITY, true)
                .withProperty(DIE_ON_COLLIDE, true)
                .withProperty(DISTANCE, 6)
                .withProperty(SPACING, 1.2D)
                .withProperty(DELAY, 2)
                .withProperty(TICK_RATE, 5);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only the logical server spawns fangs. A disabled ability does nothing, and there is no
        // cleanup on the tick it turns off.
        if (!enabled || entity.m_9236_().m_5776_()) return;

        int tickRate = instance.getProperty(TICK_RATE);
        // The ability fires only on ticks that are a multiple of tick_rate. With the default 5 it
        // fires four times a second. tick_rate must be positive, since 0 throws an
        // ArithmeticException from the modulo.
        if (entity.f_19797_ % tickRate != 0) return;

        // Lower-casing makes the shape match case-insensitive. An unknown shape falls through the
        // switch and spawns nothing.
        String shape = instance.getProperty(SHAPE).toLowerCase();
        boolean gravity = instance.getProperty(GRAVITY);
        boolean dieOnCollide = instance.getProperty(DIE_ON_COLLIDE);
        int distance = instance.getProperty(DISTANCE);
        double spacing = instance.getProperty(SPACING);
        int delay = instance.getProperty(DELAY);

        // Every fang starts from the caster's feet height. With gravity on, spawnFang may move it
        // up to 2 blocks up or 3 down.
        double startY = entity.m_20186_();
        float yaw = entity.m_146908_();

        switch (shape) {
            case "straight" -> {
                // Fangs run along the look yaw, starting one spacing ahead. For example, with yaw
                // 0, spacing 1.2 and delay 2, fang i=3 sits 3.6 blocks along +Z with warmup 6
                // ticks, so the line rolls outward.
                for (int i = 1; i <= distance; i++) {
                    double offsetX = -Math.sin(yaw * DEG_TO_RAD) * (i * spacing);
                    double offsetZ = Math.cos(yaw * DEG_TO_RAD) * (i * spacing);
                    // A blocked fang ends the whole line. No fang is placed behind the wall.
                    if (!this.spawnFang(entity, entity.m_20185_() + offsetX, entity.m_20189_() + offsetZ, startY, yaw, i * delay, gravity, dieOnCollide)) {
                        break;
                    }
                }
            }
            case "wave" -> {
                for (int r = 1; r <= distance; r++) {
                    // Ring r holds 8·r fangs, which keeps their spacing around the circle roughly
                    // even. For example, ring 2 has 16 fangs 22.5° apart at radius 2.4 with the
                    // default spacing.
                    int fangsInRing = r * 8;
                    for (int i = 0; i < fangsInRing; i++) {
                        float fYaw = i * (360f / fangsInRing);
                        double offsetX = Math.cos(fYaw * DEG_TO_RAD) * (r * spacing);
                        double offsetZ = Math.sin(fYaw * DEG_TO_RAD) * (r * spacing);
                        // The result is ignored, so a wall removes only that single fang and the
                        // rest of the ring still spawns. Every fang in a ring shares the warmup
                        // r·delay, so each ring rises at once.
                        this.spawnFang(entity, entity.m_20185_() + offsetX, entity.m_20189_() + offsetZ, startY, fYaw, r * delay, gravity, dieOnCollide);
                    }
                }
            }
            case "spiral" -> {
                // "distance" counts full turns here, at 8 fangs per turn. The default of 6 gives
                // 48 fangs.
                int totalFangs = distance * 8;
                for (int i = 1; i <= totalFangs; i++) {
                    // The radius grows by one spacing per full turn. For example, i=8 gives 1.2
                    // and i=16 gives 2.4.
                    double radius = (i / 8.0) * spacing;
                    float fYaw = yaw + (i * 45f);
                    double offsetX = -Math.sin(fYaw * DEG_TO_RAD) * radius;
                    double offsetZ = Math.cos(fYaw * DEG_TO_RAD) * radius;
                    // Integer division makes consecutive fangs share a warmup: i=1 gives 0, i=2
                    // and 3 give 2·delay. Unlike vortex, a wall stops the rest of the spiral.
                    if (!this.spawnFang(entity, entity.m_20185_() + offsetX, entity.m_20189_() + offsetZ, startY, fYaw, (i / 2) * delay, gravity, dieOnCollide)) {
                        break;
                    }
                }
            }
            case "vortex" -> {
                int fangsPerRotation = 8;
                int totalVortexFangs = distance * fangsPerRotation;
                for (int i = 1; i <= totalVortexFangs; i++) {
                    // The angle starts at 0, not at the caster's yaw, so the vortex is the same
                    // whatever way the caster faces.
                    float angle = i * (360f / fangsPerRotation);
                    // The radius grows by a quarter spacing per fang. For example, i=8 gives 2.4
                    // with spacing 1.2. Warmup grows by delay per fang, so the 48th fang waits 96
                    // ticks by default.
                    double currentRadius = i * (spacing / 4.0);
                    int warmup = i * delay;

                    double offsetX = -Math.sin(angle * DEG_TO_RAD) * currentRadius;
                    double offsetZ = Math.cos(angle * DEG_TO_RAD) * currentRadius;

                    // The result is ignored, so a wall skips only this fang and the vortex carries
                    // on past it.
                    this.spawnFang(entity, entity.m_20185_() + offsetX, entity.m_20189_() + offsetZ, startY, angle, warmup, gravity, dieOnCollide);
                }
            }
        }
    }

    /**
     * Spawns one fang at (x, z). It returns false only when die_on_collide finds a solid block at
     * the chosen position. The Y used is the block row of that position, not the exact startY.
     */
    private boolean spawnFang(LivingEntity owner, double x, double z, double startY, float yaw, int warmup, boolean gravity, boolean dieOnCollide) {
        Level level = owner.m_9236_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos((int) Math.floor(x), (int) Math.floor(startY), (int) Math.floor(z));

        if (gravity) {
            boolean foundGround = false;
            // Scan from two blocks above down to three below to snap to ground
            for (int yOffset = 2; yOffset >= -3; yOffset--) {
                // The first match from the top wins. On steps, the fang takes the highest floor
                // within the window.
                pos.m_122169_(x, startY + yOffset, z);
                BlockState state = level.m_8055_(pos);
                BlockState stateBelow = level.m_8055_(pos.m_7495_());
                // If current is air and below is solid, we found the floor
                if (state.m_60795_() && stateBelow.m_60838_(level, pos.m_7495_())) {
                    foundGround = true;
                    break;
                }
            }
            if (!foundGround) {
                // With no floor in the window, the fang returns to the caster's own block row.
                pos.m_122169_(x, startY, z);
            }
        }

        // This check runs after the snap to the floor. It therefore tests the spot the fang would
        // really occupy.
        if (dieOnCollide) {
            BlockState currentState = level.m_8055_(pos);
            if (!currentState.m_60795_() && currentState.m_60838_(level, pos)) {
                return false; // Stop the attack line if we hit a wall
            }
        }

        // The fang keeps its exact x and z but takes the integer block height from pos.
        EvokerFangs fang = new EvokerFangs(level, x, pos.m_123342_(), z, yaw, warmup, owner);
        level.m_7967_(fang);
        return true;
    }
}

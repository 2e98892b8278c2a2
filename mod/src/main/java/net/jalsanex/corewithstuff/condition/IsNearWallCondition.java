/*
 * Looks for a solid block near a living entity by probing block positions straight out along
 * chosen axes and, optionally, by casting a ray along the entity's view. The constructor turns the
 * directions text into boolean flags and rounds the distance up into a whole-block loop count.
 * active tests the axis probes first, from 1 block out to that count, then the ray, and returns
 * true at the first block found. Axis probes and ray hits both pass through isValidWall, so they
 * share one test for what counts as a wall.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class IsNearWallCondition extends Condition {

    private final double distance;
    private final int loopDistance;

    private final boolean checkAbove, checkBelow;
    private final boolean checkNorth, checkSouth, checkEast, checkWest;
    private final boolean checkLook;

    public IsNearWallCondition(double distance, String directions) {
        this.distance = distance;
        // Rounds up, so a distance of 1.5 probes blocks 1 and 2 away on each axis while the look
        // ray stays 1.5 long. A distance of 0 or below gives no axis probes at all.
        this.loopDistance = (int) Math.ceil(distance);

        // Null falls back to "all". Matching uses contains on the lowercased text, so any
        // separator works: "North, LOOK" turns on north and look. Text containing none of the
        // words leaves every flag false, so active always returns false.
        String dirString = directions != null ? directions.toLowerCase() : "all";
        boolean checkAll = dirString.contains("all");

        this.checkAbove = checkAll || dirString.contains("above");
        this.checkBelow = checkAll || dirString.contains("below");
        this.checkNorth = checkAll || dirString.contains("north");
        this.checkSouth = checkAll || dirString.contains("south");
        this.checkEast = checkAll || dirString.contains("east");
        this.checkWest = checkAll || dirString.contains("west");
        this.checkLook = checkAll || dirString.contains("look");
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();

        // Each enabled direction is tested at distance i before any is tested at i+1, so nearer
        // blocks are checked first. Starting at 1 means the entity's own block is never tested.
        for (int i = 1; i <= this.loopDistance; i++) {
            if (this.checkAbove && this.isValidWall(level, pos.m_6630_(i))) return true;
            if (this.checkBelow && this.isValidWall(level, pos.m_6625_(i))) return true;
            if (this.checkNorth && this.isValidWall(level, pos.m_122013_(i))) return true;
            if (this.checkSouth && this.isValidWall(level, pos.m_122020_(i))) return true;
            if (this.checkEast && this.isValidWall(level, pos.m_122030_(i))) return true;
            if (this.checkWest && this.isValidWall(level, pos.m_122025_(i))) return true;
        }

        // The ray runs from eyePos to eyePos plus viewVec scaled by the unrounded distance. It
        // stops on collider shapes and ignores fluids, so water does not end it.
        if (this.checkLook) {
            Vec3 eyePos = entity.m_20299_(1.0F);
            Vec3 viewVec = entity.m_20252_(1.0F);
            Vec3 targetVec = eyePos.m_82549_(viewVec.m_82490_(this.distance));

            BlockHitResult lookResult = level.m_45547_(new ClipContext(
                    eyePos,
                    targetVec,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    entity
            ));

            // A block hit by the ray must also pass isValidWall, the same test the axis probes
            // use.
            if (lookResult.m_6662_() == HitResult.Type.BLOCK && this.isValidWall(level, lookResult.m_82425_())) {
                return true;
            }
        }

        return false;
    }

    private boolean isValidWall(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A position passes only when m_60795_ is false and m_60838_ is true for that state at
        // that position.
        return !state.m_60795_() && state.m_60838_(level, pos);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_NEAR_WALL.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<Double> DISTANCE = new DoubleProperty("distance")
                .configurable("The distance to check for a wall.");

        public static final PalladiumProperty<String> DIRECTIONS = new StringProperty("directions")
                .configurable("Directions to check (all, above, below, north, south, east, west, look).");

        public Serializer() {
            // By default the condition looks one block out in every direction and along the view.
            this.withProperty(DISTANCE, 1.0);
            this.withProperty(DIRECTIONS, "all");
        }

        @Override
        public Condition make(JsonObject json) {
            double distance = this.getProperty(json, DISTANCE);
            String directions = this.getProperty(json, DIRECTIONS);
            return new IsNearWallCondition(distance, directions);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity is near a solid block in the specified directions.";
        }
    }
}

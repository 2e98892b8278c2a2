/*
 * Holds true when a player's bounding box sits within 0.05 of a block that passes isValidWall on
 * any of its four horizontal sides. For each block layer the box covers, it probes four positions:
 * just past each X face in the column of the entity's Z, and just past each Z face in the column
 * of the entity's X. There are no properties, so the Serializer just returns a new instance.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;

public class WallInFrontCondition extends Condition {

    @Override
	public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (!(entity instanceof Player)) return false;

        Level level = entity.m_9236_();
        AABB box = entity.m_20191_();

        // The small push past each face makes floor() land in the neighbouring block only when the
        // face is close to a block edge. A face at 10.96 probes floor(11.01)=11, the next block,
        // while a face at 10.5 probes floor(10.55)=10, the entity's own column.
        double inflate = 0.05;
        // The layer range is inclusive. Y bounds of 64.0 and 65.8 give layers 64 and 65.
        int minY = (int) Math.floor(box.f_82289_);
        int maxY = (int) Math.floor(box.f_82292_);

        int posX1 = (int) Math.floor(box.f_82291_ + inflate);
        int posX2 = (int) Math.floor(box.f_82288_ - inflate);
        int posZ1 = (int) Math.floor(box.f_82293_ + inflate);
        int posZ2 = (int) Math.floor(box.f_82290_ - inflate);

        // The side probes use only the entity's centre column on the other axis, so a block
        // touching just a corner of the box is not seen.
        int entityX = (int) Math.floor(entity.m_20185_());
        int entityZ = (int) Math.floor(entity.m_20189_());

        // One mutable position is reused for every probe instead of making a new BlockPos each
        // time.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        for (int y = minY; y <= maxY; y++) {
            if (isValidWall(level, mutablePos.m_122178_(posX1, y, entityZ))) return true; // East
            if (isValidWall(level, mutablePos.m_122178_(posX2, y, entityZ))) return true; // West
            if (isValidWall(level, mutablePos.m_122178_(entityX, y, posZ1))) return true; // South
            if (isValidWall(level, mutablePos.m_122178_(entityX, y, posZ2))) return true; // North
        }

        return false;
    }

    private boolean isValidWall(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A block counts only when m_60795_() is false for its state and m_60838_ holds at that
        // position.
        return !state.m_60795_() && state.m_60838_(level, pos);
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.WALL_IN_FRONT.get();
    }

    public static class Serializer extends ConditionSerializer {
        @Override
		public Condition make(JsonObject json) {
            return new WallInFrontCondition();
        }

        @Override
		public String getDocumentationDescription() {
            return "True when the player is touching a solid wall.";
        }
    }
}

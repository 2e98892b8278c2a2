/*
 * Palladium condition that is active when the block state at the entity's own block position, or
 * at the position below it, matches one configured block. The nested Serializer reads a block id
 * from JSON, resolves it through the built-in block registry and builds the condition.
 * getSerializer returns the BLOCK_CHECK entry registered in CWSConditionSerializers.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.ResourceLocationProperty;

public class BlockCheckCondition extends Condition {

    private final Block checkWhichBlock;

    public BlockCheckCondition(Block checkWhichBlock) {
        this.checkWhichBlock = checkWhichBlock;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // Without an entity or a level there is nothing to sample, so the condition reports
        // inactive instead of failing.
        if (entity == null || entity.m_9236_() == null) {
            return false;
        }

        Level level = entity.m_9236_();
        BlockPos currentPos = entity.m_20183_();
        BlockPos belowPos = currentPos.m_7495_();

        BlockState currentState = level.m_8055_(currentPos);
        BlockState belowState = level.m_8055_(belowPos);

        // Both positions are checked, and a match at either one is enough, so a block the entity
        // is inside and a block it stands on both count.
        return currentState.m_60713_(this.checkWhichBlock) || belowState.m_60713_(this.checkWhichBlock);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.BLOCK_CHECK.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<ResourceLocation> CHECK_WHICH_BLOCK = new ResourceLocationProperty("check_which_block")
                .configurable("The block you are in or on. Example: minecraft:stone");

        public Serializer() {
            // This id is used when the JSON leaves check_which_block out.
            this.withProperty(CHECK_WHICH_BLOCK, new ResourceLocation("minecraft:stone"));
        }

        @Override
        public Condition make(JsonObject json) {
            ResourceLocation blockId = getProperty(json, CHECK_WHICH_BLOCK);
            // The id is resolved once when the condition is built, so active() compares against a
            // Block object and never parses ids while it is evaluated.
            Block block = BuiltInRegistries.f_256975_.m_7745_(blockId);
            return new BlockCheckCondition(block);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity is in or on a specific block.";
        }
    }
}

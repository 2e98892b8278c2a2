/*
 * Breaks blocks in a cube around an entity on a fixed tick cadence while the ability is enabled.
 * tick returns early when the ability is disabled or the m_5776_ check is true. Otherwise
 * applyAoeMining runs every INTERVAL ticks. It scans the cube and breaks each block that is not
 * air, has non-negative hardness and passes canMine's tag filter, up to an optional cap per run.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BlockTagProperty;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class AoeMiningAbility extends Ability {

    public static final PalladiumProperty<Integer> RADIUS = new IntegerProperty("radius").configurable("The radius of the mining area.");
    public static final PalladiumProperty<Integer> INTERVAL = new IntegerProperty("interval").configurable("How often (in ticks) the ability checks for blocks. 20 = 1 second.");
    public static final PalladiumProperty<Integer> BLOCKS_PER_INTERVAL = new IntegerProperty("blocks_per_interval").configurable("Max blocks to break per interval. Set to -1 to instantly break all valid blocks in radius.");
    public static final PalladiumProperty<Boolean> DROP_ITEMS = new BooleanProperty("drop_items").configurable("If true, drops items. If false, voids the block entirely.");

    public static final PalladiumProperty<TagKey<Block>> WHITELIST = new BlockTagProperty("whitelist").configurable("Tag of blocks the player can mine (e.g., minecraft:mineable/pickaxe). Leave null for all blocks.");
    public static final PalladiumProperty<TagKey<Block>> BLACKLIST = new BlockTagProperty("blacklist").configurable("Tag of blocks to explicitly exclude from being mined.");

    public AoeMiningAbility() {
        // Defaults are radius 3, a run every 20 ticks, no cap, items dropped and no tag filters,
        // so any non-air breakable block qualifies.
        this.withProperty(RADIUS, 3)
                .withProperty(INTERVAL, 20)
                .withProperty(BLOCKS_PER_INTERVAL, -1)
                .withProperty(DROP_ITEMS, true)
                .withProperty(WHITELIST, null)
                .withProperty(BLACKLIST, null);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if(!enabled || entity.m_9236_().m_5776_()) {
            return;
        }

        int interval = instance.getProperty(INTERVAL);
        // Math.max clamps the interval, so 0 or a negative value means every tick instead of a
        // division by zero. With 20, the body runs when the entity's f_19797_ counter is 0, 20, 40
        // and so on.
        if(entity.f_19797_ % Math.max(1, interval) == 0) {
            this.applyAoeMining(entity, instance);
        }
    }

    private void applyAoeMining(LivingEntity entity, AbilityInstance instance) {
        int radius = instance.getProperty(RADIUS);
        boolean dropItems = instance.getProperty(DROP_ITEMS);
        int maxBlocks = instance.getProperty(BLOCKS_PER_INTERVAL);

        int blocksBroken = 0;
        BlockPos center = entity.m_20183_();

        // The cube spans center minus radius to center plus radius on each axis, so radius 3
        // visits 7×7×7 = 343 positions per run.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {

            BlockState state = entity.m_9236_().m_8055_(pos);

            // Ignore air, unbreakable blocks (negative hardness), and blocks filtered out by the tags
            if (state.m_60795_() || state.m_60800_(entity.m_9236_(), pos) < 0.0F || !canMine(instance, state)) {
                continue;
            }

            entity.m_9236_().m_46953_(pos, dropItems, entity);

            // Only blocks that passed the filter above are counted, so skipped positions do not
            // use up the cap.
            blocksBroken++;
            // Any cap of 0 or below, not just -1, means no limit. With a cap of 5 the loop stops
            // right after the fifth break, and later positions wait for the next run.
            if (maxBlocks > 0 && blocksBroken >= maxBlocks) {
                break;
            }
        }
    }

    public static boolean canMine(AbilityInstance entry, BlockState state) {
        TagKey<Block> whitelist = entry.getProperty(WHITELIST);
        TagKey<Block> blacklist = entry.getProperty(BLACKLIST);

        // The whitelist limits and the blacklist removes. With both set, a block must be in the
        // whitelist tag and outside the blacklist tag, so the blacklist wins on overlap. With
        // neither set, every state passes.
        if (whitelist != null) {
            if (blacklist != null) {
                return state.m_204336_(whitelist) && !state.m_204336_(blacklist);
            }
            return state.m_204336_(whitelist);
        }

        if (blacklist != null) {
            return !state.m_204336_(blacklist);
        }

        return true;
    }

    @Override
    public String getDocumentationDescription() {
        return "Mines blocks in a radius around the player based on block tags.";
    }
}

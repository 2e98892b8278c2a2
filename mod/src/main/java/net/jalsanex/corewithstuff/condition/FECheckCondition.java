/*
 * Palladium condition that tests whether some item or block holds an amount of Forge Energy inside
 * an inclusive minFe..maxFe range. In item mode with the inventory direction, it scans the
 * entity's hand and armor stacks and, for players, the inventory item list. In block mode, it
 * picks one position, either from a ray cast along the look direction or from an offset of the
 * entity's position, then reads the energy capability of the block entity there. An optional id
 * narrows which stack or block counts. The nested Serializer supplies defaults and builds
 * instances from JSON.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class FECheckCondition extends Condition {

    /**
     * Compared case-insensitively with item and block; any other value leaves active() false.
     */
    private final String feType;
    private final String itemBlock;
    /**
     * Item mode only acts on inventory and falls through to false for any other direction. Block
     * mode understands look and the six names above, below, north, south, east and west.
     */
    private final String directions;
    private final int distance;
    /**
     * minFe and maxFe bound the stored energy inclusively on both ends.
     */
    private final int minFe;
    private final int maxFe;

    public FECheckCondition(String feType, String itemBlock, String directions, int distance, int minFe, int maxFe) {
        this.feType = feType;
        this.itemBlock = itemBlock;
        this.directions = directions;
        this.distance = distance;
        this.minFe = minFe;
        this.maxFe = maxFe;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null || entity.m_9236_() == null) {
            return false;
        }

        Level level = entity.m_9236_();
        // An empty id, or the literal text null in any letter case, turns the id filter off; the
        // serializer's default is the text null.
        boolean checkSpecificItemBlock = itemBlock != null && !itemBlock.isEmpty() && !"null".equalsIgnoreCase(itemBlock);

        if ("item".equalsIgnoreCase(feType) && "inventory".equalsIgnoreCase(directions)) {
            // Hand, armor and inventory stacks go into one list so that a single filter-and-test
            // loop covers them. A stack that appears both in hand and in the player's inventory
            // list may be tested twice, which makes no difference because the first match returns.
            List<ItemStack> inventory = new ArrayList<>();

            inventory.add(entity.m_21205_());
            inventory.add(entity.m_21206_());
            for (ItemStack armor : entity.m_6168_()) {
                inventory.add(armor);
            }

            if (entity instanceof Player player) {
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    inventory.add(stack);
                }
            }

            for (ItemStack stack : inventory) {
                // Empty stacks are skipped before the registry lookup.
                if (stack.m_41619_()) continue;

                if (checkSpecificItemBlock) {
                    // Ids are compared as full namespaced strings, so item_block minecraft:stick
                    // matches, while plain stick matches nothing.
                    String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                    if (!itemId.equals(itemBlock)) continue;
                }

                // The first stack with an in-range amount ends the scan. Stacks without an energy
                // capability never match.
                if (hasValidEnergy(stack)) {
                    return true; // Valid FE found in the array!
                }
            }
            return false; // No valid FE found in the inventory
        }

        if ("block".equalsIgnoreCase(feType)) {
            BlockPos targetPos = null;

            // endPos is the eye position plus the look vector scaled by distance. Fluids are
            // ignored and blocks are hit by their collision shape, and only a block hit sets a
            // target, so a miss leaves targetPos null.
            if ("look".equalsIgnoreCase(directions)) {
                Vec3 eyePos = entity.m_146892_();
                Vec3 lookVec = entity.m_20252_(1.0F);
                Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(distance));

                // Directly use the level from the variable we grabbed at the top!
                BlockHitResult hitResult = level.m_45547_(new ClipContext(
                        eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));

                if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                    targetPos = hitResult.m_82425_();
                }
            } else {
                // Directional checks
                BlockPos currentPos = entity.m_20183_();

                // Offsets are taken in blocks from the entity's block position, so above with
                // distance 1 targets the block one up. An unknown name gives null, which makes the
                // condition false.
                targetPos = switch (directions.toLowerCase()) {
                    case "above" -> currentPos.m_6630_(distance);
                    case "below" -> currentPos.m_6625_(distance);
                    case "north" -> currentPos.m_122013_(distance);
                    case "south" -> currentPos.m_122020_(distance);
                    case "east" -> currentPos.m_122030_(distance);
                    case "west" -> currentPos.m_122025_(distance);
                    default -> null;
                };
            }

            if (targetPos != null) {
                if (checkSpecificItemBlock) {
                    BlockState state = level.m_8055_(targetPos);
                    String blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
                    // A different block at the target fails the condition at once, before its
                    // block entity is looked at.
                    if (!blockId.equals(itemBlock)) return false;
                }

                BlockEntity blockEntity = level.m_7702_(targetPos);
                // A target with no block entity, or whose block entity has no energy capability,
                // leaves the condition false.
                if (blockEntity != null) {
                    return hasValidEnergy(blockEntity);
                }
            }
        }

        return false;
    }

    private boolean hasValidEnergy(ItemStack stack) {
        // A one-element array lets the lambda set the result, because a local captured by a lambda
        // must be effectively final.
        final boolean[] result = {false};
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(capability -> {
            IEnergyStorage energy = capability;
            int currentFe = energy.getEnergyStored();
            if (currentFe >= minFe && currentFe <= maxFe) {
                result[0] = true;
            }
        });
        return result[0];
    }

    /**
     * Same range test as the item overload, applied to a block entity's capability with no side
     * given.
     */
    private boolean hasValidEnergy(BlockEntity blockEntity) {
        final boolean[] result = {false};
        blockEntity.getCapability(ForgeCapabilities.ENERGY).ifPresent(capability -> {
            IEnergyStorage energy = capability;
            int currentFe = energy.getEnergyStored();
            if (currentFe >= minFe && currentFe <= maxFe) {
                result[0] = true;
            }
        });
        return result[0];
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.FE_CHECK.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> FE_TYPE = new StringProperty("fe_type")
                .configurable("What type FE thing it is looking for (block or item).");
        public static final PalladiumProperty<String> ITEM_BLOCK = new StringProperty("item_block")
                .configurable("Specific item/block ID to look for, or null for any.");

        public static final PalladiumProperty<String> DIRECTIONS = new StringProperty("directions")
                .configurable("Where to detect FE from (inventory, above, below, north, south, east, west, look).");

        public static final PalladiumProperty<Integer> DISTANCE = new IntegerProperty("distance")
                .configurable("How far to get the FE (ignored for inventory).");

        public static final PalladiumProperty<Integer> MIN_FE = new IntegerProperty("min_fe")
                .configurable("The minimum amount of FE.");
        public static final PalladiumProperty<Integer> MAX_FE = new IntegerProperty("max_fe")
                .configurable("The maximum amount of FE.");

        public Serializer() {
            // With these defaults alone the condition is never active, because block mode has no
            // inventory direction. JSON must either set fe_type to item or give a block direction.
            this.withProperty(FE_TYPE, "block");
            this.withProperty(ITEM_BLOCK, "null");
            this.withProperty(DIRECTIONS, "inventory");
            this.withProperty(DISTANCE, 1);
            // Bounds that span the whole int range mean that only the presence of an energy
            // capability is tested.
            this.withProperty(MIN_FE, Integer.MIN_VALUE);
            this.withProperty(MAX_FE, Integer.MAX_VALUE);
        }

        @Override
        public Condition make(JsonObject json) {
            String feType = this.getProperty(json, FE_TYPE);
            String itemBlock = this.getProperty(json, ITEM_BLOCK);
            String directions = this.getProperty(json, DIRECTIONS);
            int distance = this.getProperty(json, DISTANCE);
            int minFe = this.getProperty(json, MIN_FE);
            int maxFe = this.getProperty(json, MAX_FE);

            return new FECheckCondition(feType, itemBlock, directions, distance, minFe, maxFe);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if a block or item has a specific amount of Forge Energy (FE).";
        }
    }
}

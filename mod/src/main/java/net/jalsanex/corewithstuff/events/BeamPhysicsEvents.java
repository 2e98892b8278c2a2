/*
 * Runs each player's active beam on the server every tick. The id in the persistent
 * "cws_active_beam" string selects a definition from BeamManager, and every visible layer is cast
 * from an offset near the eyes along the look direction for up to 64 blocks, stopping at the first
 * block with a collision shape. Living entities the layer passes through can take damage, catch
 * fire or trigger a command, and a hit block can trigger a command or be smelted in place.
 */
package net.jalsanex.corewithstuff.events;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.render.BeamManager;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class BeamPhysicsEvents {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Server side only, once per tick in the END phase; the cast to ServerPlayer relies on
        // that.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        ServerPlayer player = (ServerPlayer) event.player;

        String activeBeamId = player.getPersistentData().m_128461_("cws_active_beam");
        // An empty id, which is also what a missing key reads as, means no beam.
        if (activeBeamId.isEmpty()) return;

        BeamManager.BeamDefinition def = BeamManager.getBeam(activeBeamId);
        if (def == null) return;

        ServerLevel level = player.m_284548_();
        Vec3 eyePos = player.m_146892_();
        Vec3 look = player.m_20154_();
        double range = 64.0;

        for (BeamManager.BeamLayer layer : def.layers) {
            if (!layer.visibility) continue;

            // Builds a basis from the look vector: right is look crossed with world-up, and up is
            // recomputed as right crossed with look so all three are perpendicular; offset[0], [1]
            // and [2] then move along right, up and forward.
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 right = look.m_82537_(up).m_82541_();
            up = right.m_82537_(look).m_82541_();

            Vec3 startPos = eyePos
                    .m_82549_(right.m_82490_(layer.offset[0]))
                    .m_82549_(up.m_82490_(layer.offset[1]))
                    .m_82549_(look.m_82490_(layer.offset[2]));

            Vec3 maxEndPos = startPos.m_82549_(look.m_82490_(range));

            // Only collision shapes stop the beam and fluids are ignored, so it passes through
            // water.
            BlockHitResult blockHit = level.m_45547_(new ClipContext(
                    startPos, maxEndPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

            Vec3 actualEnd = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : maxEndPos;

            // size[1] is treated as the beam's diameter. The box around the whole segment, grown
            // by the radius, is a coarse filter that leaves out the player; each entity's own box,
            // grown by the same radius, must then actually be crossed by the segment.
            float beamRadius = layer.size[1] / 2.0f;
            AABB searchBox = new AABB(startPos, actualEnd).m_82400_(beamRadius);

            List<Entity> hitEntities = level.m_6249_(player, searchBox, e -> e instanceof LivingEntity);

            for (Entity target : hitEntities) {
                Optional<Vec3> clip = target.m_20191_().m_82400_(beamRadius).m_82371_(startPos, actualEnd);

                if (clip.isPresent()) {

                    // Targets with more than 10 ticks of damage immunity are skipped; after a hit
                    // the immunity is cleared to 0 so the beam lands again next tick, so damage
                    // 2.0 deals 40 per second at 20 ticks a second.
                    if (layer.damage > 0.0f && target.f_19802_ <= 10) {
                        target.m_6469_(level.m_269111_().m_269075_(player), layer.damage);
                        target.f_19802_ = 0;
                    }

                    if (layer.burns) {
                        // Fire is set again every tick, so a target keeps burning for five seconds
                        // after leaving the beam.
                        target.m_20254_(5);
                    }

                    if (!layer.command_on_entity_hit.isEmpty()) {
                        // The @target placeholder becomes the target's name or UUID, and the
                        // command runs at the target's position.
                        String cmd = layer.command_on_entity_hit.replace("@target", commandTargetName(target));
                        executeCommandAt(level, player, target.m_20182_(), cmd);
                    }
                }
            }

            // Block actions run only when the clip stopped on a block, not when the beam reached
            // full range.
            if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos pos = blockHit.m_82425_();

                if (!layer.command_on_block_hit.isEmpty()) {
                    executeCommandAt(level, player, blockHit.m_82450_(), layer.command_on_block_hit);
                }

                // Uses the level's game time, so smelting happens on every fifth game tick, four
                // times a second.
                if (layer.smelting && level.m_46467_() % 5 == 0) {
                    attemptSmeltBlock(level, pos);
                }
            }
        }
    }

    // Player names are used as they are; anything else is referred to by its UUID
    private static String commandTargetName(Entity target) {
        String name = target.m_6302_();
        // A name with anything besides letters, digits and underscores, such as a space, is
        // swapped for the UUID string so the command still parses.
        if (name.matches("[A-Za-z0-9_]+")) {
            return name;
        }
        return target.m_20149_();
    }

    // Runs the command at the given position with permission level 4, on behalf of the player
    private static void executeCommandAt(ServerLevel level, ServerPlayer player, Vec3 pos, String command) {
        // The dispatcher expects no leading slash, so one is stripped.
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        // The source has permission level 4, the player's rotation, name and display name, and the
        // player as its entity, so @s refers to the beam owner while the position is the hit
        // point.
        CommandSourceStack source = new CommandSourceStack(CommandSource.f_80164_, pos, player.m_20155_(), level, 4,
                player.m_7755_().getString(), player.m_5446_(), level.m_7654_(), player);
        level.m_7654_().m_129892_().m_230957_(source, command);
    }

    private static void attemptSmeltBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);

        // Looks up a furnace recipe for the block as an item; a block result replaces the block
        // with its default state plus particles, any other result removes the block without drops
        // and pops a copy of the result, and with no recipe only non-air blocks in either tag are
        // removed.
        ItemStack blockAsItem = new ItemStack(state.m_60734_());
        Optional<SmeltingRecipe> recipe = level.m_7465_().m_44015_(RecipeType.f_44108_, new SimpleContainer(blockAsItem), level);

        if (recipe.isPresent()) {
            ItemStack result = recipe.get().m_8043_(level.m_9598_());
            if (result.m_41720_() instanceof BlockItem blockItem) {
                level.m_46597_(pos, blockItem.m_40614_().m_49966_());
                level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
            } else {
                level.m_46961_(pos, false);
                Block.m_49840_(level, pos, result.m_41777_());
            }
        } else if (!state.m_60795_() && (state.m_204336_(BlockTags.f_278394_) || state.m_204336_(BlockTags.f_13035_))) {
            level.m_46961_(pos, false);
        }
    }
}

/*
 * Lets a player grab the nearest entity or block within 25 units along their look and carry it,
 * with all grab state kept in the stack's tag. A use with nothing held compares a block ray with
 * an entity search over the same segment and takes the nearer hit. A block is first removed and
 * replaced by a FallingBlockEntity, so both cases end up as an entity recorded by grabEntity.
 * While the stack is selected, m_6883_ pulls that entity toward the stored distance along the
 * look; deselecting it, losing the entity or using the item again releases it through
 * clearGrabData.
 */
package net.jalsanex.corewithstuff.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PhysicsGunItem extends Item {

    /**
     * Length of the segment for both the block ray and the entity search; nothing farther is
     * grabbed.
     */
    private static final double MAX_RANGE = 25.0;
    /**
     * Fraction of the gap applied as motion on each update: a 4-unit gap gives a motion of length
     * 3.2.
     */
    private static final double STRENGTH = 0.8;
    /**
     * Release multiplier: a unit look vector becomes a motion of length 3.
     */
    private static final double THROW_STRENGTH = 3.0;

    public PhysicsGunItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();

        // Already holding something: release it, throwing it when sneaking
        if (tag.m_128441_("GrabbedEntity")) {
            // Only when f_46443_ is false is the entity looked up by UUID and the tag cleared;
            // otherwise the call just returns success.
            if (!level.f_46443_) {
                UUID uuid = tag.m_128342_("GrabbedEntity");
                Entity entity = ((ServerLevel) level).m_8791_(uuid);
                // A UUID that no longer resolves still falls through to clearGrabData, so a stale
                // grab is dropped.
                if (entity != null) {
                    entity.m_20242_(false);
                    if (player.m_6144_()) {
                        Vec3 lookVec = player.m_20154_();
                        // Motion is set, not added: looking along +z throws at (0, 0, 3).
                        entity.m_20256_(lookVec.m_82490_(THROW_STRENGTH));
                    }

                    entity.f_19812_ = true;
                    entity.f_19789_ = 0;
                }
                clearGrabData(tag);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        // End point: start plus the look vector scaled by 25.
        Vec3 end = start.m_82549_(look.m_82490_(MAX_RANGE));

        BlockHitResult blockHit = level
                .m_45547_(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

        // The player's box, swept along the whole segment and grown by 1.5 on every side, bounds
        // the entity candidates.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(MAX_RANGE)).m_82400_(1.5);

        // Any Player, including the user, is excluded, as is any entity where m_5833_ is true or
        // m_6087_ is false.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(level, player, start, end, searchBox,
                e -> !e.m_5833_() && e.m_6087_() && !(e instanceof Player));

        // A null or MISS result counts as infinitely far, so the comparison below only sees real
        // hits.
        double blockDist = blockHit != null && blockHit.m_6662_() != HitResult.Type.MISS
                ? start.m_82554_(blockHit.m_82450_())
                : Double.MAX_VALUE;
        double entityDist = entityHit != null && entityHit.m_82443_() != null
                ? start.m_82554_(entityHit.m_82450_())
                : Double.MAX_VALUE;

        if (entityDist < Double.MAX_VALUE || blockDist < Double.MAX_VALUE) {

            if (!level.f_46443_) {
                // Ties go to the entity: an entity at 6.0 beats a block at 6.0, but a block at 4
                // beats an entity at 7.
                if (entityDist <= blockDist) {
                    Entity target = entityHit.m_82443_();
                    grabEntity(stack, target, entityDist);
                    target.m_5496_(SoundEvents.f_11736_, 1.0f, 2.0f);
                } else {
                    // The block state is read before removal, because the falling entity is built
                    // from that saved state.
                    BlockPos pos = blockHit.m_82425_();
                    BlockState state = level.m_8055_(pos);

                    // Air and unbreakable blocks can't be picked up
                    if (state.m_60795_() || state.m_60800_(level, pos) < 0)
                        return InteractionResultHolder.m_19092_(stack, level.m_5776_());

                    level.m_7471_(pos, false);

                    FallingBlockEntity fallingBlock = FallingBlockEntity.m_201971_(level, pos, state);
                    // f_31942_ is set to 1 here and again on every pull update.
                    fallingBlock.f_31942_ = 1;
                    fallingBlock.f_31943_ = true;
                    // A small initial motion of 0.1 upward.
                    fallingBlock.m_20334_(0, 0.1, 0);

                    // The stored distance is to the hit point on the block face.
                    grabEntity(stack, fallingBlock, blockDist);
                    player.m_9236_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11736_,
                            SoundSource.PLAYERS, 1.0f, 2.0f);
                }

            }
            // Any hit reports success on both sides, even though only the f_46443_-false side
            // acted.
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Neither ray nor search hit anything within 25 units.
        return InteractionResultHolder.m_19098_(stack);
    }

    private void grabEntity(ItemStack stack, Entity target, double distance) {
        CompoundTag tag = stack.m_41784_();
        // grabEntity writes three keys and clearGrabData removes those same three; the other paths
        // test only the presence of "GrabbedEntity".
        tag.m_128362_("GrabbedEntity", target.m_20148_());
        tag.m_128405_("GrabbedEntityID", target.m_19879_());
        // Clamped, so a hit at 0.8 is held 2.0 units out along the look.
        tag.m_128347_("GrabDistance", Math.max(2.0, distance));
        // Set to true on grab and re-applied on every pull; both release paths set it back to
        // false.
        target.m_20242_(true);
    }

    private void clearGrabData(CompoundTag tag) {
        tag.m_128473_("GrabbedEntity");
        tag.m_128473_("GrabbedEntityID");
        tag.m_128473_("GrabDistance");
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Same item in the same slot never re-equips, so the tag writes made during a grab don't
        // retrigger the animation.
        return oldStack.m_41720_() != newStack.m_41720_() || slotChanged;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        // Only stacks held by a Player are processed; a missing tag or key ends the call without
        // creating anything.
        if (!(entity instanceof Player player))
            return;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("GrabbedEntity"))
            return;

        // Switching away from the gun drops the held entity
        if (!isSelected) {
            // This release sets no throw velocity and leaves f_19789_ untouched, unlike the
            // release on use.
            if (!level.f_46443_) {
                UUID uuid = tag.m_128342_("GrabbedEntity");
                Entity entityToRelease = ((ServerLevel) level).m_8791_(uuid);
                if (entityToRelease != null) {
                    entityToRelease.m_20242_(false);
                    entityToRelease.f_19812_ = true;
                }
                clearGrabData(tag);
            }
            return;
        }

        if (!level.f_46443_) {
            UUID uuid = tag.m_128342_("GrabbedEntity");
            Entity grabbed = ((ServerLevel) level).m_8791_(uuid);

            // When the entity is gone or fails m_6084_, the grab is forgotten without touching the
            // entity.
            if (grabbed == null || !grabbed.m_6084_()) {
                clearGrabData(tag);
                return;
            }

            // Pull the held entity towards the point in front of the player's eyes
            double targetDistance = tag.m_128459_("GrabDistance");
            Vec3 eyePos = player.m_146892_();
            Vec3 lookVec = player.m_20154_();

            // Worked example: eye at (0, 65, 0) looking along +x with a stored distance of 5 gives
            // a target of (5, 65, 0); an entity at (2, 64, 0) then gets (3, 1, 0) * 0.8 = (2.4,
            // 0.8, 0).
            Vec3 targetPos = eyePos.m_82549_(lookVec.m_82490_(targetDistance));
            Vec3 currentPos = grabbed.m_20182_();
            Vec3 distVec = targetPos.m_82546_(currentPos);

            // Motion is replaced on every call rather than accumulated, so the entity closes 80%
            // of the remaining gap each time.
            grabbed.m_20256_(distVec.m_82490_(STRENGTH));
            grabbed.f_19789_ = 0;

            grabbed.m_20242_(true);
            grabbed.f_19812_ = true;
            if (grabbed instanceof FallingBlockEntity fb)
                fb.f_31942_ = 1;
        }
    }
}

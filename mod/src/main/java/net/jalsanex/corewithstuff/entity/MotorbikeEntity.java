/*
 * A rideable motorbike mob that keeps its speed in its own field and feeds it to the vanilla
 * ridden-movement path. On each ridden tick, m_274312_ turns the rider's forward and strafe input
 * into speed changes and yaw turns and returns only a direction, and m_245547_ supplies the
 * magnitude. m_274498_ samples ground height at four points around the bike to ease pitch, roll
 * and idealY. m_19956_ then places the rider using those eased values so the seat follows the
 * slope. When nobody rides, m_8119_ levels the bike and lets its speed decay.
 */
package net.jalsanex.corewithstuff.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MotorbikeEntity extends PathfinderMob implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public float currentSpeed = 0.0F;
    public float steeringAngle = 0.0f;
    public float wheelRotation = 0.0f;
    public float currentRoll = 0.0F;
    private final float maxSpeed = 0.7F;
    private final float acceleration = 0.03F;
    /**
     * Smoothed target height for the seat, read only when the passenger is positioned.
     */
    public double idealY;

    public MotorbikeEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // A step height of 2 lets the bike climb full blocks without jumping.
        this.m_274367_(2.0F);
        this.idealY = this.m_20186_();
    }

    @Override
    public boolean canBeRiddenUnderFluidType(FluidType type, Entity rider) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        // 20 health and a base movement speed of 0.2.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.2);
    }

    @Nullable
    public LivingEntity m_6688_() {
        // Only a player passenger can steer; any other first passenger leaves the bike without a
        // controller.
        return this.m_146895_() instanceof Player ? (Player) this.m_146895_() : null;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Fall distance is cleared every tick, so falls never build up; fall damage is also
        // disabled above.
        this.f_19789_ = 0.0F;

        if (!this.m_20160_()) {
            this.idealY = this.m_20186_();
            // Unridden, pitch and roll move 10% of the way back to level each tick, idealY tracks
            // the real height, and speed shrinks by 20% per tick.
            this.m_146926_(Mth.m_14179_(0.1F, this.m_146909_(), 0.0F));
            this.currentRoll = Mth.m_14179_(0.1F, this.currentRoll, 0.0F);
            this.currentSpeed *= 0.8F;
        }
    }

    private double getGroundHeight(Vec3 pos) {
        // Sampling starts 2 blocks above the bike's height at the given x/z and scans six blocks
        // down (from +2 to -3), returning the top of the first block with a collision shape: a
        // full block at y 63 gives 64.0 and a bottom slab there gives 63.5. If nothing is found,
        // it falls back to the bike's own Y.
        BlockPos blockPos = BlockPos.m_274561_(pos.f_82479_, this.m_20186_() + 2.0, pos.f_82481_);
        for (int i = 0; i < 6; i++) {
            BlockPos checkPos = blockPos.m_6625_(i);
            VoxelShape shape = this.m_9236_().m_8055_(checkPos).m_60812_(this.m_9236_(), checkPos);
            if (!shape.m_83281_()) {
                return checkPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            }
        }
        return this.m_20186_();
    }

    // --- THE DAMPED PHYSICS MATH ---
    @Override
    protected void m_274498_(Player passenger, Vec3 travelVector) {
        super.m_274498_(passenger, travelVector);
        passenger.f_19789_ = 0.0F;
        // Wheel spin is visual and scales with speed; forward speed drives it negative.
        this.wheelRotation -= this.currentSpeed * 2.5F;

        // Pitch 0 keeps both probe directions horizontal, so the samples stay level even while the
        // bike is tilted.
        Vec3 bikeForward = Vec3.m_82498_(0.0F, this.m_146908_());
        Vec3 bikeRight = Vec3.m_82498_(0.0F, this.m_146908_() + 90.0F);

        double wheelOffset = 1.2;
        double sideOffset = 0.6;

        // The front and back probes sit 1.2 blocks along the heading, and the side probes sit 0.6
        // blocks left and right.
        double frontHeight = getGroundHeight(this.m_20182_().m_82549_(bikeForward.m_82490_(wheelOffset)));
        double backHeight = getGroundHeight(this.m_20182_().m_82546_(bikeForward.m_82490_(wheelOffset)));
        double rightHeight = getGroundHeight(this.m_20182_().m_82549_(bikeRight.m_82490_(sideOffset)));
        double leftHeight = getGroundHeight(this.m_20182_().m_82546_(bikeRight.m_82490_(sideOffset)));

        // Smoothing Pitch (Nose dive/Wheelies)
        double yDifference = frontHeight - backHeight;
        // Slope over the 2.4-block wheelbase: a front 1 block higher than the back gives atan2(1,
        // 2.4) of about 22.6 degrees, negated to a pitch of -22.6 so the nose rises; each tick
        // moves 40% of the way toward the clamped target.
        float targetPitch = (float) -Math.toDegrees(Math.atan2(yDifference, wheelOffset * 2.0));
        this.m_146926_(Mth.m_14179_(0.4F, this.m_146909_(), Mth.m_14036_(targetPitch, -85.0F, 85.0F)));

        // Smoothing Roll (sideways ground slope)
        double sideDifference = rightHeight - leftHeight;
        // Over the 1.2-block width, a 0.5 height difference gives about 22.6 degrees, clamped to
        // ±45.
        float targetRoll = (float) Math.toDegrees(Math.atan2(sideDifference, sideOffset * 2.0));
        this.currentRoll = Mth.m_14179_(0.4F, this.currentRoll, Mth.m_14036_(targetRoll, -45.0F, 45.0F));

        // Soft Y Snapping
        double targetIdealY = (frontHeight + backHeight + rightHeight + leftHeight) / 4.0;
        // Easing 40% toward the four-point average each tick, instead of jumping, smooths the
        // rider over block edges.
        this.idealY = Mth.m_14139_(0.4, this.idealY, targetIdealY);

        // Align body and head rotation to the bike's yaw
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }

    @Override
    protected Vec3 m_274312_(Player passenger, Vec3 travelVector) {
        float forward = passenger.f_20902_;
        float strafe = passenger.f_20900_;

        // Full throttle from rest needs 24 ticks to reach 0.7 at 0.03 per tick. Pressing forward
        // while reversing brakes by 0.075 per tick, which can overshoot slightly past zero.
        if (forward > 0) {
            if (this.currentSpeed < 0) this.currentSpeed += this.acceleration * 2.5F;
            else this.currentSpeed = Math.min(this.currentSpeed + this.acceleration, maxSpeed);
        } else if (forward < 0) {
            // Pressing back while moving forward brakes by 0.105 per tick. From rest or in reverse
            // it speeds up backward to at most -0.35.
            if (this.currentSpeed > 0) this.currentSpeed -= this.acceleration * 3.5F;
            else this.currentSpeed = Math.max(this.currentSpeed - this.acceleration, -maxSpeed * 0.5F);
        } else {
            // With no input, speed decays 15% per tick and snaps to zero below 0.01, which also
            // zeroes the returned direction.
            this.currentSpeed *= 0.85F;
            if (Math.abs(this.currentSpeed) < 0.01F) this.currentSpeed = 0.0F;
        }

        // Turning needs some speed and runs at 6 degrees per tick at full strafe; it is mirrored
        // while reversing, so backing up steers the other way.
        if (strafe != 0.0F && Math.abs(this.currentSpeed) > 0.05F) {
            float turnSpeed = strafe * 6.0F;
            if (this.currentSpeed < 0.0F) turnSpeed = -turnSpeed;
            this.m_146922_(this.m_146908_() - turnSpeed);
        }

        // steeringAngle only eases 20% per tick toward ±35 or centre and has no effect on the turn
        // rate.
        if (strafe > 0) this.steeringAngle = Mth.m_14179_(0.2f, this.steeringAngle, 35.0F);
        else if (strafe < 0) this.steeringAngle = Mth.m_14179_(0.2f, this.steeringAngle, -35.0F);
        else this.steeringAngle = Mth.m_14179_(0.2f, this.steeringAngle, 0.0F);

        // Only the sign of speed goes out as forward input; the magnitude comes from m_245547_.
        float zInput = this.currentSpeed > 0 ? 1.0f : (this.currentSpeed < 0 ? -1.0f : 0.0f);
        return new Vec3(0.0, 0.0, zInput);
    }

    @Override
    protected float m_245547_(Player passenger) {
        // This is an absolute value because the direction sign is already in the returned input
        // vector.
        return Math.abs(this.currentSpeed);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A right-click mounts a player who is not already riding this bike and is not sneaking; a
        // sneaking player falls through to the default handling.
        if (!this.m_20363_(player) && !player.m_6144_()) {
            if (!this.m_9236_().f_46443_) {
                // Mounting happens only on the server; the client just reports success.
                player.m_20329_(this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    // --- THE PHYSICS LERPING INTEGRATION ---
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {

            double visualYOffset = this.idealY - this.m_20186_();
            // The offset is dropped when it is NaN or larger than 1 block, so a stale idealY
            // cannot throw the rider far from the bike.
            if (Double.isNaN(visualYOffset) || Math.abs(visualYOffset) > 1.0) visualYOffset = 0.0;

            Vec3 seatOffset = new Vec3(0.0, 1.2, -0.4);
            // The seat point, 1.2 up and 0.4 back, is rotated by pitch, then roll, then yaw, with
            // each angle converted from degrees to radians, so it tilts with the bike before
            // turning to its heading.
            seatOffset = seatOffset.m_82496_(-this.m_146909_() * ((float)Math.PI / 180F));
            seatOffset = seatOffset.m_82535_(-this.currentRoll * ((float)Math.PI / 180F));
            seatOffset = seatOffset.m_82524_(-this.m_146908_() * ((float)Math.PI / 180F));

            moveFunction.m_20372_(passenger,
                    this.m_20185_() + seatOffset.f_82479_,
                    this.m_20186_() + visualYOffset + seatOffset.f_82480_ + passenger.m_6049_(),
                    this.m_20189_() + seatOffset.f_82481_);

        } else {
            super.m_19956_(passenger, moveFunction);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}

/*
 * Holds the settings of one elevator floor stop (name, button colour, size, offset, speed and
 * disguise block) along with its redstone pulse state. callElevator looks for a nearby
 * ElevatorPlatformEntity that has this position among its registered floors and sends it here.
 * triggerArrivalPulse starts a 20-tick countdown that the static tick runs down, and m_46672_ is
 * called when the pulse starts and again when it ends. Every field is written to NBT, and m_5995_
 * builds the client tag from that same save.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;

public class ElevatorBlockEntity extends BlockEntity {
    /**
     * These defaults hold until the setters or m_142466_ replace them; buttonColor is a hex colour
     * string.
     */
    private String floorName = "New Floor";
    private String buttonColor = "#00FFCC";

    private int sizeX = 3;
    private int sizeY = 3;
    private int sizeZ = 3;

    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;

    private float speed = 1.0f;

    private BlockState disguiseState = Blocks.f_50016_.m_49966_();

    /**
     * Ticks left in the arrival pulse, where 0 means no pulse; it is saved, so a pulse resumes its
     * count after a reload.
     */
    private int redstonePulseTicks = 0;
    /**
     * Kept for callers through its accessor pair and saved with the other fields.
     */
    private boolean poweredLastTick = false;

    public ElevatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ELEVATOR_BE.get(), pos, state);
    }

    public boolean isPoweredLastTick() { return poweredLastTick; }
    public void setPoweredLastTick(boolean poweredLastTick) { this.poweredLastTick = poweredLastTick; }

    public void callElevator() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        double cx = this.f_58858_.m_123341_() + 0.5D;
        double cz = this.f_58858_.m_123343_() + 0.5D;

        // The search box is 64 blocks wide on X and Z, centred on this block's centre, and runs
        // from m_141937_ to m_151558_ of the level, so platforms at any height within 32 blocks
        // horizontally are found.
        AABB aabb = new AABB(
                cx - 32.0, this.f_58857_.m_141937_(), cz - 32.0,
                cx + 32.0, this.f_58857_.m_151558_(), cz + 32.0
        );

        // Only platforms whose registered floors contain this exact block position qualify.
        List<ElevatorPlatformEntity> found = this.f_58857_.m_6443_(
                ElevatorPlatformEntity.class,
                aabb,
                e -> e.getRegisteredFloors().contains(this.f_58858_)
        );

        if (!found.isEmpty()) {
            // When several platforms match, only the first in the returned list is used.
            ElevatorPlatformEntity platform = found.get(0);
            // A moving platform ignores the call and is not redirected mid-trip, so the call has
            // to be repeated later.
            if (!platform.isMoving()) {
                // The call is skipped when the platform is within half a block of this floor. For
                // example, a platform at 64.0 called from y=70 is 6 away and moves, while one at
                // 69.7 does not.
                if (Math.abs(platform.m_20186_() - this.f_58858_.m_123342_()) > 0.5) {
                    platform.moveTo(this.f_58858_);
                }
            }
        }
    }

    public void triggerArrivalPulse() {
        // Calling again during a pulse restarts the count at 20 instead of adding to it.
        this.redstonePulseTicks = 20;
        if (this.f_58857_ != null) {
            this.f_58857_.m_46672_(this.f_58858_, this.m_58900_().m_60734_());
        }
    }

    /**
     * Static so it can serve as a ticker; it only counts the pulse down when f_46443_ is false,
     * calling m_46672_ once, at the moment the count reaches 0.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ElevatorBlockEntity entity) {
        if (!level.f_46443_) {
            if (entity.redstonePulseTicks > 0) {
                entity.redstonePulseTicks--;
                if (entity.redstonePulseTicks == 0) {
                    level.m_46672_(pos, state.m_60734_());
                }
            }
        }
    }

    /**
     * Non-zero while an arrival pulse is counting down.
     */
    public int getRedstonePulseTicks() { return redstonePulseTicks; }
    public String getFloorName() { return floorName; }
    public void setFloorName(String floorName) { this.floorName = floorName; }
    public String getButtonColor() { return buttonColor; }
    public void setButtonColor(String buttonColor) { this.buttonColor = buttonColor; }
    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }
    /**
     * The setters store their values as given, with no clamping or validation.
     */
    public void setSize(int x, int y, int z) { this.sizeX = x; this.sizeY = y; this.sizeZ = z; }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public int getOffsetZ() { return offsetZ; }
    public void setOffset(int x, int y, int z) { this.offsetX = x; this.offsetY = y; this.offsetZ = z; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public BlockState getDisguiseState() { return disguiseState; }
    public void setDisguiseState(BlockState state) { this.disguiseState = state; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These key names must match the ones read in m_142466_, and this same method also fills
        // the tag returned by m_5995_.
        tag.m_128359_("FloorName", floorName);
        tag.m_128359_("ButtonColor", buttonColor);
        tag.m_128405_("SizeX", sizeX);
        tag.m_128405_("SizeY", sizeY);
        tag.m_128405_("SizeZ", sizeZ);
        tag.m_128405_("OffsetX", offsetX);
        tag.m_128405_("OffsetY", offsetY);
        tag.m_128405_("OffsetZ", offsetZ);
        tag.m_128350_("Speed", speed);
        tag.m_128365_("Disguise", NbtUtils.m_129202_(disguiseState));
        tag.m_128405_("PulseTicks", redstonePulseTicks);
        tag.m_128379_("PoweredLastTick", poweredLastTick);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        floorName = tag.m_128461_("FloorName");
        // ButtonColor is read only when it is present, so tags without it keep the default, while
        // FloorName and the numeric keys are read unconditionally.
        if (tag.m_128441_("ButtonColor")) buttonColor = tag.m_128461_("ButtonColor");
        sizeX = tag.m_128451_("SizeX");
        sizeY = tag.m_128451_("SizeY");
        sizeZ = tag.m_128451_("SizeZ");
        offsetX = tag.m_128451_("OffsetX");
        offsetY = tag.m_128451_("OffsetY");
        offsetZ = tag.m_128451_("OffsetZ");
        speed = tag.m_128457_("Speed");

        if (tag.m_128441_("Disguise")) {
            // The disguise decodes against the level's block registry when m_58904_() is non-null
            // and against BuiltInRegistries otherwise, so it can load before a level is set.
            disguiseState = NbtUtils.m_247651_(
                    this.m_58904_() == null ? BuiltInRegistries.f_256975_.m_255303_() : this.m_58904_().m_246945_(Registries.f_256747_),
                    tag.m_128469_("Disguise")
            );
        }

        redstonePulseTicks = tag.m_128451_("PulseTicks");
        poweredLastTick = tag.m_128471_("PoweredLastTick");
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is a full save through m_183515_, so clients get every field, including
        // the pulse ticks and the disguise.
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }
}

/*
 * Stores the two block states mixed into an amalgam block, the mix ratio, the state treated as
 * dominant and an optional custom name. It saves and loads them under StateA, StateB,
 * DominantState, MixRatio and CustomName, the same keys BlockMixerBlockEntity writes into its
 * output item. m_187476_ copies the saved tag onto an item stack, and the update methods build
 * their data from that tag.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AmalgamBlockEntity extends BlockEntity {

    /**
     * All three default to the default state of Blocks.f_50016_ until a saved tag is loaded.
     */
    private BlockState stateA = Blocks.f_50016_.m_49966_();
    private BlockState stateB = Blocks.f_50016_.m_49966_();
    private BlockState dominantState = Blocks.f_50016_.m_49966_();
    private float mixRatio = 0.5F;

    private Component customName;

    public AmalgamBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AMALGAM_BLOCK_BE.get(), pos, state);
    }

    public BlockState getStateA() { return stateA; }
    public BlockState getStateB() { return stateB; }

    public BlockState getDominantState() { return dominantState; }

    public float getMixRatio() { return mixRatio; }

    public Component getCustomName() { return customName; }
    public void setCustomName(Component customName) { this.customName = customName; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("StateA", NbtUtils.m_129202_(stateA));
        tag.m_128365_("StateB", NbtUtils.m_129202_(stateB));
        tag.m_128365_("DominantState", NbtUtils.m_129202_(dominantState));

        tag.m_128350_("MixRatio", mixRatio);
        // CustomName is written only when set, as a serialized component string.
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        stateA = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("StateA"));
        stateB = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("StateB"));

        mixRatio = tag.m_128457_("MixRatio");

        // Tags without DominantState fall back to the mixer's rule: a ratio of 0.5 or less picks
        // stateA, so 0.3 gives stateA and 0.7 gives stateB.
        if (tag.m_128441_("DominantState")) {
            dominantState = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("DominantState"));
        } else {
            dominantState = mixRatio <= 0.5F ? stateA : stateB;
        }

        // Type 8 is the NBT string tag, so a missing or differently typed CustomName leaves the
        // current name untouched.
        if (tag.m_128425_("CustomName", 8)) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
    }

    /**
     * Writes the full saved tag, with states, ratio and name, under BlockEntityTag on the stack.
     */
    public void m_187476_(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        stack.m_41700_("BlockEntityTag", tag);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}

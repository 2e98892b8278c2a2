/*
 * Drives the block mixer: two input slots take block items, and slot 2 receives a generated
 * amalgam item describing them, rebuilt when an input or the mix ratio changes. The output carries
 * a block entity tag with StateA, StateB, MixRatio and DominantState, the keys AmalgamBlockEntity
 * loads, and a display name listing both inputs with their percentages. The entity also keeps four
 * nameplate text lines, a text color and a glow flag. Their setters call m_6596_ and, when a level
 * is set and m_5776_ is false, m_7260_. Inventory, ratio and nameplate settings are all saved and
 * loaded together.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.inventory.BlockMixerMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockMixerBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Share of the second input, 0.5 by default; values of 0.5 or less make the first input
     * dominant.
     */
    private float mixRatio = 0.5f;

    /**
     * Always exactly four lines; setNameplateText and the tag methods index 0 to 3.
     */
    private final String[] nameplateText = {"", "", "", ""};
    private int textColor = DyeColor.BLACK.m_41071_();
    private boolean glowingText = false;

    /**
     * Restricting the rebuild to slots 0 and 1 keeps updateOutput(), which writes slot 2, from
     * triggering itself again.
     */
    public final ItemStackHandler itemHandler = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            if (slot == 0 || slot == 1) updateOutput();
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);

    public BlockMixerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLOCK_MIXER_BE.get(), pos, state);
    }

    public float getMixRatio() { return mixRatio; }

    public void setMixRatio(float ratio) {
        // The ratio is stored as given, with no range check, and the output is then rebuilt so its
        // tag and name match.
        this.mixRatio = ratio;
        this.updateOutput();
        this.m_6596_();
    }

    public void updateOutput() {
        ItemStack stackA = this.itemHandler.getStackInSlot(0);
        ItemStack stackB = this.itemHandler.getStackInSlot(1);

        // Builds an output only when neither input reports m_41619_ and both items are BlockItems;
        // any other combination clears slot 2 to ItemStack.f_41583_.
        if (!stackA.m_41619_() && !stackB.m_41619_() &&
                stackA.m_41720_() instanceof BlockItem blockA &&
                stackB.m_41720_() instanceof BlockItem blockB) {

            ItemStack output = new ItemStack(ModBlocks.AMALGAM_BLOCK.get());
            // Every state stored is the default state of its block, not one carried by the input
            // stack.
            Block dominantBlock = this.mixRatio <= 0.5f ? blockA.m_40614_() : blockB.m_40614_();
            BlockState dominantState = dominantBlock.m_49966_();
            CompoundTag beTag = new CompoundTag();
            beTag.m_128365_("StateA", NbtUtils.m_129202_(blockA.m_40614_().m_49966_()));
            beTag.m_128365_("StateB", NbtUtils.m_129202_(blockB.m_40614_().m_49966_()));
            beTag.m_128350_("MixRatio", this.mixRatio);
            beTag.m_128365_("DominantState", NbtUtils.m_129202_(dominantState));
            // The tag is attached through BlockItem.m_186338_ together with the amalgam block
            // entity type.
            BlockItem.m_186338_(output, ModBlockEntities.AMALGAM_BLOCK_BE.get(), beTag);

            // Percentages truncate toward zero: a ratio of 0.25 gives 75 for A and 25 for B, and A
            // stays dominant.
            int pctA = (int) ((1.0f - mixRatio) * 100);
            int pctB = (int) (mixRatio * 100);

            // The name wraps each input's display name and percentage in § formatting codes.
            output.m_41714_(Component.m_237113_("§b" + stackA.m_41786_().getString() + " (§7" + pctA + "%§b)" +
                    " §8& §d" + stackB.m_41786_().getString() + " (§7" + pctB + "%§d)"));
            this.itemHandler.setStackInSlot(2, output);

        } else {
            this.itemHandler.setStackInSlot(2, ItemStack.f_41583_);
        }
    }

    /**
     * Returns the backing array, so edits made through it skip m_6596_ and the block update.
     */
    public String[] getNameplateText() { return this.nameplateText; }

    public void setNameplateText(String[] newText) {
        // Reads indices 0 to 3 of newText, so a shorter array throws; null entries become empty
        // strings.
        for (int i = 0; i < 4; i++) {
            this.nameplateText[i] = newText[i] != null ? newText[i] : "";
        }
        this.m_6596_();
        // The m_7260_ call with flag 3 runs only when a level is set and m_5776_ is false; the
        // color and glow setters repeat this pattern.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public int getTextColor() { return this.textColor; }

    public void setTextColor(int color) {
        this.textColor = color;
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public boolean isGlowingText() { return this.glowingText; }

    public void setGlowingText(boolean glow) {
        this.glowingText = glow;
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Slot 2 is saved along with the inputs, and loading restores it as saved rather than
        // rebuilding it through updateOutput().
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128350_("MixRatio", this.mixRatio);

        for (int i = 0; i < 4; i++) tag.m_128359_("TextLine" + i, this.nameplateText[i]);
        tag.m_128405_("TextColor", this.textColor);
        tag.m_128379_("GlowingText", this.glowingText);

        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        this.mixRatio = tag.m_128457_("MixRatio");

        for (int i = 0; i < 4; i++) this.nameplateText[i] = tag.m_128461_("TextLine" + i);
        this.textColor = tag.m_128451_("TextColor");
        this.glowingText = tag.m_128471_("GlowingText");
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Block Mixer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new BlockMixerMenu(id, inv, this);
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}

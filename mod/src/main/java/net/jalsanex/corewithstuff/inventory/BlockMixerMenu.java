/*
 * Builds the container menu for a mixer block entity: two input slots, one result slot and the
 * player's 36 inventory slots, in that order, all backed by Forge item handlers. Slots 0 and 1
 * accept only block items that are not AmalgamBlocks, and slot 2 accepts nothing. Both m_142406_
 * on slot 2 and the index-2 branch of m_7648_ remove one item from each input and then call
 * updateOutput. m_6877_ empties all three handler slots.
 */
package net.jalsanex.corewithstuff.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.jalsanex.corewithstuff.block.custom.AmalgamBlock;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;

public class BlockMixerMenu extends AbstractContainerMenu {

    public final BlockMixerBlockEntity blockEntity;
    private final BlockPos blockPos;

    public BlockMixerMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Resolves the block entity through inv.f_35978_.m_9236_().m_7702_ on the value read with
        // m_130135_; a null or different entity fails in the main constructor.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public BlockMixerMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        super((MenuType<?>) ModMenuTypes.BLOCK_MIXER_MENU.get(), pContainerId);
        // The cast throws ClassCastException if the entity is any other kind of block entity.
        this.blockEntity = (BlockMixerBlockEntity) entity;
        this.blockPos = entity.m_58899_();

        // Fails fast with NullPointerException when the entity exposes no item handler.
        IItemHandler forgeHandler = this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(NullPointerException::new);

        // The mixer slots are added before the player inventory so that menu indexes 0, 1 and 2
        // match handler slots 0, 1 and 2, which m_7648_ relies on.
        this.m_38897_(new SlotItemHandler(forgeHandler, 0, 44, 25) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only a BlockItem whose m_40614_ is not an AmalgamBlock fits.
                return stack.m_41720_() instanceof BlockItem blockItem && !(blockItem.m_40614_() instanceof AmalgamBlock);
            }
        });

        this.m_38897_(new SlotItemHandler(forgeHandler, 1, 116, 25) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof BlockItem blockItem && !(blockItem.m_40614_() instanceof AmalgamBlock);
            }
        });

        this.m_38897_(new SlotItemHandler(forgeHandler, 2, 80, 62) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Returns false for every stack, so nothing is accepted into slot 2.
                return false;
            }

            // Taking the result consumes one of each input
            @Override
            public void m_142406_(Player player, ItemStack stack) {
                // The inputs are reduced, then updateOutput runs on the block entity, and only
                // after that does super run.
                BlockMixerMenu.this.blockEntity.itemHandler.extractItem(0, 1, false);
                BlockMixerMenu.this.blockEntity.itemHandler.extractItem(1, 1, false);
                BlockMixerMenu.this.blockEntity.updateOutput();
                super.m_142406_(player, stack);
            }
        });

        addPlayerInventory(new InvWrapper(inv));
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    // Returns the inputs to the player and clears the output when the menu closes
    @Override
    public void m_6877_(Player pPlayer) {
        super.m_6877_(pPlayer);
        // The return logic runs only when m_5776_ on pPlayer.m_9236_() is false.
        if (!pPlayer.m_9236_().m_5776_()) {
            IItemHandler handler = this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
            // A handler that is absent, so orElse gives null, or that is not an ItemStackHandler
            // skips the whole return.
            if (handler instanceof ItemStackHandler itemHandler) {
                for (int i = 0; i < 2; i++) {
                    ItemStack stack = itemHandler.getStackInSlot(i);
                    if (!stack.m_41619_()) {
                        // When m_36054_ on the player's m_150109_ returns false, the stack goes to
                        // m_36176_ instead.
                        if (!pPlayer.m_150109_().m_36054_(stack)) {
                            pPlayer.m_36176_(stack, false);
                        }
                        // Cleared after the hand-off, so the slot does not keep the returned
                        // stack.
                        itemHandler.setStackInSlot(i, ItemStack.f_41583_);
                    }
                }
                // Slot 2 is cleared even when both inputs were already empty.
                itemHandler.setStackInSlot(2, ItemStack.f_41583_);
            }
        }
    }

    private void addPlayerInventory(InvWrapper playerInv) {
        // Main rows use inventory indexes 9 to 35, placed 18 pixels apart from (8, 84); for
        // example, row 1, column 2 is index 20 at (44, 102).
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                this.m_38897_(new SlotItemHandler(playerInv, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
        // Hotbar indexes 0 to 8 sit on one row at y 142 and become menu slots 30 to 38, after the
        // 3 mixer slots and the 27 main slots.
        for (int i = 0; i < 9; ++i) {
            this.m_38897_(new SlotItemHandler(playerInv, i, 8 + i * 18, 142));
        }
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // An empty stack is returned when the slot is missing or m_6657_ is false.
        ItemStack copyOfSourceStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(pIndex);
        if (slot != null && slot.m_6657_()) {
            ItemStack sourceStack = slot.m_7993_();
            copyOfSourceStack = sourceStack.m_41777_();

            if (pIndex == 2) {
                // The result goes to the player range, 3 up to the slot count, with the true flag;
                // if m_38903_ fails, nothing is consumed.
                if (!this.m_38903_(sourceStack, 3, this.f_38839_.size(), true)) return ItemStack.f_41583_;
                // As in slot 2's own m_142406_, one of each input is consumed per move, and the
                // method returns without the slot update below.
                blockEntity.itemHandler.extractItem(0, 1, false);
                blockEntity.itemHandler.extractItem(1, 1, false);
                blockEntity.updateOutput();
                return copyOfSourceStack;
            } else if (pIndex < 2) {
                // Inputs go to the same player range.
                if (!this.m_38903_(sourceStack, 3, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                // Player stacks try the range 0 to 2, which covers the two input slots.
                if (!this.m_38903_(sourceStack, 0, 2, false)) return ItemStack.f_41583_;
            }

            // An emptied source is set to the empty stack; otherwise m_6654_ is called on the
            // slot.
            if (sourceStack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares the m_20275_ result from the player to the block's centre, each coordinate plus
        // 0.5, against 64.0.
        return player.m_20275_((double)this.blockPos.m_123341_() + 0.5D, (double)this.blockPos.m_123342_() + 0.5D, (double)this.blockPos.m_123343_() + 0.5D) <= 64.0D;
    }
}

package net.jalsanex.corewithstuff.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import net.jalsanex.corewithstuff.multiblock.MultiblockSavedData;
import net.jalsanex.corewithstuff.registry.ModMenus;

import org.jetbrains.annotations.Nullable;

public class UniversalMultiblockMenu extends AbstractContainerMenu {
    public final GuiDefinition guiDef;
    @Nullable public final BlockEntity blockEntity;
    private final IItemHandler customHandler;
    private final boolean isPerPlayer;

    /**
     * This order must mirror the writer: a presence flag, then the optional block position, then
     * the gui id, then a second position.
     */
    public UniversalMultiblockMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        this(id, playerInv,
                buf.readBoolean() ? playerInv.f_35978_.m_9236_().m_7702_(buf.m_130135_()) : null,
                buf.m_130281_(), buf.m_130135_());
    }

    public UniversalMultiblockMenu(int id, Inventory playerInv, @Nullable BlockEntity entity, ResourceLocation guiId, BlockPos pos) {
        super((MenuType<?>) ModMenus.UNIVERSAL_GUI.get(), id);
        this.blockEntity = entity;
        this.guiDef = GuiManager.getGui(guiId);
        // per_player is a nullable Boolean, so a missing value means shared storage.
        this.isPerPlayer = guiDef != null && guiDef.per_player != null && guiDef.per_player;

        if (guiDef != null && guiDef.slots != null) {
            if (isPerPlayer) {
                // For example, "mod:furnace" is stored under the key "cws_gui_mod_furnace" in the
                // player's persistent data.
                String nbtKey = "cws_gui_" + guiId.toString().replace(":", "_");
                customHandler = new ItemStackHandler(guiDef.slots.size()) {
                    @Override
                    protected void onContentsChanged(int slot) {
                        super.onContentsChanged(slot);
                        // The whole handler is re-serialized on every slot change, so the stored
                        // copy stays current without a close hook.
                        playerInv.f_35978_.getPersistentData().m_128365_(nbtKey, serializeNBT());
                    }
                };
                if (playerInv.f_35978_.getPersistentData().m_128441_(nbtKey)) {
                    ((ItemStackHandler) customHandler).deserializeNBT(playerInv.f_35978_.getPersistentData().m_128469_(nbtKey));
                }
            } else if (blockEntity != null) {
                // A block entity without an item handler yields null, and then no custom slots are
                // added.
                customHandler = blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
            } else if (guiDef.store_items && playerInv.f_35978_.m_9236_() instanceof ServerLevel sl) {
                // Get handler via Pos instead of BlockEntity
                customHandler = MultiblockSavedData.get(sl).getHandler(pos, guiDef.slots.size());
            } else {
                // Fallback storage exists only while the menu is open; its items are dropped or
                // returned when the menu closes.
                customHandler = new ItemStackHandler(guiDef.slots.size());
            }

            if (customHandler != null) buildCustomSlots(customHandler);
        } else {
            customHandler = null;
        }

        boolean showMain = true;
        boolean showHotbar = true;
        int mainX = 8;
        // Defaults follow the vanilla layout: 82 and 24 pixels above the bottom edge, or 84 and
        // 142 with no definition.
        int mainY = guiDef != null ? guiDef.height - 82 : 84;
        int hotbarX = 8;
        int hotbarY = guiDef != null ? guiDef.height - 24 : 142;

        if (guiDef != null && guiDef.player_inventory != null) {
            if (guiDef.player_inventory.show_main != null) showMain = guiDef.player_inventory.show_main;
            if (guiDef.player_inventory.show_hotbar != null) showHotbar = guiDef.player_inventory.show_hotbar;
            if (guiDef.player_inventory.main_pos != null && guiDef.player_inventory.main_pos.length >= 2) {
                mainX = guiDef.player_inventory.main_pos[0];
                mainY = guiDef.player_inventory.main_pos[1];
            }
            if (guiDef.player_inventory.hotbar_pos != null && guiDef.player_inventory.hotbar_pos.length >= 2) {
                hotbarX = guiDef.player_inventory.hotbar_pos[0];
                hotbarY = guiDef.player_inventory.hotbar_pos[1];
            }
        }

        IItemHandler playerHandler = new InvWrapper(playerInv);
        if (showMain) {
            for (int i = 0; i < 3; i++) {
                for (int l = 0; l < 9; l++) {
                    // Player slots come after the custom slots; inventory indices 9 to 35 are the
                    // main rows and 0 to 8 are the hotbar.
                    this.m_38897_(new SlotItemHandler(playerHandler, l + i * 9 + 9, mainX + l * 18, mainY + i * 18));
                }
            }
        }
        if (showHotbar) {
            for (int i = 0; i < 9; i++) {
                this.m_38897_(new SlotItemHandler(playerHandler, i, hotbarX + i * 18, hotbarY));
            }
        }
    }

    private void buildCustomSlots(IItemHandler handler) {
        int i = 0;
        for (GuiDefinition.CustomSlot cSlot : guiDef.slots.values()) {
            // Slots beyond the handler's capacity are skipped, so the slot count can be lower than
            // guiDef.slots.size().
            if (i >= handler.getSlots()) break;
            this.m_38897_(new FilteredSlot(handler, i, cSlot.x, cSlot.y, cSlot));
            i++;
        }
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().f_46443_) {
            // Drop custom items if it's NOT per-player, NOT tied to a physical Block Entity, and doesn't have persistent world saving
            if (guiDef != null && !guiDef.store_items && !isPerPlayer && blockEntity == null && customHandler instanceof ItemStackHandler handler) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    // Whatever does not fit in the player's inventory is dropped into the world.
                    if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                        player.m_36176_(stack, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();
            // This assumes custom slots come first and equal guiDef.slots.size(); if fewer were
            // built, the boundary is shifted.
            int customSlotCount = this.guiDef != null && this.guiDef.slots != null ? this.guiDef.slots.size() : 0;

            if (index < customSlotCount) {
                // Shift-clicking a custom slot moves the stack into the player slots, filling from
                // the end; a player slot moves into the custom range.
                if (!this.m_38903_(itemstack1, customSlotCount, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(itemstack1, 0, customSlotCount, false)) return ItemStack.f_41583_;
            }

            if (itemstack1.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();

            // When nothing moved, return empty so the caller stops repeating the quick-move.
            if (itemstack1.m_41613_() == itemstack.m_41613_()) return ItemStack.f_41583_;
            slot.m_142406_(playerIn, itemstack1);
        }
        return itemstack;
    }
}

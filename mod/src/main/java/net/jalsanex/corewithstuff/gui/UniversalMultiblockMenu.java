/*
 * Container for data-defined GUIs. The constructor builds one of four slot layouts from a
 * GuiDefinition (furnace, storage grid, crafting grid or authored custom slots) and registers each
 * slot by name. It records how many such slots there are, then appends the player's 27 main and 9
 * hotbar slots at positions the definition can set. Where items live depends on the definition:
 * the player's persistent NBT, a block entity's handler, MultiblockSavedData, GuiStorageSavedData,
 * or a temporary handler whose items go back to the player on close. Button and slider packets
 * reach handleButtonPacket and tryUpdateSlider, and on the server GuiActionExecutor runs the
 * on_open actions after construction and the on_close actions on removal.
 */
package net.jalsanex.corewithstuff.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.jalsanex.corewithstuff.gui.data.GuiActionExecutor;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import net.jalsanex.corewithstuff.gui.data.GuiStorageSavedData;
import net.jalsanex.corewithstuff.multiblock.MultiblockSavedData;
import net.jalsanex.corewithstuff.registry.ModMenus;

import org.jetbrains.annotations.Nullable;

public class UniversalMultiblockMenu extends AbstractContainerMenu {
    public final GuiDefinition guiDef;
    @Nullable public final BlockEntity blockEntity;
    public final ResourceLocation guiId;
    public final BlockPos pos;
    /**
     * True when the menu is bound to a block position; this decides whether storage keys use pos
     * or BlockPos.f_121853_, and whether stored items may drop on break.
     */
    public final boolean blockContext;
    private final Player player;
    private IItemHandler customHandler;
    /**
     * Set from the definition's per_player, where null counts as false; when true, authored slots
     * are stored in the player's persistent data.
     */
    private final boolean isPerPlayer;
    /** Items in this handler exist only while the menu is open and are given back on close. */
    private boolean temporaryStorage;
    private GuiStorageSavedData.FurnaceState furnace;
    /** The furnace's lit time, lit duration, cook time and cook total, as data slots the client's menu receives. */
    private ContainerData furnaceData;
    /**
     * Insertion-ordered map from slot id to slot. An authored slot appears twice, under slot_N and
     * under its key from the definition.
     */
    private final Map<String, Slot> namedSlots = new LinkedHashMap<>();
    /** Number of custom and functional slots; the player's slots follow them. */
    private int customSlotCount;
    /**
     * Set only by crafting menus; it uses the last cell of the grid handler.
     */
    private Slot craftResultSlot;
    private boolean externalMutation;
    /**
     * Set by finishExternalSlotMutation(true) and cleared when the result is taken. While it is
     * false, closing the menu does not hand out the result cell.
     */
    private boolean customCraftResultPending;
    private final Map<String, Integer> sliderSteps = new HashMap<>();
    /**
     * Last tick at which each slider's update was accepted, for tryUpdateSlider.
     */
    private final Map<String, Integer> sliderUpdateTicks = new HashMap<>();
    /**
     * Tick of each button's last accepted press, used for its cooldown.
     */
    private final Map<String, Integer> buttonPressTicks = new HashMap<>();
    /**
     * Per held button: {press tick, tick of the last repeat, 1 once the hold has completed else
     * 0}.
     */
    private final Map<String, int[]> heldButtons = new HashMap<>();

    /**
     * This order must mirror the writer (CwsMenuOpener): the block-context flag, a presence flag,
     * the optional block-entity position, the gui id, the menu position, then the definition JSON.
     */
    public UniversalMultiblockMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        // readContext runs inside the argument list because a this(...) call must come first; the
        // Object array carries the values it reads over to the full constructor.
        this(id, playerInv, readContext(playerInv, buf));
    }

    private UniversalMultiblockMenu(int id, Inventory playerInv, Object[] read) {
        this(id, playerInv, (BlockEntity) read[1], (ResourceLocation) read[2], (BlockPos) read[3],
                (GuiDefinition) read[4], (Boolean) read[0]);
    }

    private static Object[] readContext(Inventory playerInv, FriendlyByteBuf buf) {
        boolean blockContext = buf.readBoolean();
        // The presence flag is read before the optional position, so the stream stays aligned when
        // the writer sent no block entity.
        BlockEntity entity = buf.readBoolean() ? playerInv.f_35978_.m_9236_().m_7702_(buf.m_130135_()) : null;
        ResourceLocation guiId = buf.m_130281_();
        BlockPos pos = buf.m_130135_();
        // The definition arrives as JSON in the buffer, so this menu is built from what the writer
        // sent instead of being looked up by id as the other public constructor does.
        GuiDefinition definition = GuiManager.fromJson(buf.m_130136_(1024 * 1024));
        return new Object[]{blockContext, entity, guiId, pos, definition};
    }

    public UniversalMultiblockMenu(int id, Inventory playerInv, @Nullable BlockEntity entity, ResourceLocation guiId, BlockPos pos) {
        // Looks the definition up by id; the menu counts as block-bound exactly when a block
        // entity is given.
        this(id, playerInv, entity, guiId, pos, GuiManager.getGui(guiId), entity != null);
    }

    public UniversalMultiblockMenu(int id, Inventory playerInv, @Nullable BlockEntity entity, ResourceLocation guiId, BlockPos pos,
                                   GuiDefinition definition, boolean blockContext) {
        super((MenuType<?>) ModMenus.UNIVERSAL_GUI.get(), id);
        this.blockEntity = entity;
        this.guiId = guiId;
        this.pos = pos;
        this.blockContext = blockContext;
        this.player = playerInv.f_35978_;
        this.guiDef = definition;
        this.isPerPlayer = guiDef != null && guiDef.per_player != null && guiDef.per_player;

        // Menu kinds are tested in a fixed order, so a definition that matches several uses the
        // first. One with no kind and no slots gets only the player's slots.
        if (guiDef != null && guiDef.isFurnaceMenu()) {
            buildFurnaceSlots(playerInv);
        } else if (guiDef != null && guiDef.isStorageMenu()) {
            buildStorageSlots(playerInv);
        } else if (guiDef != null && guiDef.isCraftingMenu()) {
            buildCraftingSlots();
        } else if (guiDef != null && guiDef.slots != null) {
            customHandler = customHandler(playerInv, guiId, pos);
            if (customHandler != null) buildCustomSlots(customHandler);
        } else {
            customHandler = null;
        }
        // Taken before the player slots are added, so every index below it is a menu slot and
        // every index from it on is a player slot; m_7648_ relies on this split.
        customSlotCount = this.f_38839_.size();
        boolean showMain = true;
        boolean showHotbar = true;
        int mainX = 8;
        // The default rows sit relative to the GUI's bottom edge. For a height of 166, the main
        // rows start at y 84 and the hotbar at y 142, the same values used when there is no
        // definition.
        int mainY = guiDef != null ? guiDef.height - 82 : 84;
        int hotbarX = 8;
        int hotbarY = guiDef != null ? guiDef.height - 24 : 142;

        if (guiDef != null && guiDef.player_inventory != null) {
            if (guiDef.player_inventory.show_main != null) showMain = guiDef.player_inventory.show_main;
            if (guiDef.player_inventory.show_hotbar != null) showHotbar = guiDef.player_inventory.show_hotbar;
            // A position array with fewer than two entries is ignored, and the default position
            // stays.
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
                    // Inventory indexes 9 to 35 form the three main rows. For example, row 1,
                    // column 2 is index 2+9+9=20, placed at mainX+36, mainY+18.
                    this.m_38897_(new SlotItemHandler(playerHandler, l + i * 9 + 9, mainX + l * 18, mainY + i * 18));
                }
            }
        }
        if (showHotbar) {
            for (int i = 0; i < 9; i++) {
                // Hotbar indexes 0 to 8, in one row at an 18-pixel pitch.
                this.m_38897_(new SlotItemHandler(playerHandler, i, hotbarX + i * 18, hotbarY));
            }
        }

        // The actions run only when the player is a ServerPlayer, and only after every slot,
        // including the player's, has been added.
        if (guiDef != null && player instanceof ServerPlayer serverPlayer) {
            GuiActionExecutor.executeGraphOrActions(serverPlayer, guiDef.on_open_graph, guiDef.on_open, this);
        }
    }

    /**
     * Picks the handler for authored slots, and the first match wins: per-player NBT, then the
     * block entity's item capability, then MultiblockSavedData when store_items is set, then
     * GuiStorageSavedData through the container setting, else a temporary handler.
     */
    private IItemHandler customHandler(Inventory playerInv, ResourceLocation guiId, BlockPos pos) {
        List<String> ids = new ArrayList<>(guiDef.slots.keySet());
        if (isPerPlayer) {
            // The key is made from the GUI id with ':' replaced; for example, mymod:bench becomes
            // cws_gui_mymod_bench.
            String nbtKey = "cws_gui_" + guiId.toString().replace(":", "_");
            ItemStackHandler handler = new ItemStackHandler(guiDef.slots.size()) {
                @Override
                protected void onContentsChanged(int slot) {
                    super.onContentsChanged(slot);
                    // Every change writes the whole handler into the player's persistent data, so
                    // the contents are kept without a separate save on close.
                    playerInv.f_35978_.getPersistentData().m_128365_(nbtKey, serializeNBT());
                }
            };
            if (playerInv.f_35978_.getPersistentData().m_128441_(nbtKey)) {
                handler.deserializeNBT(playerInv.f_35978_.getPersistentData().m_128469_(nbtKey));
            }
            return handler;
        }
        if (blockEntity != null) {
            // orElse(null) leaves the menu with no authored slots when the block entity exposes no
            // item handler.
            return blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        }
        if (guiDef.store_items && playerInv.f_35978_.m_9236_() instanceof ServerLevel sl) {
            // Get handler via Pos instead of BlockEntity
            return MultiblockSavedData.get(sl).getHandler(pos, guiDef.slots.size());
        }
        if (guiDef.container != null) {
            IItemHandler stored = storedInventory(guiDef.container.normalizedStorage(), guiDef.container, ids);
            if (stored != null) return stored;
        }
        // Fallback storage exists only while the menu is open; its items are returned when the
        // menu closes, unless session storage is told not to.
        temporaryStorage = guiDef.container == null || !Boolean.FALSE.equals(guiDef.container.return_session_items);
        return new ItemStackHandler(guiDef.slots.size());
    }

    /** Named-slot storage kept in GuiStorageSavedData; null for session storage and on the client. */
    @Nullable
    private IItemHandler storedInventory(String storage, GuiDefinition.ContainerSettings settings, List<String> ids) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        // A missing or blank storage_key falls back to the GUI id's path, so two GUIs given the
        // same storage_key share their items.
        String scope = settings.storage_key == null || settings.storage_key.isBlank() ? guiId.m_135815_() : settings.storage_key;
        GuiStorageSavedData data = GuiStorageSavedData.getGlobal(level.m_7654_());
        BlockPos owner = blockContext ? pos : null;
        // Dropping on break applies only to block-bound menus, and is on unless drop_on_break is
        // explicitly false.
        boolean dropOnBreak = blockContext && !Boolean.FALSE.equals(settings.drop_on_break);
        return switch (storage) {
            // Player storage is keyed by player.m_20148_(), the GUI id and the scope, with no
            // owner position and no drop on break.
            case "player" -> data.getInventory(GuiStorageSavedData.playerKey(player.m_20148_(), guiId, scope), ids, null, false);
            // Without a block context the key uses BlockPos.f_121853_, so every opening of this
            // GUI with the same scope shares one inventory.
            case "world", "block_entity" -> data.getInventory(GuiStorageSavedData.worldKey(guiId, blockContext ? pos : BlockPos.f_121853_, scope), ids, owner, dropOnBreak);
            // Any other storage name, such as session, gives null, and the caller then makes a
            // temporary handler.
            default -> null;
        };
    }

    /**
     * Lays out a rows-by-columns grid named slot_0, slot_1 and so on. An ender_chest is fixed at 3
     * by 9 over the player's m_36327_() container, a pocket_chest always uses player storage, and
     * other types use the configured storage, falling back to a temporary handler.
     */
    private void buildStorageSlots(Inventory playerInv) {
        GuiDefinition.ContainerSettings settings = guiDef.effectiveContainer();
        String type = guiDef.normalizedType();
        int rows = type.equals("ender_chest") ? 3 : settings.safeRows();
        int columns = type.equals("ender_chest") ? 9 : settings.safeColumns();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows * columns; i++) ids.add("slot_" + i);
        IItemHandler handler;
        if (type.equals("ender_chest")) {
            handler = new InvWrapper(playerInv.f_35978_.m_36327_());
        } else {
            handler = storedInventory(type.equals("pocket_chest") ? "player" : settings.normalizedStorage(), settings, ids);
            if (handler == null) {
                temporaryStorage = !Boolean.FALSE.equals(settings.return_session_items);
                handler = new ItemStackHandler(rows * columns);
            }
        }
        customHandler = handler;
        int[] origin = settings.safeOrigin();
        int[] spacing = settings.safeSpacing();
        // The loop also stops at the handler's size, so a stored inventory smaller than the grid
        // leaves its last cells without slots. With 9 columns, index 10 sits at column 1, row 1.
        for (int i = 0; i < rows * columns && i < handler.getSlots(); i++) {
            addNamed(ids.get(i), new SlotItemHandler(handler, i, origin[0] + (i % columns) * spacing[0], origin[1] + (i / columns) * spacing[1]));
        }
    }

    private void buildCraftingSlots() {
        GuiDefinition.CraftingSettings settings = guiDef.crafting == null ? new GuiDefinition.CraftingSettings() : guiDef.crafting;
        int width = settings.safeGridWidth();
        int height = settings.safeGridHeight();
        temporaryStorage = !Boolean.FALSE.equals(settings.return_items_on_close);
        // The handler has width*height input cells plus one result cell at the last index; a 3 by
        // 3 grid uses cells 0 to 8, with the result in cell 9.
        ItemStackHandler grid = new ItemStackHandler(width * height + 1);
        customHandler = grid;
        int[] origin = settings.safeGridOrigin();
        int[] result = settings.safeResultPos();
        // Added before the grid cells, so the result is menu slot 0, which m_7648_ leaves out when
        // moving items in.
        craftResultSlot = addNamed("result", new SlotItemHandler(grid, width * height, result[0], result[1]) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Nothing can be put into the result slot by hand.
                return false;
            }

            @Override
            public void m_142406_(Player taker, ItemStack stack) {
                // Taking the result clears the pending flag, so on close the result cell is no
                // longer handed out.
                customCraftResultPending = false;
                super.m_142406_(taker, stack);
            }
        });
        // Cells run left to right, then down, at a fixed 18-pixel pitch; in a 3-wide grid, craft_4
        // sits at origin +18, +18.
        for (int i = 0; i < width * height; i++) {
            addNamed("craft_" + i, new SlotItemHandler(grid, i, origin[0] + (i % width) * 18, origin[1] + (i / width) * 18));
        }
    }

    private void buildFurnaceSlots(Inventory playerInv) {
        GuiDefinition.FurnaceSettings settings = guiDef.furnace == null ? new GuiDefinition.FurnaceSettings() : guiDef.furnace;
        int[] input = settings.safeInputPos();
        int[] fuel = settings.safeFuelPos();
        int[] output = settings.safeOutputPos();
        // Outside a server level the menu gets a plain three-cell handler and four blank data
        // slots, whose values arrive through data-slot sync.
        if (playerInv.f_35978_.m_9236_() instanceof ServerLevel level) {
            String scope = settings.storage_key == null || settings.storage_key.isBlank() ? guiId.m_135815_() : settings.storage_key;
            String key = settings.normalizedStorage().equals("player")
                    ? GuiStorageSavedData.playerKey(player.m_20148_(), guiId, scope)
                    : GuiStorageSavedData.worldKey(guiId, blockContext ? pos : BlockPos.f_121853_, scope);
            // The arguments after the type are: the owner position for block-bound menus only,
            // drop on break unless explicitly false, and processing while closed unless explicitly
            // false.
            furnace = GuiStorageSavedData.getGlobal(level.m_7654_()).getFurnace(key, guiDef.normalizedType(),
                    blockContext ? pos : null, blockContext && !Boolean.FALSE.equals(settings.drop_on_break),
                    !Boolean.FALSE.equals(settings.process_when_closed));
            // Paired with furnace.close() in m_6877_.
            furnace.open();
            customHandler = furnace.inventory();
            // Each call reads the live furnace, so the synced values follow its state. Index 3 and
            // any higher index give cookTimeTotal.
            furnaceData = new ContainerData() {
                @Override
                public int m_6413_(int index) {
                    return switch (index) {
                        case 0 -> furnace.litTime();
                        case 1 -> furnace.litDuration();
                        case 2 -> furnace.cookTime();
                        default -> furnace.cookTimeTotal();
                    };
                }

                // Writes are ignored here; only the furnace itself changes these values.
                @Override
                public void m_8050_(int index, int value) {
                }

                @Override
                public int m_6499_() {
                    return 4;
                }
            };
        } else {
            customHandler = new ItemStackHandler(3);
            furnaceData = new SimpleContainerData(4);
        }
        // Registered in both branches, so the menus on both sides have the same four-slot data
        // layout.
        this.m_38884_(furnaceData);
        IItemHandler handler = customHandler;
        addNamed("input", new SlotItemHandler(handler, 0, input[0], input[1]) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // With no furnace, as outside a server level, any item is accepted; otherwise the
                // furnace checks the stack against the level.
                return furnace == null || !(player.m_9236_() instanceof ServerLevel level) || furnace.canPlaceInput(level, stack);
            }
        });
        addNamed("fuel", new SlotItemHandler(handler, 1, fuel[0], fuel[1]) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // The fuel slot takes only what the furnace counts as fuel.
                return furnace == null || furnace.isFuel(stack);
            }
        });
        // The output takes nothing by hand. Taking from it first awards the furnace's experience
        // to a server player, then does the normal take.
        addNamed("output", new SlotItemHandler(handler, 2, output[0], output[1]) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player taker, ItemStack stack) {
                if (furnace != null && taker instanceof ServerPlayer serverPlayer) furnace.awardExperience(serverPlayer);
                super.m_142406_(taker, stack);
            }
        });
    }

    /** A furnace menu's: whether it burns, and its flame and arrow, from the furnace's data slots. */
    public boolean isLit() {
        return furnaceData.m_6413_(0) > 0;
    }

    /** The flame's height in pixels (0 to 13), as the game's furnace menu gives it; a lit duration of 0 counts as 200. */
    public int litProgress() {
        int duration = furnaceData.m_6413_(1);
        // For example, 100 ticks left of a 200-tick burn gives 100*13/200 = 6 pixels.
        return furnaceData.m_6413_(0) * 13 / (duration == 0 ? 200 : duration);
    }

    /** The arrow's width in pixels (0 to 24): the cook time out of the cook total; 0 for a furnace not yet synced. */
    public int burnProgress() {
        int total = furnaceData.m_6413_(3);
        // For example, a cook time of 100 out of 200 gives a 12-pixel arrow.
        return total == 0 ? 0 : furnaceData.m_6413_(2) * 24 / total;
    }

    /**
     * Adds the slot to the menu and records it by name; a repeated name replaces only the map
     * entry, and both slots stay in the menu.
     */
    private Slot addNamed(String name, Slot slot) {
        this.m_38897_(slot);
        namedSlots.put(name, slot);
        return slot;
    }

    /** The slot of a slot id (an authored key, slot_N, craft_N, result, input, fuel or output), or null. */
    @Nullable
    public Slot getNamedSlot(String id) {
        if (id == null) return null;
        // Ids are trimmed first, so " fuel " finds the fuel slot.
        return namedSlots.get(id.trim());
    }

    public ItemStack getNamedSlotStack(String id) {
        Slot slot = getNamedSlot(id);
        // An unknown id gives the empty stack, never null.
        return slot == null ? ItemStack.f_41583_ : slot.m_7993_();
    }

    public boolean isCraftResultSlot(Slot slot) {
        // Compared by identity; for any menu other than a crafting menu craftResultSlot is null,
        // so the result is always false.
        return slot != null && slot == craftResultSlot;
    }

    /** True while a recipe node's result waits in the crafting result slot. */
    public boolean hasCustomCraftResultPending() {
        return customCraftResultPending && craftResultSlot != null && craftResultSlot.m_6657_();
    }

    public void beginExternalSlotMutation() {
        externalMutation = true;
    }

    /**
     * Callers wrap outside changes between the begin and finish calls. Finishing with true marks a
     * custom result as pending, so it is handed out on close, and then m_38946_ runs.
     */
    public void finishExternalSlotMutation(boolean customCraftResult) {
        externalMutation = false;
        if (customCraftResult) customCraftResultPending = true;
        m_38946_();
    }

    /** One slider update per slider per tick; later packets in the same tick are dropped. */
    public boolean tryUpdateSlider(String sliderId, int tick) {
        // put returns the previous tick, so the first update of a slider passes, as does the first
        // in a new tick. A second update at tick 50 after one at tick 50 is refused.
        Integer last = sliderUpdateTicks.put(sliderId, tick);
        return last == null || last != tick;
    }

    public void setServerSliderStep(String sliderId, int step) {
        sliderSteps.put(sliderId, step);
    }

    /**
     * Phases: 0 press (the button's mode decides: action, toggle or the start of a hold), 1 held
     * (completes a hold once hold_ticks have passed, then repeats while_held every
     * repeat_interval_ticks), 2 release, 3 right click, 4 double click.
     */
    public void handleButtonPacket(ServerPlayer sender, String buttonId, byte phase, int tick) {
        // A definition with no buttons, or an unknown button id, is ignored.
        if (guiDef == null || guiDef.buttons == null) return;
        GuiDefinition.CustomButton button = guiDef.buttons.get(buttonId);
        if (button == null) return;
        String mode = button.normalizedMode();
        switch (phase) {
            case 0 -> {
                Integer last = buttonPressTicks.get(buttonId);
                // With cooldown_ticks 10 and a last press at tick 100, presses before tick 110 are
                // dropped without being recorded. A cooldown of 0 or less allows every press.
                if (last != null && button.cooldown_ticks > 0 && tick - last < button.cooldown_ticks) return;
                buttonPressTicks.put(buttonId, tick);
                switch (mode) {
                    case "toggle" -> GuiActionExecutor.executeToggleButton(sender, button, this);
                    case "hold" -> {
                        // Both the press tick and the repeat timer start at the press, and the
                        // hold is not yet complete.
                        heldButtons.put(buttonId, new int[]{tick, tick, 0});
                        GuiActionExecutor.executeHoldPress(sender, button, this);
                        // A hold_ticks of 0 or less completes the hold at the press itself.
                        if (button.hold_ticks <= 0) completeHold(sender, buttonId, button);
                    }
                    default -> GuiActionExecutor.executeActionButton(sender, button, this);
                }
            }
            case 1 -> {
                int[] hold = heldButtons.get(buttonId);
                if (hold == null) return;
                // When completion is due it takes this packet; otherwise a repeat fires once
                // repeat_interval_ticks have passed since hold[1], whether or not the hold has
                // completed. Pressed at 100 with hold_ticks 20 and an interval of 5: repeats at
                // 105, 110 and 115, completion at 120, then a repeat at 121, because 121-115 is 6.
                if (hold[2] == 0 && tick - hold[0] >= button.hold_ticks) completeHold(sender, buttonId, button);
                else if (button.repeat_interval_ticks > 0 && tick - hold[1] >= button.repeat_interval_ticks) {
                    hold[1] = tick;
                    GuiActionExecutor.executeHoldRepeat(sender, button, this);
                }
            }
            case 2 -> {
                int[] hold = heldButtons.get(buttonId);
                if (hold == null) return;
                // A late release first completes a hold that has not yet completed. Either way the
                // hold is then removed and the release actions run.
                if (hold[2] == 0 && tick - hold[0] >= button.hold_ticks) completeHold(sender, buttonId, button);
                heldButtons.remove(buttonId);
                GuiActionExecutor.executeHoldRelease(sender, button, this);
            }
            case 3 -> GuiActionExecutor.executeRightClick(sender, button, this);
            case 4 -> GuiActionExecutor.executeDoubleClick(sender, button, this);
            default -> { }
        }
    }

    private void completeHold(ServerPlayer sender, String buttonId, GuiDefinition.CustomButton button) {
        int[] hold = heldButtons.get(buttonId);
        // Marks the hold done, so later held or release packets do not complete it a second time.
        if (hold != null) hold[2] = 1;
        GuiActionExecutor.executeHoldComplete(sender, button, this);
    }

    /**
     * Authored slots take handler indexes in the order the definition's map iterates, each
     * registered as slot_N and under its key. Slots beyond the handler's size are dropped: four
     * authored slots over a 3-slot handler give slot_0 to slot_2.
     */
    private void buildCustomSlots(IItemHandler handler) {
        int i = 0;
        for (Map.Entry<String, GuiDefinition.CustomSlot> entry : guiDef.slots.entrySet()) {
            GuiDefinition.CustomSlot cSlot = entry.getValue();
            if (i >= handler.getSlots()) break;
            Slot slot = new FilteredSlot(handler, i, cSlot.x, cSlot.y, cSlot);
            addNamed("slot_" + i, slot);
            namedSlots.put(entry.getKey(), slot);
            i++;
        }
    }

    /**
     * Only on the server side of the level: the furnace is released, temporary items are returned,
     * and then the on_close actions run.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().f_46443_) {
            if (furnace != null) furnace.close();
            // Items of storage that lives only while the menu is open are given back.
            if (guiDef != null && temporaryStorage && customHandler != null) {
                for (int i = 0; i < customHandler.getSlots(); i++) {
                    // Skips the crafting result cell, the last index, unless a custom result is
                    // pending, so only a pending result is handed out.
                    if (craftResultSlot != null && i == customHandler.getSlots() - 1 && !customCraftResultPending) continue;
                    ItemStack stack = customHandler.extractItem(i, Integer.MAX_VALUE, false);
                    // Each cell is emptied with extractItem first; a non-empty stack that m_36054_
                    // does not accept is passed to m_36176_.
                    if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                        player.m_36176_(stack, false);
                    }
                }
            }
            if (guiDef != null && player instanceof ServerPlayer serverPlayer) {
                GuiActionExecutor.executeGraphOrActions(serverPlayer, guiDef.on_close_graph, guiDef.on_close, this);
            }
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /**
     * Moves a stack between the menu's own slots and the player slots. From a menu slot it tries
     * the player range, from customSlotCount to the end; from a player slot it tries the menu
     * range, leaving out the crafting result and the furnace output.
     */
    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack copyOfSourceStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack sourceStack = slot.m_7993_();
            copyOfSourceStack = sourceStack.m_41777_();
            // Custom slots come first; customSlotCount is the number actually built.
            int customSlotCount = this.customSlotCount;

            if (index < customSlotCount) {
                if (!this.m_38903_(sourceStack, customSlotCount, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                // The crafting result slot (first) and the furnace output slot (last) take no items.
                int start = craftResultSlot != null ? 1 : 0;
                // For a furnace customSlotCount is 3, so the end-exclusive range 0 to 2 covers
                // input and fuel but not the output at index 2.
                int end = furnaceData != null ? customSlotCount - 1 : customSlotCount;
                if (!this.m_38903_(sourceStack, start, end, false)) return ItemStack.f_41583_;
            }

            if (sourceStack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();

            // Returns the empty stack when nothing moved, and skips the m_142406_ take step.
            if (sourceStack.m_41613_() == copyOfSourceStack.m_41613_()) return ItemStack.f_41583_;
            slot.m_142406_(playerIn, sourceStack);
        }
        return copyOfSourceStack;
    }
}

/*
 * Keeps GUI-backed item inventories and furnace-style processors in one saved-data object per
 * level, keyed by strings built from a GUI id plus either a block position or a player UUID, plus
 * a scope. Callers fetch or create entries through getInventory and getFurnace, and each call
 * refreshes the owner and drop settings. tick advances every furnace state, and dropAt spills and
 * removes the entries owned by a broken block. NamedItemHandler stores stacks by slot id, so a
 * changed slot list keeps items under matching ids and parks the rest as orphans. FurnaceState
 * adds burn and cook timers and recipe-use counts on a three-slot handler, and every change
 * reaches the shared m_77762_ callback.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Keeps two separate maps, so an inventory and a furnace may use the same key without clashing;
 * within each map a key names one entry.
 */
public final class GuiStorageSavedData extends SavedData {
    /**
     * Name passed to the level's storage lookup; data saved under another name is not found by
     * get.
     */
    private static final String DATA_NAME = "cws_gui_storage_v2";
    private final Map<String, InventoryRecord> inventories = new HashMap<>();
    private final Map<String, FurnaceState> furnaces = new HashMap<>();

    /**
     * Passes load as the reader and the no-argument constructor as the factory to m_164861_, both
     * under DATA_NAME.
     */
    public static GuiStorageSavedData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(GuiStorageSavedData::load, GuiStorageSavedData::new, DATA_NAME);
    }

    /**
     * Resolves through the single level returned by m_129783_, so entries reached this way are the
     * same whichever level the caller is in.
     */
    public static GuiStorageSavedData getGlobal(MinecraftServer server) {
        return get(server.m_129783_());
    }

    /**
     * Joins the fields with '|'; only the scope is cleaned. For example, guiId "cws:bench" with a
     * null scope gives "world|cws:bench|<packed position>|default".
     */
    public static String worldKey(ResourceLocation guiId, BlockPos position, String scope) {
        return "world|" + guiId + "|" + position.m_121878_() + "|" + clean(scope);
    }

    /**
     * The "player|" prefix keeps these keys apart from worldKey results, even for the same GUI id
     * and scope.
     */
    public static String playerKey(UUID playerId, ResourceLocation guiId, String scope) {
        return "player|" + playerId + "|" + guiId + "|" + clean(scope);
    }

    /**
     * Creates the record on first use; on later calls it overwrites owner and dropOnBreak with the
     * newest arguments and remaps to slotIds, so the caller's list sets the layout each time. The
     * data is marked dirty on every call, even when nothing changed.
     */
    public NamedItemHandler getInventory(String key, List<String> slotIds, BlockPos owner, boolean dropOnBreak) {
        InventoryRecord record = inventories.computeIfAbsent(key, ignored -> new InventoryRecord(
                owner,
                dropOnBreak,
                new NamedItemHandler(slotIds, this::m_77762_)));
        record.owner = owner;
        record.dropOnBreak = dropOnBreak;
        // Returns early without a dirty call when the slot list is unchanged.
        record.handler.remap(slotIds);
        m_77762_();
        return record.handler;
    }

    /**
     * Follows the same create-or-refresh pattern as getInventory; always lets the state tick while
     * no GUI holds it open.
     */
    public FurnaceState getFurnace(
            String key,
            String type,
            BlockPos owner,
            boolean dropOnBreak,
            boolean always) {
        FurnaceState state = furnaces.computeIfAbsent(key, ignored -> new FurnaceState(
                type,
                owner,
                dropOnBreak,
                always,
                this::m_77762_));
        // The stored type is normalized again here, so a renamed kind switches the recipe type an
        // existing furnace uses.
        state.type = normalizeFurnaceType(type);
        state.owner = owner;
        state.dropOnBreak = dropOnBreak;
        state.always = always;
        // Points both the state and its handler at this object's callback, so changes made by
        // either one reach this saved data.
        state.dirty = this::m_77762_;
        state.inventory.setDirtyCallback(this::m_77762_);
        m_77762_();
        return state;
    }

    public boolean hasInventory(String key) {
        return inventories.containsKey(key);
    }

    /**
     * Affects inventories only; a furnace under the same key stays.
     */
    public void removeInventory(String key) {
        if (inventories.remove(key) != null) {
            m_77762_();
        }
    }

    /**
     * Loops over a snapshot of the values, so adding or removing furnaces during a tick cannot
     * break the iteration.
     */
    public void tick(ServerLevel level) {
        for (FurnaceState state : new ArrayList<>(furnaces.values())) {
            state.tick(level);
        }
    }

    /**
     * Matches entries whose dropOnBreak is set and whose owner equals the position, and spills
     * them; a record with a null owner never matches. Keys are collected first and removed after
     * each loop, because removing from a HashMap while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    public void dropAt(ServerLevel level, BlockPos owner) {
        List<String> droppedInventories = new ArrayList<>();
        for (Map.Entry<String, InventoryRecord> entry : inventories.entrySet()) {
            InventoryRecord record = entry.getValue();
            if (record.dropOnBreak && Objects.equals(record.owner, owner)) {
                record.handler.dropAll(level, owner);
                droppedInventories.add(entry.getKey());
            }
        }
        droppedInventories.forEach(inventories::remove);

        List<String> droppedFurnaces = new ArrayList<>();
        for (Map.Entry<String, FurnaceState> entry : furnaces.entrySet()) {
            FurnaceState state = entry.getValue();
            if (state.dropOnBreak && Objects.equals(state.owner, owner)) {
                state.inventory.dropAll(level, owner);
                droppedFurnaces.add(entry.getKey());
            }
        }
        droppedFurnaces.forEach(furnaces::remove);

        // dropAll has already run each handler's callback; this extra call covers the removal of
        // the map entries themselves.
        if (!droppedInventories.isEmpty() || !droppedFurnaces.isEmpty()) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag inventoryTags = new ListTag();
        inventories.forEach((key, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Key", key);
            if (record.owner != null) {
                entry.m_128356_("Pos", record.owner.m_121878_());
            }
            entry.m_128379_("DropOnBreak", record.dropOnBreak);
            entry.m_128365_("Inventory", record.handler.serializeNamed());
            inventoryTags.add(entry);
        });
        tag.m_128365_("Inventories", inventoryTags);

        ListTag furnaceTags = new ListTag();
        furnaces.forEach((key, state) -> {
            CompoundTag entry = state.save();
            entry.m_128359_("Key", key);
            furnaceTags.add(entry);
        });
        tag.m_128365_("Furnaces", furnaceTags);
        return tag;
    }

    /**
     * Builds a fresh instance and binds every handler and furnace callback to that instance's
     * m_77762_. Entries whose Key is blank are skipped.
     */
    public static GuiStorageSavedData load(CompoundTag tag) {
        GuiStorageSavedData data = new GuiStorageSavedData();

        // 10 = compound tag type
        ListTag inventoryTags = tag.m_128437_("Inventories", 10);
        for (int i = 0; i < inventoryTags.size(); i++) {
            CompoundTag entry = inventoryTags.m_128728_(i);
            String key = entry.m_128461_("Key");
            if (key.isBlank()) {
                continue;
            }
            // Without Pos the owner stays null, so dropAt never removes this record.
            BlockPos owner = entry.m_128441_("Pos") ? BlockPos.m_122022_(entry.m_128454_("Pos")) : null;
            NamedItemHandler handler = NamedItemHandler.fromTag(entry.m_128469_("Inventory"), data::m_77762_);
            data.inventories.put(key, new InventoryRecord(
                    owner,
                    entry.m_128471_("DropOnBreak"),
                    handler));
        }

        ListTag furnaceTags = tag.m_128437_("Furnaces", 10);
        for (int i = 0; i < furnaceTags.size(); i++) {
            CompoundTag entry = furnaceTags.m_128728_(i);
            String key = entry.m_128461_("Key");
            if (!key.isBlank()) {
                data.furnaces.put(key, FurnaceState.load(entry, data::m_77762_));
            }
        }
        return data;
    }

    /**
     * Turns a null or blank scope into "default" and replaces '|' before trimming, so " a|b "
     * becomes "a_b" and cannot add an extra field to a key.
     */
    private static String clean(String value) {
        return value == null || value.isBlank() ? "default" : value.replace('|', '_').trim();
    }

    /**
     * Trims and lower-cases before matching. For example, " Blasting " gives "blast_furnace" and
     * "smoking" gives "smoker"; anything unrecognised, and null, gives "furnace".
     */
    private static String normalizeFurnaceType(String type) {
        if (type == null) {
            return "furnace";
        }
        return switch (type.trim().toLowerCase()) {
            case "blast", "blasting", "blast_furnace" -> "blast_furnace";
            case "smoker", "smoking" -> "smoker";
            default -> "furnace";
        };
    }

    /**
     * owner and dropOnBreak can change because getInventory rewrites them on every request; the
     * handler itself is never swapped.
     */
    private static final class InventoryRecord {
        private BlockPos owner;
        private boolean dropOnBreak;
        private final NamedItemHandler handler;

        private InventoryRecord(BlockPos owner, boolean dropOnBreak, NamedItemHandler handler) {
            this.owner = owner;
            this.dropOnBreak = dropOnBreak;
            this.handler = handler;
        }
    }

    /**
     * slotIds is index-aligned with the handler's slots. orphaned keeps, in insertion order,
     * stacks whose id currently has no slot, until a remap brings the id back or dropAll spills
     * them.
     */
    public static final class NamedItemHandler extends ItemStackHandler {
        private final List<String> slotIds = new ArrayList<>();
        private final Map<String, ItemStack> orphaned = new LinkedHashMap<>();
        private Runnable dirtyCallback;

        public NamedItemHandler(List<String> slotIds, Runnable dirtyCallback) {
            // A null list gives a handler with zero slots.
            super(Math.max(0, slotIds == null ? 0 : slotIds.size()));
            this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
            if (slotIds != null) {
                this.slotIds.addAll(slotIds);
            }
        }

        public void setDirtyCallback(Runnable dirtyCallback) {
            this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
        }

        /**
         * Every slot change inside the handler also runs the owner's callback, which keeps the
         * saved data in step with edits made through the GUI.
         */
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            dirtyCallback.run();
        }

        /**
         * Falls back to the index as text for slots without an id; for example, slot 5 with three
         * ids gives "5".
         */
        public String slotId(int slot) {
            return slot >= 0 && slot < slotIds.size() ? slotIds.get(slot) : Integer.toString(slot);
        }

        /**
         * Moves stacks by id rather than by index. For example, slots [a,b] holding X and Y,
         * remapped to [b,c], give slot 0 Y and an empty slot 1, and X is parked as an orphan under
         * "a".
         */
        public void remap(List<String> newSlotIds) {
            List<String> target = newSlotIds == null ? List.of() : List.copyOf(newSlotIds);
            if (slotIds.equals(target)) {
                return;
            }

            Map<String, ItemStack> old = new LinkedHashMap<>(orphaned);
            for (int i = 0; i < slotIds.size(); i++) {
                ItemStack stack = getStackInSlot(i);
                if (!stack.m_41619_()) {
                    old.put(slotIds.get(i), stack.m_41777_());
                }
            }

            slotIds.clear();
            slotIds.addAll(target);
            // ItemStackHandler.setSize replaces the slot contents, so every stack has to be
            // captured in old before this call.
            setSize(target.size());
            orphaned.clear();

            for (int i = 0; i < target.size(); i++) {
                // Taking entries out with remove leaves old holding exactly the ids that found no
                // slot, which then become the new orphans.
                ItemStack stack = old.remove(target.get(i));
                setStackInSlot(i, stack == null ? ItemStack.f_41583_ : stack);
            }
            old.forEach((id, stack) -> {
                if (stack != null && !stack.m_41619_()) {
                    orphaned.put(id, stack.m_41777_());
                }
            });
            dirtyCallback.run();
        }

        /**
         * Writes SlotIds in slot order, then Items holding only the non-empty stacks with their
         * Id. Orphans carry Orphan=true so fromTag keeps them out of slots.
         */
        public CompoundTag serializeNamed() {
            CompoundTag tag = new CompoundTag();
            ListTag slotIdTags = new ListTag();
            for (String slotId : slotIds) {
                slotIdTags.add(StringTag.m_129297_(slotId));
            }
            tag.m_128365_("SlotIds", slotIdTags);

            ListTag items = new ListTag();
            for (int i = 0; i < slotIds.size(); i++) {
                ItemStack stack = getStackInSlot(i);
                if (!stack.m_41619_()) {
                    CompoundTag item = new CompoundTag();
                    item.m_128359_("Id", slotIds.get(i));
                    item.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
                    items.add(item);
                }
            }
            orphaned.forEach((id, stack) -> {
                if (stack != null && !stack.m_41619_()) {
                    CompoundTag item = new CompoundTag();
                    item.m_128359_("Id", id);
                    item.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
                    item.m_128379_("Orphan", true);
                    items.add(item);
                }
            });
            tag.m_128365_("Items", items);
            return tag;
        }

        /**
         * Takes the schema from SlotIds and drops blank and repeated ids. Each item goes to the
         * slot with its id, and anything without a matching slot becomes an orphan.
         */
        public static NamedItemHandler fromTag(CompoundTag tag, Runnable dirtyCallback) {
            // 10 = compound tag type, 8 = string tag type
            ListTag items = tag.m_128437_("Items", 10);
            List<String> schema = new ArrayList<>();
            ListTag schemaTag = tag.m_128437_("SlotIds", 8);
            for (int i = 0; i < schemaTag.size(); i++) {
                String id = schemaTag.m_128778_(i);
                if (!id.isBlank() && !schema.contains(id)) {
                    schema.add(id);
                }
            }
            // Used only when SlotIds is absent or all blank. Since empty slots are not saved, the
            // rebuilt layout holds only ids that had items; for example, saved [a,b,c] with only b
            // filled gives [b].
            if (schema.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag entry = items.m_128728_(i);
                    String id = entry.m_128461_("Id");
                    if (!entry.m_128471_("Orphan") && !id.isBlank() && !schema.contains(id)) {
                        schema.add(id);
                    }
                }
            }

            NamedItemHandler handler = new NamedItemHandler(schema, dirtyCallback);
            Map<String, ItemStack> old = new LinkedHashMap<>();
            Map<String, ItemStack> orphans = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.m_128728_(i);
                String id = entry.m_128461_("Id");
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
                if (id.isBlank() || stack.m_41619_()) {
                    continue;
                }
                if (entry.m_128471_("Orphan")) {
                    orphans.put(id, stack);
                } else {
                    old.put(id, stack);
                }
            }

            for (int i = 0; i < schema.size(); i++) {
                ItemStack stack = old.remove(schema.get(i));
                handler.setStackInSlot(i, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
            }
            // Putting old after orphans means a non-orphan entry replaces an orphan saved under
            // the same id.
            orphans.putAll(old);
            orphans.forEach((id, stack) -> handler.orphaned.put(id, stack.m_41777_()));
            return handler;
        }

        /**
         * Moves each non-empty legacy stack into the same index when that slot exists and is
         * empty. Otherwise the stack is parked as an orphan under "legacy_<index>", with _1, _2
         * and so on added while the name is taken; for example, legacy slot 2 becomes "legacy_2_1"
         * if "legacy_2" is used. The legacy slot is emptied afterwards, so running this twice does
         * not bring items in again.
         */
        public void importLegacy(ItemStackHandler legacy) {
            if (legacy == null) {
                return;
            }
            for (int i = 0; i < legacy.getSlots(); i++) {
                ItemStack stack = legacy.getStackInSlot(i);
                if (stack.m_41619_()) {
                    continue;
                }
                if (i < getSlots() && getStackInSlot(i).m_41619_()) {
                    setStackInSlot(i, stack.m_41777_());
                } else {
                    String base = "legacy_" + i;
                    String key = base;
                    int duplicate = 1;
                    while (orphaned.containsKey(key) || slotIds.contains(key)) {
                        key = base + "_" + duplicate++;
                    }
                    orphaned.put(key, stack.m_41777_());
                }
                legacy.setStackInSlot(i, ItemStack.f_41583_);
            }
            dirtyCallback.run();
        }

        /**
         * Spills slot stacks first, then orphans, at the block's coordinates, and leaves the
         * handler empty with its slot layout kept.
         */
        public void dropAll(ServerLevel level, BlockPos position) {
            for (int i = 0; i < getSlots(); i++) {
                ItemStack stack = getStackInSlot(i);
                if (!stack.m_41619_()) {
                    Containers.m_18992_(level, position.m_123341_(), position.m_123342_(), position.m_123343_(), stack.m_41777_());
                }
                setStackInSlot(i, ItemStack.f_41583_);
            }
            for (ItemStack stack : orphaned.values()) {
                if (!stack.m_41619_()) {
                    Containers.m_18992_(level, position.m_123341_(), position.m_123342_(), position.m_123343_(), stack.m_41777_());
                }
            }
            orphaned.clear();
            dirtyCallback.run();
        }
    }

    /**
     * Slot 0 is input, slot 1 fuel and slot 2 output, under the fixed ids "input", "fuel" and
     * "output". litTime, cookTime and the totals count calls to tick.
     */
    public static final class FurnaceState {
        private String type;
        private BlockPos owner;
        private boolean dropOnBreak;
        private boolean always;
        private Runnable dirty;
        private final NamedItemHandler inventory;
        private final Map<String, Integer> recipesUsed = new HashMap<>();

        private int litTime;
        private int litDuration;
        private int cookTime;
        /**
         * Starts at 200 and is replaced by the recipe's m_43753_ value once cooking runs.
         */
        private int cookTimeTotal = 200;
        /**
         * Opens minus closes; tick does nothing while this is zero unless always is set, so each
         * open needs a matching close.
         */
        private int openCount;

        private FurnaceState(String type, BlockPos owner, boolean dropOnBreak, boolean always, Runnable dirty) {
            this.type = normalizeFurnaceType(type);
            this.owner = owner;
            this.dropOnBreak = dropOnBreak;
            this.always = always;
            this.dirty = dirty == null ? () -> {} : dirty;
            this.inventory = new NamedItemHandler(List.of("input", "fuel", "output"), this.dirty);
        }

        public IItemHandlerModifiable inventory() {
            return inventory;
        }

        public int litTime() {
            return litTime;
        }

        public int litDuration() {
            return litDuration;
        }

        public int cookTime() {
            return cookTime;
        }

        /**
         * Clamped to at least 1, so a ratio of cookTime against it stays defined.
         */
        public int cookTimeTotal() {
            return Math.max(1, cookTimeTotal);
        }

        public boolean isLit() {
            return litTime > 0;
        }

        public String kind() {
            return type;
        }

        public void open() {
            openCount++;
        }

        public void close() {
            // An unmatched close cannot drive the count below zero, which would otherwise need
            // extra opens before ticking resumes.
            openCount = Math.max(0, openCount - 1);
        }

        /**
         * The raw RecipeType is needed because recipeType() returns a wildcard type that the
         * lookup would not accept as typed.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private Optional<AbstractCookingRecipe> findRecipe(ServerLevel level) {
            ItemStack input = inventory.getStackInSlot(0);
            if (input.m_41619_()) {
                return Optional.empty();
            }
            SimpleContainer recipeInput = new SimpleContainer(input);
            RecipeType recipeType = recipeType();
            return level.m_7465_().m_44015_(recipeType, recipeInput, level);
        }

        private RecipeType<?> recipeType() {
            return switch (type) {
                case "blast_furnace" -> RecipeType.f_44109_;
                case "smoker" -> RecipeType.f_44110_;
                default -> RecipeType.f_44108_;
            };
        }

        /**
         * Burn time is measured against this furnace's own recipe type, so the answer can differ
         * between kinds.
         */
        public boolean isFuel(ItemStack stack) {
            return !stack.m_41619_()
                    && ForgeHooks.getBurnTime(stack, recipeType()) > 0;
        }

        /**
         * True only when a recipe of this furnace's kind matches the single stack.
         */
        public boolean canPlaceInput(ServerLevel level, ItemStack stack) {
            if (stack.m_41619_()) {
                return false;
            }
            return level.m_7465_().m_44015_(
                    (RecipeType) recipeType(),
                    new SimpleContainer(stack),
                    level).isPresent();
        }

        /**
         * Per call: burn one unit of time, refuel only if a recipe can cook, then advance or decay
         * progress. For example, with litTime 1 and a fuel of burn 1600, litTime drops to 0, is
         * refilled to 1600 and one fuel is used in the same call, so cooking does not stall.
         */
        private void tick(ServerLevel level) {
            if (!always && openCount <= 0) {
                return;
            }

            boolean changed = false;
            boolean wasLit = litTime > 0;
            if (litTime > 0) {
                litTime--;
                changed = true;
            }

            Optional<AbstractCookingRecipe> recipeOptional = findRecipe(level);
            AbstractCookingRecipe recipe = recipeOptional.orElse(null);
            boolean canCook = recipe != null && canCook(level, recipe);

            // Fuel is taken only when something can actually be cooked, so an idle furnace keeps
            // its fuel.
            if (litTime <= 0 && canCook) {
                ItemStack fuel = inventory.getStackInSlot(1);
                int burn = ForgeHooks.getBurnTime(fuel, recipeType());
                if (burn > 0) {
                    litDuration = burn;
                    litTime = burn;
                    consumeFuel();
                    changed = true;
                }
            }

            if (litTime > 0 && canCook && recipe != null) {
                cookTimeTotal = Math.max(1, recipe.m_43753_());
                cookTime++;
                changed = true;
                // With a total of 200, the 200th lit tick produces the result and progress
                // restarts at 0.
                if (cookTime >= cookTimeTotal) {
                    cookTime = 0;
                    cook(level, recipe);
                }
            } else if (cookTime > 0) {
                cookTime = Math.max(0, cookTime - 2);
                changed = true;
            }

            if (wasLit != litTime > 0) {
                changed = true;
            }
            if (changed) {
                dirty.run();
            }
        }

        /**
         * Output must be empty, or match the result by m_150942_ and have room. For example, 60 in
         * output with a 64 limit and a result of 5 gives 65 > 64, so cooking is refused. The limit
         * is the smaller of the item's maximum and the slot limit.
         */
        private boolean canCook(ServerLevel level, AbstractCookingRecipe recipe) {
            ItemStack result = recipe.m_5874_(new SimpleContainer(inventory.getStackInSlot(0)), level.m_9598_());
            if (result.m_41619_()) {
                return false;
            }
            ItemStack output = inventory.getStackInSlot(2);
            if (output.m_41619_()) {
                return true;
            }
            if (!ItemStack.m_150942_(output, result)) {
                return false;
            }
            int max = Math.min(output.m_41741_(), inventory.getSlotLimit(2));
            return output.m_41613_() + result.m_41613_() <= max;
        }

        /**
         * Re-checks canCook so a call cannot overfill the output. It then adds the result, takes
         * one input, and counts the recipe id toward experience.
         */
        private void cook(ServerLevel level, AbstractCookingRecipe recipe) {
            if (!canCook(level, recipe)) {
                return;
            }
            ItemStack input = inventory.getStackInSlot(0);
            ItemStack result = recipe.m_5874_(new SimpleContainer(input), level.m_9598_());
            ItemStack output = inventory.getStackInSlot(2).m_41777_();
            if (output.m_41619_()) {
                output = result.m_41777_();
            } else {
                output.m_41769_(result.m_41613_());
            }
            inventory.setStackInSlot(2, output);

            ItemStack reducedInput = input.m_41777_();
            reducedInput.m_41774_(1);
            inventory.setStackInSlot(0, reducedInput.m_41619_() ? ItemStack.f_41583_ : reducedInput);
            recipesUsed.merge(recipe.m_6423_().toString(), 1, Integer::sum);
            dirty.run();
        }

        /**
         * Takes one fuel. When the last one is used, the slot gets the fuel's crafting remainder,
         * or the empty stack if there is none.
         */
        private void consumeFuel() {
            ItemStack fuel = inventory.getStackInSlot(1);
            if (fuel.m_41619_()) {
                return;
            }
            ItemStack remainder = fuel.hasCraftingRemainingItem()
                    ? fuel.getCraftingRemainingItem()
                    : ItemStack.f_41583_;
            ItemStack reduced = fuel.m_41777_();
            reduced.m_41774_(1);
            inventory.setStackInSlot(1, reduced.m_41619_() ? remainder : reduced);
            dirty.run();
        }

        /**
         * For each stored id, experience is uses times the recipe's m_43750_ value. For example, 3
         * uses at 0.35 gives 1.05, which is 1 point plus a second point when the random roll is
         * below 0.05. All counts are then cleared, including ids that resolved to no recipe, so
         * the same uses cannot pay out twice.
         */
        public void awardExperience(ServerPlayer player) {
            if (recipesUsed.isEmpty()) {
                return;
            }

            List<Object> recipes = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : new HashMap<>(recipesUsed).entrySet()) {
                // A key that m_135820_ cannot turn into an id gives null and is skipped.
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                if (id == null) {
                    continue;
                }
                levelRecipe(player, id).ifPresent(recipes::add);
                Optional<AbstractCookingRecipe> recipe = levelCookingRecipe(player, id);
                if (recipe.isPresent()) {
                    float exactXp = entry.getValue() * recipe.get().m_43750_();
                    int wholeXp = (int) Math.floor(exactXp);
                    float fraction = exactXp - wholeXp;
                    if (player.m_217043_().m_188501_() < fraction) {
                        wholeXp++;
                    }
                    if (wholeXp > 0) {
                        ExperienceOrb.m_147082_(player.m_284548_(), player.m_20182_(), wholeXp);
                    }
                }
            }
            tryAwardRecipes(player, recipes);
            recipesUsed.clear();
            dirty.run();
        }

        private Optional<?> levelRecipe(ServerPlayer player, ResourceLocation id) {
            return player.m_284548_().m_7465_().m_44043_(id);
        }

        private Optional<AbstractCookingRecipe> levelCookingRecipe(ServerPlayer player, ResourceLocation id) {
            return player.m_284548_().m_7465_().m_44043_(id)
                    .filter(AbstractCookingRecipe.class::isInstance)
                    .map(AbstractCookingRecipe.class::cast);
        }

        /**
         * Returns before any reflective lookup when no recipe resolved.
         */
        private static void tryAwardRecipes(ServerPlayer player, Collection<?> recipes) {
            if (recipes.isEmpty()) {
                return;
            }
            try {
                // Reflection is used for awardRecipes (SRG name m_7281_); a failed lookup or call is
                // ignored and the experience still stands.
                Method method = ServerPlayer.class.getMethod("m_7281_", Collection.class);
                method.invoke(player, recipes);
            } catch (ReflectiveOperationException ignored) {
                // Experience itself does not depend on unlocking recipe-book entries.
            }
        }

        /**
         * The field names written here are exactly the ones load reads back; ProcessWhenClosed
         * stores always.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Kind", type);
            if (owner != null) {
                tag.m_128356_("Pos", owner.m_121878_());
            }
            tag.m_128379_("DropOnBreak", dropOnBreak);
            tag.m_128379_("ProcessWhenClosed", always);
            tag.m_128365_("Inventory", inventory.serializeNamed());
            tag.m_128405_("LitTime", litTime);
            tag.m_128405_("LitDuration", litDuration);
            tag.m_128405_("CookTime", cookTime);
            tag.m_128405_("CookTimeTotal", cookTimeTotal);

            CompoundTag used = new CompoundTag();
            recipesUsed.forEach(used::m_128405_);
            tag.m_128365_("RecipesUsed", used);
            return tag;
        }

        /**
         * A missing ProcessWhenClosed defaults to true. Only the first three slot stacks of the
         * saved handler are taken, by index, into the state's own input, fuel and output handler.
         * Negative timers and counts are clamped to 0, and CookTimeTotal to at least 1.
         */
        private static FurnaceState load(CompoundTag tag, Runnable dirty) {
            FurnaceState state = new FurnaceState(
                    tag.m_128461_("Kind"),
                    tag.m_128441_("Pos") ? BlockPos.m_122022_(tag.m_128454_("Pos")) : null,
                    tag.m_128471_("DropOnBreak"),
                    !tag.m_128441_("ProcessWhenClosed") || tag.m_128471_("ProcessWhenClosed"),
                    dirty);
            NamedItemHandler loaded = NamedItemHandler.fromTag(tag.m_128469_("Inventory"), dirty);
            for (int i = 0; i < Math.min(3, loaded.getSlots()); i++) {
                state.inventory.setStackInSlot(i, loaded.getStackInSlot(i).m_41777_());
            }
            state.litTime = Math.max(0, tag.m_128451_("LitTime"));
            state.litDuration = Math.max(0, tag.m_128451_("LitDuration"));
            state.cookTime = Math.max(0, tag.m_128451_("CookTime"));
            state.cookTimeTotal = Math.max(1, tag.m_128451_("CookTimeTotal"));

            CompoundTag used = tag.m_128469_("RecipesUsed");
            for (String key : used.m_128431_()) {
                state.recipesUsed.put(key, Math.max(0, used.m_128451_(key)));
            }
            return state;
        }
    }
}

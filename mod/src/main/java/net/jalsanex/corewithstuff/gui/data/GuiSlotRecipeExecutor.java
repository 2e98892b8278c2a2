/*
 * Runs data-driven crafting and cooking actions against named slots of a multiblock menu on the
 * server. Each public entry point first builds a plan on copies of the slot stacks, and the
 * planner returns null on any mismatch, shortage or forbidden overflow, so no slot changes until a
 * whole plan exists. applyPlan then writes every planned stack inside the menu's begin/finish
 * external-mutation bracket and restores the old stacks if writing fails. Leftovers and crafting
 * remainders go to the player's inventory or are dropped only after that. In "max" mode the
 * planner is retried with falling counts until one plan fits.
 */
package net.jalsanex.corewithstuff.gui.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;

public final class GuiSlotRecipeExecutor {
   private GuiSlotRecipeExecutor() {}

   /**
    * Returns true only if a plan was built and applied. Missing or empty input or output lists
    * reject the action before any planning.
    */
   public static boolean executeSlotRecipe(ServerPlayer player, UniversalMultiblockMenu menu, GuiDefinition.ActionNode node) {
      if (player == null || menu == null || node == null || node.recipe_inputs == null || node.recipe_outputs == null) return false;
      if (node.recipe_inputs.isEmpty() || node.recipe_outputs.isEmpty()) return false;
      try {
         // The mode picks the count: "exact" uses recipe_crafts and "max" uses recipe_max_crafts,
         // each clamped to 1..4096. Any other or blank mode means one craft.
         int requested = requestedCrafts(node.recipe_mode, node.recipe_crafts, node.recipe_max_crafts);
         boolean max = normalize(node.recipe_mode).equals("max");
         if (!max) {
            SlotRecipePlan plan = planSlotRecipe(menu, node, requested);
            if (plan == null) return false;
            applyPlan(player, menu, plan);
            return true;
         }
         // "max" mode: try the largest craft count first and step down until one fits
         for (int crafts = requested; crafts >= 1; crafts--) {
            // For example, with recipe_max_crafts 10 and only 7 crafts' worth of inputs, the plans
            // for 10, 9 and 8 return null and the 7-craft plan is applied. Each attempt re-reads
            // the live slots.
            SlotRecipePlan plan = planSlotRecipe(menu, node, crafts);
            if (plan != null) {
               applyPlan(player, menu, plan);
               return true;
            }
         }
         return false;
      } catch (RuntimeException ignored) {
         return false;
      }
   }

   public static boolean executeFurnaceRecipe(ServerPlayer player, UniversalMultiblockMenu menu, GuiDefinition.ActionNode node) {
      if (player == null || menu == null || node == null) return false;
      try {
         int requested = requestedCrafts(node.furnace_mode, node.furnace_processes, node.furnace_max_processes);
         boolean max = normalize(node.furnace_mode).equals("max");
         if (!max) {
            FurnacePlan plan = planFurnace(player, menu, node, requested);
            if (plan == null) return false;
            applyPlan(player, menu, plan.slotPlan());
            awardExperience(player, plan.experience());
            return true;
         }
         for (int processes = requested; processes >= 1; processes--) {
            FurnacePlan plan = planFurnace(player, menu, node, processes);
            if (plan != null) {
               applyPlan(player, menu, plan.slotPlan());
               awardExperience(player, plan.experience());
               return true;
            }
         }
         return false;
      } catch (RuntimeException ignored) {
         return false;
      }
   }

   /**
    * Pass one checks every input against working copies. Pass two deducts the consumed inputs, and
    * pass three inserts the outputs virtually. The result is null unless every step fits.
    */
   private static SlotRecipePlan planSlotRecipe(UniversalMultiblockMenu menu, GuiDefinition.ActionNode node, int crafts) {
      // Slots are keyed by identity, and only slots present in this map are written by applyPlan.
      Map<Slot, ItemStack> stacks = new IdentityHashMap<>();
      Map<Slot, Integer> required = new IdentityHashMap<>();
      List<Overflow> overflow = new ArrayList<>();
      List<ItemStack> remainders = new ArrayList<>();

      for (GuiDefinition.RecipeInput input : node.recipe_inputs) {
         if (input == null) return null;
         Slot slot = menu.getNamedSlot(input.slot_id);
         if (slot == null) return null;
         // The first input naming a slot takes a copy of its live stack, and later inputs on that
         // slot see the same copy.
         ItemStack current = stacks.computeIfAbsent(slot, s -> s.m_7993_().m_41777_());
         if (!matches(current, input.item, input.nbt, Boolean.TRUE.equals(input.match_nbt))) return null;
         int perCraft = Mth.m_14045_(input.count, 1, 64);
         int needed = safeProduct(perCraft, crafts);
         if (needed < 0) return null;
         // An input that is not consumed only has to be present for one craft's worth, and it adds
         // nothing to the slot's required total.
         if (Boolean.FALSE.equals(input.consume)) {
            if (current.m_41613_() < perCraft) return null;
            continue;
         }
         // several inputs may draw from the same slot, so their amounts add up
         int totalNeeded = required.merge(slot, needed, Integer::sum);
         if (current.m_41613_() < totalNeeded) return null;
      }

      // Deduction runs only after every input passed, so a rejected plan never has partly shrunk
      // copies to reason about.
      for (GuiDefinition.RecipeInput input : node.recipe_inputs) {
         if (input == null || Boolean.FALSE.equals(input.consume)) continue;
         Slot slot = menu.getNamedSlot(input.slot_id);
         ItemStack current = stacks.get(slot);
         int needed = safeProduct(Mth.m_14045_(input.count, 1, 64), crafts);
         if (needed < 0 || current == null || current.m_41619_() || current.m_41613_() < needed) return null;
         ItemStack before = current.m_41777_();
         current.m_41774_(needed);
         stacks.put(slot, current);
         // One remainder is queued per consumed item. For example, 3 consumed items that leave a
         // remainder queue 3 remainder stacks, which later go to the inventory.
         if (!Boolean.FALSE.equals(input.return_remainder) && before.hasCraftingRemainingItem()) {
            for (int i = 0; i < needed; i++) remainders.add(before.getCraftingRemainingItem());
         }
      }

      boolean resultSlot = false;
      for (GuiDefinition.RecipeOutput output : node.recipe_outputs) {
         if (output == null) return null;
         Slot slot = menu.getNamedSlot(output.slot_id);
         if (slot == null) return null;
         ItemStack toInsert = createStack(output.item, output.count, crafts, output.nbt);
         if (toInsert.m_41619_()) return null;
         boolean isResult = menu.isCraftResultSlot(slot);
         if (isResult && menu.hasCustomCraftResultPending()) return null;
         // A craft-result slot is treated as empty, ignoring whatever preview it shows, unless an
         // earlier output in this plan already placed something there.
         ItemStack current = stacks.containsKey(slot) ? stacks.get(slot) : (isResult ? ItemStack.f_41583_ : slot.m_7993_().m_41777_());
         if (isResult) resultSlot = true;
         InsertResult inserted = insertVirtual(slot, current, toInsert);
         stacks.put(slot, inserted.stack());
         // What does not fit follows the output's overflow mode. A blank or unknown mode means
         // "fail", which rejects the whole plan.
         if (!inserted.leftover().m_41619_()) {
            String mode = normalizeOverflow(output.overflow);
            if (mode.equals("fail")) return null;
            overflow.add(new Overflow(inserted.leftover(), mode));
         }
      }

      for (ItemStack remainder : remainders) overflow.add(new Overflow(remainder, "inventory"));
      return new SlotRecipePlan(stacks, overflow, resultSlot);
   }

   /**
    * With vanilla recipes on (the default), the input slot's stack picks a cooking recipe of the
    * resolved type and one item is used per process. Otherwise the configured input item, count,
    * result, cook time and experience are used.
    */
   private static FurnacePlan planFurnace(ServerPlayer player, UniversalMultiblockMenu menu, GuiDefinition.ActionNode node, int processes) {
      Slot input = menu.getNamedSlot(node.furnace_input_slot);
      Slot output = menu.getNamedSlot(node.furnace_output_slot);
      if (input == null || output == null || input == output) return null;
      ItemStack inStack = input.m_7993_().m_41777_();
      if (inStack.m_41619_()) return null;

      RecipeType<? extends AbstractCookingRecipe> type = resolveRecipeType(menu, node.furnace_recipe_type);
      AbstractCookingRecipe recipe = null;
      ItemStack result;
      int inputPerProcess;
      int cookTicks;
      double exp;

      if (!Boolean.FALSE.equals(node.furnace_use_vanilla_recipe)) {
         recipe = findCookingRecipe(player, type, inStack);
         if (recipe == null) return null;
         // The result is built from a one-slot container holding a copy of the input, using the
         // level's registry access.
         result = recipe.m_5874_(new SimpleContainer(inStack.m_41777_()), player.m_284548_().m_9598_()).m_41777_();
         if (result.m_41619_()) return null;
         inputPerProcess = 1;
         cookTicks = Math.max(1, recipe.m_43753_());
         exp = Math.max(0.0D, recipe.m_43750_());
      } else {
         if (!matches(inStack, node.furnace_input_item, "", false)) return null;
         inputPerProcess = Mth.m_14045_(node.furnace_input_count, 1, 64);
         result = createStack(node.furnace_result_item, node.furnace_result_count <= 0 ? 1 : node.furnace_result_count, 1, node.furnace_result_nbt);
         if (result.m_41619_()) return null;
         cookTicks = Mth.m_14045_(node.furnace_cook_ticks, 1, 72000);
         exp = Math.max(0.0D, node.furnace_experience);
      }

      // a configured result item replaces whatever the recipe produced
      if (node.furnace_result_item != null && !node.furnace_result_item.isBlank()) {
         // Count example: a recipe result of 2 with no configured count keeps 2, while a
         // configured count of 5 gives 5. createStack clamps either to 1..64.
         int resultCount = node.furnace_result_count <= 0 ? Math.max(1, result.m_41613_()) : node.furnace_result_count;
         result = createStack(node.furnace_result_item, resultCount, 1, node.furnace_result_nbt);
         if (result.m_41619_()) return null;
      }

      int totalInput = safeProduct(inputPerProcess, processes);
      // When the input is not consumed, only one process worth must be present and the input slot
      // keeps its count.
      int consumeInput = Boolean.FALSE.equals(node.furnace_consume_input) ? inputPerProcess : totalInput;
      if (totalInput < 0 || inStack.m_41613_() < consumeInput) return null;

      Map<Slot, ItemStack> stacks = new IdentityHashMap<>();
      List<Overflow> overflow = new ArrayList<>();
      stacks.put(input, inStack.m_41777_());
      if (!Boolean.FALSE.equals(node.furnace_consume_input)) stacks.get(input).m_41774_(totalInput);

      // Fuel is only checked when furnace_require_fuel is true. The fuel slot must be distinct
      // from the input and output slots and must have a burn time for the resolved recipe type.
      if (Boolean.TRUE.equals(node.furnace_require_fuel)) {
         Slot fuel = menu.getNamedSlot(node.furnace_fuel_slot);
         if (fuel == null || fuel == input || fuel == output) return null;
         ItemStack fuelStack = fuel.m_7993_().m_41777_();
         if (fuelStack.m_41619_()) return null;
         int burn = ForgeHooks.getBurnTime(fuelStack, type);
         if (burn <= 0) return null;
         stacks.put(fuel, fuelStack.m_41777_());
         if (!Boolean.FALSE.equals(node.furnace_consume_fuel)) {
            // number of fuel items whose burn time covers all processes, rounded up
            long neededBurn = (long) cookTicks * (long) processes;
            // Example: 200 cook ticks times 3 processes is 600 ticks; with fuel burning 300 ticks,
            // (600 + 299) / 300 = 2 items. At least one item is always taken, and the long math
            // keeps large counts from wrapping.
            int required = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, (neededBurn + burn - 1L) / burn));
            if (fuelStack.m_41613_() < required) return null;
            ItemStack working = stacks.get(fuel);
            working.m_41774_(required);
            // Each consumed fuel item's remainder is put back into the fuel slot first, and
            // whatever does not fit goes to the player's inventory.
            if (fuelStack.hasCraftingRemainingItem()) {
               for (int i = 0; i < required; i++) {
                  ItemStack remainder = fuelStack.getCraftingRemainingItem();
                  InsertResult ins = insertVirtual(fuel, working, remainder);
                  working = ins.stack();
                  if (!ins.leftover().m_41619_()) overflow.add(new Overflow(ins.leftover(), "inventory"));
               }
            }
            stacks.put(fuel, working);
         }
      }

      ItemStack currentOutput = output.m_7993_().m_41777_();
      ItemStack produced = result.m_41777_();
      // The total output is checked in long before narrowing. createStack clamped the result
      // count, but the process count can reach 4096.
      long totalOutput = (long) result.m_41613_() * (long) processes;
      if (totalOutput > Integer.MAX_VALUE) return null;
      produced.m_41764_((int) totalOutput);
      InsertResult inserted = insertVirtual(output, currentOutput, produced);
      stacks.put(output, inserted.stack());
      if (!inserted.leftover().m_41619_()) {
         String mode = normalizeOverflow(node.furnace_overflow);
         if (mode.equals("fail")) return null;
         overflow.add(new Overflow(inserted.leftover(), mode));
      }

      // Experience is scaled by the number of processes, and it is zero unless
      // furnace_award_experience is true.
      return new FurnacePlan(new SlotRecipePlan(stacks, overflow, false), Boolean.TRUE.equals(node.furnace_award_experience) ? exp * processes : 0.0D);
   }

   /**
    * Looks up the first recipe of the given type for a one-slot container holding a copy of the
    * input. The result is null when none matches or the match is not a cooking recipe.
    */
   private static AbstractCookingRecipe findCookingRecipe(ServerPlayer player, RecipeType<? extends AbstractCookingRecipe> type, ItemStack input) {
      Optional<?> opt = player.m_284548_().m_7465_().m_44015_((RecipeType) type, new SimpleContainer(input.m_41777_()), player.m_284548_());
      return !opt.isEmpty() && opt.get() instanceof AbstractCookingRecipe c ? c : null;
   }

   /**
    * "auto" takes the menu definition's normalized type, or "smelting" when the menu has no
    * definition. Any name outside the listed groups falls to the default branch.
    */
   private static RecipeType<? extends AbstractCookingRecipe> resolveRecipeType(UniversalMultiblockMenu menu, String value) {
      String type = normalize(value);
      if (type.equals("auto")) type = menu.guiDef == null ? "smelting" : menu.guiDef.normalizedType();
      return switch (type) {
         case "blast_furnace", "blasting", "blast" -> RecipeType.f_44109_;
         case "smoker", "smoking", "smoke" -> RecipeType.f_44110_;
         case "campfire", "campfire_cooking" -> RecipeType.f_44111_;
         default -> RecipeType.f_44108_;
      };
   }

   /**
    * Snapshots every slot the plan touches before writing, so a failure midway can restore them.
    */
   private static void applyPlan(ServerPlayer player, UniversalMultiblockMenu menu, SlotRecipePlan plan) {
      Map<Slot, ItemStack> originals = new IdentityHashMap<>();
      for (Slot slot : plan.stacks().keySet()) originals.put(slot, slot.m_7993_().m_41777_());
      boolean completed = false;
      menu.beginExternalSlotMutation();
      try {
         for (Map.Entry<Slot, ItemStack> entry : plan.stacks().entrySet()) {
            entry.getKey().m_5852_(entry.getValue().m_41777_());
            entry.getKey().m_6654_();
         }
         completed = true;
      } finally {
         // roll the slots back if writing the plan failed midway
         if (!completed) {
            for (Map.Entry<Slot, ItemStack> entry : originals.entrySet()) {
               entry.getKey().m_5852_(entry.getValue().m_41777_());
               entry.getKey().m_6654_();
            }
         }
         // The mutation bracket is always closed. The custom-craft-result flag is passed on only
         // when every slot was written.
         menu.finishExternalSlotMutation(completed && plan.customCraftResult());
      }
      // Overflow is handed out only after the slots were written successfully; an exception above
      // skips it.
      for (Overflow overflow : plan.overflow()) deliver(player, overflow.stack().m_41777_(), overflow.mode());
   }

   /**
    * "drop" drops the whole stack. Any other mode first adds it to the inventory and drops only
    * what could not be added.
    */
   private static void deliver(ServerPlayer player, ItemStack stack, String mode) {
      if (stack.m_41619_()) return;
      if (mode.equals("drop")) {
         player.m_36176_(stack, false);
      } else {
         ItemStack remaining = stack.m_41777_();
         player.m_150109_().m_36054_(remaining);
         if (!remaining.m_41619_()) player.m_36176_(remaining, false);
      }
   }

   /**
    * Example: 0.35 experience times 3 processes is 1.05, which gives 1 point plus a 5% chance of a
    * second. Zero, negative and non-finite amounts give nothing.
    */
   private static void awardExperience(ServerPlayer player, double exp) {
      if (exp <= 0.0D || !Double.isFinite(exp)) return;
      int xp = (int) Math.floor(exp);
      // the fractional part is awarded as one extra point with matching probability
      double chance = exp - xp;
      if (chance > 0.0D && player.m_217043_().m_188500_() < chance) xp++;
      if (xp > 0) player.m_6756_(xp);
   }

   /**
    * Works only on copies and returns the new slot stack with the part that did not fit. An empty
    * slot takes up to the smaller of the item's and the slot's limits, at least 1. An occupied
    * slot only merges the same item with the same tags; for example, a limit of 64 with 60 present
    * and 10 incoming moves 4 and leaves 6.
    */
   private static InsertResult insertVirtual(Slot slot, ItemStack current, ItemStack incoming) {
      ItemStack working = current.m_41777_();
      ItemStack in = incoming.m_41777_();
      if (in.m_41619_()) return new InsertResult(working, ItemStack.f_41583_);
      if (working.m_41619_()) {
         int max = Math.max(1, Math.min(in.m_41741_(), slot.m_5866_(in)));
         int moved = Math.min(max, in.m_41613_());
         working = in.m_41777_();
         working.m_41764_(moved);
         in.m_41774_(moved);
         return new InsertResult(working, in);
      }
      if (!ItemStack.m_150942_(working, in)) return new InsertResult(working, in);
      int max = Math.max(1, Math.min(working.m_41741_(), slot.m_5866_(working)));
      int moved = Math.min(Math.max(0, max - working.m_41613_()), in.m_41613_());
      working.m_41769_(moved);
      in.m_41774_(moved);
      return new InsertResult(working, in);
   }

   /**
    * A blank item spec matches any non-empty stack, and a leading "#" names an item tag instead of
    * an item id. When the NBT check is on, the stack's tag must equal the parsed spec exactly. A
    * missing tag counts as empty, so a blank spec requires no tag data, and malformed NBT never
    * matches.
    */
   private static boolean matches(ItemStack stack, String itemSpec, String nbtSpec, boolean checkNbt) {
      if (stack == null || stack.m_41619_()) return false;
      String item = itemSpec == null ? "" : itemSpec.trim();
      if (!item.isEmpty()) {
         boolean tag = item.startsWith("#");
         ResourceLocation id = ResourceLocation.m_135820_(tag ? item.substring(1) : item);
         if (id == null) return false;
         if (tag) {
            if (!stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, id))) return false;
         } else if (!BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).equals(id)) {
            return false;
         }
      }
      if (checkNbt) {
         CompoundTag expected = parseTag(nbtSpec);
         if (expected == null) return false;
         CompoundTag actual = stack.m_41783_();
         if (!expected.equals(actual == null ? new CompoundTag() : actual)) return false;
      }
      return true;
   }

   /**
    * Returns an empty stack, which callers treat as failure, for an unknown id, unparsable NBT or
    * a count above the int range. For example, a per-process count of 100 is clamped to 64, and
    * with 3 processes gives 192.
    */
   private static ItemStack createStack(String itemId, int countPerProcess, int processes, String nbtSpec) {
      ResourceLocation id = ResourceLocation.m_135820_(itemId == null ? "" : itemId.trim());
      if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return ItemStack.f_41583_;
      Item item = ForgeRegistries.ITEMS.getValue(id);
      if (item == null) return ItemStack.f_41583_;
      long count = (long) Mth.m_14045_(countPerProcess, 1, 64) * (long) Math.max(1, processes);
      if (count > Integer.MAX_VALUE) return ItemStack.f_41583_;
      ItemStack out = new ItemStack(item, (int) count);
      if (nbtSpec != null && !nbtSpec.isBlank()) {
         CompoundTag tag = parseTag(nbtSpec);
         if (tag == null) return ItemStack.f_41583_;
         out.m_41751_(tag);
      }
      return out;
   }

   /**
    * A blank spec means an empty compound and a malformed spec gives null, so callers can tell the
    * two apart.
    */
   private static CompoundTag parseTag(String nbt) {
      if (nbt == null || nbt.isBlank()) return new CompoundTag();
      try {
         return TagParser.m_129359_(nbt);
      } catch (CommandSyntaxException ignored) {
         return null;
      }
   }

   /**
    * Returns -1 instead of a wrapped value. For example, 64 times 4096 gives 262144, which fits.
    */
   private static int safeProduct(int a, int b) {
      long product = (long) a * (long) b;
      return product < 0L || product > Integer.MAX_VALUE ? -1 : (int) product;
   }

   private static int requestedCrafts(String modeRaw, int exact, int max) {
      String mode = normalize(modeRaw);
      if (mode.equals("max")) return Mth.m_14045_(max, 1, 4096);
      if (mode.equals("exact")) return Mth.m_14045_(exact, 1, 4096);
      return 1;
   }

   private static String normalizeOverflow(String raw) {
      return switch (normalize(raw)) {
         case "inventory", "player" -> "inventory";
         case "drop", "world" -> "drop";
         default -> "fail";
      };
   }

   private static String normalize(String value) {
      return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
   }

   /**
    * stacks maps each touched slot to its final contents. customCraftResult is true when an output
    * went to the menu's craft-result slot.
    */
   private record SlotRecipePlan(Map<Slot, ItemStack> stacks, List<Overflow> overflow, boolean customCraftResult) {}

   private record FurnacePlan(SlotRecipePlan slotPlan, double experience) {}

   private record Overflow(ItemStack stack, String mode) {}

   /**
    * leftover is the empty stack when everything fit.
    */
   private record InsertResult(ItemStack stack, ItemStack leftover) {}
}

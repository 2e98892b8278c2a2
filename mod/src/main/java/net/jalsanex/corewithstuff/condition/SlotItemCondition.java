/*
 * Checks whether the player's open UniversalMultiblockMenu belongs to a given GUI definition and
 * holds an accepted item in a named slot. The Serializer builds the accepted list from "item",
 * taking it as either one string or a JSON array. isMatch does all the work and is public so
 * subclasses can reuse it for edge detection. active only passes the context entity through.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

public class SlotItemCondition extends Condition {

    private final String guiId;
    private final String slotId;
    /**
     * A list containing "null", or an empty list, accepts any non-empty stack.
     */
    private final List<String> items;

    public SlotItemCondition(String guiId, String slotId, List<String> items) {
        this.guiId = guiId;
        this.slotId = slotId;
        this.items = items;
    }

    public boolean isMatch(LivingEntity entity) {
        // The open menu in f_36096_ must be a UniversalMultiblockMenu; any other menu, or a
        // non-player, gives false.
        if (!(entity instanceof Player player) || !(player.f_36096_ instanceof UniversalMultiblockMenu menu)) return false;
        
        GuiDefinition targetDef = GuiManager.getGui(new ResourceLocation(this.guiId));
        // This is reference equality. The menu must hold the very GuiDefinition object that
        // GuiManager.getGui returns for guiId, not an equal copy.
        if (menu.guiDef == null || menu.guiDef != targetDef) return false;

        // The slot index is the position of slotId in the keySet iteration order. With keys
        // [input, slot_1, output], slot_1 maps to menu slot 1, so that order must match the menu's
        // slot numbering.
        int index = 0;
        for (String key : menu.guiDef.slots.keySet()) {
            if (key.equals(this.slotId)) {
                ItemStack stack = menu.m_38853_(index).m_7993_();
                // An empty stack fails even when any item is accepted.
                if (stack.m_41619_()) return false;
                
                if (items.contains("null") || items.isEmpty()) return true;
                // The stack's item key from f_257033_ is compared as a full string, e.g.
                // "minecraft:diamond".
                String itemIdStr = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                return items.contains(itemIdStr);
            }
            index++;
        }
        // A slotId not found among the definition's keys gives false.
        return false;
    }

    @Override
	public boolean active(DataContext context) {
        return isMatch(context.getLivingEntity());
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.SLOT_ITEM.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<String> GUI = new StringProperty("gui").configurable("The ID of the GUI.");
        public static final PalladiumProperty<String> SLOT = new StringProperty("slot").configurable("The slot key.");
        public static final PalladiumProperty<String> ITEM = new StringProperty("item").configurable("Item ID to detect (or an array of IDs). Leave 'null' for any.");

        public Serializer() {
            this.withProperty(GUI, "corewithstuff:test");
            this.withProperty(SLOT, "slot_1");
            this.withProperty(ITEM, "null");
        }

        @Override
        public Condition make(JsonObject json) {
            List<String> itemsList = new ArrayList<>();
            // An array such as ["minecraft:stone","minecraft:dirt"] gives two entries, and an
            // empty array gives an empty list, which accepts any item. Otherwise the single
            // string, or its default "null", becomes the only entry.
            if (json.has("item") && json.get("item").isJsonArray()) {
                JsonElement itemEl = json.get("item");
                itemEl.getAsJsonArray().forEach(e -> itemsList.add(e.getAsString()));
            } else {
                itemsList.add(this.getProperty(json, ITEM));
            }
            return new SlotItemCondition(this.getProperty(json, GUI), this.getProperty(json, SLOT), itemsList);
        }

        @Override
		public String getDocumentationDescription() {
            return "Checks if a specific slot in a specific GUI contains a target item. You can provide an 'item' string or JSON array to specify accepted item IDs, or leave it as 'null' for any item.";
        }
    }
}

/*
 * Turns SlotItemCondition's level check into a rising-edge trigger that is true only on the call
 * where the slot goes from not matching to matching. The previous result is kept in the entity's
 * persistent data under a key derived from this instance, so each condition instance and each
 * entity track their own state. The Serializer reuses the parent's gui and slot properties but
 * reads "item" as a single string.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import java.util.Collections;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class SlotItemFirstCondition extends SlotItemCondition {

    public SlotItemFirstCondition(String guiId, String slotId, String item) {
        super(guiId, slotId, Collections.singletonList(item));
    }

    @Override
	public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        boolean isCurrentlyMatch = isMatch(entity);
        CompoundTag tag = entity.getPersistentData();
        // The key includes this.hashCode(), so separate condition instances do not share a flag on
        // the same entity.
        String trackingKey = "cws_slot_first_" + this.hashCode();
        boolean wasMatch = tag.m_128471_(trackingKey);

        // The flag is stored before returning, on every call, so the next call compares against
        // this result.
        tag.m_128379_(trackingKey, isCurrentlyMatch);

        // For match results false, true, true, false, true across calls, the outputs are false,
        // true, false, false, true.
        return !wasMatch && isCurrentlyMatch;
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.SLOT_ITEM_FIRST.get();
    }

    public static class Serializer extends SlotItemCondition.Serializer {
        public static final PalladiumProperty<String> ITEM = new StringProperty("item").configurable("The specific item ID to detect. Leave 'null' for any item.");

        public Serializer() {
            this.withProperty(ITEM, "null");
        }

        @Override
        public Condition make(JsonObject json) {
            // Only one item string reaches the constructor, which wraps it in a single-element
            // list for isMatch.
            return new SlotItemFirstCondition(this.getProperty(json, GUI), this.getProperty(json, SLOT), this.getProperty(json, ITEM));
        }

        @Override
		public String getDocumentationDescription() {
            return "Triggers exactly once when a specific item is placed into the slot.";
        }
    }
}

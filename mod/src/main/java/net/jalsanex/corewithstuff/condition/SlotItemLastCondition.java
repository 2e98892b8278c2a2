/*
 * Falling-edge counterpart of SlotItemFirstCondition: true on the call where the slot stops
 * matching after having matched. The state is a persistent-data boolean whose key combines gui,
 * slot and a random per-instance ID, so each instance tracks its own state on each entity. For
 * players using a GUI other than "minecraft:inventory", the removal is suppressed when f_36096_
 * and f_36095_ are the same object.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class SlotItemLastCondition extends SlotItemCondition {

    /**
     * These copies are kept because the key below needs the GUI and slot IDs.
     */
    private final String guiId;
    private final String slotId;
    private final String instanceId;

    public SlotItemLastCondition(String guiId, String slotId, String item) {
        super(guiId, slotId, Collections.singletonList(item));
        this.guiId = guiId;
        this.slotId = slotId;
        // Eight characters of a fresh UUID make the key unique per instance, so it changes
        // whenever conditions are rebuilt.
        this.instanceId = UUID.randomUUID().toString().substring(0, 8);
    }

    @Override
	public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        boolean isCurrentlyMatch = isMatch(entity);
        CompoundTag tag = entity.getPersistentData();
        String trackingKey = "cws_slot_last_" + this.guiId + "_" + this.slotId + "_" + this.instanceId;
        boolean wasMatch = tag.m_128471_(trackingKey);

        // Only a true-to-false change lands here. The flag is cleared first, so a second call
        // without a match returns false.
        if (wasMatch && !isCurrentlyMatch) {
            tag.m_128379_(trackingKey, false);
            
            if (entity instanceof Player player) {
                if (!"minecraft:inventory".equals(this.guiId)) {
                    // In this case the flag is already cleared but no trigger is reported, so that
                    // removal is lost rather than delayed.
                    if (player.f_36096_ == player.f_36095_) {
                        return false; 
                    }
                }
            }
            return true;
        }

        // Every other case stores the current result. For match results true, true, false, false
        // the outputs are false, false, true, false.
        tag.m_128379_(trackingKey, isCurrentlyMatch);
        return false;
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.SLOT_ITEM_LAST.get();
    }

    public static class Serializer extends SlotItemCondition.Serializer {
        public static final PalladiumProperty<String> ITEM = new StringProperty("item").configurable("The specific item ID to detect. Leave 'null' for any item.");

        public Serializer() {
            this.withProperty(ITEM, "null");
        }

        @Override
        public Condition make(JsonObject json) {
            return new SlotItemLastCondition(this.getProperty(json, GUI), this.getProperty(json, SLOT), this.getProperty(json, ITEM));
        }

        @Override
		public String getDocumentationDescription() {
            return "Triggers exactly once when a specific item is removed from the slot.";
        }
    }
}

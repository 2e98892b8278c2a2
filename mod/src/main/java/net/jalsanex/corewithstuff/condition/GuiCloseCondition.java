/*
 * Fires on the evaluation where a player goes from having the configured GUI open to not having it
 * open. Each call checks the player's current menu against the GuiDefinition looked up by id. It
 * then reads the previous result from the player's persistent data, stores the new one, and
 * reports only the open-to-closed edge. Because every call overwrites the stored flag, a later
 * call with the GUI still closed reads false and returns false.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

public class GuiCloseCondition extends Condition {

    private final String guiId;

    public GuiCloseCondition(String guiId) {
        this.guiId = guiId;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();

        if (entity instanceof Player player) {
            boolean isOpen = false;

            if (player.f_36096_ instanceof UniversalMultiblockMenu menu) {
                GuiDefinition targetDef = GuiManager.getGui(new ResourceLocation(this.guiId));
                // Comparison is by reference, so the menu must hold the very instance GuiManager
                // returns. The null check stops a menu with no definition from matching a null
                // lookup.
                isOpen = menu.guiDef != null && menu.guiDef == targetDef;
            }

            CompoundTag tag = player.getPersistentData();
            // The key includes this object's hashCode, so conditions with different hash codes
            // keep separate flags. Two with the same hash share one flag.
            String trackingKey = "cws_was_gui_open_" + this.hashCode();

            // The read has to come before the write. Swapped, wasOpen would always equal isOpen
            // and the method would always return false.
            boolean wasOpen = tag.m_128471_(trackingKey);
            tag.m_128379_(trackingKey, isOpen);

            // For example, if the GUI is open on one call (true is stored) and closed on the next,
            // wasOpen is true and isOpen false, so the result is true.
            return wasOpen && !isOpen;
        }

        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.GUI_CLOSE.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<String> GUI = new StringProperty("gui")
                .configurable("The ID of the GUI.");

        public Serializer() {
            this.withProperty(GUI, "corewithstuff:name");
        }

        @Override
        public Condition make(JsonObject json) {
            return new GuiCloseCondition(this.getProperty(json, GUI));
        }

        @Override
        public String getDocumentationDescription() {
            return "Triggers exactly once when the specified GUI closes.";
        }
    }
}

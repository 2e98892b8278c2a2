/*
 * Reports whether a player currently has the GUI with the configured id open, using the same menu
 * and definition comparison as GuiCloseCondition but with no stored state. The serializer passes
 * the gui string through unchanged. It is turned into a ResourceLocation on each evaluation.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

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

public class GuiOpenCondition extends Condition {

    private final String guiId;

    public GuiOpenCondition(String guiId) {
        this.guiId = guiId;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();

        if (entity instanceof Player player) {
            if (player.f_36096_ instanceof UniversalMultiblockMenu menu) {
                // The id is parsed and looked up on every call, so text that is not a valid
                // resource location fails here rather than when the JSON is read.
                GuiDefinition targetDef = GuiManager.getGui(new ResourceLocation(this.guiId));
                // Only the exact definition instance from GuiManager matches. A menu whose guiDef
                // is null never matches, even when the lookup also returns null.
                return menu.guiDef != null && menu.guiDef == targetDef;
            }
        }
        // Reached for non-players, for a null entity, and for players whose open menu is of
        // another type.
        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.GUI_OPEN.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<String> GUI = new StringProperty("gui")
                .configurable("The ID of the GUI.");

        public Serializer() {
            this.withProperty(GUI, "corewithstuff:name");
        }

        @Override
        public Condition make(JsonObject json) {
            return new GuiOpenCondition(this.getProperty(json, GUI));
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if a specific GUI is currently open.";
        }
    }
}

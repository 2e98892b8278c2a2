/*
 * Holds true only while the context entity is a player whose persistent data marks this
 * condition's nexus ID as open. Two separate entries must agree: the stored "nexus_select_open"
 * string must equal nexus_id, and the boolean "nexus_gui_open_<id>" must be set. Both entries are
 * only read here, never written.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class NexusOpenCondition extends Condition {

    private final String nexusId;

    public NexusOpenCondition(String nexusId) {
        this.nexusId = nexusId;
    }

    @Override
	public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // Non-player entities have no such entries to check, so they always fail.
        if (!(entity instanceof Player player)) return false;

        String open = player.getPersistentData().m_128461_("nexus_select_open");
        // The flag key is built from the ID, e.g. nexus_id "alpha" reads "nexus_gui_open_alpha".
        boolean guiFlag = player.getPersistentData().m_128471_("nexus_gui_open_" + nexusId);
        // Either entry on its own is not enough. A matching open string with the flag false, or
        // the flag true while another ID is stored as open, both give false.
        return nexusId.equals(open) && guiFlag;
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.NEXUS_OPEN.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<String> NEXUS_ID = new StringProperty("nexus_id")
                .configurable("The nexus ID to check if its selection GUI is open.");

        public Serializer() {
            this.withProperty(NEXUS_ID, "");
        }

        @Override
        public Condition make(JsonObject json) {
            return new NexusOpenCondition(this.getProperty(json, NEXUS_ID));
        }

        @Override
		public String getDocumentationDescription() {
            return "True while a nexus selection GUI opened by OpenNexusGuiAbility is on screen.";
        }
    }
}

/*
 * On the first tick of each enabling, turns the configured id into a resource location. It then
 * asks the menu opener to show that GUI to the server player, titled with the id's path.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.gui.CwsMenuOpener;

/**
 * Each time the ability becomes enabled, opens a data-driven GUI for the player, as /cws-menu does.
 */
public class OpenCwsGuiAbility extends Ability {

    public static final PalladiumProperty<String> GUI_ID = new StringProperty("gui_id")
            .configurable("The ID of the data-driven GUI to open (e.g. corewithstuff:my_gui)");

    public OpenCwsGuiAbility() {
        this.withProperty(GUI_ID, "");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only a server player on the server can open the GUI.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;
        String id = instance.getProperty(GUI_ID);
        // An empty id, the default, opens nothing.
        if (id.isEmpty()) return;
        // An id without a namespace gets the default namespace of resource locations.
        ResourceLocation guiId = new ResourceLocation(id);
        // The title is the path part of the id, so corewithstuff:my_gui gives the title my_gui.
        CwsMenuOpener.open(player, guiId, null, player.m_20183_(), false, Component.m_237113_(guiId.m_135815_()));
    }

    @Override
    public String getDocumentationDescription() {
        return "Opens a data-driven GUI when enabled.";
    }
}

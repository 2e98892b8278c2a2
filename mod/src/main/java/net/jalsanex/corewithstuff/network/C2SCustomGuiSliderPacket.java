/*
 * Client-to-server message that moves a named slider in the sender's open UniversalMultiblockMenu
 * to a step index. The handler needs a matching container id, a slider defined in the menu's
 * GuiDefinition, and the menu's tryUpdateSlider approval. Only then does it call
 * GuiActionExecutor.applySlider. The server-side step is stored only after that call succeeds, so
 * the menu's recorded step and the applied effect stay in step.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.gui.data.GuiActionExecutor;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;

public class C2SCustomGuiSliderPacket {
    private final int containerId;
    private final String sliderId;
    private final int stepIndex;

    public C2SCustomGuiSliderPacket(int containerId, String sliderId, int stepIndex) {
        this.containerId = containerId;
        this.sliderId = sliderId == null ? "" : sliderId;
        this.stepIndex = stepIndex;
    }

    public C2SCustomGuiSliderPacket(FriendlyByteBuf buf) {
        this.containerId = buf.m_130242_();
        this.sliderId = buf.m_130136_(128);
        // The step index is read as a variable-length int with no range check here; applySlider's
        // return value decides whether it is kept.
        this.stepIndex = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(this.containerId);
        buf.m_130072_(this.sliderId, 128);
        buf.m_130130_(this.stepIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            if (sender != null && sender.f_36096_ instanceof UniversalMultiblockMenu menu) {
                // Missing definition or sliders map ends handling, so an unknown menu layout
                // cannot reach the lookup below.
                if (menu.f_38840_ != this.containerId || menu.guiDef == null || menu.guiDef.sliders == null) return;
                GuiDefinition.CustomSlider slider = menu.guiDef.sliders.get(this.sliderId);
                // tryUpdateSlider is checked after the slider lookup, so an unknown id never
                // reaches it. When it refuses, nothing is applied or stored.
                if (slider == null || !menu.tryUpdateSlider(this.sliderId, sender.f_19797_)) return;
                // If applySlider returns false, the previous server step stays recorded and
                // m_38946_ is not called.
                if (GuiActionExecutor.applySlider(sender, slider, this.stepIndex)) {
                    menu.setServerSliderStep(this.sliderId, this.stepIndex);
                    menu.m_38946_();
                }
            }
        });
        c.setPacketHandled(true);
    }
}

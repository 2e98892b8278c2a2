/*
 * Handles left clicks on the power list inherited from AbstractPowerScreen according to mode, and
 * supplies the hint text for each mode. A click either plays a refusal sound, or sends the power
 * id with targetEntityId to the server and then updates the local list or passes null to m_91152_.
 */
package net.jalsanex.corewithstuff.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.threetag.palladium.power.Power;
import net.jalsanex.corewithstuff.network.C2SPowerActionPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

/**
 * COPY / STEAL / GIVE screen.
 */
public class PowerInteractScreen extends AbstractPowerScreen {

    public PowerInteractScreen(S2CPowerGuiPacket data) {
        super(data.mode, data);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int idx = getHoveredIndex();
            if (idx >= 0 && idx < powerIds.size()) {
                Power clickedPower = resolvedPowers.get(idx);
                // An entry whose power did not resolve still consumes the click and does nothing.
                if (clickedPower == null) return true;

                // Ownership blocks the click in every mode except GIVE.
                boolean alreadyOwned = ownedPowerIds.contains(powerIds.get(idx));
                boolean isOwn        = (mode == PowerGuiMode.GIVE);

                if (alreadyOwned && !isOwn) {
                    // Already owned outside GIVE mode: play a deny sound locally
                    assert f_96541_ != null;
                    f_96541_.m_91106_().m_120367_(
                            SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 0.5f));
                    return true;
                }

                // The same sound plays at 1.2 instead of 0.5 to mark a sent action.
                PalladiumPacketHandler.sendToServer(new C2SPowerActionPacket(mode, powerIds.get(idx), targetEntityId));
                assert f_96541_ != null;
                f_96541_.m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2f));

                // powerIds and resolvedPowers are parallel lists, so both drop the same index
                // together to keep later indices aligned. COPY leaves the list untouched.
                if (mode == PowerGuiMode.STEAL || mode == PowerGuiMode.GIVE) {
                    powerIds.remove(idx);
                    resolvedPowers.remove(idx);
                } else if (mode == PowerGuiMode.COPY) {
                    Minecraft.m_91087_().m_91152_(null);
                }
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    protected String getClickHint() {
        return switch (mode) {
            case COPY  -> "Click to COPY  (target keeps it)";
            case STEAL -> "Click to STEAL (removes from target)";
            case GIVE  -> "Click to GIVE  (you lose this power)";
            // Modes without a case, such as MANAGE, get an empty hint.
            default    -> "";
        };
    }

    @Override
    protected String getFooterHint() {
        return switch (mode) {
            // The § codes set the colour of the symbol and of the text that follows it.
            case COPY  -> "§a⧉ §7Target retains their power";
            case STEAL -> "§c⚡ §7Power removed from target";
            case GIVE  -> "§6↑ §7You will lose this power";
            default    -> "";
        };
    }
}

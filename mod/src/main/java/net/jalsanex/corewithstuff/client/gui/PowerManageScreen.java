/*
 * Fixes the mode to MANAGE and turns a left click on a resolved power into a delete request for
 * that power id, sent with -1 as the target, removing the row from the local list at once.
 */
package net.jalsanex.corewithstuff.client.gui;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.threetag.palladium.power.Power;
import net.jalsanex.corewithstuff.network.C2SPowerActionPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

/**
 * Manage screen: clicking a power deletes it.
 */
public class PowerManageScreen extends AbstractPowerScreen {

    public PowerManageScreen(S2CPowerGuiPacket data) {
        super(PowerGuiMode.MANAGE, data);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int idx = getHoveredIndex();
            if (idx >= 0 && idx < powerIds.size()) {
                // Unlike PowerInteractScreen, an unresolved entry is not consumed here, and the
                // click falls through to the superclass.
                Power clickedPower = resolvedPowers.get(idx);

                if (clickedPower != null) {
                    // There is no ownership check or confirmation before the request is sent; the
                    // row leaves both parallel lists at the same index in the same step.
                    PalladiumPacketHandler.sendToServer(new C2SPowerActionPacket(PowerGuiMode.MANAGE, powerIds.get(idx), -1));
                    assert f_96541_ != null;
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));

                    powerIds.remove(idx);
                    resolvedPowers.remove(idx);
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    protected String getClickHint() { return "Click to DELETE this power"; }
    @Override
    protected String getFooterHint() { return "§c⚠ §7Deleting a power is permanent"; }
}

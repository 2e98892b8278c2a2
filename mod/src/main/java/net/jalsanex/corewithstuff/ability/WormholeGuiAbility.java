package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.jalsanex.corewithstuff.client.ClientCommands;

public class WormholeGuiAbility extends Ability {

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Client only: the GUI opens on the local side.
        if (!entity.m_9236_().m_5776_()) return; // Yalnızca istemcide çalışır

        CompoundTag pData = entity.getPersistentData();
        boolean wasEnabled = pData.m_128471_("wormhole_gui_was_enabled");

        // Opens the GUI once on the rising edge, not every tick; turning the ability off clears
        // the flag so the next turn-on opens it again.
        if (enabled && !wasEnabled) {
            // Yetenek YENİ AKTİF ediliyor
            pData.m_128379_("wormhole_gui_was_enabled", true);
            // Kendi güvenli istemci yardımcımızı çağırıyoruz:
            ClientCommands.openWormholeGuiSafely(entity);
        } else if (!enabled && wasEnabled) {
            // Yetenek pasife çekildi, hafızayı sıfırla ki tekrar çalışabilsin
            pData.m_128379_("wormhole_gui_was_enabled", false);
        }
    }
}

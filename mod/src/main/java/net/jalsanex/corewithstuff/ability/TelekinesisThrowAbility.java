package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class TelekinesisThrowAbility extends Ability {
    
    public static final PalladiumProperty<Double> THROW_STRENGTH = new DoubleProperty("throw_strength").configurable("How fast the entity is thrown.");

    public TelekinesisThrowAbility() {
        this.withProperty(THROW_STRENGTH, 3.0);
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Removing the flag when the ability ends means the next activation counts as a fresh
        // press.
        if (!entity.m_9236_().m_5776_()) entity.getPersistentData().m_128473_("tele_throw_held");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        // Tuşu hafızaya alalım
        boolean wasKeyHeld = player.getPersistentData().m_128471_("tele_throw_held");

        if (!enabled) {
            // Clearing the flag while disabled lets the next enabled tick count as a new press.
            if (wasKeyHeld) player.getPersistentData().m_128379_("tele_throw_held", false);
            return; // Eğer tuşu bıraktıysak fırlatma notunu silip çık
        }

        // İşte ana mantık: Tuşa az önce basıldıysa (wasKeyHeld = false)
        if (!wasKeyHeld) {
            // The flag is set before the target is looked up, so held ticks that follow do nothing
            // even when no target id was stored.
            player.getPersistentData().m_128379_("tele_throw_held", true);
            
            if (player.getPersistentData().m_128441_("tele_target_id")) {
                int targetId = player.getPersistentData().m_128451_("tele_target_id");
                // The id is resolved in the server level each time. An entity that is gone gives
                // null and is skipped, but its id is still removed below.
                Entity target = ((ServerLevel)player.m_9236_()).m_6815_(targetId);
                
                if (target != null) {
                    Vec3 look = player.m_20252_(1.0f);
                    double strength = (double) instance.getProperty(THROW_STRENGTH);
                    // The new velocity is the look vector from m_20252_ passed through m_82490_
                    // with THROW_STRENGTH. It replaces the target's current motion rather than
                    // adding to it.
                    target.m_20256_(look.m_82490_(strength));
                    target.m_20242_(false);
                    target.f_19812_ = true;
                }
                // Mıknatıstan kopart
                player.getPersistentData().m_128473_("tele_target_id");
            }
        }
    }
}

/*
 * Timed holy and demonic flame effects, each kept as a tick counter in a living entity's
 * persistent data. setOnHolyFire and setOnDemonicFire raise a counter to at least the requested
 * duration. When m_5776_ is false, they also send three mode 0 SyncAuraPacket messages to the
 * entity and to everyone tracking it. onLivingTick lowers each positive counter by one per tick
 * and applies damage, effects, sounds and particles at fixed intervals. When a counter runs out,
 * clearAuras sends mode 1 packets for that flame's aura IDs.
 */
package net.jalsanex.corewithstuff.event;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.damage.ModDamageTypes;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAuraPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class CustomFlameHandler {

    /**
     * Both setters and the tick handler read and write these same keys, so the keys must stay
     * identical in all three places.
     */
    private static final String TAG_HOLY_TICKS = "HolyFlameTicks";
    private static final String TAG_DEMONIC_TICKS = "DemonicFlameTicks";

    // Kutsal Alev için tanımlı Aura ID'leri
    private static final String[] HOLY_AURA_IDS = {"holy_base", "holy_accent", "holy_glow"};
    // İblis Alevi için tanımlı Aura ID'leri
    private static final String[] DEMONIC_AURA_IDS = {"demonic_base", "demonic_accent", "demonic_pulse"};

    // Entity'ye anında etki eden statik setter metodu (Kutsal Alev)
    public static void setOnHolyFire(LivingEntity entity, int duration) {
        // Math.max keeps the longer of the remaining and requested durations: with 50 ticks left,
        // a call with 30 keeps 50 and a call with 80 sets 80. A call never shortens a burn.
        entity.getPersistentData().m_128405_(TAG_HOLY_TICKS, Math.max(entity.getPersistentData().m_128451_(TAG_HOLY_TICKS), duration));

        // Görsel aurayı istemcilere gönder
        if (!entity.m_9236_().m_5776_()) {
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), HOLY_AURA_IDS[0], "twinkle", "star", "halo", 0xFFDF00, 3, 0.9f, 0.8f));
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), HOLY_AURA_IDS[1], "sparkle", "diamond", "dna", 0xFFFFFF, 2, 0.6f, 1.2f));
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), HOLY_AURA_IDS[2], "float", "circle", "pulse", 0xFFE4B5, 1, 0.7f, 1.5f));
        }
    }

    // Entity'ye anında etki eden statik setter metodu (İblis Alevi)
    public static void setOnDemonicFire(LivingEntity entity, int duration) {
        // This uses the same longest-wins rule on its own counter, so both flames can run on one
        // entity at once.
        entity.getPersistentData().m_128405_(TAG_DEMONIC_TICKS, Math.max(entity.getPersistentData().m_128451_(TAG_DEMONIC_TICKS), duration));

        // Görsel aurayı istemcilere gönder
        if (!entity.m_9236_().m_5776_()) {
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), DEMONIC_AURA_IDS[0], "flame", "circle", "vortex", 0x8B0000, 4, 1.2f, 1.0f));
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), DEMONIC_AURA_IDS[1], "smoke", "square", "scream", 0x4A0000, 2, 0.4f, 1.5f));
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(0, entity.m_20148_(), DEMONIC_AURA_IDS[2], "implode", "star", "pulse", 0xFF2200, 2, 0.8f, 1.3f));
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only the branch where m_5776_ is false continues, and the cast to ServerLevel below
        // relies on that.
        if (entity.m_9236_().m_5776_()) return;

        ServerLevel level = (ServerLevel) entity.m_9236_();

        int holyTicks = entity.getPersistentData().m_128451_(TAG_HOLY_TICKS);
        int demonicTicks = entity.getPersistentData().m_128451_(TAG_DEMONIC_TICKS);

        // 1. Su veya toz karda alevler söner
        if ((holyTicks > 0 || demonicTicks > 0) && (entity.m_20069_() || entity.f_146808_)) {
            entity.getPersistentData().m_128405_(TAG_HOLY_TICKS, 0);
            entity.getPersistentData().m_128405_(TAG_DEMONIC_TICKS, 0);

            clearAuras(entity, HOLY_AURA_IDS);
            clearAuras(entity, DEMONIC_AURA_IDS);

            // Pitch is 1.6 plus the difference of two random draws times 0.4. Subtracting two
            // draws from the same source gives a spread centred on 1.6.
            entity.m_5496_(SoundEvents.f_11914_, 0.7f, 1.6f + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.4f);
            level.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2, entity.m_20189_(), 10, 0.3D, 0.3D, 0.3D, 0.05D);
            return;
        }

        // 2. Kutsal Alev Etkileri
        if (holyTicks > 0) {
            // Effects fire only when the counter is a multiple of 20. With a 45-tick burn, pulses
            // land at 40 and 20, and 0 never triggers because this branch needs a positive count.
            if (holyTicks % 20 == 0) {
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.5f + level.f_46441_.m_188501_() * 0.5f);
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 0.6f, 2.0f);

                // Entities whose m_6336_ equals MobType.f_21641_ take 5.0 damage instead of 1.5.
                // They also receive the second effect below at amplifier 1.
                float damageAmount = entity.m_6336_() == MobType.f_21641_ ? 5.0f : 1.5f;
                entity.m_6469_(ModDamageTypes.getHolyFlame(level), damageAmount);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
                if (entity.m_6336_() == MobType.f_21641_) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
                }
                level.m_8767_(ParticleTypes.f_123767_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() + 0.3D, entity.m_20189_(), 4, 0.3D, 0.1D, 0.3D, 0.1D);
            }
            // The decrement comes after the pulse check, so that check sees the value from before
            // this tick. When the count reaches 0, the removal packets for the holy IDs are sent.
            entity.getPersistentData().m_128405_(TAG_HOLY_TICKS, holyTicks - 1);
            if (holyTicks - 1 <= 0) clearAuras(entity, HOLY_AURA_IDS);
        }
        
        // 3. İblis Alevi Etkileri
        if (demonicTicks > 0) {
            // This follows the same scheme on a 15-tick interval: a 40-tick burn pulses at 30 and
            // 15, each time dealing 2.5 damage.
            if (demonicTicks % 15 == 0) { // 0.75 saniye
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12554_, SoundSource.PLAYERS, 0.4f, 0.5f);
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11702_, SoundSource.PLAYERS, 0.6f, 0.7f);
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.0f, 0.6f);

                float damage = 2.5F;
                entity.m_6469_(ModDamageTypes.getDemonicFlame(level), damage);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 30, 1, false, false));

                level.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(), 3, 0.3D, 0.3D, 0.3D, 0.02D);
                level.m_8767_(ParticleTypes.f_123744_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2, 0.2D, 0.5D, 0.2D, 0.02D);
            }
            // Each counter is lowered separately within the same tick, so each flame keeps its own
            // schedule and clears its own auras.
            entity.getPersistentData().m_128405_(TAG_DEMONIC_TICKS, demonicTicks - 1);
            if (demonicTicks - 1 <= 0) clearAuras(entity, DEMONIC_AURA_IDS);
        }
    }

    /**
     * Each removal packet carries the entity's m_20148_ value and one aura ID, with empty strings
     * and zeros in the remaining fields.
     */
    private static void clearAuras(LivingEntity entity, String[] ids) {
        for (String id : ids) {
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                    new SyncAuraPacket(1, entity.m_20148_(), id, "", "", "", 0, 0, 0, 0));
        }
    }
}

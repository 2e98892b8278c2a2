/*
 * Keeps one named aura layer per ability on a server player and tells clients when that layer
 * starts or stops. The aura's settings are stored in the player's persistent data under its ID,
 * next to a per-ID active flag. Packets are sent only when the conditions change relative to that
 * flag, not on every tick. When the ability's last tick arrives, it runs the disabled path so the
 * layer is removed.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAuraPacket;

public class ParticleAbility extends Ability {
    /**
     * The ID is part of both the tracking flag name and the stored entry key, so two abilities
     * given the same ID share one flag and one entry.
     */
    public static final PalladiumProperty<String> AURA_ID = new StringProperty("aura_id").configurable("Unique identifier for this aura layer (e.g., fire_wings)");
    public static final PalladiumProperty<String> PARTICLE_TYPE = new StringProperty("particle_type").configurable("Type of particle (bounce, float, glitch, implode, orbit, rain, spark, sparkle, spiral, star, twinkle, wisp, smoke, flame)");
    public static final PalladiumProperty<String> PARTICLE_SHAPE = new StringProperty("particle_shape").configurable("Shape of particle (generic, star, circle, diamond, spark, electric_spark, electric_spark2, electric_spark3, smoke, aura, snow, test)");
    public static final PalladiumProperty<String> AURA_TYPE = new StringProperty("aura_type").configurable("Type of aura (column, crown, dna, halo, inner_aura, orbit_ring, pulse, scream, trail, vortex, wave, aura, wings, shield, ascendant)");

    /**
     * The leading '#' is stripped and the rest is read as base-16; text that fails to parse gives
     * white.
     */
    public static final PalladiumProperty<String> START_HEX = new StringProperty("start_hex").configurable("Hex color code (e.g., #ff17c6)");

    public static final PalladiumProperty<Integer> COUNT = new IntegerProperty("count").configurable("Amount of particles");
    public static final PalladiumProperty<Double> PARTICLE_SIZE = new DoubleProperty("particle_size").configurable("Size of the particles");
    public static final PalladiumProperty<Double> VISIBILITY = new DoubleProperty("visibility").configurable("Visibility radius of the aura");

    public ParticleAbility() {
        this.withProperty(AURA_ID, "default_aura")
                .withProperty(PARTICLE_TYPE, "smoke")
                .withProperty(PARTICLE_SHAPE, "circle")
                .withProperty(AURA_TYPE, "aura")
                .withProperty(START_HEX, "#FFFFFF")
                .withProperty(COUNT, 10)
                .withProperty(PARTICLE_SIZE, 1.0D)
                .withProperty(VISIBILITY, 1.0D);
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Passing false makes an active layer clear its flag, delete its stored entry and send the
        // removal packet.
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder power, boolean conditionsFulfilled) {
        // Everything after this line needs a ServerPlayer, because it writes that player's
        // persistent data and targets packets at them.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        CompoundTag persistentData = player.getPersistentData();
        String currentAuraId = instance.getProperty(AURA_ID);
        // Her katmanın kendi durum etiketi var
        String trackingTag = "cws_aura_active_" + currentAuraId;
        boolean isAlreadyActive = persistentData.m_128471_(trackingTag);

        // Acting only on the change from inactive to active means the add packet is sent once per
        // activation, not every tick.
        if (conditionsFulfilled && !isAlreadyActive) {
            persistentData.m_128379_(trackingTag, true);

            String pType = instance.getProperty(PARTICLE_TYPE);
            String pShape = instance.getProperty(PARTICLE_SHAPE);
            String aType = instance.getProperty(AURA_TYPE);
            String hex = instance.getProperty(START_HEX).replace("#", "");
            int count = instance.getProperty(COUNT);
            float size = instance.getProperty(PARTICLE_SIZE).floatValue();
            float range = instance.getProperty(VISIBILITY).floatValue();

            int colorInt;
            // For example, "#ff17c6" becomes "ff17c6" and parses to 16717766. An empty string or
            // text that parses beyond the int range, such as "FFFFFFFF", throws and falls back to
            // 0xFFFFFF.
            try { colorInt = Integer.parseInt(hex, 16); } catch (NumberFormatException e) { colorInt = 0xFFFFFF; }

            // Aura verisini oyuncunun NBT'sine kaydet
            CompoundTag auras = persistentData.m_128469_("cws_auras");
            // A fresh tag replaces any earlier entry stored under the same aura ID, so the stored
            // settings always match the latest activation.
            CompoundTag auraTag = new CompoundTag();
            auraTag.m_128359_("pType", pType);
            auraTag.m_128359_("pShape", pShape);
            auraTag.m_128359_("aType", aType);
            auraTag.m_128405_("color", colorInt);
            auraTag.m_128405_("count", count);
            auraTag.m_128350_("size", size);
            auraTag.m_128350_("radius", range);
            auras.m_128365_(currentAuraId, auraTag);
            persistentData.m_128365_("cws_auras", auras);

            // SyncAuraPacket kullanarak bu katmanı sadece istemcilere gönder (0 = ekle)
            PacketHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new SyncAuraPacket(0, player.m_20148_(), currentAuraId, pType, pShape, aType, colorInt, count, size, range)
            );

        } else if (!conditionsFulfilled && isAlreadyActive) {
            // The flag is cleared whether or not a stored entry exists, but the removal packet
            // goes out only when there was an entry to delete.
            persistentData.m_128379_(trackingTag, false);
            CompoundTag auras = persistentData.m_128469_("cws_auras");
            if (auras.m_128441_(currentAuraId)) {
                auras.m_128473_(currentAuraId);
                persistentData.m_128365_("cws_auras", auras);
                // 1 = kaldır
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new SyncAuraPacket(1, player.m_20148_(), currentAuraId, "", "", "", 0, 0, 0f, 0f)
                );
            }
        }
    }
}

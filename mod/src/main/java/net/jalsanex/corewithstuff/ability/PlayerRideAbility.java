/*
 * Makes a player rideable while the ability is enabled. Each enabled tick copies the configured
 * offsets and the force-ride and rider-control flags into the player's persistent data under cws_
 * keys, and the last tick removes them again. The player and every client tracking the player get
 * a SyncRideDataPacket once, when the rideable flag goes from unset to set, and again with zeroed
 * values when it is cleared. Both tick methods act only on players and return early when m_5776_()
 * on the player's level is true, so data is written and packets sent only when it is false.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncRideDataPacket;

public class PlayerRideAbility extends Ability {

    /**
     * The three offsets are written to persistent data on each enabled tick and sent in the first
     * sync packet; the constructor's defaults are 0, 2 and 0 for x, y and z.
     */
    public static final PalladiumProperty<Double> OFFSET_X = new DoubleProperty("offset_x")
            .configurable("Horizontal offset (left/right).");

    public static final PalladiumProperty<Double> OFFSET_Y = new DoubleProperty("offset_y")
            .configurable("Vertical offset for the passenger (0 is default).");

    public static final PalladiumProperty<Double> OFFSET_Z = new DoubleProperty("offset_z")
            .configurable("Depth offset (forward/backward).");

    /**
     * Stored under cws_force_ride_others but not included in any sync packet, so in this class it
     * lives only in the player's persistent data.
     */
    public static final PalladiumProperty<Boolean> FORCE_RIDE = new BooleanProperty("force_ride")
            .configurable("If true, clicking a player forces them to ride you.");

    /**
     * Stored under cws_rider_control and also sent as the third argument of the sync packet.
     */
    public static final PalladiumProperty<Boolean> RIDER_CONTROL = new BooleanProperty("rider_control")
            .configurable("If true, the rider can control you with WASD.");

    public PlayerRideAbility() {
        this.withProperty(OFFSET_X, 0.0);
        this.withProperty(OFFSET_Y, 2.0);
        this.withProperty(OFFSET_Z, 0.0);
        this.withProperty(FORCE_RIDE, false);
        this.withProperty(RIDER_CONTROL, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Other living entities are ignored; the bound player is the target of every persistent
        // data write and packet below.
        if (!(entity instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        // A disabled tick writes and removes nothing; the cleanup is done in lastTick.
        if (enabled) {
            // This value is read before the flag is set to true on the next line, and it alone
            // decides whether the sync packet below is sent.
            boolean wasRideable = player.getPersistentData().m_128471_("cws_is_rideable");
            player.getPersistentData().m_128379_("cws_is_rideable", true);

            // These values are rewritten on every enabled tick, so a changed config reaches
            // persistent data at once, while clients only receive the values sent on first
            // activation.
            player.getPersistentData().m_128347_("cws_ride_offset_x", entry.getProperty(OFFSET_X));
            player.getPersistentData().m_128347_("cws_ride_offset_y", entry.getProperty(OFFSET_Y));
            player.getPersistentData().m_128347_("cws_ride_offset_z", entry.getProperty(OFFSET_Z));
            player.getPersistentData().m_128379_("cws_force_ride_others", entry.getProperty(FORCE_RIDE));

            player.getPersistentData().m_128379_("cws_rider_control", entry.getProperty(RIDER_CONTROL));

            // Sync to clients only when the player first becomes rideable
            if (!wasRideable) {
                // Goes to the player and every client tracking the player; with the defaults the
                // packet carries the entity id, true, false, 0.0, 2.0 and 0.0.
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new SyncRideDataPacket(
                                player.m_19879_(),
                                true,
                                (boolean) entry.getProperty(RIDER_CONTROL),
                                (double) entry.getProperty(OFFSET_X),
                                (double) entry.getProperty(OFFSET_Y),
                                (double) entry.getProperty(OFFSET_Z)
                        )
                );
            }
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!(entity instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        // The flag guard means a last tick without earlier setup calls nothing, removes no keys
        // and sends no packet.
        if (player.getPersistentData().m_128471_("cws_is_rideable")) {
            // m_20153_ is called before the keys are removed, while the ride data is still
            // present.
            player.m_20153_();

            player.getPersistentData().m_128473_("cws_is_rideable");
            player.getPersistentData().m_128473_("cws_ride_offset_x");
            player.getPersistentData().m_128473_("cws_ride_offset_y");
            player.getPersistentData().m_128473_("cws_ride_offset_z");
            player.getPersistentData().m_128473_("cws_force_ride_others");

            player.getPersistentData().m_128473_("cws_rider_control");

            // The same audience receives false for both flags and zero offsets, matching the keys
            // just removed.
            PacketHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new SyncRideDataPacket(player.m_19879_(), false, false, 0.0, 0.0, 0.0)
            );
        }
    }
}

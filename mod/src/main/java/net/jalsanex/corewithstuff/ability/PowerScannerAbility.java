/*
 * Every fourth tick while enabled, casts a ray from the server player's eye up to REACH_DISTANCE
 * blocks to find an entity. If it hits a LivingEntity, the target's name and powers are written to
 * the player's action bar. Each power is shown by its display name when the level's PowerManager
 * knows the id, and otherwise by the raw id in grey.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class PowerScannerAbility extends Ability {

    public static final PalladiumProperty<Double> REACH_DISTANCE = new DoubleProperty("reach_distance")
            .configurable("Range in blocks");

    public PowerScannerAbility() {
        this.withProperty(REACH_DISTANCE, 20.0);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        // f_19797_ % 4 limits scans to one tick in four, for example 0, 4 and 8.
        if (player.f_19797_ % 4 != 0) return;

        double dist = instance.getProperty(REACH_DISTANCE);
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 view = player.m_20252_(1.0F);
        // The end point is the eye position plus the view vector scaled by dist.
        Vec3 end = eye.m_82549_(view.m_82490_(dist));

        // The search box is the player's bounding box stretched along the scaled view vector and
        // grown by 1 on each axis, so entities close to the ray are also candidates.
        AABB aabb = player.m_20191_().m_82369_(view.m_82490_(dist)).m_82377_(1.0, 1.0, 1.0);

        // The last argument is a squared distance, which is why dist is multiplied by itself; a
        // reach of 20 gives 400.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, end, aabb,
                e -> !e.m_5833_() && e.m_6087_(),
                dist * dist
        );

        // A miss or a non-living hit sends no message on this tick.
        if (hit != null && hit.m_82443_() instanceof LivingEntity target) {
            Collection<?> ids = SuperpowerUtil.getSuperpowerIds(target);
            String tName = target.m_5446_().getString();

            // A target with no powers gets a short message, and the method returns before the
            // PowerManager is looked up.
            if (ids.isEmpty()) {
                player.m_5661_(Component.m_237113_("§b" + tName + ": §7No Powers"), true);
                return;
            }

            PowerManager pm = PowerManager.getInstance(player.m_9236_());
            List<String> entries = new ArrayList<>();

            // Elements that are not ResourceLocation are skipped, since ids is typed as
            // Collection<?>.
            for (Object obj : ids) {
                if (obj instanceof ResourceLocation id) {
                    Power power = pm.getPower(id);
                    if (power != null) {
                        entries.add("§f" + power.getName().getString());
                    } else {
                        entries.add("§7" + id);
                    }
                }
            }

            // Entries are joined with a dark-grey comma, for example "§bZombie: §fFlight§8,
            // §7mod:x" for one known power and one unknown.
            String joined = String.join("§8, ", entries);
            player.m_5661_(Component.m_237113_("§b" + tName + ": " + joined), true);
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Scans the entity the player is looking at and shows their powers (name + ID) in the action bar.";
    }
}

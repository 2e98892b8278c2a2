// Stand-in for Palladium's SuperpowerUtil: only the members corewithstuff calls.
package net.threetag.palladium.power;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The superpowers (power ids) an entity has. */
public class SuperpowerUtil {
    public static List<ResourceLocation> getSuperpowerIds(LivingEntity entity) {
        return List.copyOf(PowerHandler.get(entity).getPowerIds());
    }

    public static boolean hasSuperpower(LivingEntity entity, ResourceLocation id) {
        return PowerHandler.get(entity).getPowerIds().contains(id);
    }

    public static boolean addSuperpower(LivingEntity entity, ResourceLocation id) {
        return PowerHandler.get(entity).addPower(id);
    }

    public static boolean removeSuperpower(LivingEntity entity, ResourceLocation id) {
        return PowerHandler.get(entity).removePower(entity, id);
    }
}

// Stand-in for Palladium's AbilityUtil: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.PowerHandler;

public class AbilityUtil {
    /** The enabled instances of the given ability type across all powers of the entity. */
    public static Collection<AbilityInstance> getEnabledEntries(LivingEntity entity, Ability ability) {
        List<AbilityInstance> list = new ArrayList<>();
        for (AbilityInstance instance : PowerHandler.get(entity).getAbilityInstances()) {
            if (instance.isEnabled() && instance.getConfiguration().getAbility() == ability) list.add(instance);
        }
        return list;
    }
}

// Stand-in for Palladium's IPowerHolder: only the members corewithstuff calls.
package net.threetag.palladium.power;

import java.util.Map;
import net.threetag.palladium.power.ability.AbilityInstance;

/** One power held by one entity, with an ability instance per ability of the power. */
public interface IPowerHolder {
    Power getPower();

    Map<String, AbilityInstance> getAbilities();
}

// Stand-in for Palladium's AbilityUtil: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

public class AbilityUtil {
}

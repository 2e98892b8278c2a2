// Stand-in for Palladium's AbilityInstance: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

public class AbilityInstance {
}

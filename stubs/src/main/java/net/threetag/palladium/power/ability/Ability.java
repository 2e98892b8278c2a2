// Stand-in for Palladium's Ability: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

public class Ability {
}

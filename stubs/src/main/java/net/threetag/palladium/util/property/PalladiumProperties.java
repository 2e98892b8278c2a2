// Stand-in for Palladium's PalladiumProperties: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class PalladiumProperties {
}

// Stand-in for Palladium's PalladiumProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class PalladiumProperty<T> {
}

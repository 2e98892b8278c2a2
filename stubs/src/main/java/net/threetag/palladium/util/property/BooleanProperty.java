// Stand-in for Palladium's BooleanProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class BooleanProperty {
}

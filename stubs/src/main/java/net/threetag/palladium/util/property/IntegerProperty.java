// Stand-in for Palladium's IntegerProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class IntegerProperty {
}

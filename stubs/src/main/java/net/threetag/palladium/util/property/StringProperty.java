// Stand-in for Palladium's StringProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class StringProperty {
}

// Stand-in for Palladium's AttributeProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class AttributeProperty {
}

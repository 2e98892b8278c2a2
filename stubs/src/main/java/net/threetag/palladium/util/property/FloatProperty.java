// Stand-in for Palladium's FloatProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class FloatProperty {
}

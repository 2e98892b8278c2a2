// Stand-in for Palladium's DoubleProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class DoubleProperty {
}

// Stand-in for Palladium's BlockTagProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class BlockTagProperty {
}

// Stand-in for Palladium's PropertyManager: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class PropertyManager {
}

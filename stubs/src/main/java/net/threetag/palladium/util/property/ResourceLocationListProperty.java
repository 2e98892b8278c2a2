// Stand-in for Palladium's ResourceLocationListProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class ResourceLocationListProperty {
}

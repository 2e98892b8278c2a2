// Stand-in for Palladium's ResourceLocationProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class ResourceLocationProperty {
}

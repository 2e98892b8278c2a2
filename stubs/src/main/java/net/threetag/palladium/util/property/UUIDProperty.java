// Stand-in for Palladium's UUIDProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class UUIDProperty {
}

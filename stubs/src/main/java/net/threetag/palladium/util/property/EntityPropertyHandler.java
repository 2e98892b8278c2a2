// Stand-in for Palladium's EntityPropertyHandler: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class EntityPropertyHandler {
}

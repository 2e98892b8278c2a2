// Stand-in for Palladium's Vec3Property: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public class Vec3Property {
}

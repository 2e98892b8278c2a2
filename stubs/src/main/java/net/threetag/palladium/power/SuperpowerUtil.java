// Stand-in for Palladium's SuperpowerUtil: only the members corewithstuff calls.
package net.threetag.palladium.power;

public class SuperpowerUtil {
}

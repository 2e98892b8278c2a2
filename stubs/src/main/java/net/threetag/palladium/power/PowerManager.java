// Stand-in for Palladium's PowerManager: only the members corewithstuff calls.
package net.threetag.palladium.power;

public class PowerManager {
}

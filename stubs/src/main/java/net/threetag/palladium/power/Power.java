// Stand-in for Palladium's Power: only the members corewithstuff calls.
package net.threetag.palladium.power;

public class Power {
}

// Stand-in for Palladium's IPowerHolder: only the members corewithstuff calls.
package net.threetag.palladium.power;

public class IPowerHolder {
}

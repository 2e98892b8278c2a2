// Stand-in for Palladium's Condition: only the members corewithstuff calls.
package net.threetag.palladium.condition;

public class Condition {
}

// Stand-in for Palladium's ConditionSerializer: only the members corewithstuff calls.
package net.threetag.palladium.condition;

public class ConditionSerializer {
}

// Stand-in for Palladium's SyncType: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

public enum SyncType {
    NONE, EVERYONE, SELF
}

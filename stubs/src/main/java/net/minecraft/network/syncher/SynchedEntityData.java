// Stand-in for Minecraft's SynchedEntityData: only the members corewithstuff calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}

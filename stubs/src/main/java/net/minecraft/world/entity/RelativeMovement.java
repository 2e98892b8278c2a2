// Stand-in for Minecraft's RelativeMovement: only the members corewithstuff calls.
package net.minecraft.world.entity;

/** Which values of a teleport the client adds to its own (the others it takes as they are). */
public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}

// Stand-in for Minecraft's ResourceLocationException: thrown for a location that is not a valid one.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}

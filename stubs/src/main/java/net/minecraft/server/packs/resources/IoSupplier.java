// Stand-in for Minecraft's IoSupplier: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws java.io.IOException;
}

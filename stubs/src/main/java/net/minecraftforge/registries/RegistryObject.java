// Stand-in for Forge's RegistryObject: only the members corewithstuff calls.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}

// Stand-in for Forge's DeferredRegister: only the members corewithstuff calls.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}

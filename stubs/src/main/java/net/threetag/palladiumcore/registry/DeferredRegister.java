// Stand-in for PalladiumCore's DeferredRegister: only the members corewithstuff calls.
package net.threetag.palladiumcore.registry;

public class DeferredRegister<T> {
}

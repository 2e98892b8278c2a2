// Stand-in for PalladiumCore's RegistrySupplier: only the members corewithstuff calls.
package net.threetag.palladiumcore.registry;

public class RegistrySupplier<T> {
}

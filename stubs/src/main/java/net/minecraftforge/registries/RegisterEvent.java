// Stand-in for Forge's RegisterEvent: fired on the mod bus once per registry; deferred registers add their entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) { this.registry = registry; }

    @SuppressWarnings("unchecked")
    public <T> ForgeRegistry<T> getForgeRegistry() { return (ForgeRegistry<T>) registry; }
}

// Stand-in for PalladiumCore's DeferredRegister: only the members corewithstuff calls.
package net.threetag.palladiumcore.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Collects entries under a mod's namespace and puts them into a Palladium registry on register(). */
public class DeferredRegister<T> {
    private final String modId;
    private final PalladiumRegistry<T> registry;
    private final Map<RegistrySupplier<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, PalladiumRegistry<T> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String modId, PalladiumRegistry<T> registry) {
        return new DeferredRegister<>(modId, registry);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<R> supplier) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(new ResourceLocation(modId, id));
        entries.put(entry, supplier);
        if (registered) fill(entry, supplier);
        return entry;
    }

    /** Registers every entry (once); later entries are registered as they are added. */
    public void register() {
        if (registered) return;
        registered = true;
        for (Map.Entry<RegistrySupplier<? extends T>, Supplier<? extends T>> e : entries.entrySet()) fill(e.getKey(), e.getValue());
    }

    @SuppressWarnings("unchecked")
    private <R extends T> void fill(RegistrySupplier<R> entry, Supplier<?> supplier) {
        entry.set(registry.register(entry.getId(), (R) supplier.get()));
    }
}

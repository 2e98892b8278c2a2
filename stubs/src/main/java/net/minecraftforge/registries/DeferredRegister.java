// Stand-in for Forge's DeferredRegister: only the members corewithstuff calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries are created and stored when the registry's RegisterEvent fires on the bus given to register(IEventBus). */
public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> ALL = Collections.synchronizedList(new ArrayList<>());

    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
        ALL.add(this);
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) { return new DeferredRegister<>((ForgeRegistry<T>) registry, modid); }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) { return new DeferredRegister<>(ForgeRegistry.of(key), modid); }

    /** Every deferred register created so far (the host checks they were all filled). */
    public static List<DeferredRegister<?>> all() { return List.copyOf(ALL); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) obj, supplier);
        return obj;
    }

    /**
     * Unlike Forge, which refuses a second event bus, calling this again adds a second listener,
     * whose fill then hits the registry's duplicate check.
     */
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> {
            if (event.getForgeRegistry() == registry) fill();
        });
    }

    private void fill() {
        registered = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Supplier of " + e.getKey().getId() + " gave null");
            registry.register(e.getKey().getId(), value);
            e.getKey().fill(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }

    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registry.getRegistryKey(); }

    public boolean isFilled() { return registered; }
}

// Stand-in for Forge's RegistryObject: only the members corewithstuff calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    void fill(T value) { this.value = value; }

    private ForgeRegistry<T> lookup;

    /** Forge's handle to an entry that another mod registers: looked up in the registry when asked for. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey, String modid) {
        RegistryObject<U> obj = new RegistryObject<>(name);
        obj.lookup = (ForgeRegistry<U>) (ForgeRegistry<?>) ForgeRegistry.of(registryKey);
        return obj;
    }

    @Override
    public T get() {
        if (value == null && lookup != null) value = lookup.getValue(id);
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    /**
     * Unlike Forge, an object from create reads absent here until a get call finds its entry.
     */
    public boolean isPresent() { return value != null; }

    @Override
    public String toString() { return "RegistryObject{" + id + "}"; }
}

// Stand-in for Forge's LanguageProvider: only the members corewithstuff calls.
package net.minecraftforge.common.data;

/** Collects translation key -> text for one locale; writes no files. */
public abstract class LanguageProvider {
    protected final String modid;
    protected final String locale;
    public final java.util.Map<String, String> data = new java.util.TreeMap<>();

    public LanguageProvider(net.minecraft.data.PackOutput output, String modid, String locale) {
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    public void add(net.minecraft.world.level.block.Block key, String name) {
        add(key.m_7705_(), name);
    }

    public void add(String key, String value) {
        // A repeated key overwrites here; Forge throws IllegalStateException.
        data.put(key, value);
    }
}

// Stand-in for Minecraft's LootContext: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot;

/** What a loot roll knows: its random source and its parameters (the block state broken, ...). */
public class LootContext {
    private final net.minecraft.util.RandomSource random;
    private final java.util.Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params;

    public LootContext(net.minecraft.util.RandomSource random, java.util.Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params) {
        this.random = random;
        this.params = params;
    }

    public boolean m_78936_(net.minecraft.world.level.storage.loot.parameters.LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    public <T> T m_78953_(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param) { return (T) params.get(param); }

    public net.minecraft.util.RandomSource m_230907_() { return random; }
}

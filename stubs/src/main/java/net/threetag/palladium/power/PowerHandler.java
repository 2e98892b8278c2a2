// Stand-in for Palladium's per-entity power handler: holds the entity's powers and ticks their abilities.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityInstance;

public class PowerHandler {
    private static final Map<LivingEntity, PowerHandler> HANDLERS = new WeakHashMap<>();
    private final Set<ResourceLocation> powerIds = new LinkedHashSet<>();
    private final Map<ResourceLocation, DefaultPowerHolder> holders = new LinkedHashMap<>();

    public static synchronized PowerHandler get(LivingEntity entity) {
        // The integrated client's player has its server player's powers, as after Palladium's sync.
        if (entity instanceof net.minecraft.client.player.LocalPlayer && standin.Sides.localPlayer != null
                && entity.m_20148_().equals(standin.Sides.localPlayer.m_20148_())) entity = standin.Sides.localPlayer;
        return HANDLERS.computeIfAbsent(entity, e -> new PowerHandler());
    }

    public Set<ResourceLocation> getPowerIds() { return powerIds; }

    public Collection<DefaultPowerHolder> getHolders() { return holders.values(); }

    boolean addPower(ResourceLocation id) {
        return powerIds.add(id);
    }

    /** Removes the power; its abilities get their last tick. */
    boolean removePower(LivingEntity entity, ResourceLocation id) {
        boolean removed = powerIds.remove(id);
        DefaultPowerHolder holder = holders.remove(id);
        if (holder != null) holder.lastTick();
        return removed;
    }

    /** One tick of every power of the entity: holders follow the loaded powers, then each ability ticks. */
    public void tick(LivingEntity entity) {
        PowerManager manager = PowerManager.getInstance(entity.m_9236_());
        for (ResourceLocation id : new ArrayList<>(holders.keySet())) {
            DefaultPowerHolder holder = holders.get(id);
            if (!powerIds.contains(id) || manager.getPower(id) != holder.getPower()) {
                holders.remove(id);
                holder.lastTick();
            }
        }
        for (ResourceLocation id : powerIds) {
            Power power = manager.getPower(id);
            if (power != null && !holders.containsKey(id)) holders.put(id, new DefaultPowerHolder(entity, power));
        }
        for (DefaultPowerHolder holder : new ArrayList<>(holders.values())) holder.tick();
    }

    public List<AbilityInstance> getAbilityInstances() {
        List<AbilityInstance> list = new ArrayList<>();
        for (DefaultPowerHolder holder : holders.values()) list.addAll(holder.getAbilities().values());
        return list;
    }
}

// Stand-in for Forge's PacketDistributor: only the members corewithstuff calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import standin.Sides;

/** Picks the players whose clients get a packet. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> Sides.server == null ? List.of() : new ArrayList<>(Sides.server.m_6846_().m_11314_()));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e.get()));
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(d -> {
        List<ServerPlayer> out = new ArrayList<>();
        if (Sides.server != null) for (ServerPlayer p : Sides.server.m_6846_().m_11314_()) if (p.m_9236_().m_46472_() == d.get()) out.add(p);
        return out;
    });

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) { this.targets = targets; }

    /** Players in the entity's level (the host tracks every entity for every player there), and the entity if a player. */
    private static List<ServerPlayer> tracking(Entity entity) {
        Set<ServerPlayer> out = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) out.add(self);
        // Unlike Forge, which takes only the players tracking the entity within its tracking
        // range, every player in the same level is chosen, however far away.
        if (Sides.server != null) for (ServerPlayer p : Sides.server.m_6846_().m_11314_()) if (p.m_9236_() == entity.m_9236_()) out.add(p);
        return new ArrayList<>(out);
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(targets.apply(input)); }

    public PacketTarget noArg() { return new PacketTarget(targets.apply(() -> null)); }

    public static class PacketTarget {
        private final List<ServerPlayer> players;

        PacketTarget(List<ServerPlayer> players) { this.players = players; }

        public List<ServerPlayer> players() { return players; }
    }
}

// Stand-in for Minecraft's MinecraftServer: only the members corewithstuff calls (one thread; the host drives its ticks).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    /** Adds a level of the dimension (the host makes one for each dimension asked for). */
    public ServerLevel addLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }

    public Commands m_129892_() { return commands; }

    public Scoreboard m_129896_() { return scoreboard; }

    /** The data packs' recipes; a reload listener like the others. */
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() { return recipeManager; }

    public int m_129921_() { return tickCount; }

    private net.minecraft.server.packs.repository.PackRepository packRepository;

    /** The data pack repository, made on first use: Forge's AddPackFindersEvent (mod bus) adds the pack finders. */
    public net.minecraft.server.packs.repository.PackRepository m_129891_() {
        if (packRepository == null) {
            packRepository = new net.minecraft.server.packs.repository.PackRepository();
            net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus().post(
                    new net.minecraftforge.event.AddPackFindersEvent(net.minecraft.server.packs.PackType.SERVER_DATA, packRepository::addPackFinder));
            packRepository.m_10506_();
        }
        return packRepository;
    }

    /** Selects the given packs and reloads the data, as /datapack enable and /reload do. */
    public java.util.concurrent.CompletableFuture<Void> m_129861_(java.util.Collection<String> selectedIds) {
        m_129891_().m_10509_(selectedIds);
        standin.Host.boot().reload(null);
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    /** The server console as a command source (level 4, feedback to the log). */
    public CommandSourceStack m_129893_() {
        // Positioned at the origin here; Minecraft uses the overworld spawn.
        return new CommandSourceStack(this, Vec3.f_82478_, m_129783_(), 4, "Server", Component.m_237113_("Server"), this, null);
    }

    @Override
    public void m_213846_(Component message) { System.out.println("[Server] " + message.getString()); }

    /** Queues a task for the server thread (run before the next tick). */
    public void execute(Runnable task) { tasks.add(task); }

    /** The queued tasks run, as the server polls them between ticks (the host, before each tick). */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** One tick: every level. */
    public void m_5705_(java.util.function.BooleanSupplier hasTime) {
        // Only levels tick here, unlike Minecraft, which also ticks connections, the player list
        // and autosaves.
        tickCount++;
        for (ServerLevel level : levels.values()) level.m_8793_(hasTime);
    }

    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public ServerAdvancementManager m_129889_() { return advancements; }
}

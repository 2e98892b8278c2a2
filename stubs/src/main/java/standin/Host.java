// The stand-in host: does Forge's and Minecraft's part in starting the mod, and no more.
package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Starts the mod as Forge and a single-player game would: constructs the {@code @Mod} class, registers the
 * mod's {@code @Mod.EventBusSubscriber} classes, fires the registry events, common and client setup (the host is
 * the integrated client, so both sides register), then starts a server with one level and one player
 * (damage types read from the packs, commands registered, reload listeners given the mod's data and the world's data
 * packs) and logs the player in.
 * As the client, it fires the mod-bus registration events after client setup, loads the client's resources (shaders,
 * client reload listeners) and, when the player joins, makes the client level and the local player and registers the
 * client commands (the client's side of what the server sends is in {@link IntegratedClient}).
 * One host per JVM: {@link #boot()} builds it the first time and returns it afterwards.
 */
public final class Host {
    private static final String MOD_PACKAGE = "net/jalsanex/corewithstuff/";
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<String> OTHER_MODS = List.of("minecraft", "forge", "geckolib", "palladiumcore", "palladium", "jei");
    private static Host instance;

    private final Path modRoot;
    private final List<Path> dataPacks = new ArrayList<>();
    private final List<Object> mods = new ArrayList<>();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new HashMap<>();
    private final Map<String, IGuiOverlay> guiOverlays = new LinkedHashMap<>();
    private final List<PreparableReloadListener> clientReloadListeners = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private MinecraftServer server;
    ServerPlayer player; // the local player's server player (a respawn replaces it)

    private Host(Path modRoot) { this.modRoot = modRoot; }

    /** The shared host, booted the first time (world data packs: folders holding data/). */
    public static synchronized Host boot(Path... worldDataPacks) {
        if (instance == null) {
            Host host = new Host(findModRoot());
            instance = host;
            host.dataPacks.addAll(List.of(worldDataPacks));
            host.start();
        }
        return instance;
    }

    public MinecraftServer server() { return server; }

    public ServerLevel level() { return server.m_129783_(); }

    public ServerPlayer player() { return player; }

    /** The mod objects constructed (the {@code @Mod} classes). */
    public List<Object> mods() { return Collections.unmodifiableList(mods); }

    /** The {@code @Mod.EventBusSubscriber} classes registered. */
    public List<Class<?>> subscribers() { return Collections.unmodifiableList(subscribers); }

    /** The reload listeners of the last (re)load. */
    public List<PreparableReloadListener> reloadListeners() { return Collections.unmodifiableList(reloadListeners); }

    /** The client's key mappings the mod registered. */
    public List<KeyMapping> keyMappings() { return Collections.unmodifiableList(keyMappings); }

    /** The client's sky and fog effects, by the effects id a dimension type names. */
    public Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects() { return Collections.unmodifiableMap(dimensionEffects); }

    /** The HUD overlays the mod registered, by id, in drawing order. */
    public Map<String, IGuiOverlay> guiOverlays() { return Collections.unmodifiableMap(guiOverlays); }

    /** The client's reload listeners (run over the assets on the client's resource load). */
    public List<PreparableReloadListener> clientReloadListeners() { return Collections.unmodifiableList(clientReloadListeners); }

    /** The client's own commands, run on the client before anything is sent to the server. */
    public CommandDispatcher<CommandSourceStack> clientCommands() { return clientCommands; }

    /** What failed while booting (a registry entry, a listener), one line each; empty when all went well. */
    public List<String> errors() { return Collections.unmodifiableList(errors); }

    /** Runs the line as the player's command; returns what the player was sent meanwhile. */
    public List<String> run(String command) {
        int before = player.received().size();
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandSourceStack source = player.m_20203_();
        if (clientCommands.getRoot().getChild(line.split(" ", 2)[0]) != null) {
            try {
                clientCommands.execute(line, source);
            } catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getMessage()));
            }
        } else {
            server.m_129892_().m_230957_(source, line);
        }
        return new ArrayList<>(player.received().subList(before, player.received().size()));
    }

    /** The host player's chat line; see {@link #chat(ServerPlayer, String)}. */
    public net.minecraft.network.chat.Component chat(String text) { return chat(player, text); }

    /**
     * A player's chat line as the server takes it: Forge's ServerChatEvent (cancelled: nothing is sent), then its
     * message broadcast to every player as chat.type.text ("<name> message") with the player's display name.
     * Returns the line broadcast, or null.
     */
    public net.minecraft.network.chat.Component chat(ServerPlayer from, String text) {
        net.minecraftforge.event.ServerChatEvent event = new net.minecraftforge.event.ServerChatEvent(from, text, Component.m_237113_(text));
        if (post(event)) return null;
        Component line = Component.m_237110_("chat.type.text", from.m_5446_(), event.getMessage());
        server.m_6846_().m_240416_(line, false);
        return line;
    }

    /** The player shift-clicks slot n of the open menu; the server moves the stack on while the menu moves some of it, as vanilla does. */
    public void quickMove(int slot) {
        Slot from = player.f_36096_.m_38853_(slot);
        if (!from.m_8010_(player)) return;
        for (ItemStack moved = player.f_36096_.m_7648_(player, slot); !moved.m_41619_() && ItemStack.m_150942_(from.m_7993_(), moved); moved = player.f_36096_.m_7648_(player, slot)) { }
    }

    /** The player left-clicks slot n of the open menu (the server's side, as vanilla's pickup click): an empty hand takes
     *  the slot's stack, a carried one goes in as far as the slot takes it, or swaps with another item there. */
    public void click(int slot) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = player.f_36096_;
        Slot to = menu.m_38853_(slot);
        ItemStack carried = menu.m_142621_(), in = to.m_7993_();
        if (carried.m_41619_()) {
            if (in.m_41619_() || !to.m_8010_(player)) return;
            menu.m_142503_(in);
            to.m_5852_(ItemStack.f_41583_);
            to.m_142406_(player, in);
        } else if (to.m_5857_(carried)) {
            // Merging here does not ask whether the slot's stack may be picked up, which vanilla
            // asks before any carried stack goes in.
            if (in.m_41619_() || ItemStack.m_150942_(in, carried)) {
                ItemStack put = carried.m_41620_(to.m_5866_(carried) - in.m_41613_());
                put.m_41769_(in.m_41613_());
                to.m_5852_(put);
            } else if (to.m_8010_(player) && carried.m_41613_() <= to.m_5866_(carried)) {
                to.m_5852_(carried);
                menu.m_142503_(in);
            }
        }
    }

    /** Runs n server ticks, each after the server's queued tasks (with the integrated client's tick around each: its queued tasks, tick events and player). */
    public void tick(int n) {
        // In the game the integrated client and server run on their own threads; here both run in
        // turn on the calling thread, the client's work before and after each server tick.
        for (int i = 0; i < n; i++) {
            IntegratedClient.runTasks();
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            server.runAllTasks();
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            for (ServerLevel level : server.m_129785_()) post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) post(new TickEvent.PlayerTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, p));
            server.m_5705_(() -> true);
            for (ServerLevel level : server.m_129785_()) {
                for (Entity e : level.m_8583_()) if (e instanceof LivingEntity living && !e.m_213877_()) post(new LivingEvent.LivingTickEvent(living));
            }
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) tickPlayer(p);
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) post(new TickEvent.PlayerTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, p));
            for (ServerLevel level : server.m_129785_()) post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            // The client: what the server sent arrives, then its own player ticks.
            IntegratedClient.receive(player);
            IntegratedClient.follow(player);
            IntegratedClient.tickScreen();
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            if (local != null) {
                post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, local));
                if (!post(new LivingEvent.LivingTickEvent(local))) {
                    local.m_8119_(); // ClientLevel.tickNonPassenger: old place and look kept, tickCount counted, the entity's tick
                    IntegratedClient.updateInput(local);
                }
                post(new TickEvent.PlayerTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, local));
            }
            IntegratedClient.tickEntities();
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** The player's own part of its tick: the inventory's items tick (Inventory.tick), the open menu sends what changed,
     *  then closes (closeContainer) if it is no longer valid for the player (its m_6875_). */
    private static void tickPlayer(ServerPlayer p) {
        Inventory inventory = p.m_150109_();
        for (List<ItemStack> items : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int slot = 0; slot < items.size(); slot++) {
                ItemStack stack = items.get(slot);
                if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, p.m_9236_(), p, slot, inventory.f_35977_ == slot);
            }
        }
        if (p.f_36096_ != null) p.f_36096_.m_38946_();
        if (p.f_36096_ != null && !p.f_36096_.m_6875_(p)) p.m_6915_();
    }

    /**
     * The client leaves the world (Minecraft.clearLevel): LoggingOut while its player is still there, then it drops its
     * level and player. The server goes on (the single-player game would stop it) and no title screen is shown.
     * What the server sends the client until it joins again is dropped.
     */
    public void leave() {
        post(new ClientPlayerNetworkEvent.LoggingOut());
        Sides.clientLeft = true;
        Minecraft.m_91087_().f_91074_ = null;
        Minecraft.m_91087_().f_91073_ = null;
    }

    /** The client joins the world (at boot, and again after {@link #leave()}): its level and local player are made anew, then it logs in. */
    public void join() {
        Sides.clientLeft = false;
        IntegratedClient.login(player);
        guard("client login", () -> post(new ClientPlayerNetworkEvent.LoggingIn()));
    }

    /** Adds a world data pack (a folder holding data/) and reloads, as /reload does; then data is synced to players. */
    public void reload(Path dataPack) {
        if (dataPack != null && !dataPacks.contains(dataPack)) dataPacks.add(dataPack);
        loadData();
        post(new OnDatapackSyncEvent(server.m_6846_(), null));
    }

    private static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    private void start() {
        try {
            FMLPaths.gameDir = Files.createDirectories(Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath());
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            // The other mods are stand-ins in stubs/: each gets an empty mod file (no resources).
            Path others = Files.createTempDirectory("standin-mods");
            others.toFile().deleteOnExit();
            for (String id : OTHER_MODS) {
                Path root = Files.createDirectory(others.resolve(id));
                root.toFile().deleteOnExit();
                ModList.get().add(id, root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLEnvironment.dist = Dist.CLIENT;
        // The game's bootstrap: vanilla's attributes are in their registry before any mod loads.
        guard("bootstrap", () -> Class.forName(Attributes.class.getName()));
        ModList.get().add("corewithstuff", modRoot);

        List<ClassNode> annotated = scan();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (ClassNode node : annotated) {
            if (annotation(node, MOD_ANNOTATION) != null) construct(node);
        }
        for (ClassNode node : annotated) {
            AnnotationNode sub = annotation(node, SUBSCRIBER_ANNOTATION);
            if (sub != null) subscribe(node, sub, modBus);
        }

        // Registries: Forge's own in the order ForgeRegistries lists them (blocks, items, effects, ...), then the rest
        // in the order they were made.
        List<ForgeRegistry<?>> order = new ArrayList<>(ForgeRegistry.all());
        List<Object> forgeOrder = forgeRegistries();
        order.sort((a, b) -> Integer.compare(rank(forgeOrder, a), rank(forgeOrder, b)));
        for (ForgeRegistry<?> registry : order) guard("registry " + registry.getRegistryKey().m_135782_(), () -> modBus.post(new RegisterEvent(registry)));

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers = new LinkedHashMap<>();
        suppliers.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        guard("entity attributes", () -> modBus.post(new EntityAttributeCreationEvent(suppliers)));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new HashMap<>();
        suppliers.forEach((type, s) -> builders.put(type, new AttributeSupplier.Builder(s)));
        guard("entity attribute modification", () -> modBus.post(new EntityAttributeModificationEvent(builders)));
        builders.forEach((type, b) -> DefaultAttributes.put(type, b.m_22265_()));

        for (ModConfig config : ModLoadingContext.get().configs) guard("config " + config.getType(), () -> modBus.post(new ModConfigEvent.Loading(config)));
        guard("common setup", () -> modBus.post(new FMLCommonSetupEvent()));
        guard("client setup", () -> modBus.post(new FMLClientSetupEvent()));
        loadClient(modBus);

        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        Sides.server = server;
        loadDamageTypes();
        guard("commands", () -> post(new RegisterCommandsEvent(server.m_129892_().m_82094_())));
        loadData();
        guard("server starting", () -> post(new ServerStartingEvent(server)));
        guard("server started", () -> post(new ServerStartedEvent(server)));

        player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        player.setPermissionLevel(4); // the owner of a single-player world with cheats on
        Sides.localPlayer = player;
        guardVoid("player login", () -> server.m_6846_().m_11261_(player.f_8906_.f_9742_, player));
        // The client joins: its level and local player are made, it logs in, then takes its own commands.
        join();
        guard("client commands", () -> post(new RegisterClientCommandsEvent(clientCommands)));
        guard("datapack sync", () -> post(new OnDatapackSyncEvent(server.m_6846_(), player)));
        tick(1); // the game goes on: the client takes what the login sent it
    }

    /** The client's part of loading, after client setup: the registration events, then the first load of its assets. */
    private void loadClient(IEventBus modBus) {
        Minecraft mc = Minecraft.m_91087_();
        guard("key mappings", () -> modBus.post(new RegisterKeyMappingsEvent(keyMappings)));
        guard("block colors", () -> modBus.post(new RegisterColorHandlersEvent.Block(mc.m_91298_())));
        guard("particle providers", () -> modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_)));
        guard("dimension effects", () -> modBus.post(new RegisterDimensionSpecialEffectsEvent(dimensionEffects)));
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent("corewithstuff");
        guard("gui overlays", () -> modBus.post(overlays));
        guiOverlays.putAll(overlays.overlays);
        guard("layer definitions", () -> modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(mc.m_167973_().roots())));
        guard("renderers", () -> modBus.post(new EntityRenderersEvent.RegisterRenderers(EntityRenderers.PROVIDERS, BlockEntityRenderers.PROVIDERS)));
        RegisterClientReloadListenersEvent listeners = new RegisterClientReloadListenersEvent();
        guard("client reload listeners", () -> modBus.post(listeners));
        clientReloadListeners.addAll(listeners.getListeners());

        var assets = mc.m_91098_();
        guard("shaders", () -> modBus.post(new RegisterShadersEvent(assets)));
        for (PreparableReloadListener l : clientReloadListeners) guardVoid("reload " + l.getClass().getName(), () -> l.onReload(assets));
    }

    private static List<Object> forgeRegistries() {
        List<Object> out = new ArrayList<>();
        for (java.lang.reflect.Field f : net.minecraftforge.registries.ForgeRegistries.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !ForgeRegistry.class.isAssignableFrom(f.getType())
                    && !net.minecraftforge.registries.IForgeRegistry.class.isAssignableFrom(f.getType())) continue;
            try {
                out.add(f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static int rank(List<Object> forgeOrder, ForgeRegistry<?> r) {
        int i = forgeOrder.indexOf(r);
        return i < 0 ? forgeOrder.size() : i;
    }

    /** Fires AddReloadListenerEvent and runs each listener over the mod's data and the world's data packs. */
    private void loadData() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        guard("reload listeners", () -> post(event));
        reloadListeners.clear();
        reloadListeners.add(server.m_129894_());
        reloadListeners.addAll(event.getListeners());
        MultiPackResourceManager manager = new MultiPackResourceManager("data", packs());
        loadTags();
        loadDimensionTypes(manager);
        for (PreparableReloadListener l : reloadListeners) guardVoid("reload " + l.getClass().getName(), () -> l.onReload(manager));
    }

    /**
     * A pack's dimension (data/<ns>/dimension/*.json) has the type it names (in data/<ns>/dimension_type, or inline; a
     * vanilla type otherwise): skylight, ceiling, beds, sky effects. A level of that dimension has it.
     */
    private void loadDimensionTypes(MultiPackResourceManager manager) {
        manager.m_214159_("dimension", f -> f.m_135815_().endsWith(".json")).forEach((file, resource) -> guard("dimension " + file, () -> {
            String path = file.m_135815_();
            ResourceLocation level = new ResourceLocation(file.m_135827_(), path.substring("dimension/".length(), path.length() - ".json".length()));
            com.google.gson.JsonElement type = readJson(resource).get("type");
            ResourceLocation typeId = type.isJsonObject() ? level : new ResourceLocation(type.getAsString());
            var typeFile = manager.m_213713_(new ResourceLocation(typeId.m_135827_(), "dimension_type/" + typeId.m_135815_() + ".json"));
            JsonObject t = type.isJsonObject() ? type.getAsJsonObject() : typeFile.isPresent() ? readJson(typeFile.get()) : null;
            DimensionType.LOADED.put(level, t == null ? DimensionType.of(typeId) : new DimensionType(t.get("has_skylight").getAsBoolean(),
                    t.get("has_ceiling").getAsBoolean(), t.get("bed_works").getAsBoolean(), new ResourceLocation(t.has("effects") ? t.get("effects").getAsString() : "overworld")));
            return null;
        }));
    }

    private static JsonObject readJson(net.minecraft.server.packs.resources.Resource resource) throws IOException {
        try (InputStream in = resource.m_215507_()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** As the world loads (not on /reload), the level's damage type registry takes data/<ns>/damage_type/*.json of the packs. */
    private void loadDamageTypes() {
        ForgeRegistry<DamageType> registry = ForgeRegistry.of(Registries.f_268580_);
        new MultiPackResourceManager("data", packs()).m_214159_("damage_type", f -> f.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("damage_type/".length(), path.length() - ".json".length()));
            guard("damage type " + id, () -> {
                try (InputStream in = resource.m_215507_()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    registry.register(id, new DamageType(json.get("message_id").getAsString()));
                }
                return null;
            });
        });
    }

    /** The tag folders the game's tag manager reads, with the registry whose tags each holds. */
    private static final Map<String, String> TAG_FOLDERS = Map.of("items", "item", "blocks", "block", "entity_types", "entity_type", "damage_type", "damage_type");
    private final List<net.minecraft.tags.TagKey<?>> loadedTags = new ArrayList<>();

    /**
     * As the game's tag manager on each (re)load: data/<ns>/tags/<folder>/*.json of every pack, lowest priority first
     * ("replace": what lower packs listed is dropped), then each tag's entries resolved in its registry ("#id": that
     * tag's entries; an entry {"id", "required": false} may be missing; a missing required one fails the whole tag).
     * The tags of the last load are emptied first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadTags() {
        loadedTags.forEach(tag -> tag.values.clear());
        loadedTags.clear();
        // Only these four registries get tags here; the game's tag manager reads a tags folder for
        // every registry.
        TAG_FOLDERS.forEach((folder, registryName) -> {
            Map<ResourceLocation, List<com.google.gson.JsonElement>> entries = new java.util.TreeMap<>();
            for (Path pack : packs()) {
                new MultiPackResourceManager("data", List.of(pack)).m_214159_("tags/" + folder, f -> f.m_135815_().endsWith(".json")).forEach((file, resource) -> {
                    String path = file.m_135815_();
                    ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 6, path.length() - 5));
                    guard("tag file " + file + " of " + pack, () -> {
                        JsonObject json = readJson(resource);
                        List<com.google.gson.JsonElement> list = entries.computeIfAbsent(id, k -> new ArrayList<>());
                        if (json.has("replace") && json.get("replace").getAsBoolean()) list.clear();
                        json.getAsJsonArray("values").forEach(list::add);
                        return null;
                    });
                });
            }
            ForgeRegistry<Object> registry = ForgeRegistry.of(registryName);
            entries.keySet().forEach(id -> guard("tag " + folder + " #" + id, () -> {
                net.minecraft.tags.TagKey tag = net.minecraft.tags.TagKey.m_203882_(registry.getRegistryKey(), id);
                tag.values.addAll(tagValues(id, entries, registry, new java.util.HashSet<>()));
                return loadedTags.add(tag);
            }));
        });
    }

    private static java.util.Set<Object> tagValues(ResourceLocation id, Map<ResourceLocation, List<com.google.gson.JsonElement>> entries, ForgeRegistry<Object> registry,
            java.util.Set<ResourceLocation> seen) {
        if (!entries.containsKey(id) || !seen.add(id)) throw new IllegalStateException("missing or looping tag #" + id);
        java.util.Set<Object> values = new java.util.LinkedHashSet<>();
        for (com.google.gson.JsonElement entry : entries.get(id)) {
            boolean optional = entry.isJsonObject() && entry.getAsJsonObject().has("required") && !entry.getAsJsonObject().get("required").getAsBoolean();
            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            try {
                if (ref.startsWith("#")) {
                    values.addAll(tagValues(new ResourceLocation(ref.substring(1)), entries, registry, new java.util.HashSet<>(seen)));
                } else {
                    Object value = registry.getValue(new ResourceLocation(ref));
                    if (value == null) throw new IllegalStateException("missing entry " + ref);
                    values.add(value);
                }
            } catch (IllegalStateException e) {
                if (!optional) throw e;
            }
        }
        return values;
    }

    /** The mod's data, then the world's datapacks folder, then the packs given to the host, lowest priority first. */
    private List<Path> packs() {
        List<Path> packs = new ArrayList<>();
        packs.add(modRoot);
        Path worldPacks = server.m_129843_(LevelResource.f_78180_);
        if (Files.isDirectory(worldPacks)) {
            try (Stream<Path> s = Files.list(worldPacks)) {
                // Only folders count here, all of them on, in name order; the game also reads
                // zipped packs, and level.dat decides which packs are on and in what order.
                s.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        packs.addAll(dataPacks);
        return packs;
    }

    private void construct(ClassNode node) {
        guard("construct " + node.name, () -> {
            Class<?> c = Class.forName(node.name.replace('/', '.'));
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            mods.add(ctor.newInstance());
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private void subscribe(ClassNode node, AnnotationNode sub, IEventBus modBus) {
        String bus = "FORGE";
        List<String> dists = List.of("CLIENT", "DEDICATED_SERVER");
        if (sub.values != null) {
            for (int i = 0; i < sub.values.size(); i += 2) {
                String key = (String) sub.values.get(i);
                Object value = sub.values.get(i + 1);
                if (key.equals("bus")) bus = ((String[]) value)[1];
                if (key.equals("value")) {
                    List<String> d = new ArrayList<>();
                    for (String[] e : (List<String[]>) value) d.add(e[1]);
                    dists = d;
                }
            }
        }
        if (!dists.contains(FMLEnvironment.dist.name())) return;
        String target = bus;
        guard("subscribe " + node.name, () -> {
            Class<?> c = Class.forName(node.name.replace('/', '.'));
            (target.equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c);
            return null;
        });
    }

    private interface Step { Object run() throws Exception; }

    private void guardVoid(String what, Runnable r) { guard(what, () -> { r.run(); return null; }); }

    /** Runs a boot step; a failure is recorded and printed, and the boot goes on with the next step. */
    private void guard(String what, Step step) {
        // Forge stops loading at a mod's failing event and shows its error screen; here the
        // failure is only listed in errors() and the next step still runs.
        try {
            step.run();
        } catch (Throwable t) {
            Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : t;
            errors.add(what + ": " + cause);
            System.err.println("[standin] " + what + " failed: " + cause);
            if (Boolean.getBoolean("standin.trace")) cause.printStackTrace();
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        for (AnnotationNode a : node.visibleAnnotations) if (a.desc.equals(desc)) return a;
        return null;
    }

    /** The folder (or jar root) holding the mod's classes and resources. */
    private static Path findModRoot() {
        URL url = Host.class.getClassLoader().getResource(MOD_PACKAGE + "corewithstuff.class");
        if (url == null) throw new IllegalStateException("The mod's classes are not on the classpath");
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath("/");
            }
            Path p = Paths.get(uri);
            for (int i = 0; i <= MOD_PACKAGE.split("/").length; i++) p = p.getParent();
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot locate the mod's classes: " + url, e);
        }
    }

    /** Reads the mod's class files (without loading them) and keeps those with @Mod or @Mod.EventBusSubscriber. */
    private List<ClassNode> scan() {
        List<ClassNode> out = new ArrayList<>();
        Path pkg = modRoot.resolve(MOD_PACKAGE);
        try (Stream<Path> files = Files.walk(pkg)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                if (!f.toString().endsWith(".class")) continue;
                try (InputStream in = Files.newInputStream(f)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (annotation(node, MOD_ANNOTATION) != null || annotation(node, SUBSCRIBER_ANNOTATION) != null) out.add(node);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** Boots (args: world data pack folders), then runs each line of standard input as the player's command. */
    public static void main(String[] args) throws IOException {
        Path[] packs = new Path[args.length];
        for (int i = 0; i < args.length; i++) packs[i] = Paths.get(args[i]).toAbsolutePath();
        Host host = boot(packs);
        System.out.println("[standin] booted: " + host.mods.size() + " mod, " + host.subscribers.size() + " subscribers, "
                + host.reloadListeners.size() + " reload listeners, " + host.errors.size() + " boot errors; player " + host.player.m_6302_());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            for (String msg : host.run(line.trim())) System.out.println(msg);
            int before = host.player.received().size();
            host.tick(1);
            for (String msg : host.player.received().subList(before, host.player.received().size())) System.out.println(msg);
        }
    }
}

/*
 * Loads, from JSON files under the cws_throwables data folder, which items can be thrown and how,
 * and serves those settings to the throw event handlers. An instance is added to the reload
 * listeners through AddReloadListenerEvent, so the table is rebuilt on each data reload. apply
 * clears the table first and then adds one entry per valid file. The table is static and keyed by
 * Item, so isThrowable and getProperties see only the latest reload.
 */
package net.jalsanex.corewithstuff.item.throwable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CWSThrowableManager extends SimpleJsonResourceReloadListener {


    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<Item, CWSThrowableProperties> THROWABLES = new HashMap<>();

    public CWSThrowableManager() {
        super(GSON, "cws_throwables");
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new CWSThrowableManager());
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        apply(objectMap, resourceManager, profiler);
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        THROWABLES.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objectMap.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject json = entry.getValue().getAsJsonObject();
            // A file must be a JSON object with an item key; anything else is dropped without a
            // message.
            if (!json.has("item")) continue;

            ResourceLocation itemLoc = new ResourceLocation(json.get("item").getAsString());
            Item item = ForgeRegistries.ITEMS.getValue(itemLoc);
            // Ids for which the item registry lookup returns null are skipped rather than stored.
            if (item == null) continue;

            CWSThrowableProperties props = new CWSThrowableProperties();
            props.targetItem = item;
            props.velocity = GsonHelper.m_13820_(json, "velocity", 3.0f);
            props.damage = GsonHelper.m_13820_(json, "damage", 6.0f);
            props.gravity = GsonHelper.m_13820_(json, "gravity", 0.04f);
            // These defaults match the field defaults in CWSThrowableProperties, so a file with
            // only an item key gives velocity 3.0, damage 6.0 and a draw speed of 10 ticks.
            props.returnsToSender = GsonHelper.m_13855_(json, "returns_to_sender", true);
            props.drawSpeed = GsonHelper.m_13824_(json, "draw_speed", 10);


            // The string "null" marks no command, and the stop-using handler maps it to a real
            // null.
            props.commandOnBlockHit = GsonHelper.m_13851_(json, "command_on_block_hit", "null");
            props.commandOnEntityHit = GsonHelper.m_13851_(json, "command_on_entity_hit", "null");
            props.hideCommandOutput = GsonHelper.m_13855_(json, "hide_command_output", true);


            // When two files name the same item, only the one the loop reaches last is kept.
            THROWABLES.put(item, props);
        }
        System.out.println("[CoreWithStuff] Loaded " + THROWABLES.size() + " CWS Throwables.");
    }

    /**
     * Returns null for any item that was not loaded, and the stop handler relies on that.
     */
    public static CWSThrowableProperties getProperties(Item item) { return THROWABLES.get(item); }
    public static boolean isThrowable(Item item) { return THROWABLES.containsKey(item); }

}

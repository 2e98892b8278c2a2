/*
 * Loads creative-tab layouts from JSON resource files under "cws_tabs" and exposes them for
 * filling a creative tab. On each reload, apply rebuilds the shared categories map from scratch:
 * every file gives one TabCategory with a header texture, five ARGB colours and a
 * slot-number-to-SlotData map of resolved items. populateTab then reads that map through the
 * static INSTANCE and adds the main item of each slot whose required flag FeatureFlagManager
 * accepts. Tab contents therefore only reflect the data once a reload has run apply.
 */
package net.jalsanex.corewithstuff.client.tab;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

public class CustomTabManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    public static final CustomTabManager INSTANCE = new CustomTabManager();

    /**
     * Keyed by category_name, so two files with the same name keep one entry: the later put
     * replaces the value but keeps the first key's position in the LinkedHashMap.
     */
    public final Map<String, TabCategory> categories = new LinkedHashMap<>();

    public CustomTabManager() {
        super(GSON, "cws_tabs");
    }

    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first makes each reload a full replacement, so categories whose files were
        // removed do not survive.
        categories.clear();
        for (Map.Entry<ResourceLocation, JsonElement> entry : object.entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            // category_name is required: Gson's get returns null for a missing key, so getAsString
            // would throw and abort the reload.
            String catName = json.get("category_name").getAsString();

            ResourceLocation headerTexture = null;
            // A missing or whitespace-only header leaves headerTexture null rather than building a
            // location from an empty string.
            if (json.has("category_header") && !json.get("category_header").getAsString().trim().isEmpty()) {
                headerTexture = new ResourceLocation(json.get("category_header").getAsString());
            }

            int colorTop = parseColor(json, "color_top", 0xFFAAAAAA);
            int colorBottom = parseColor(json, "color_bottom", 0xFF999999);
            int colorOutline = parseColor(json, "color_outline", 0xFF3F3F3F);

            // Parse text colors
            int colorText = parseColor(json, "color_text", 0xFFFFFFFF);     // Defaults to white
            int colorTextBg = parseColor(json, "color_text_bg", 0x00000000); // Defaults to transparent

            Map<Integer, SlotData> slotMap = new HashMap<>();

            if (json.has("items")) {
                for (JsonElement itemElem : json.getAsJsonArray("items")) {
                    JsonObject itemObj = itemElem.getAsJsonObject();

                    // Slots are keyed by number, so a later entry with the same slot replaces the
                    // earlier one in slotMap.
                    int slot = itemObj.get("slot").getAsInt();

                    ResourceLocation mainId = ResourceLocation.m_135820_(itemObj.get("item").getAsString());
                    Item mainItem = mainId == null ? null : ForgeRegistries.ITEMS.getValue(mainId);

                    // A slot whose main id cannot be parsed, is not in the registry, or resolves
                    // to Items.f_41852_ is dropped entirely, alts included; alts that fail the
                    // same checks are skipped one by one.
                    if (mainItem != null && mainItem != Items.f_41852_) {
                        List<Item> alts = new ArrayList<>();
                        if (itemObj.has("alts")) {
                            for (JsonElement altElem : itemObj.getAsJsonArray("alts")) {
                                ResourceLocation altId = ResourceLocation.m_135820_(altElem.getAsString());
                                Item altItem = altId == null ? null : ForgeRegistries.ITEMS.getValue(altId);
                                if (altItem != null && altItem != Items.f_41852_) {
                                    alts.add(altItem);
                                }
                            }
                        }

                        // An absent required_flag becomes an empty string, which populateTab still
                        // passes to FeatureFlagManager.hasFlag.
                        String requiredFlag = itemObj.has("required_flag") ? itemObj.get("required_flag").getAsString() : "";
                        slotMap.put(slot, new SlotData(mainItem, alts, requiredFlag));
                    }
                }
            }

            categories.put(catName, new TabCategory(catName, headerTexture, colorTop, colorBottom, colorOutline, colorText, colorTextBg, slotMap));
        }
    }

    /**
     * Strips '#' and prepends "FF" to six-digit values, so "#3F3F3F" becomes 0xFF3F3F3F; eight
     * digits are taken as ARGB as given, other lengths parse without an alpha prefix, and
     * unparsable text falls back to defaultColor.
     */
    private int parseColor(JsonObject json, String key, int defaultColor) {
        if (json.has(key)) {
            String hex = json.get(key).getAsString().replace("#", "");
            if (hex.length() == 6) hex = "FF" + hex;
            try {
                // Parsing as long lets values such as FFAAAAAA, which exceed int range, parse; the
                // cast keeps the low 32 bits, giving a negative int with the same ARGB bits.
                return (int) Long.parseLong(hex, 16);
            } catch (NumberFormatException e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }

    public static void populateTab(CreativeModeTab.Output output) {
        // Categories are visited in map order, but slots come from a HashMap, so their order is
        // not the slot numbers; alts are never added here.
        INSTANCE.categories.values().forEach(cat ->
                cat.items().values().forEach(slotData -> {
                    if (FeatureFlagManager.hasFlag(slotData.requiredFlag())) {
                        output.m_246342_(new ItemStack(slotData.mainItem()));
                    }
                })
        );
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> object, ResourceManager manager, ProfilerFiller filler) {
        // The parsed file map goes straight to apply, where all parsing happens.
        apply(object, manager, filler);
    }

    public record SlotData(Item mainItem, List<Item> alts, String requiredFlag) {}

    public record TabCategory(
            String name,
            ResourceLocation headerTexture,
            int colorTop,
            int colorBottom,
            int colorOutline,
            int colorText,
            int colorTextBg,
            Map<Integer, SlotData> items
    ) {}
}

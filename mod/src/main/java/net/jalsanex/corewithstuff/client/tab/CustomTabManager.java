/*
 * Loads JSON files from the cws_tabs resource folder into a two-level map keyed first by target
 * tab id, then by category name, each holding a TabCategory with an optional header texture, five
 * packed colors and a slot-numbered map of items. Each time apply runs it clears tabCategories and
 * rebuilds it entry by entry, so readers see only the latest set of files. getCategoriesForTab
 * serves lookups, and the static populateTab walks the categories of
 * corewithstuff:custom_layout_tab through the shared INSTANCE and adds each main item that passes
 * its flag check to a creative tab output.
 */
package net.jalsanex.corewithstuff.client.tab;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class CustomTabManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * Shared instance; populateTab reads only from this object, so the loaded data reaches the
     * creative tab only if this same instance is the one whose apply runs.
     */
    public static final CustomTabManager INSTANCE = new CustomTabManager();

    /**
     * Outer key is the target tab, inner key the category name; both are LinkedHashMaps, so
     * iteration follows the order in which keys were first inserted.
     */
    public final Map<ResourceLocation, Map<String, TabCategory>> tabCategories = new LinkedHashMap<>();

    /**
     * requiredFlag is an empty string when the JSON omits required_flag; alts holds only ids that
     * resolved to an item.
     */
    public record SlotData(net.minecraft.world.item.Item mainItem, java.util.List<net.minecraft.world.item.Item> alts, String requiredFlag) {}
    /**
     * Colors are packed 0xAARRGGBB ints as produced by parseColor; headerTexture is null when
     * category_header is absent or blank.
     */
    public record TabCategory(String name, ResourceLocation headerTexture, int colorTop, int colorBottom, int colorOutline, int colorText, int colorTextBg, Map<Integer, SlotData> items) {}

    public CustomTabManager() {
        super(GSON, "cws_tabs");
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> object, ResourceManager manager, ProfilerFiller filler) {
        // Forwards its arguments unchanged to apply, where all parsing happens.
        apply(object, manager, filler);
    }

    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first means categories from files that are no longer present do not survive a
        // reload.
        tabCategories.clear();

        for (Map.Entry<ResourceLocation, JsonElement> entry : object.entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();

            // Files without target_tab go to corewithstuff:custom_layout_tab, the same key
            // populateTab reads.
            ResourceLocation targetTab = new ResourceLocation("corewithstuff", "custom_layout_tab");
            if (json.has("target_tab")) targetTab = new ResourceLocation(json.get("target_tab").getAsString());

            // category_name is read without a presence check, so every file is expected to supply
            // it.
            String catName = json.get("category_name").getAsString();
            ResourceLocation headerTexture = null;
            if (json.has("category_header") && !json.get("category_header").getAsString().trim().isEmpty()) {
                headerTexture = new ResourceLocation(json.get("category_header").getAsString());
            }

            // Renkleri ayrıştır (Varsayılan şık renkler)
            int colorTop = parseColor(json, "color_top", 0xFFAAAAAA);
            int colorBottom = parseColor(json, "color_bottom", 0xFF999999);
            int colorOutline = parseColor(json, "color_outline", 0xFF3F3F3F);
            int colorText = parseColor(json, "color_text", 0xFFFFFFFF);
            // The text background defaults to 0x00000000, which is fully transparent.
            int colorTextBg = parseColor(json, "color_text_bg", 0x00000000);

            // Keyed by slot number; a later item with the same slot replaces the earlier one.
            Map<Integer, SlotData> slotMap = new HashMap<>();
            if (json.has("items")) {
                for (JsonElement itemElem : json.getAsJsonArray("items")) {
                    JsonObject itemObj = itemElem.getAsJsonObject();
                    int slot = itemObj.get("slot").getAsInt();

                    ResourceLocation mainId = ResourceLocation.m_135820_(itemObj.get("item").getAsString());
                    net.minecraft.world.item.Item mainItem = mainId == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(mainId);
                    // An item id that resolves to nothing, or to Items.f_41852_, drops the whole
                    // entry along with its alts and flag, leaving that slot empty.
                    if (mainItem == null || mainItem == net.minecraft.world.item.Items.f_41852_) continue;

                    java.util.List<net.minecraft.world.item.Item> alts = new java.util.ArrayList<>();
                    if (itemObj.has("alts")) {
                        for (JsonElement altElem : itemObj.getAsJsonArray("alts")) {
                            ResourceLocation altId = ResourceLocation.m_135820_(altElem.getAsString());
                            net.minecraft.world.item.Item altItem = altId == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(altId);
                            // Unresolvable alternates are skipped one at a time without dropping
                            // the slot.
                            if (altItem != null && altItem != net.minecraft.world.item.Items.f_41852_) {
                                alts.add(altItem);
                            }
                        }
                    }

                    String requiredFlag = itemObj.has("required_flag") ? itemObj.get("required_flag").getAsString() : "";
                    slotMap.put(slot, new SlotData(mainItem, alts, requiredFlag));
                }
            }

            // If two files share a target tab and category name, the later one replaces the
            // earlier category while keeping its original position in iteration order.
            tabCategories.computeIfAbsent(targetTab, k -> new LinkedHashMap<>())
                    .put(catName, new TabCategory(catName, headerTexture, colorTop, colorBottom, colorOutline, colorText, colorTextBg, slotMap));
        }
    }

    // Özel Renk Ayrıştırıcı (#RRGGBB veya #AARRGGBB hex kodlarını destekler)
    private int parseColor(JsonObject json, String key, int defaultColor) {
        if (json.has(key)) {
            String hex = json.get(key).getAsString().replace("#", "");
            // Example: "#336699" becomes "336699", then "FF336699", giving 0xFF336699; eight-digit
            // values keep their own alpha, and other lengths are parsed as written, so "FFF"
            // yields 0x00000FFF.
            if (hex.length() == 6) hex = "FF" + hex; // Saydamlık eklenmemişse tam opak yap
            // Parsing as a long lets values above 0x7FFFFFFF such as FF336699 parse, and the cast
            // keeps the low 32 bits, which is the ARGB bit pattern; invalid hex falls back to the
            // default.
            try { return (int) Long.parseLong(hex, 16); } catch (NumberFormatException e) { return defaultColor; }
        }
        return defaultColor;
    }

    public Map<String, TabCategory> getCategoriesForTab(ResourceLocation tabKey) {
        // Unknown tabs yield an empty map instead of null.
        return tabCategories.getOrDefault(tabKey, Collections.emptyMap());
    }

    public static void populateTab(net.minecraft.world.item.CreativeModeTab.Output output) {
        ResourceLocation mainTabKey = new ResourceLocation("corewithstuff", "custom_layout_tab");
        // Only the main layout tab is filled here; categories aimed at other tabs are reachable
        // only through getCategoriesForTab.
        INSTANCE.getCategoriesForTab(mainTabKey).values().forEach(cat -> {
            cat.items().values().forEach(slotData -> {
                // Visibility is decided per slot by FeatureFlagManager.hasFlag; a slot without
                // required_flag passes its empty string as is.
                if (net.jalsanex.corewithstuff.feature.FeatureFlagManager.hasFlag(slotData.requiredFlag())) {
                    // Arama sonuçlarında veya main tabda sadece ana ürünü göster.
                    output.m_246342_(new net.minecraft.world.item.ItemStack(slotData.mainItem())); 
                }
            });
        });
    }
}

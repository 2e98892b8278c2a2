/*
 * Builds mob effects and potions at startup from JSON files. loadJsons gathers data from a
 * cws_startup folder inside each loaded mod file and from each folder or .zip in the game
 * directory's cws_packs, keeping only files under <namespace>/potions/ and tagging each with that
 * namespace. registerAll then creates one effect and one to three potions per entry, grouped into
 * one DeferredRegister per namespace for each registry, and attaches them to the given bus. Each
 * loadJsons call appends to LOADED_DATA, which is never cleared, and registerAll makes its own
 * call.
 */
package net.jalsanex.corewithstuff.potion;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CustomPotionLoader {
    private static final Gson GSON = new Gson();
    /**
     * Filled in scan order and read only by registerAll, so registration follows the order the
     * files were found.
     */
    private static final List<CustomPotionData> LOADED_DATA = new ArrayList<>();

    public static void loadJsons() {
        // 1. Scan Internal Jar Assets
        for (IModInfo mod : ModList.get().getMods()) {
            // Every listed mod is scanned, not just this one, so other mods can ship cws_startup
            // data inside their own files.
            Path rootPath = ModList.get().getModFileById(mod.getModId()).getFile().findResource("cws_startup");
            if (Files.exists(rootPath)) scanRoot(rootPath);
        }

        // 2. Scan External Content Packs
        Path packsDir = FMLPaths.GAMEDIR.get().resolve("cws_packs");
        try {
            // The folder is created on first run so packs have a place to go; an error here or
            // while listing skips all external packs but not the mod scan above.
            if (!Files.exists(packsDir)) Files.createDirectories(packsDir);
            try (Stream<Path> files = Files.list(packsDir)) {
                files.forEach(packPath -> {
                    if (Files.isDirectory(packPath)) {
                        Path startupPath = packPath.resolve("cws_startup");
                        if (Files.exists(startupPath)) scanRoot(startupPath);
                    } else if (packPath.toString().endsWith(".zip")) {
                        try {
                            // Opening the zip as its own file system lets the same Path-based scan
                            // walk its contents; a bad zip only skips that one pack.
                            FileSystem fs = FileSystems.newFileSystem(packPath);
                            Path startupPath = fs.getPath("cws_startup");
                            if (Files.exists(startupPath)) scanRoot(startupPath);
                        } catch (Exception e) {
                            System.err.println("[CoreWithStuff] Failed to read zip pack: " + packPath.getFileName());
                        }
                    }
                });
            }
        } catch (Exception e) {
            System.err.println("[CoreWithStuff] Failed to initialize cws_packs directory.");
            e.printStackTrace();
        }
    }

    private static void scanRoot(Path rootPath) {
        try (Stream<Path> files = Files.walk(rootPath)) {
            files.filter(p -> p.toString().endsWith(".json"))
                    .forEach(file -> {
                        Path relative = rootPath.relativize(file);
                        // For example, cws_startup/mymod/potions/healing.json relativizes to
                        // mymod/potions/healing.json, which has three names with potions second,
                        // so it loads under namespace mymod; deeper files under potions also
                        // qualify.
                        if (relative.getNameCount() >= 3 && relative.getName(1).toString().equals("potions")) {
                            String namespace = relative.getName(0).toString().replace("/", "").replace("\\", "");
                            loadSingleJson(file, namespace);
                        }
                    });
        } catch (Exception e) {
            System.err.println("[CoreWithStuff] Failed to scan cws_startup directory: " + rootPath);
            e.printStackTrace();
        }
    }

    private static void loadSingleJson(Path file, String namespace) {
        try (Reader reader = Files.newBufferedReader(file)) {
            // A file that parses to null, such as an empty one, is dropped, and a malformed file
            // is logged and skipped without stopping the scan.
            CustomPotionData data = GSON.fromJson(reader, CustomPotionData.class);
            if (data != null) {
                data.namespace = namespace;
                LOADED_DATA.add(data);
            }
        } catch (Exception e) {
            System.err.println("[CoreWithStuff] Failed to load JSON: " + file.getFileName());
            e.printStackTrace();
        }
    }

    public static void registerAll(IEventBus bus) {
        loadJsons();
        Map<String, DeferredRegister<MobEffect>> effectRegs = new HashMap<>();
        Map<String, DeferredRegister<Potion>> potionRegs = new HashMap<>();

        for (CustomPotionData data : LOADED_DATA) {
            String ns = data.namespace;
            // putIfAbsent builds a new DeferredRegister on every entry, but only the first one per
            // namespace is kept, so all entries in one namespace share a single register.
            effectRegs.putIfAbsent(ns, DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, ns));
            potionRegs.putIfAbsent(ns, DeferredRegister.create(ForgeRegistries.POTIONS, ns));

            int color = parseColor(data.color);
            MobEffectCategory category = data.isBeneficial ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL;

            // Register the Effect
            RegistryObject<CWSCustomEffect> effectObj = effectRegs.get(ns).register(data.id, () -> {
                CWSCustomEffect effect = new CWSCustomEffect(category, color, data);
                for (CustomPotionData.AttributeData attr : data.attributes) {
                    Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attr.attribute));
                    if (attribute != null) {
                        // The modifier UUID is derived from the effect and attribute names, so it
                        // stays the same across restarts and differs between effects.
                        effect.m_19472_(attribute, UUID.nameUUIDFromBytes((ns + ":" + data.id + "/" + attr.attribute).getBytes()).toString(), attr.amount, getOp(attr.operation));
                    }
                }
                return effect;
            });

            // Register the Base Potion
            potionRegs.get(ns).register(data.id, () -> new Potion(new MobEffectInstance(effectObj.get(), data.duration, data.amplifier)));

            // Register Long Variant (Auto-prepends "long_")
            if (data.hasLongVersion) {
                // The long and strong variants pass data.id as the Potion name, so they share the
                // base potion's name.
                potionRegs.get(ns).register("long_" + data.id, () -> new Potion(data.id, new MobEffectInstance(effectObj.get(), data.longDuration, data.amplifier)));
            }

            // Register Strong Variant (Auto-prepends "strong_")
            if (data.hasStrongVersion) {
                potionRegs.get(ns).register("strong_" + data.id, () -> new Potion(data.id, new MobEffectInstance(effectObj.get(), data.strongDuration, data.strongAmplifier)));
            }
        }

        // The registers are attached only after every entry has been queued, so all the register
        // calls above precede any registry event.
        effectRegs.values().forEach(r -> r.register(bus));
        potionRegs.values().forEach(r -> r.register(bus));
    }

    /**
     * For example, "#FF8800" parses to 0xFF8800, while a null or malformed value falls back to
     * 0xFFFFFF.
     */
    private static int parseColor(String hex) { try { return Integer.parseInt(hex.replace("#", ""), 16); } catch (Exception e) { return 0xFFFFFF; } }
    /**
     * Matching ignores case, and any other string, including "addition", gives ADDITION.
     */
    private static AttributeModifier.Operation getOp(String op) { return switch(op.toLowerCase()) { case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE; case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL; default -> AttributeModifier.Operation.ADDITION; }; }
}

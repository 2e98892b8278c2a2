/*
 * Reads potion definitions from JSON files and registers a mob effect and one or more potions for
 * each of them with Forge. loadJsons looks in a cws_startup folder inside every loaded mod's file
 * and then in the game directory; each subfolder there is a namespace, and its potions folder is
 * searched recursively for .json files. Every parsed file is added to the shared LOADED_DATA list.
 * registerAll reads that list and builds one effect register and one potion register per
 * namespace. It queues suppliers that create the objects when Forge fires registration, then
 * attaches every register to the given event bus.
 */
package net.jalsanex.corewithstuff.potion;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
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
    /**
     * One shared Gson instance parses every definition file.
     */
    private static final Gson GSON = new Gson();

    // Başlangıçta yüklenecek veriler
    private static final List<CustomPotionData> LOADED_DATA = new ArrayList<>();

    /**
     * Internal mod resources are scanned before the external game-directory folder, so LOADED_DATA
     * holds mod-supplied entries first. Every call appends to LOADED_DATA and nothing clears it.
     */
    public static void loadJsons() {
        for (IModInfo mod : ModList.get().getMods()) {
            // findResource gives a path inside the mod's own file; Files.exists screens out mods
            // that have no cws_startup folder.
            Path rootPath = ModList.get().getModFileById(mod.getModId()).getFile().findResource("cws_startup");
            if (Files.exists(rootPath)) {
                try (Stream<Path> namespaces = Files.list(rootPath).filter(Files::isDirectory)) {
                    namespaces.forEach(nsPath -> {
                        // Any '/' is stripped from the folder name so it can be used as the
                        // registry namespace.
                        String namespace = nsPath.getFileName().toString().replace("/", "");
                        Path potionsPath = nsPath.resolve("potions");
                        if (Files.exists(potionsPath)) scanFolder(potionsPath, namespace, true);
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
        // External definitions live in <game dir>/cws_startup/<namespace>/potions and are read
        // from disk with a FileReader, not through a mod file path.
        File externalRoot = new File(FMLPaths.GAMEDIR.get().toFile(), "cws_startup");
        if (externalRoot.exists()) {
            File[] namespaces = externalRoot.listFiles(File::isDirectory);
            if (namespaces != null) {
                for (File nsDir : namespaces) {
                    File potionsDir = new File(nsDir, "potions");
                    if (potionsDir.exists()) scanFolder(potionsDir.toPath(), nsDir.getName(), false);
                }
            }
        }
    }

    /**
     * A file that fails to read or parse is reported and skipped, so one bad file does not stop
     * the rest from loading.
     */
    private static void scanFolder(Path path, String namespace, boolean internal) {
        try (Stream<Path> files = Files.walk(path).filter(p -> p.toString().endsWith(".json"))) {
            files.forEach(file -> {
                // Internal paths may point inside a mod archive, so they are opened through
                // Files.newInputStream; external ones are opened as ordinary files.
                try (Reader reader = internal ? new InputStreamReader(Files.newInputStream(file)) : new FileReader(file.toFile())) {
                    CustomPotionData data = GSON.fromJson(reader, CustomPotionData.class);
                    if (data != null) {
                        // namespace is transient, so Gson never fills it from JSON and the folder
                        // name is always the one used. A file that parses to null, such as an
                        // empty file, is not added.
                        data.namespace = namespace;
                        LOADED_DATA.add(data);
                    }
                } catch (Exception ex) { System.err.println("[CoreWithStuff] Failed to load JSON: " + file.getFileName()); }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * This loads the JSON itself, so the list is filled before the loop runs.
     */
    public static void registerAll(IEventBus bus) {
        loadJsons(); // Verileri oku
        // Keyed by namespace, so all definitions under the same namespace folder share one effect
        // register and one potion register.
        Map<String, DeferredRegister<MobEffect>> effectRegs = new HashMap<>();
        Map<String, DeferredRegister<Potion>> potionRegs = new HashMap<>();

        for (CustomPotionData data : LOADED_DATA) {
            String ns = data.namespace;
            // DeferredRegister.create runs on every pass, but putIfAbsent keeps only the first
            // register made for each namespace.
            effectRegs.putIfAbsent(ns, DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, ns));
            potionRegs.putIfAbsent(ns, DeferredRegister.create(ForgeRegistries.POTIONS, ns));

            int color = parseColor(data.color);
            MobEffectCategory category = data.isBeneficial ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL;

            // 1. Status Effect'i Yarat (Komutları ve Nitelikleri Aktive Eder)
            RegistryObject<CWSCustomEffect> effectObj = effectRegs.get(ns).register(data.id, () -> {
                CWSCustomEffect effect = new CWSCustomEffect(category, color, data);
                // The supplier runs when the effect registry fires, so attribute lookups happen
                // then. An attribute id that resolves to null is skipped and the effect is
                // registered without it.
                for (CustomPotionData.AttributeData attr : data.attributes) {
                    Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attr.attribute));
                    if (attribute != null) {
                        // The modifier UUID is derived from the namespace, effect id and attribute id,
                        // so it is the same on every run and on every client.
                        effect.m_19472_(attribute, UUID.nameUUIDFromBytes((ns + ":" + data.id + "/" + attr.attribute).getBytes()).toString(), attr.amount, getOp(attr.operation));
                    }
                }
                return effect;
            });

            // 2. Standart Potion'ı Yarat
            potionRegs.get(ns).register(data.id, () -> new Potion(new MobEffectInstance(effectObj.get(), data.duration, data.amplifier)));

            // 3. Long (Uzatılmış) Versiyonu Yarat (Eğer "hasLongVersion": true ise)
            if (data.hasLongVersion) {
                // The long version is registered as "long_<id>" but passes data.id as the Potion's
                // name. For id "swift" it uses longDuration with the base amplifier.
                potionRegs.get(ns).register("long_" + data.id, () -> new Potion(data.id, new MobEffectInstance(effectObj.get(), data.longDuration, data.amplifier)));
            }

            // 4. Strong (Güçlendirilmiş) Versiyonu Yarat
            if (data.hasStrongVersion) {
                // The strong version is registered as "strong_<id>" and uses both strongDuration
                // and strongAmplifier instead of the base values.
                potionRegs.get(ns).register("strong_" + data.id, () -> new Potion(data.id, new MobEffectInstance(effectObj.get(), data.strongDuration, data.strongAmplifier)));
            }
        }

        // Registers are attached only after the loop, so every definition is queued before the bus
        // can fire registration.
        effectRegs.values().forEach(registry -> registry.register(bus));
        potionRegs.values().forEach(registry -> registry.register(bus));
    }

    /**
     * The '#' is removed and the rest is read as hex: "#FF8800" gives 0xFF8800. Null or non-hex
     * input falls into the catch and gives 0xFFFFFF.
     */
    private static int parseColor(String hex) {
        try { return Integer.parseInt(hex.replace("#", ""), 16); } catch (Exception e) { return 0xFFFFFF; }
    }

    /**
     * Matching ignores case, so "MULTIPLY_BASE" and "multiply_base" are treated alike. Any other
     * text, including "addition", maps to ADDITION.
     */
    private static AttributeModifier.Operation getOp(String op) {
        switch(op.toLowerCase()) {
            case "multiply_base": return AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total": return AttributeModifier.Operation.MULTIPLY_TOTAL;
            default: return AttributeModifier.Operation.ADDITION;
        }
    }
}

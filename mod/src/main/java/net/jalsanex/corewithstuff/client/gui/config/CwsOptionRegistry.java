/*
 * Builds the config screen's option list and applies presets, live changes and saves to it.
 * build() wraps each setting in a CwsOption bound to a SpaceConfig or ModCommonConfig value, or to
 * the shared featureFlags map, and groups the options into categories. The screen keeps the
 * returned list and passes it back to every other method here. Those methods fall into two sets:
 * the preset methods keep the preset selector in step with the values, and applyLive/saveAll
 * commit dirty options. saveAll then uses each category's Group to decide which backing file to
 * write. Call build() first, since it also reloads featureFlags.
 */
package net.jalsanex.corewithstuff.client.gui.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.client.SpacePreset;
import net.jalsanex.corewithstuff.config.ModCommonConfig;
import net.jalsanex.corewithstuff.feature.FeatureFlagFile;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;

/**
 * Регистр настроек конфиг-экрана.
 *
 * <p>Все категории и опции описаны в {@link #build()}. Заголовок категории берётся
 * из ключа перевода {@code cws.config.category.<key>}.
 */
public final class CwsOptionRegistry {

    /** Группы категорий - по ним save решает, какой файл записывать. */
    public enum Group {
        /**
         * The group decides what saveAll writes: VISUALS saves SpaceConfig.SPEC and refreshes the
         * visuals, GAMEPLAY saves ModCommonConfig.SPEC, and SYSTEM saves the feature-flag file.
         */
        VISUALS("visuals"),
        GAMEPLAY("gameplay"),
        SYSTEM("system");

        /**
         * Suffix for the group's title key, for example "visuals" becomes
         * cws.config.group.visuals.
         */
        private final String key;

        Group(String key) {
            this.key = key;
        }

        /**
         * Builds the title from the key each time it is called, so nothing is cached per group.
         */
        public Component title() {
            return Component.m_237115_("cws.config.group." + key);
        }
    }

    /** Категория: ключ заголовка, группа, опции. */
    public record Category(String key, Group group, List<CwsOption> options) {
        /**
         * The title key is derived from the record key in the same way as Group.title, for example
         * "lighting" becomes cws.config.category.lighting.
         */
        public Component title() {
            return Component.m_237115_("cws.config.category." + key);
        }
    }

    /** Снимок флагов фич - перечитывается при каждом вызове {@link #build()}. */
    private static Map<String, Boolean> featureFlags = FeatureFlagFile.load();

    /**
     * Static-only holder; it is never instantiated.
     */
    private CwsOptionRegistry() {}

    /**
     * Собрать все категории.
     */
    public static List<Category> build() {
        // Reload from disk so the feature toggles start from the file's current contents, not from
        // a map that an earlier screen edited but did not save. The toggle lambdas read this
        // static field on every call, so toggles from any build always see the newest map.
        featureFlags = FeatureFlagFile.load();

        // Category order is display order, and presetOption returns the first Preset it finds in
        // this order.
        List<Category> categories = new ArrayList<>();

        /* ----- quality: пресет качества неба ----- */
        categories.add(new Category("quality", Group.VISUALS, List.of(
                new CwsOption.Preset("space_preset", CwsOption.Scope.LIVE, SpaceConfig.SPACE_PRESET_VALUE),
                new CwsOption.Slider("space_body_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_BODY_QUALITY_VALUE, 0.0, 4.0, 0, ""),
                new CwsOption.Slider("space_body_roundness", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_BODY_ROUNDNESS_VALUE, 0.0, 100.0, 0, "%"),
                new CwsOption.Slider("space_star_glare", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_STAR_GLARE_VALUE, 0.0, 3.0, 2, "x"))));

        /* ----- planets ----- */
        categories.add(new Category("planets", Group.VISUALS, List.of(
                CwsOption.Toggle.of("sphere_planets", CwsOption.Scope.LIVE, SpaceConfig.SPHERE_PLANETS_VALUE),
                CwsOption.Toggle.of("circle_rings", CwsOption.Scope.LIVE, SpaceConfig.CIRCLE_RINGS_VALUE))));

        /* ----- blackholes ----- */
        categories.add(new Category("blackholes", Group.VISUALS, List.of(
                CwsOption.Toggle.of("sphere_blackhole", CwsOption.Scope.LIVE, SpaceConfig.SPHERE_BLACKHOLE_VALUE),
                CwsOption.Toggle.of("blackhole_accretion_disk", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_ACCRETION_DISK_VALUE),
                new CwsOption.Slider("blackhole_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_QUALITY_VALUE, 0.0, 3.0, 0, ""),
                new CwsOption.Slider("blackhole_warp_strength", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_WARP_STRENGTH_VALUE, 0.0, 2.0, 2, "x"),
                new CwsOption.Slider("blackhole_disk_brightness", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_DISK_BRIGHTNESS_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("blackhole_photon_brightness", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_PHOTON_BRIGHTNESS_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("blackhole_interior_visibility", CwsOption.Scope.LIVE,
                        SpaceConfig.BLACKHOLE_INTERIOR_VISIBILITY_VALUE, 16.0, 512.0, 0, ""))));

        /* ----- galaxies ----- */
        categories.add(new Category("galaxies", Group.VISUALS, List.of(
                CwsOption.Toggle.of("sphere_galaxies", CwsOption.Scope.LIVE, SpaceConfig.SPHERE_GALAXIES_VALUE),
                CwsOption.Toggle.of("galaxy_dust_lanes", CwsOption.Scope.LIVE,
                        SpaceConfig.GALAXY_DUST_LANES_VALUE),
                new CwsOption.Slider("galaxy_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.GALAXY_QUALITY_VALUE, 0.0, 3.0, 0, ""),
                new CwsOption.Slider("galaxy_star_density", CwsOption.Scope.LIVE,
                        SpaceConfig.GALAXY_STAR_DENSITY_VALUE, 0.25, 2.0, 2, "x"),
                new CwsOption.Slider("galaxy_glow_strength", CwsOption.Scope.LIVE,
                        SpaceConfig.GALAXY_GLOW_STRENGTH_VALUE, 0.0, 2.0, 2, "x"))));

        /* ----- meteors ----- */
        categories.add(new Category("meteors", Group.VISUALS, List.of(
                CwsOption.Toggle.of("space_meteors", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEORS_ENABLED_VALUE),
                CwsOption.Toggle.of("meteor_ring_physics", CwsOption.Scope.LIVE,
                        SpaceConfig.METEOR_RING_PHYSICS_VALUE),
                new CwsOption.Slider("space_meteor_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEOR_QUALITY_VALUE, 0.0, 3.0, 0, ""),
                new CwsOption.Slider("space_meteor_density", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEOR_DENSITY_VALUE, 0.0, 1.5, 2, "x"),
                new CwsOption.Slider("space_meteor_render_distance", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEOR_RENDER_DISTANCE_VALUE, 256.0, 8192.0, 0, "m"),
                new CwsOption.Slider("space_meteor_min_size", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEOR_MIN_SIZE_VALUE, 0.1, 64.0, 1, ""),
                new CwsOption.Slider("space_meteor_max_size", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_METEOR_MAX_SIZE_VALUE, 0.1, 128.0, 1, ""),
                new CwsOption.Slider("meteor_ring_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.METEOR_RING_QUALITY_VALUE, 0.0, 3.0, 0, ""),
                new CwsOption.Slider("meteor_ring_collision_budget", CwsOption.Scope.LIVE,
                        SpaceConfig.METEOR_RING_COLLISION_BUDGET_VALUE, 16.0, 256.0, 0, ""))));

        /* ----- lighting ----- */
        categories.add(new Category("lighting", Group.VISUALS, List.of(
                CwsOption.Toggle.of("space_lighting", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_ENABLED_VALUE),
                new CwsOption.Slider("space_lighting_star_strength", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_STAR_STRENGTH_VALUE, 0.0, 4.0, 2, "x"),
                new CwsOption.Slider("space_lighting_shadow_strength", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_SHADOW_STRENGTH_VALUE, 0.0, 1.0, 2, ""),
                new CwsOption.Slider("space_lighting_shadow_range", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_SHADOW_RANGE_VALUE, 4.0, 96.0, 0, "m"),
                new CwsOption.Slider("space_lighting_light_strength", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_LIGHT_STRENGTH_VALUE, 0.0, 4.0, 2, "x"),
                new CwsOption.Slider("space_lighting_ambient", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_AMBIENT_VALUE, 0.0, 1.0, 2, ""),
                new CwsOption.Slider("space_lighting_exposure", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_EXPOSURE_VALUE, 0.2, 3.0, 2, "x"),
                new CwsOption.Slider("space_lighting_quality", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_QUALITY_VALUE, 0.0, 4.0, 0, ""),
                new CwsOption.Slider("space_lighting_range", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_RANGE_VALUE, 32.0, 512.0, 0, "m"),
                new CwsOption.Slider("space_lighting_softness", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_SOFTNESS_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("space_lighting_ao", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_AO_VALUE, 0.0, 2.0, 2, "x"),
                new CwsOption.Slider("space_lighting_ao_radius", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_AO_RADIUS_VALUE, 0.25, 6.0, 2, "m"),
                new CwsOption.Slider("space_lighting_gi", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_GI_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("space_lighting_specular", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_SPECULAR_VALUE, 0.0, 2.0, 2, "x"),
                new CwsOption.Slider("space_lighting_volumetrics", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_VOLUMETRICS_VALUE, 0.0, 2.0, 2, "x"),
                new CwsOption.Slider("space_lighting_bounce", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_BOUNCE_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("space_lighting_bloom", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_BLOOM_VALUE, 0.0, 3.0, 2, "x"),
                new CwsOption.Slider("space_lighting_bloom_threshold", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_BLOOM_THRESHOLD_VALUE, 0.0, 1.0, 2, ""),
                CwsOption.Toggle.of("space_lighting_deferred", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_DEFERRED_VALUE),
                new CwsOption.Slider("space_lighting_reflections", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_REFLECTIONS_VALUE, 0.0, 2.0, 2, "x"),
                new CwsOption.Slider("space_lighting_world_blend", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_WORLD_BLEND_VALUE, 0.0, 1.0, 2, ""),
                CwsOption.Toggle.of("space_lighting_vanilla_shadows", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_VANILLA_SHADOWS_VALUE),
                new CwsOption.Slider("space_lighting_delight", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_DELIGHT_VALUE, 0.0, 1.0, 2, ""),
                CwsOption.Toggle.of("space_lighting_entity_shadows", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_ENTITY_SHADOWS_VALUE),
                CwsOption.Toggle.of("space_lighting_terrain_shadows", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_TERRAIN_SHADOWS_VALUE),
                new CwsOption.Slider("space_lighting_distance_falloff", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_DISTANCE_FALLOFF_VALUE, 0.0, 1.0, 2, ""),
                new CwsOption.Slider("space_lighting_reference_angle", CwsOption.Scope.LIVE,
                        SpaceConfig.SPACE_LIGHTING_REFERENCE_ANGLE_VALUE, 0.01, 180.0, 2, "°"))));

        /* ----- gameplay ----- */
        categories.add(new Category("world", Group.GAMEPLAY, List.of(
                new CwsOption.Slider("rubber_sap_drop_chance", CwsOption.Scope.LIVE,
                        ModCommonConfig.RUBBER_SAP_DROP_CHANCE, 0.0, 1.0, 2, ""))));

        /* ----- system: фичи ----- */
        List<CwsOption> features = new ArrayList<>();
        // One RESTART-scope toggle per known feature, keyed "feature.<name>". A feature missing
        // from the loaded map reads as false. The setter writes into featureFlags, which saveAll
        // later writes to disk.
        for (String feature : GlobalFeatureScanner.KNOWN_FEATURES) {
            // Because the scope is RESTART, applyLive never commits these toggles, and any dirty
            // one makes saveAll report that a restart is needed.
            features.add(new CwsOption.Toggle("feature." + feature, CwsOption.Scope.RESTART,
                    () -> featureFlags.getOrDefault(feature, false),
                    value -> featureFlags.put(feature, value), false));
        }
        // Placing the features in Group.SYSTEM is what routes their save to FeatureFlagFile.save
        // instead of a Forge spec.
        categories.add(new Category("features", Group.SYSTEM, features));

        // The list is mutable, but each category's options list from List.of is not; the features
        // list is the exception.
        return categories;
    }

    /* ===================== Пресет качества ===================== */

    /**
     * Опция-пресет из списка, либо null.
     */
    public static CwsOption.Preset presetOption(List<Category> categories) {
        // Linear scan in category order that returns the first Preset option. It returns null when
        // the list has no Preset, so callers must null-check.
        for (Category category : categories) {
            for (CwsOption option : category.options()) {
                if (option instanceof CwsOption.Preset preset) {
                    return preset;
                }
            }
        }
        return null;
    }

    /**
     * Применить пресет ко всем опциям, для которых он задаёт значение. Не-пресет
     * ничего не меняет.
     *
     * @return изменилось ли хоть одно значение
     */
    public static boolean applyPreset(List<Category> categories, SpacePreset preset) {
        // A value whose isPreset() is false leaves every option untouched and does not update the
        // selector either.
        if (!preset.isPreset()) {
            return false;
        }
        // This flag records only whether some option accepted a new value. Options the preset does
        // not mention never set it.
        boolean changed = false;
        for (Category category : categories) {
            for (CwsOption option : category.options()) {
                // valueFor returns null for keys the preset does not set, and those options keep
                // their current value. For example, a preset that only defines quality sliders
                // leaves the lighting toggles alone.
                Object wanted = preset.valueFor(option.key());
                // The short-circuit skips applyPresetValue when there is no wanted value. changed
                // becomes true only when applyPresetValue itself reports a change.
                if (wanted != null && option.applyPresetValue(wanted)) {
                    changed = true;
                }
            }
        }
        // The selector is set to this preset even if no value changed, so choosing a preset that
        // already matches still updates the label.
        CwsOption.Preset control = presetOption(categories);
        if (control != null) {
            control.setValue(preset);
        }
        return changed;
    }

    /** Какой пресет совпадает с текущими значениями - иначе CUSTOM. */
    public static SpacePreset detectPreset(List<Category> categories) {
        // Presets are tried in enum declaration order, and the first full match wins. If two
        // presets define identical values for the current options, the earlier one is reported.
        for (SpacePreset preset : SpacePreset.values()) {
            if (!preset.isPreset()) {
                continue;
            }
            // A preset matches when every option it gives a value for agrees. Keys it ignores
            // cannot disqualify it, so a preset that defines no values at all would match.
            boolean matches = true;
            for (Category category : categories) {
                for (CwsOption option : category.options()) {
                    Object wanted = preset.valueFor(option.key());
                    if (wanted != null && !option.matchesPresetValue(wanted)) {
                        matches = false;
                        // This break exits only the option loop. The check below then exits the
                        // category loop, so checking stops at the first mismatch.
                        break;
                    }
                }
                if (!matches) {
                    break;
                }
            }
            if (matches) {
                return preset;
            }
        }
        // Returned when no preset matches, including when the list is empty of any options a
        // preset checks against.
        return SpacePreset.CUSTOM;
    }

    /**
     * Обновить подпись пресета по текущим значениям, не меняя самих настроек.
     */
    public static void refreshPresetLabel(List<Category> categories) {
        // If there is no selector, nothing happens, and detectPreset is not run at all.
        CwsOption.Preset control = presetOption(categories);
        if (control != null) {
            // Only the selector's own value changes. It is set to the detected preset or CUSTOM,
            // and the other options are untouched.
            control.setValue(detectPreset(categories));
        }
    }

    /* ===================== Применение / сохранение ===================== */

    /** Закоммитить изменённые не-restart опции и обновить визуалы, не записывая файлы. */
    public static void applyLive(List<Category> categories) {
        // Set only when a committed option belongs to a VISUALS category, so SpaceConfig.refresh
        // runs once at the end rather than once per option.
        boolean visualsDirty = false;
        for (Category category : categories) {
            for (CwsOption option : category.options()) {
                // RESTART options are skipped, so they stay dirty here. A later saveAll therefore
                // still commits them and reports that a restart is needed.
                if (option.scope() != CwsOption.Scope.RESTART && option.isDirty()) {
                    if (category.group() == Group.VISUALS) {
                        visualsDirty = true;
                    }
                    // Gameplay options are committed here too, but no file is written and nothing
                    // is refreshed for them.
                    option.commit();
                }
            }
        }
        if (visualsDirty) {
            SpaceConfig.refresh();
        }
    }

    /**
     * Закоммитить все изменённые опции и записать затронутые файлы.
     *
     * @return нужен ли рестарт (трогали restart-опцию)
     */
    public static boolean saveAll(List<Category> categories) {
        // Each of the three group flags gates one write after the loop, so each file is written at
        // most once per call no matter how many of its options changed.
        boolean needsRestart = false;
        boolean visualsDirty = false;
        boolean gameplayDirty = false;
        boolean featuresDirty = false;

        for (Category category : categories) {
            for (CwsOption option : category.options()) {
                // Clean options are skipped entirely. If nothing is dirty, no file is written and
                // the method returns false.
                if (!option.isDirty()) {
                    continue;
                }
                // The switch has no default branch, so a new Group constant would be committed
                // without any file being written.
                switch (category.group()) {
                    case VISUALS:
                        visualsDirty = true;
                        break;
                    case GAMEPLAY:
                        gameplayDirty = true;
                        break;
                    case SYSTEM:
                        featuresDirty = true;
                        break;
                }
                // This catches any dirty RESTART option, including those outside SYSTEM.
                if (option.scope() == CwsOption.Scope.RESTART) {
                    needsRestart = true;
                }
                // Commit comes before the file writes below, so the writes see the new values. For
                // feature toggles, commit fills featureFlags through the setter from build.
                option.commit();
            }
        }

        // SpaceConfig is saved before it is refreshed, so the refresh runs on the committed
        // values. The refresh still runs if the save fails, because save swallows the error.
        if (visualsDirty) {
            save(SpaceConfig.SPEC);
            SpaceConfig.refresh();
        }
        if (gameplayDirty) {
            save(ModCommonConfig.SPEC);
        }
        if (featuresDirty) {
            // This writes the whole shared map, not just the changed keys, so any feature already
            // in the map but unknown to the scanner is written back as it is.
            FeatureFlagFile.save(featureFlags);
        }
        // True if at least one committed option had RESTART scope, whichever group it belonged to.
        return needsRestart;
    }

    /**
     * A RuntimeException thrown by spec.save() is dropped without a trace, and saveAll goes on to
     * its remaining writes and refresh. Only the feature-file save is called directly, without
     * this wrapper.
     */
    private static void save(ForgeConfigSpec spec) {
        try {
            spec.save();
        } catch (RuntimeException ignored) {
            // Неудачная запись не должна ронять GUI.
        }
    }
}

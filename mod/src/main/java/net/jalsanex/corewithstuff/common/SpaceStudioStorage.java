/*
 * Writes the studio's edits as JSON files into one datapack folder inside the world directory, and
 * deletes them or replaces them with removal markers. Every file sits under packRoot at
 * data/<namespace>/<folder>/<path>.json, built by the path helpers. save and delete send every
 * write through writeVerified, which backs up the old file, swaps in the new one, reads it back
 * and rolls back if the check fails. Neither save nor delete reloads anything; reloadWithPack is
 * the separate step that selects the pack and triggers a reload.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleOverride;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyCodec;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyOverride;
import net.jalsanex.corewithstuff.network.C2SDeleteStudioOverridePacket;

/*
 * Everything the studio lets you customise - body changes, galaxy
 * overrides, custom bodies, dimension overrides, skies and black holes - is
 * written into one generated datapack inside the world folder.
 */
public final class SpaceStudioStorage {

    /**
     * Used both as the folder name under the world's datapack directory and as the pack id looked
     * up in reloadWithPack, with and without a "file/" prefix.
     */
    private static final String PACK_NAME = "cws_generated_menus";
    /**
     * Pretty-printed output; every writer also appends a line separator, so each generated file
     * ends with a newline.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Millisecond precision keeps two backups of one file made within the same second apart; two
     * made in the same millisecond share a name, and the later copy replaces the earlier one.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /**
     * written counts the files written (or deleted and marked) before the method returned, so a
     * failure part-way still reports how far it got.
     */
    public record Result(boolean success, String message, int written) {}

    /**
     * Check run on the re-parsed file after a write; returning false makes writeVerified roll the
     * file back.
     */
    private interface Verifier {
        boolean accepts(JsonObject json);

    }

    private SpaceStudioStorage() {}

    // Re-scans the pack repository, selects the generated pack if it is
    // available and not yet selected, and reloads resources so newly written
    // files take effect.
    public static void reloadWithPack(MinecraftServer server, Consumer<String> onFailure) {
        // A null server returns without calling onFailure, so the caller gets no report.
        if (server == null) return;
        PackRepository repo = server.m_129891_();
        repo.m_10506_();
        // Copied so that adding the generated pack does not change the repository's own list
        // before it is handed to m_129861_.
        List<String> selected = new ArrayList<>(repo.m_10523_());
        // Both id forms are tried; each is added only if repo.m_10514_() contains it and it is not
        // already in the list, so no id is added twice.
        for (String packId : new String[]{"file/" + PACK_NAME, PACK_NAME}) {
            if (repo.m_10514_().contains(packId) && !selected.contains(packId)) {
                selected.add(packId);
            }
        }

        // The returned future is not waited on here; only failures are reported, through
        // onFailure, and a null exception message reaches it as the text "null".
        server.m_129861_(selected).exceptionally(throwable -> {
            if (onFailure != null) onFailure.accept(String.valueOf(throwable.getMessage()));
            return null;
        });
    }

    /**
     * Normalized so that the startsWith(root) checks in save and delete compare against paths that
     * were normalized the same way.
     */
    public static Path packRoot(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78180_).resolve(PACK_NAME).normalize();
    }

    /**
     * Slashes in the path become underscores, so one flat folder holds every body:
     * "mymod:moons/luna" maps to <root>/data/mymod/cws_planets/moons_luna.json.
     */
    public static Path planetPath(MinecraftServer server, ResourceLocation dimension) {
        return packRoot(server)
                .resolve("data").resolve(dimension.m_135827_())
                .resolve("cws_planets")
                .resolve(dimension.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /** The combined (base body + environment override) environment for a dimension,
     *  written as a planet file's environment section. */
    private static PlanetJson.Environment merge(ResourceLocation dimension, List<DimensionOverride> dims) {
        // The first override in dims whose dimension equals the given one wins, and later matches
        // are ignored. Each null field falls back to the base value. The skybox instead uses the
        // skyboxSet flag, so an override can carry a null texture on purpose. The description
        // always comes from the base.
        PlanetJson.Environment base = PlanetManager.environmentOf(dimension);
        DimensionOverride o = null;
        if (dims != null) for (DimensionOverride candidate : dims) {
            if (candidate != null && dimension.equals(candidate.dimension)) { o = candidate; break; }
        }
        // No list, or no matching override, returns the base environment unchanged.
        if (o == null) return base;
        return new PlanetJson.Environment(
                o.skyboxSet ? o.skyboxTexture : base.skybox(),
                o.useCoreSkybox != null ? o.useCoreSkybox : base.coreSkybox(),
                o.gravity != null ? o.gravity : base.gravity(),
                o.hasOxygen != null ? o.hasOxygen : base.oxygen(),
                o.hasRadiation != null ? o.hasRadiation : base.radiation(),
                o.hasAcidRain != null ? o.hasAcidRain : base.acidRain(),
                o.isBurning != null ? o.isBurning : base.burning(),
                o.bedWorks != null ? o.bedWorks : base.bedWorks(),
                o.negatesFallDamage != null ? o.negatesFallDamage : base.noFall(),
                o.customLighting != null ? o.customLighting : base.customLighting(),
                o.environmentMeteors != null ? o.environmentMeteors : base.meteors(),
                o.distantStructures != null ? o.distantStructures : base.distantStructures(),
                base.description());
    }

    /**
     * Same layout as planetPath; only the folder name differs, which is also true of every path
     * helper below.
     */
    public static Path bodyPath(MinecraftServer server, ResourceLocation dimension) {
        return packRoot(server)
                .resolve("data").resolve(dimension.m_135827_())
                .resolve("cws_body_overrides")
                .resolve(dimension.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /**
     * save never writes to this folder; only delete removes files here, before it writes the
     * galaxy marker to createdGalaxyPath.
     */
    public static Path galaxyPath(MinecraftServer server, ResourceLocation id) {
        return packRoot(server)
                .resolve("data").resolve(id.m_135827_())
                .resolve("cws_galaxy_overrides")
                .resolve(id.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    public static Path studioBodyPath(MinecraftServer server, ResourceLocation id) {
        return packRoot(server)
                .resolve("data").resolve(id.m_135827_())
                .resolve("cws_studio_bodies")
                .resolve(id.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /**
     * Holds both saved black hole overrides and their removal markers, so a delete overwrites the
     * saved file rather than removing it.
     */
    public static Path blackHolePath(MinecraftServer server, ResourceLocation id) {
        return packRoot(server)
                .resolve("data").resolve(id.m_135827_())
                .resolve("cws_black_holes")
                .resolve(id.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    public static Path dimensionPath(MinecraftServer server, ResourceLocation dimension) {
        return packRoot(server)
                .resolve("data").resolve(dimension.m_135827_())
                .resolve("cws_dimension_overrides")
                .resolve(dimension.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /**
     * Receives created galaxies, galaxy overrides already applied to their base definition, and
     * galaxy removal markers, so these share one file per id.
     */
    public static Path createdGalaxyPath(MinecraftServer server, ResourceLocation id) {
        return packRoot(server)
                .resolve("data").resolve(id.m_135827_())
                .resolve("cws_galaxies")
                .resolve(id.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /**
     * Deleting a sky only removes this file; no marker is written for skies.
     */
    public static Path skyPath(MinecraftServer server, ResourceLocation dimension) {
        return packRoot(server)
                .resolve("data").resolve(dimension.m_135827_())
                .resolve("cws_sky_overrides")
                .resolve(dimension.m_135815_().replace('/', '_') + ".json")
                .normalize();
    }

    /**
     * Used for a dimension override that has no known body. Only non-null fields become keys, so
     * unset values stay absent rather than becoming false, and a blank description is left out.
     * The "dimension" key is always present, which is what save's verifier checks.
     */
    private static JsonObject environmentOnly(ResourceLocation dimension, PlanetJson.Environment env) {
        JsonObject json = new JsonObject();
        json.addProperty("dimension", dimension.toString());
        if (env.description() != null && !env.description().isBlank()) json.addProperty("description", env.description());
        if (env.skybox() != null) json.addProperty("texture", env.skybox().toString());
        if (env.coreSkybox() != null) json.addProperty("use_core_skybox", env.coreSkybox());
        if (env.gravity() != null) json.addProperty("gravity_multiplier", env.gravity());
        if (env.oxygen() != null) json.addProperty("has_oxygen", env.oxygen());
        if (env.radiation() != null) json.addProperty("has_radiation", env.radiation());
        if (env.acidRain() != null) json.addProperty("has_acid_rain", env.acidRain());
        if (env.burning() != null) json.addProperty("is_burning", env.burning());
        if (env.bedWorks() != null) json.addProperty("bed_works", env.bedWorks());
        if (env.noFall() != null) json.addProperty("negates_fall_damage", env.noFall());
        if (env.customLighting() != null) json.addProperty("use_custom_lighting", env.customLighting());
        if (env.meteors() != null) json.addProperty("environment_meteors", env.meteors());
        if (env.distantStructures() != null) json.addProperty("use_distant_structures", env.distantStructures());
        return json;
    }

    /**
     * Deletes the target's older override files (backing each one up first)
     * and, where the target has one, writes a removal marker so the entry
     * stays removed in this world.
     */
    public static Result delete(MinecraftServer server, C2SDeleteStudioOverridePacket.Target target,
                                ResourceLocation id) {
        // Checked before the switch, so a null id never reaches the path helpers.
        if (server == null || id == null) return new Result(false, "Nothing to delete.", 0);
        Path root = packRoot(server);
        List<Path> dataFiles = new ArrayList<>();
        Path marker = null;
        JsonObject markerJson = null;
        // BODY and CREATED clear the same three files. BLACK_HOLE deletes nothing and only writes
        // a marker, SKY only deletes, and any other target does neither, which ends in "Nothing to
        // remove".
        switch (target) {
            case BODY, CREATED -> {
                dataFiles.add(bodyPath(server, id));
                dataFiles.add(studioBodyPath(server, id));
                dataFiles.add(dimensionPath(server, id));
                // The planet file is overwritten with a marker instead of being deleted; the
                // marker JSON must hold a "removed" key to pass the read-back check.
                marker = planetPath(server, id);
                markerJson = PlanetJson.removal(id);
            }
            case DIMENSION -> {
                dataFiles.add(dimensionPath(server, id));
                marker = planetPath(server, id);
                markerJson = PlanetJson.removal(id);
            }
            case GALAXY -> {
                dataFiles.add(galaxyPath(server, id));
                marker = createdGalaxyPath(server, id);
                // Galaxy markers use the key "id" and black hole markers use "dimension", the same
                // keys save checks for in those files.
                markerJson = removalMarker("id", id);
            }
            case BLACK_HOLE -> {
                marker = blackHolePath(server, id);
                markerJson = removalMarker("dimension", id);
            }
            case SKY -> dataFiles.add(skyPath(server, id));
            default -> {
            }
        }
        // Counts deleted files plus one for a marker that was written, so a BODY delete can report
        // at most 4.
        int removed = 0;
        try {
            for (Path path : dataFiles) {
                // Any resolved path that leaves the pack root is refused. Files deleted earlier in
                // the loop stay deleted, and removed reports how many.
                if (!path.startsWith(root)) return new Result(false, "Unsafe path for " + id, removed);
                if (!Files.exists(path)) continue;
                // Copied into the backups tree first, so a deleted override can still be recovered
                // from there.
                createBackup(path);
                Files.delete(path);
                removed++;
            }
            if (marker != null && markerJson != null) {
                if (!marker.startsWith(root)) return new Result(false, "Unsafe path for " + id, removed);
                String json = GSON.toJson(markerJson) + System.lineSeparator();
                // writeVerified backs up any existing file at the marker path before overwriting
                // it, so a saved planet file is kept as a backup too.
                String error = writeVerified(marker, json, j -> j != null && j.has("removed"));
                if (error != null) return new Result(false, error, removed);
                removed++;
            }
        } catch (IOException failed) {
            return new Result(false, "Could not delete: " + safe(failed), removed);
        }
        // This happens only when no listed file existed and no marker applies, that is for SKY or
        // the default branch.
        if (removed == 0) return new Result(false, "Nothing to remove for " + id + ".", 0);
        return new Result(true, "Removed " + id + ". It will stay gone in this world.", removed);
    }

    /**
     * For key "id" and id "mymod:andromeda" this gives {"id":"mymod:andromeda","removed":true}.
     */
    private static JsonObject removalMarker(String key, ResourceLocation id) {
        JsonObject json = new JsonObject();
        json.addProperty(key, id.toString());
        json.addProperty("removed", true);
        return json;
    }

    /**
     * Each shorter overload passes null for the lists it lacks, and save treats null the same as
     * an empty list.
     */
    public static Result save(MinecraftServer server,
                              List<BodyOverride> bodies,
                              List<GalaxyOverride> galaxies,
                              List<StudioBody> createdBodies) {
        return save(server, bodies, galaxies, createdBodies, null);
    }

    public static Result save(MinecraftServer server,
                              List<BodyOverride> bodies,
                              List<GalaxyOverride> galaxies,
                              List<StudioBody> createdBodies,
                              List<BlackHoleOverride> blackHoles) {
        return save(server, bodies, galaxies, createdBodies, blackHoles, null, null);
    }

    public static Result save(MinecraftServer server,
                              List<BodyOverride> bodies,
                              List<GalaxyOverride> galaxies,
                              List<StudioBody> createdBodies,
                              List<BlackHoleOverride> blackHoles,
                              List<DimensionOverride> dimensions,
                              List<SkySettings> skies) {
        return save(server, bodies, galaxies, createdBodies, blackHoles, dimensions, skies, null);
    }

    public static Result save(MinecraftServer server,
                              List<BodyOverride> bodies,
                              List<GalaxyOverride> galaxies,
                              List<StudioBody> createdBodies,
                              List<BlackHoleOverride> blackHoles,
                              List<DimensionOverride> dimensions,
                              List<SkySettings> skies,
                              List<GalaxyDefinition> createdGalaxies) {
        if (server == null) return new Result(false, "No server.", 0);
        // With every list null or empty nothing is touched, not even pack.mcmeta, and the result
        // is a failure.
        if ((bodies == null || bodies.isEmpty())
                && (galaxies == null || galaxies.isEmpty())
                && (createdBodies == null || createdBodies.isEmpty())
                && (blackHoles == null || blackHoles.isEmpty())
                && (dimensions == null || dimensions.isEmpty())
                && (skies == null || skies.isEmpty())
                && (createdGalaxies == null || createdGalaxies.isEmpty())) {
            return new Result(false, "Nothing to save.", 0);
        }

        Path root = packRoot(server);
        int written = 0;
        try {
            // Runs before any data file is written; an existing pack.mcmeta is left as it is.
            ensurePackMetadata(root);
            // Records which dimensions already got a planet file from a body or created body, so
            // the dimension loop below does not overwrite them; those files already include the
            // merged override.
            Set<ResourceLocation> writtenPlanets = new HashSet<>();
            if (bodies != null) for (BodyOverride body : bodies) {
                if (body == null || body.destination == null) continue;
                WorldPlanet base = PlanetManager.findBody(body.destination);
                // Destinations that PlanetManager does not know are skipped silently and are not
                // counted.
                if (base == null) continue;
                WorldPlanet finalBody = body.apply(base);
                ResourceLocation host = PlanetManager.hostOf(body.destination);
                Path out = planetPath(server, body.destination);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + body.destination, written);
                // The planet file combines the edited body, its host from PlanetManager, and the
                // environment merged with the full dimensions list.
                String json = GSON.toJson(PlanetJson.toJson(finalBody, host, merge(body.destination, dimensions))) + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("dimension"));

                if (error != null) return new Result(false, error, written);

                writtenPlanets.add(body.destination);

                written++;

            }
            // Runs after the body loop, so if an id appears in both lists, the created body's
            // planet file replaces the edited one, and the first file is kept as a backup.
            if (createdBodies != null) for (StudioBody body : createdBodies) {
                if (body == null || body.id == null) continue;
                Path out = planetPath(server, body.id);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + body.id, written);
                String json = GSON.toJson(PlanetJson.toJson(body.toWorldPlanet(), body.host, merge(body.id, dimensions))) + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("dimension"));
                if (error != null) return new Result(false, error, written);
                writtenPlanets.add(body.id);
                written++;
            }
            // Handles dimension overrides whose planet file was not written above: a known body
            // gets a full planet file, and an unknown dimension gets environmentOnly output.
            if (dimensions != null) for (DimensionOverride override : dimensions) {
                if (override == null || override.dimension == null || writtenPlanets.contains(override.dimension)) {
                    continue;
                }
                WorldPlanet base = PlanetManager.findBody(override.dimension);
                Path out = planetPath(server, override.dimension);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + override.dimension, written);
                String json = GSON.toJson(base == null
                        ? environmentOnly(override.dimension, merge(override.dimension, dimensions))
                        : PlanetJson.toJson(base, PlanetManager.hostOf(override.dimension), merge(override.dimension, dimensions)))
                        + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("dimension"));
                if (error != null) return new Result(false, error, written);
                written++;
            }

            // Galaxy ids missing from CosmicManager.SERVER_GALAXIES are skipped. The full
            // definition with the override applied is written to createdGalaxyPath, not
            // galaxyPath.
            if (galaxies != null) for (GalaxyOverride galaxy : galaxies) {
                if (galaxy == null || galaxy.id == null) continue;
                GalaxyDefinition base = CosmicManager.SERVER_GALAXIES.get(galaxy.id);
                if (base == null) continue;
                Path out = createdGalaxyPath(server, galaxy.id);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + galaxy.id, written);
                String json = GSON.toJson(GalaxyCodec.toJson(galaxy.apply(base))) + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("id"));
                if (error != null) return new Result(false, error, written);
                written++;
            }

            // Created bodies are written a second time, now as their own studio body file; the
            // check requires StudioBody.fromJson to accept the re-read JSON.
            if (createdBodies != null) for (StudioBody body : createdBodies) {
                if (body == null || body.id == null) continue;
                Path out = studioBodyPath(server, body.id);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + body.id, written);
                String json = GSON.toJson(body.toJson()) + System.lineSeparator();
                String error = writeVerified(out, json, j -> StudioBody.fromJson(j) != null);
                if (error != null) return new Result(false, error, written);
                written++;
            }

            // Every dimension override is also saved as its own file, including those whose planet
            // file was skipped because a body already covered it.
            if (dimensions != null) for (DimensionOverride dimension : dimensions) {
                if (dimension == null || dimension.dimension == null) continue;
                Path out = dimensionPath(server, dimension.dimension);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + dimension.dimension, written);
                String json = GSON.toJson(dimension.toJson()) + System.lineSeparator();
                String error = writeVerified(out, json, j -> DimensionOverride.fromJson(j) != null);
                if (error != null) return new Result(false, error, written);
                written++;
            }

            // Runs after the galaxy override loop, so a created galaxy with the same id replaces
            // the file that override produced.
            if (createdGalaxies != null) for (GalaxyDefinition galaxy : createdGalaxies) {
                if (galaxy == null || galaxy.id == null) continue;
                Path out = createdGalaxyPath(server, galaxy.id);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + galaxy.id, written);
                String json = GSON.toJson(GalaxyCodec.toJson(galaxy)) + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("id"));
                if (error != null) return new Result(false, error, written);
                written++;
            }

            if (skies != null) for (SkySettings sky : skies) {
                if (sky == null || sky.dimension == null) continue;
                Path out = skyPath(server, sky.dimension);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + sky.dimension, written);
                String json = GSON.toJson(sky.toJson()) + System.lineSeparator();
                String error = writeVerified(out, json, j -> SkySettings.fromJson(j) != null);
                if (error != null) return new Result(false, error, written);
                written++;
            }

            if (blackHoles != null) for (BlackHoleOverride blackHole : blackHoles) {
                if (blackHole == null || blackHole.id == null) continue;
                Path out = blackHolePath(server, blackHole.id);
                if (!out.startsWith(root)) return new Result(false, "Unsafe path for " + blackHole.id, written);
                String json = GSON.toJson(blackHole.toJson()) + System.lineSeparator();
                String error = writeVerified(out, json, j -> j != null && j.has("dimension"));
                if (error != null) return new Result(false, error, written);
                written++;
            }
        } catch (IOException failed) {
            // The first I/O error stops the whole save. Files written before it stay in place, and
            // written says how many there were.
            return new Result(false, "Could not write datapack: " + safe(failed), written);
        } catch (RuntimeException e) {

            // Runtime errors from building the JSON, such as in apply or toJson, are printed and
            // reported instead of being thrown; earlier files are kept.
            e.printStackTrace();
            return new Result(false, "Could not build the datapack: " + safe(e), written);
        }
        // written counts files, not entries: one created body yields two files, and so does a
        // dimension override with no body.
        return new Result(true, "Saved " + written + " override file(s) to " + PACK_NAME + ".", written);
    }

    /**
     * Returns null on success, or an error message ending in a note on the rollback. Steps: back
     * up any existing file, write target.json.tmp, move it over the target, then parse it back and
     * run the verifier.
     */
    private static String writeVerified(Path target, String json, Verifier verifier) throws IOException {
        Files.createDirectories(target.getParent());
        Path backup = createBackup(target);
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(tmp, json, StandardCharsets.UTF_8);
        try {
            // An atomic replace is tried first; if the file system refuses it, a plain replacing
            // move is used instead.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            // A Gson parse error is a RuntimeException, so malformed output is caught below and
            // rolled back like a failed check.
            JsonObject read = GSON.fromJson(Files.readString(target, StandardCharsets.UTF_8), JsonObject.class);
            if (read != null && verifier.accepts(read)) return null;
            // For example: "Read-back verification failed for luna.json (previous file restored)".
            return "Read-back verification failed for " + target.getFileName() + restore(target, backup);
        } catch (RuntimeException e) {
            return "Read-back parse failed for " + target.getFileName() + ": " + safe(e) + restore(target, backup);
        }
    }

    /**
     * Only creates the metadata when it is absent, so an edited pack.mcmeta survives later saves.
     */
    private static void ensurePackMetadata(Path root) throws IOException {
        Path metadata = root.resolve("pack.mcmeta");
        if (Files.exists(metadata)) return;
        Files.createDirectories(root);
        Files.writeString(metadata,
                "{\n  \"pack\": {\n    \"pack_format\": 15,\n    \"description\": \"CWS in-game generated content\"\n  }\n}\n",
                StandardCharsets.UTF_8);
    }

    /**
     * Returns null when there is nothing to back up, which restore reads as "new file". For
     * example, <root>/data/mymod/cws_planets/luna.json is copied to
     * <root>/backups/mymod/cws_planets/luna/<stamp>.json.
     */
    private static Path createBackup(Path target) throws IOException {
        if (!Files.exists(target)) return null;
        String name = target.getFileName().toString();
        if (name.endsWith(".json")) name = name.substring(0, name.length() - 5);
        Path dir = backupRoot(target).resolve(name);
        Files.createDirectories(dir);
        Path backup = dir.resolve(LocalDateTime.now().format(STAMP) + ".json");
        Files.copy(target, backup, StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    /**
     * With a backup, the old contents are copied back over the target; without one, the target was
     * new and is deleted. The returned text is appended to writeVerified's error message.
     */
    private static String restore(Path target, Path backup) {
        try {
            if (backup != null && Files.exists(backup)) {
                Files.copy(backup, target, StandardCopyOption.REPLACE_EXISTING);
                return " (previous file restored)";
            }
            Files.deleteIfExists(target);
            return " (new file removed)";
        } catch (IOException e) {
            return " (rollback also failed: " + safe(e) + ")";
        }
    }

    /** Backups live under the pack root (pack/backups/...) - outside the
     *  "data" folder, mirroring the file's path below "data", so each file's
     *  backup history is one folder. */
    private static Path backupRoot(Path target) {
        // Walks up from the target's folder to the nearest ancestor named "data", and mirrors the
        // path below it under a "backups" folder next to "data".
        for (Path p = target.getParent(); p != null; p = p.getParent()) {
            Path name = p.getFileName();
            if (name != null && name.toString().equals("data")) {
                Path pack = p.getParent();
                if (pack != null) {
                    return pack.resolve("backups").resolve(p.relativize(target.getParent()));
                }
            }
        }
        // With no "data" ancestor, backups go into a "backups" folder beside the target.
        return target.getParent().resolve("backups");
    }

    /**
     * Falls back to the class's simple name when there is no usable message, so a
     * NullPointerException without text reports as "NullPointerException".
     */
    private static String safe(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
    }
}

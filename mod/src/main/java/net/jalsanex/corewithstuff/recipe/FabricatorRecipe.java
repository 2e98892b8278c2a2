/*
 * Defines a fabricator recipe that is chosen by player progress rather than by container contents.
 * It holds result stacks, a print time, an energy cost, required item stacks, and advancement and
 * scoreboard conditions that hasMetPlayerRequirements checks against a ServerPlayer. The container
 * check accepts any input. The nested serializer builds a recipe from JSON and turns every missing
 * optional section into an empty list. It copies the recipe across the network as length-prefixed
 * lists in a fixed order that the reader and writer must share.
 */
package net.jalsanex.corewithstuff.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.crafting.CraftingHelper;

import org.jetbrains.annotations.Nullable;

public class FabricatorRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final String category;
    /**
     * Holds the display_name value. When it is empty, getDisplayName falls back to the first
     * result's name.
     */
    private final String customName;
    /**
     * Can be empty when the JSON has neither results nor result. In that case both single-result
     * methods return ItemStack.f_41583_.
     */
    private final List<ItemStack> results;
    private final int printTime;
    private final int energyCost;
    /**
     * These stacks are stored and synced, but neither hasMetPlayerRequirements nor the container
     * check in this class reads them.
     */
    private final List<ItemStack> requiredItems;
    private final List<ResourceLocation> requiredAdvancements;

    private final List<ScoreRequirement> requiredScores;

    public FabricatorRecipe(ResourceLocation id, String category, String customName, List<ItemStack> results,
                            int printTime, int energyCost,
                            List<ItemStack> requiredItems, List<ResourceLocation> requiredAdvancements, List<ScoreRequirement> requiredScores) {
        this.id = id;
        this.category = category;
        this.customName = customName;
        this.results = results;
        this.printTime = printTime;
        this.energyCost = energyCost;
        this.requiredItems = requiredItems;
        this.requiredAdvancements = requiredAdvancements;
        this.requiredScores = requiredScores;
    }

    public String getCategory() { return category; }
    /**
     * A non-empty customName is passed to Component.m_237115_ and rendered with getString.
     * Otherwise the first result's m_41786_ text is used. Example: with customName "" and no
     * results, the method returns "Unknown".
     */
    public String getDisplayName() {
        if (customName != null && !customName.isEmpty()) {
            return Component.m_237115_(customName).getString();
        }
        return results.isEmpty() ? "Unknown" : results.get(0).m_41786_().getString();
    }

    public int getPrintTime() { return printTime; }
    public int getEnergyCost() { return energyCost; }
    public List<ItemStack> getRequiredItems() { return requiredItems; }
    public List<ResourceLocation> getRequiredAdvancements() { return requiredAdvancements; }
    public List<ScoreRequirement> getRequiredScores() { return requiredScores; }

    public List<ItemStack> getResultItems() { return results; }

    /**
     * Returns false at the first unmet condition and checks every advancement before any score.
     * When both lists are empty it returns true. Each advancement id is resolved through
     * player.f_8924_.m_129889_(). An id that does not resolve counts as unmet, as does one whose
     * progress for this player does not report m_8193_.
     */
    public boolean hasMetPlayerRequirements(ServerPlayer player) {
        if (!this.requiredAdvancements.isEmpty()) {
            for (ResourceLocation advId : this.requiredAdvancements) {
                Advancement adv = player.f_8924_.m_129889_().m_136041_(advId);
                if (adv == null || !player.m_8960_().m_135996_(adv).m_8193_()) {
                    return false;
                }
            }
        }

        if (!this.requiredScores.isEmpty()) {
            Scoreboard scoreboard = player.m_36329_();
            for (ScoreRequirement req : this.requiredScores) {
                Objective objective = scoreboard.m_83477_(req.objective());
                // A missing objective, or a player with no entry in that objective, fails the
                // requirement before any score value is read.
                if (objective == null || !scoreboard.m_83461_(player.m_6302_(), objective)) {
                    return false;
                }

                net.minecraft.world.scores.Score score = scoreboard.m_83471_(player.m_6302_(), objective);
                // The threshold is inclusive: with minScore 5, a score of 5 passes and a score of
                // 4 fails.
                if (score.m_83400_() < req.minScore()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Accepts any container and level. Whether a player may use the recipe is decided by
     * hasMetPlayerRequirements instead.
     */
    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) { return true; }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess pRegistryAccess) {
        // Exposes only the first result. Any further results can be reached only through
        // getResultItems.
        return this.results.isEmpty() ? ItemStack.f_41583_ : this.results.get(0).m_41777_();
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) { return true; }

    @Override
    public ItemStack m_8043_(RegistryAccess pRegistryAccess) {
        return this.results.isEmpty() ? ItemStack.f_41583_ : this.results.get(0).m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() { return Serializer.INSTANCE; }

    @Override
    public RecipeType<?> m_6671_() { return Type.INSTANCE; }

    public static class Type implements RecipeType<FabricatorRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "fabricator";
    }

    /**
     * One scoreboard threshold: the player's score in the objective named here must be at least
     * minScore.
     */
    public record ScoreRequirement(String objective, int minScore) {}

    public static class Serializer implements RecipeSerializer<FabricatorRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = new ResourceLocation("corewithstuff", "fabricator");

        @Override
        public FabricatorRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String category = GsonHelper.m_13851_(json, "category", "category.corewithstuff.general");
            String customName = GsonHelper.m_13851_(json, "display_name", "");

            List<ItemStack> results = new ArrayList<>();
            // A results array takes precedence over result, which is ignored when both keys are
            // present. If neither key is present the list stays empty. Each element must be a JSON
            // object describing an item stack.
            if (json.has("results")) {
                JsonArray resultsArray = GsonHelper.m_13933_(json, "results");
                for (JsonElement el : resultsArray) {
                    results.add(ShapedRecipe.m_151274_(el.getAsJsonObject()));
                }
            } else if (json.has("result")) {
                results.add(ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")));
            }

            int printTime = GsonHelper.m_13824_(json, "print_time_ticks", 100);
            int energyCost = GsonHelper.m_13824_(json, "energy_cost", 1000);

            // When the requirements block is missing it becomes an empty object. The items,
            // advancements and scores lists then all stay empty, and hasMetPlayerRequirements
            // passes for any player.
            JsonObject reqs = json.has("requirements") ? GsonHelper.m_13930_(json, "requirements") : new JsonObject();

            List<ItemStack> items = new ArrayList<>();
            if (reqs.has("items")) {
                for (JsonElement el : reqs.getAsJsonArray("items")) {
                    items.add(CraftingHelper.getItemStack(el.getAsJsonObject(), true));
                }
            }

            List<ResourceLocation> advancements = new ArrayList<>();
            if (reqs.has("advancements")) {
                for (JsonElement el : reqs.getAsJsonArray("advancements")) {
                    // Each advancement entry is a plain id string turned directly into a
                    // ResourceLocation.
                    advancements.add(new ResourceLocation(el.getAsString()));
                }
            }

            List<ScoreRequirement> scores = new ArrayList<>();
            if (reqs.has("scores")) {
                // Each score entry is an object whose objective and min keys become one
                // ScoreRequirement. For example, an objective "kills" with min 5 gives
                // ScoreRequirement("kills", 5).
                for (JsonElement el : reqs.getAsJsonArray("scores")) {
                    JsonObject scoreObj = el.getAsJsonObject();
                    scores.add(new ScoreRequirement(
                            GsonHelper.m_13906_(scoreObj, "objective"),
                            GsonHelper.m_13927_(scoreObj, "min")
                    ));
                }
            }

            return new FabricatorRecipe(id, category, customName, results, printTime, energyCost, items, advancements, scores);
        }

        @Override
        @Nullable
        public FabricatorRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads fields in exactly the order m_6178_ writes them. Each list is preceded by its
            // int count and is rebuilt into a fresh ArrayList.
            String category = buffer.m_130277_();
            String customName = buffer.m_130277_();

            int resultsSize = buffer.readInt();
            List<ItemStack> results = new ArrayList<>();
            for (int i = 0; i < resultsSize; i++) { results.add(buffer.m_130267_()); }

            int printTime = buffer.readInt();
            int energyCost = buffer.readInt();

            int itemSize = buffer.readInt();
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < itemSize; i++) { items.add(buffer.m_130267_()); }

            int advSize = buffer.readInt();
            List<ResourceLocation> advs = new ArrayList<>();
            for (int i = 0; i < advSize; i++) { advs.add(buffer.m_130281_()); }

            int scoreSize = buffer.readInt();
            List<ScoreRequirement> scores = new ArrayList<>();
            for (int i = 0; i < scoreSize; i++) {
                // Java evaluates constructor arguments left to right, so the objective string is
                // read before its int, which matches the order the writer uses.
                scores.add(new ScoreRequirement(buffer.m_130277_(), buffer.readInt()));
            }

            return new FabricatorRecipe(id, category, customName, results, printTime, energyCost, items, advs, scores);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, FabricatorRecipe recipe) {
            // customName is always written, even when empty. A JSON-built recipe carries "" here
            // rather than null, so the field survives the round trip.
            buffer.m_130070_(recipe.category);
            buffer.m_130070_(recipe.customName);

            buffer.writeInt(recipe.results.size());
            // Results and required items are written with the same stack writer, and the reader
            // restores both lists with m_130267_.
            recipe.results.forEach(buffer::m_130055_);

            buffer.writeInt(recipe.printTime);
            buffer.writeInt(recipe.energyCost);

            buffer.writeInt(recipe.requiredItems.size());
            recipe.requiredItems.forEach(buffer::m_130055_);

            buffer.writeInt(recipe.requiredAdvancements.size());
            recipe.requiredAdvancements.forEach(buffer::m_130085_);

            // Each score is written as its objective string followed by its minScore int, after
            // the count, to match the reader's loop.
            buffer.writeInt(recipe.requiredScores.size());
            for (ScoreRequirement score : recipe.requiredScores) {
                buffer.m_130070_(score.objective());
                buffer.writeInt(score.minScore());
            }
        }
    }
}

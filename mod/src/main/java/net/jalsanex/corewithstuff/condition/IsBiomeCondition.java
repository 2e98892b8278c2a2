/*
 * Checks whether the biome at a living entity's block position has the id set in the biome
 * property, comparing the key's string form with the configured text. The serializer passes the
 * string through unchanged, with minecraft:plains as the default.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class IsBiomeCondition extends Condition {

    private final String targetBiome;

    public IsBiomeCondition(String targetBiome) {
        this.targetBiome = targetBiome;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();

        // The biome is sampled at the single BlockPos pos, not across the entity's whole size.
        Holder<Biome> biomeHolder = level.m_204166_(pos);

        // If the holder has no key, the Optional is empty and the result is false. String.equals
        // makes the match exact and case-sensitive, so configured values must follow the form
        // shown in the description, such as minecraft:plains.
        return biomeHolder.m_203543_().map(key -> key.m_135782_().toString().equals(targetBiome)).orElse(false);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_BIOME.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> BIOME = new StringProperty("biome")
                .configurable("The registry name of the biome to check for.");

        public Serializer() {
            this.withProperty(BIOME, "minecraft:plains");
        }

        @Override
        public Condition make(JsonObject json) {
            String biomeId = this.getProperty(json, BIOME);
            return new IsBiomeCondition(biomeId);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity is currently inside a specific biome (e.g., 'minecraft:plains' or 'modid:biomename').";
        }
    }
}

/*
 * Tests whether any entity near the context's living entity lies in a box around it and passes
 * optional type, custom-name and tag filters. The Serializer reads five JSON properties, using its
 * defaults for missing ones, and hands them to the constructor. On each call, active builds the
 * box from distance and directions, runs the m_6249_ query with a filter lambda, and holds true
 * when the returned list is non-empty. Nothing is cached between calls.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class NearestEntityCondition extends Condition {

    /**
     * Each of the three filter strings counts as "no filter" when it is null, empty or "null" in
     * any letter case.
     */
    private final String entityType;
    private final String entityTags;
    private final String entityName;
    private final double distance;
    private final String directions;

    public NearestEntityCondition(String entityType, String entityTags, String entityName, double distance, String directions) {
        this.entityType = entityType;
        this.entityTags = entityTags;
        this.entityName = entityName;
        this.distance = distance;
        this.directions = directions;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity player = context.getLivingEntity();
        // With no living entity, or a null m_9236_(), the condition is false, since the entity
        // query below is made through m_9236_().
        if (player == null || player.m_9236_() == null) return false;

        String dirProperty = directions.toLowerCase();
        // "look" becomes the string from m_6350_().m_122433_(). The switch narrows the box only if
        // that string equals one of its case labels; any other value leaves the full cube.
        if (dirProperty.equals("look")) dirProperty = player.m_6350_().m_122433_();

        // Start from a cube of half-width distance centred on the entity; the default distance 1.0
        // gives a box 2 blocks wide on each axis.
        double minX = -distance, minY = -distance, minZ = -distance;
        double maxX = distance, maxY = distance, maxZ = distance;

        // Each direction zeroes one bound so only that half of the cube remains. With distance 5,
        // "up" keeps Y from 0 to +5 while X and Z stay at -5..+5. "all" and unknown values reach
        // default and keep the whole cube.
        switch (dirProperty) {
            case "above", "up" -> minY = 0.0D;
            case "below", "down" -> maxY = 0.0D;
            case "north" -> maxZ = 0.0D;
            case "south" -> minZ = 0.0D;
            case "west" -> maxX = 0.0D;
            case "east" -> minX = 0.0D;
		default -> { }
        }

        // The offsets are added to the entity's m_20185_, m_20186_ and m_20189_ coordinates, so
        // the box moves with it.
        AABB scanBox = new AABB(
                player.m_20185_() + minX, player.m_20186_() + minY, player.m_20189_() + minZ,
                player.m_20185_() + maxX, player.m_20186_() + maxY, player.m_20189_() + maxZ
        );

        // The lambda runs once per candidate entity; the three checks run in sequence, and failing
        // any one rejects the entity.
        List<Entity> entities = player.m_9236_().m_6249_(player, scanBox, e -> {
            if (entityType != null && !"null".equalsIgnoreCase(entityType) && !entityType.isEmpty()) {
                // The type must equal the registry key string exactly and with the same case, e.g.
                // "minecraft:zombie".
                String typeStr = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString();
                if (!typeStr.equals(entityType)) return false;
            }
            if (entityName != null && !"null".equalsIgnoreCase(entityName) && !entityName.isEmpty()) {
                // An entity for which m_8077_() is false is rejected before its name is compared;
                // the match on getString() is exact.
                if (!e.m_8077_() || !e.m_7770_().getString().equals(entityName)) return false;
            }
            if (entityTags != null && !"null".equalsIgnoreCase(entityTags) && !entityTags.isEmpty()) {
                // The whole entityTags string is looked up as one element, so "a,b" is treated as
                // a single tag, not two.
                if (!e.m_19880_().contains(entityTags)) return false;
            }
            return true;
        });

        return !entities.isEmpty();
    }

    @Override
	public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.NEAREST_ENTITY.get();
    }

    public static class Serializer extends ConditionSerializer {
		/**
		 * Because the default type is "minecraft:player", only players match unless a config sets
		 * another type or "null".
		 */
		public static final PalladiumProperty<String> ENTITY_TYPE = new StringProperty("entity_type").configurable("The entity type that it is looking for.");
        public static final PalladiumProperty<String> ENTITY_TAGS = new StringProperty("entity_tags").configurable("What tag(s) the entity has, if they have any.");
        public static final PalladiumProperty<String> ENTITY_NAME = new StringProperty("entity_name").configurable("The custom name of the entity, if they have one.");
        public static final PalladiumProperty<Double> DISTANCE = new DoubleProperty("distance").configurable("The distance of the entity from the player.");
        public static final PalladiumProperty<String> DIRECTIONS = new StringProperty("directions").configurable("The directions to check (all, above, below, north, south, east, west, look).");

        public Serializer() {
            this.withProperty(ENTITY_TYPE, "minecraft:player");
            this.withProperty(ENTITY_TAGS, "null");
            this.withProperty(ENTITY_NAME, "null");
            this.withProperty(DISTANCE, 1.0);
            this.withProperty(DIRECTIONS, "all");
        }

        @Override
		public Condition make(JsonObject json) {
            String type = this.getProperty(json, ENTITY_TYPE);
            String tags = this.getProperty(json, ENTITY_TAGS);
            String name = this.getProperty(json, ENTITY_NAME);
            // The getProperty results go straight to the constructor; a value a config leaves out
            // takes the default set in the Serializer constructor.
            double distance = this.getProperty(json, DISTANCE);
            String directions = this.getProperty(json, DIRECTIONS);
            return new NearestEntityCondition(type, tags, name, distance, directions);
        }

        @Override
		public String getDocumentationDescription() {
            return "Checks if a specific entity type, name, or tag is within a certain distance and direction.";
        }
    }
}

// Stand-in for Minecraft's EntityType: only the members corewithstuff calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player", 0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = vanilla("zombie", 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> f_20524_ = vanilla("skeleton", 0.6F, 1.99F);
    public static final EntityType<?> f_20558_ = vanilla("creeper", 0.6F, 1.7F);
    public static final EntityType<?> f_20550_ = vanilla("wither", 0.9F, 3.5F);
    public static final EntityType<?> f_20549_ = vanilla("bat", 0.5F, 0.9F);
    public static final EntityType<net.minecraft.world.entity.animal.SnowGolem> f_20528_ = vanilla("snow_golem", 0.7F, 1.9F);
    public static final EntityType<net.minecraft.world.entity.monster.Husk> f_20458_ = vanilla("husk", 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.Witch> f_20495_ = vanilla("witch", 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = vanilla("villager", 0.6F, 1.95F);
    public static final EntityType<?> f_20509_ = vanilla("f_20509_", 0.6F, 0.6F);
    public static final EntityType<?> f_20508_ = vanilla("f_20508_", 0.6F, 0.6F);
    public static final EntityType<?> f_20453_ = vanilla("f_20453_", 0.6F, 0.6F);
    public static final EntityType<?> f_20526_ = vanilla("spider", 1.4F, 0.9F);
    public static final EntityType<?> f_20511_ = vanilla("enderman", 0.6F, 2.9F);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", 0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, float w, float h) {
        // Each type made here gets MISC as its category and no factory, unlike Minecraft, where
        // for example zombie, skeleton and creeper are MONSTER types.
        EntityType<T> type = new EntityType<>(null, MobCategory.MISC, w, h, "minecraft:" + name);
        // Vanilla types are in the entity type registry under their names.
        ((net.minecraftforge.registries.ForgeRegistry<EntityType<?>>) net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES)
                .register(new net.minecraft.resources.ResourceLocation("minecraft", name), type);
        return type;
    }

    /**
     * With no factory, as for each type made by vanilla above, this gives null, unlike Minecraft,
     * which builds a new entity.
     */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    public float m_20678_() { return width; }

    public float m_20679_() { return height; }

    /** The type's name as a translatable text, keyed by its registry id (entity.<ns>.<path>). */
    public net.minecraft.network.chat.Component m_20676_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this);
        return net.minecraft.network.chat.Component.m_237115_(id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    @Override
    public String toString() { return name; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This and the update interval setter below ignore their argument in this stub;
         * Minecraft's builder stores both on the built type.
         */
        public Builder<T> m_20702_(int range) { return this; }

        public Builder<T> m_20717_(int interval) { return this; }

        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, width, height, name); }
    }
}

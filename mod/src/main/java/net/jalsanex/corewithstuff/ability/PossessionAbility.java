/*
 * Lets a server player take control of the living entity they are looking at. On each enabled
 * server tick, if the player is neither possessing nor possessed, a 3-block ray from the eyes
 * picks the closest non-spectator living entity. The target is checked against the type whitelist,
 * the blacklist and PossessionImmunityAbility, then handed to PossessionManager.startPossession
 * with the inherit-powers and first-person-limb settings. The last tick looks up the possessed
 * entity by the player's UUID and ends the possession. Because tick keeps running, the
 * isPossessing check is what stops a new possession from starting every tick.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.ResourceLocationListProperty;
import net.jalsanex.corewithstuff.possession.PossessionManager;

/**
 * Common server-authoritative possession control.
 */
public class PossessionAbility extends Ability {

    /**
     * Passed unchanged to startPossession, which decides what inheriting involves.
     */
    public static final PalladiumProperty<Boolean> INHERIT_POWERS = new BooleanProperty("inherit_powers")
            .configurable("Temporarily gain Palladium powers owned by the possessed entity");
    public static final PalladiumProperty<Boolean> FIRST_PERSON_LIMB = new BooleanProperty("first_person_limb")
            .configurable("Render a limb from the possessed entity in first person when supported");
    /**
     * The whitelist applies only when this is true, so an empty whitelist with this on rejects
     * every target.
     */
    public static final PalladiumProperty<Boolean> USE_WHITELIST = new BooleanProperty("use_whitelist")
            .configurable("Only allow entity types listed in whitelist");
    public static final PalladiumProperty<List<ResourceLocation>> WHITELIST = new ResourceLocationListProperty("whitelist")
            .configurable("Entity type IDs allowed to be possessed");
    public static final PalladiumProperty<Boolean> USE_BLACKLIST = new BooleanProperty("use_blacklist")
            .configurable("Block entity types listed in blacklist");
    public static final PalladiumProperty<List<ResourceLocation>> BLACKLIST = new ResourceLocationListProperty("blacklist")
            .configurable("Entity type IDs that cannot be possessed");

    public PossessionAbility() {
        // With these defaults both lists are off, so any registered living entity type can be
        // targeted unless it is immune.
        this.withProperty(INHERIT_POWERS, true)
            .withProperty(FIRST_PERSON_LIMB, true)
            .withProperty(USE_WHITELIST, false)
            .withProperty(WHITELIST, Collections.emptyList())
            .withProperty(USE_BLACKLIST, false)
            .withProperty(BLACKLIST, Collections.emptyList());
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only enabled ticks of a ServerPlayer on the server go further.
        if (entity.m_9236_().m_5776_() || !enabled || !(entity instanceof ServerPlayer player)) {
            return;
        }

        // Skipping when the player is on either side of a possession keeps one possession per
        // player and stops a possessed player from possessing others.
        if (PossessionManager.isPossessing(player) || PossessionManager.isPossessed(player)) {
            return;
        }

        // 3.0 is the reach in blocks; getTargetEntity squares it for the hit search.
        LivingEntity target = getTargetEntity(player, 3.0D);
        // Immunity is checked last, through the static map kept by PossessionImmunityAbility.
        if (target == null || !isTargetAllowed(target, instance) || PossessionImmunityAbility.isImmune(target)) {
            return;
        }

        PossessionManager.startPossession(player, target,
                instance.getProperty(INHERIT_POWERS),
                instance.getProperty(FIRST_PERSON_LIMB));
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        // Looked up by UUID, not by what the player now faces, so whatever possession is recorded
        // ends even if the player looks elsewhere.
        LivingEntity target = PossessionManager.getPossessedEntity(player.m_20148_());
        if (target != null) {
            PossessionManager.endPossession(player, target);
        }
    }

    private boolean isTargetAllowed(LivingEntity target, AbilityInstance instance) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // A type with no registry key can't be matched against either list, so it is refused.
        if (id == null) {
            return false;
        }
        @SuppressWarnings("unchecked")
        List<ResourceLocation> whitelist = instance.getProperty(WHITELIST);
        @SuppressWarnings("unchecked")
        List<ResourceLocation> blacklist = instance.getProperty(BLACKLIST);
        // The whitelist is checked first, and a null list with the whitelist on rejects the
        // target. Example: with the whitelist on and holding only minecraft:pig, a cow target
        // returns false here.
        if (instance.getProperty(USE_WHITELIST) && (whitelist == null || !whitelist.contains(id))) {
            return false;
        }
        // With the blacklist off or null the target passes; otherwise it fails only if its id is
        // listed. A type in both lists is refused by whichever check is on.
        return !instance.getProperty(USE_BLACKLIST) || blacklist == null || !blacklist.contains(id);
    }

    private LivingEntity getTargetEntity(ServerPlayer player, double range) {
        // Builds a segment from the eyes along the view vector for range blocks. The search box is
        // the player's bounds stretched along that vector and grown by 1 on each side, so entities
        // beside the ray are considered.
        Vec3 eyePos = player.m_146892_();
        Vec3 viewVec = player.m_20252_(1.0F);
        Vec3 endPos = eyePos.m_82549_(viewVec.m_82490_(range));

        AABB searchBox = player.m_20191_().m_82369_(viewVec.m_82490_(range)).m_82377_(1.0D, 1.0D, 1.0D);

        // The last argument is a squared distance: a range of 3 gives 9. The filter leaves out the
        // player, spectators and non-living entities.
        EntityHitResult hitResult = ProjectileUtil.m_37287_(player, eyePos, endPos, searchBox,
                e -> e instanceof LivingEntity && e != player && !e.m_5833_(), range * range);

        if (hitResult != null && hitResult.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    @Override
    public String getDocumentationDescription() {
        return "Possesses the looked-at living entity. Optional properties can inherit its Palladium powers, render its first-person limb, and restrict target entity types with whitelist/blacklist rules.";
    }
}

/*
 * Forwards movement-restriction flags to entities that implement CWSMovementRestrictedEntity, and
 * zeroes an entity's movement input. setRestricted does nothing for entities without that
 * interface, and isRestricted returns false for them. suppressMovementInput resets the entity's
 * own input fields. When Palladium is loaded and the entity is a player, it also releases
 * Palladium's five tracked movement keys.
 */
package net.jalsanex.corewithstuff.movement;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.threetag.palladium.util.property.PalladiumProperties;
import net.threetag.palladium.util.property.PalladiumProperty;

public final class MovementRestriction {
	/**
	 * Read once when the class loads, so the mod list is checked a single time rather than on
	 * every suppression call.
	 */
	private static final boolean PALLADIUM_LOADED = ModList.get().isLoaded("palladium");

	private MovementRestriction() {}

	public static void setRestricted(LivingEntity entity, Object token, boolean restricted) {
		if (entity instanceof CWSMovementRestrictedEntity extension) {
			extension.corewithstuff$setMovementRestricted(token, restricted);
		}
	}

	public static boolean isRestricted(LivingEntity entity) {
		return entity instanceof CWSMovementRestrictedEntity extension
				&& extension.corewithstuff$isMovementRestricted();
	}

	/** Clears the entity's movement input, sprinting and sneaking, plus Palladium's key states for players. */
	public static void suppressMovementInput(LivingEntity entity) {
		entity.f_20900_ = 0.0F;
		entity.f_20901_ = 0.0F;
		entity.f_20902_ = 0.0F;
		entity.m_6858_(false);
		entity.m_20260_(false);
		// The Palladium-only nested class is reached only behind this check, so without Palladium
		// its classes are never loaded.
		if (PALLADIUM_LOADED && entity instanceof Player player) {
			PalladiumKeys.clear(player);
		}
	}

	/**
	 * Only touched when Palladium is loaded.
	 */
	private static final class PalladiumKeys {
		static void clear(Player player) {
			clearKey(player, PalladiumProperties.JUMP_KEY_DOWN);
			clearKey(player, PalladiumProperties.LEFT_KEY_DOWN);
			clearKey(player, PalladiumProperties.RIGHT_KEY_DOWN);
			clearKey(player, PalladiumProperties.FORWARD_KEY_DOWN);
			clearKey(player, PalladiumProperties.BACKWARDS_KEY_DOWN);
		}

		private static void clearKey(Player player, PalladiumProperty<Boolean> property) {
			// Players that lack the property are skipped, and the property is written only when it
			// is true, so keys that are already false are left alone.
			if (property.isRegistered(player) && property.get(player)) property.set(player, false);
		}
	}
}

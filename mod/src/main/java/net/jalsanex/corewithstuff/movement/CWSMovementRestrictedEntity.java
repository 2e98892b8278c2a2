/*
 * Marks an entity as movement-restricted per token and reports whether any restriction holds.
 */
package net.jalsanex.corewithstuff.movement;

public interface CWSMovementRestrictedEntity {
    void corewithstuff$setMovementRestricted(Object token, boolean restricted);

    boolean corewithstuff$isMovementRestricted();
}

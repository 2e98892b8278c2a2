/*
 * Extends the armour stand. Its constructor sets five flags to true and six rotations to zero. Its
 * overrides return false from two boolean queries and leave two entity-contact callbacks empty, so
 * contact with other entities does nothing here.
 */
package net.jalsanex.corewithstuff.entity;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public class HologramDummyEntity extends ArmorStand {

    public HologramDummyEntity(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        this.m_6842_(true);
        this.m_31675_(true);
        this.m_31678_(true);
        this.m_20242_(true);
        this.m_20331_(true);

        // Each of the six rotation setters receives all-zero angles.
        this.m_31623_(new Rotations(0, 0, 0));
        this.m_31628_(new Rotations(0, 0, 0));
        this.m_31639_(new Rotations(0, 0, 0));
        this.m_31651_(new Rotations(0, 0, 0));
        this.m_31597_(new Rotations(0, 0, 0));
        this.m_31616_(new Rotations(0, 0, 0));
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // do nothing
    }

    @Override
    public void m_7334_(Entity entity) {

    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}

/*
 * Projectile whose per-throw settings are public fields that the thrower sets after construction.
 * When it hits something, the super call in the general hit handler first runs the entity- or
 * block-hit handler, which deals damage or runs a command on the server. The general handler then
 * gives a copy of the item back to a player thrower and removes the projectile. The client only
 * moves and draws it, because every handler returns early when the level is client-side.
 */
package net.jalsanex.corewithstuff.entity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * An item thrown through the data-driven throwables (data/<ns>/cws_throwables): it falls by its
 * own gravity, hurts what it hits, runs the configured hit command and, when asked, gives the
 * thrown item back to its thrower.
 */
public class CWSThrowableEntity extends ThrowableItemProjectile {
    /**
     * These are defaults until the thrower overwrites them; customGravity is returned from the
     * gravity override and read on every tick of flight.
     */
    public float damage = 6.0f;
    public float customGravity = 0.04f;
    public boolean returnsToSender = true;
    public boolean hideCommandOutput = true;
    /** Null means no command. */
    public String commandOnBlockHit;
    public String commandOnEntityHit;
    public ItemStack itemToReturn = ItemStack.f_41583_;

    public CWSThrowableEntity(EntityType<? extends CWSThrowableEntity> type, Level level) {
        super(type, level);
    }

    public CWSThrowableEntity(EntityType<? extends CWSThrowableEntity> type, Level level, LivingEntity shooter) {
        super(type, shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41852_;
    }

    @Override
    protected float m_7139_() {
        return customGravity;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        if (this.m_9236_().m_5776_()) return;
        // Damage is a thrown source credited to the owner, which may be null if there is no
        // thrower. The command then runs as the target, so its position and self selector refer to
        // the hit entity.
        target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, this.m_19749_()), damage);
        runCommand(commandOnEntityHit, target.m_20203_());
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (this.m_9236_().m_5776_()) return;
        // Block hits run the command as the projectile itself, at the point where it struck.
        runCommand(commandOnBlockHit, this.m_20203_());
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_().m_5776_()) return;
        // Only player throwers get the item back. A fresh copy is made for each attempt, so the
        // stored stack is never handed out itself. If adding to the inventory fails, a second copy
        // is dropped at the thrower.
        if (returnsToSender && !itemToReturn.m_41619_() && this.m_19749_() instanceof Player thrower) {
            if (!thrower.m_150109_().m_36054_(itemToReturn.m_41777_())) {
                thrower.m_36176_(itemToReturn.m_41777_(), false);
            }
        }
        // The projectile is removed on the server after any hit, once the hit handlers above have
        // run.
        this.m_146870_();
    }

    /** Runs the command as the given source with command permission; its output is hidden when asked. */
    private void runCommand(String command, CommandSourceStack source) {
        if (command == null || command.isEmpty()) return;
        MinecraftServer server = this.m_9236_().m_7654_();
        if (server == null) return;
        // Permission level 2 is granted whatever the source's own level is; hiding output keeps
        // command feedback from being shown.
        CommandSourceStack runAs = source.m_81325_(2);
        if (hideCommandOutput) runAs = runAs.m_81324_();
        server.m_129892_().m_230957_(runAs, command);
    }
}

// Stand-in for Forge's PlayerEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() { return player; }

    public static class BreakSpeed extends PlayerEvent {
        private final float originalSpeed;
        private float newSpeed;

        /**
         * In this stub the one-argument constructor fixes the original speed at 1.0, and the new
         * speed starts there too; Forge's BreakSpeed gets its original speed, block state and
         * position from the caller.
         */
        public BreakSpeed(Player player) { this(player, 1.0F); }

        public BreakSpeed(Player player, float originalSpeed) {
            super(player);
            this.originalSpeed = originalSpeed;
            this.newSpeed = originalSpeed;
        }

        public float getOriginalSpeed() { return originalSpeed; }

        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }

        @Override
        public boolean isCancelable() { return true; }
    }

    public static class Clone extends PlayerEvent {
        private Player original;
        private boolean wasDeath;

        /**
         * Built from the new player alone, this stub's Clone leaves original null and wasDeath
         * false.
         */
        public Clone(Player player) { super(player); }

        public Clone(Player player, Player original, boolean wasDeath) {
            super(player);
            this.original = original;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() { return original; }

    }

    public static class NameFormat extends PlayerEvent {
        private net.minecraft.network.chat.Component username;
        private net.minecraft.network.chat.Component displayname;

        public NameFormat(Player player) { this(player, net.minecraft.network.chat.Component.m_237113_(player.m_6302_())); }

        public NameFormat(Player player, net.minecraft.network.chat.Component username) {
            super(player);
            this.username = username;
            this.displayname = username;
        }

        public net.minecraft.network.chat.Component getUsername() { return username; }

        public void setDisplayname(net.minecraft.network.chat.Component displayname) { this.displayname = displayname; }

        public net.minecraft.network.chat.Component getDisplayname() { return displayname; }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from, to;

        /**
         * Both dimension keys are null when the event is built this way.
         */
        public PlayerChangedDimensionEvent(Player player) { this(player, null, null); }

        public PlayerChangedDimensionEvent(Player player, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> to) {
            super(player);
            this.from = from;
            this.to = to;
        }

        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getTo() { return to; }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class StartTracking extends PlayerEvent {
        private net.minecraft.world.entity.Entity target;

        public StartTracking(Player player) { super(player); }

        public StartTracking(Player player, net.minecraft.world.entity.Entity target) {
            super(player);
            this.target = target;
        }

        public net.minecraft.world.entity.Entity getTarget() { return target; }
    }

    public static class TabListNameFormat extends PlayerEvent {
        private net.minecraft.network.chat.Component displayName;

        public TabListNameFormat(Player player) { super(player); }

        public net.minecraft.network.chat.Component getDisplayName() { return displayName; }

        public void setDisplayName(net.minecraft.network.chat.Component displayName) { this.displayName = displayName; }
    }
}

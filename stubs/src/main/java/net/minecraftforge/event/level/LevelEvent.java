// Stand-in for Forge's LevelEvent: only the members corewithstuff calls.
package net.minecraftforge.event.level;

public class LevelEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.level.LevelAccessor level;

    public LevelEvent(net.minecraft.world.level.LevelAccessor level) {
        this.level = level;
    }

    public net.minecraft.world.level.LevelAccessor getLevel() {
        return level;
    }

    public static class Unload extends LevelEvent {
        public Unload(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }
}

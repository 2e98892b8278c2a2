// Stand-in for Minecraft's AbstractHorse: only the members corewithstuff calls.
package net.minecraft.world.entity.animal.horse;

public class AbstractHorse extends net.minecraft.world.entity.animal.Animal {
    protected final net.minecraft.world.SimpleContainer f_30520_ = new net.minecraft.world.SimpleContainer(2);

    protected AbstractHorse(net.minecraft.world.entity.EntityType<? extends AbstractHorse> type, net.minecraft.world.level.Level level) { super(type, level); }

    /** Opens the horse's inventory (saddle and armour slots) for the player. */
    public void m_213583_(net.minecraft.world.entity.player.Player player) {
        // There are no tamed or rider checks here, unlike Minecraft.
        player.m_5893_(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new net.minecraft.world.inventory.ChestMenu(null, id, inv, f_30520_, 0) {
        }, m_5446_()));
    }
}

// Stand-in for Minecraft's PlayerEnderChestContainer: only the members corewithstuff calls.
package net.minecraft.world.inventory;

/** The player's 27-slot Ender Chest inventory. */
public class PlayerEnderChestContainer extends net.minecraft.world.SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}

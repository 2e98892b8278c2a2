// Stand-in for Forge's ItemModelProvider: only the members corewithstuff calls.
package net.minecraftforge.client.model.generators;

public class ItemModelProvider {
}

// Stand-in for Forge's ItemModelBuilder: only the members corewithstuff calls.
package net.minecraftforge.client.model.generators;

public class ItemModelBuilder {
}

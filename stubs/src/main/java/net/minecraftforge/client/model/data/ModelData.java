// Stand-in for Forge's ModelData: only the members corewithstuff calls.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}

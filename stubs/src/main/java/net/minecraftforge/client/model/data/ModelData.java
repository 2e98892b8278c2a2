// Stand-in for Forge's ModelData: only the members corewithstuff calls.
package net.minecraftforge.client.model.data;

public class ModelData {
}

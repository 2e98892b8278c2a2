// Stand-in for Minecraft's Resource: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public class Resource {
    private final IoSupplier<java.io.InputStream> streamSupplier;

    public Resource(IoSupplier<java.io.InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public java.io.InputStream m_215507_() throws java.io.IOException {
        return streamSupplier.get();
    }
}

/*
 * A server-to-client message that opens the nexus screen. It carries a config flag, a nexus id and
 * a slot count. It also carries three string lists: all powers, the unlocked powers and the
 * current playlist. On arrival the client hands the decoded packet to
 * PalladiumClientIntegration.openNexusGui on its main thread.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenNexusGuiPacket {
    public final boolean isConfig;
    public final String nexusId;
    public final int slotAmount;

    /**
     * The constructor stores the lists it is given without copying them.
     */
    public final List<String> allPowers;
    public final List<String> unlockedPowers;
    public final List<String> currentPlaylist;

    public S2COpenNexusGuiPacket(boolean isConfig, String nexusId, int slotAmount,
                                 List<String> allPowers, List<String> unlockedPowers, List<String> currentPlaylist) {
        this.isConfig = isConfig;
        this.nexusId = nexusId;
        this.slotAmount = slotAmount;
        this.allPowers = allPowers;
        this.unlockedPowers = unlockedPowers;
        this.currentPlaylist = currentPlaylist;
    }

    /**
     * Layout: a boolean, the id string, an int slot count, then three lists, each written as an
     * int count followed by that many strings. For example, allPowers [a, b] writes 2, a, b.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(isConfig);
        buf.m_130070_(nexusId);
        buf.writeInt(slotAmount);

        buf.writeInt(allPowers.size());
        for (String p : allPowers) buf.m_130070_(p);

        buf.writeInt(unlockedPowers.size());
        for (String p : unlockedPowers) buf.m_130070_(p);

        buf.writeInt(currentPlaylist.size());
        for (String p : currentPlaylist) buf.m_130070_(p);
    }

    /**
     * Must read in exactly the order encode writes, or every later field will be misread.
     */
    public static S2COpenNexusGuiPacket decode(FriendlyByteBuf buf) {
        boolean isConfig = buf.readBoolean();
        String nexusId = buf.m_130277_();
        int slotAmount = buf.readInt();

        List<String> allPowers = new ArrayList<>();
        int allSize = buf.readInt();
        for(int i=0; i<allSize; i++) allPowers.add(buf.m_130277_());

        List<String> unlockedPowers = new ArrayList<>();
        int unlSize = buf.readInt();
        for(int i=0; i<unlSize; i++) unlockedPowers.add(buf.m_130277_());

        List<String> currentPlaylist = new ArrayList<>();
        int playSize = buf.readInt();
        for(int i=0; i<playSize; i++) currentPlaylist.add(buf.m_130277_());

        return new S2COpenNexusGuiPacket(isConfig, nexusId, slotAmount, allPowers, unlockedPowers, currentPlaylist);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The packet is marked handled at once, and the GUI opens when the queued task runs.
        ctx.get().enqueueWork(() -> net.jalsanex.corewithstuff.client.PalladiumClientIntegration.openNexusGui(this));
        ctx.get().setPacketHandled(true);
    }
}

// Stand-in for Minecraft's ServerPlayer: only the members corewithstuff calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** The server's player: what it is sent is recorded, in order, as plain text. */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    public final MinecraftServer f_8924_;
    public net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_;
    private final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new net.minecraft.server.network.ServerGamePacketListenerImpl(server, new net.minecraft.network.Connection(this), this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** Every message sent to this player so far (chat and action bar). */
    public List<String> received() { return received; }

    @Override
    public void m_213846_(Component message) { received.add(message.getString()); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { received.add(message.getString()); }

    /** Sets the operator level of this player's profile (the host does), in the player list's ops. */
    public void setPermissionLevel(int level) { f_8924_.m_6846_().setOpLevel(m_36316_(), level); }

    /** The operator level of this player's profile, from the player list's ops (as the server's getProfilePermissions). */
    @Override
    public int getPermissionLevel() { return f_8924_.m_6846_().opLevel(m_36316_()); }

    @Override
    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }

    /** As Player's; a death (not one Forge's event stopped) is sent to the player's client, which shows the death screen. */
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        if (!wasDead && f_20890_) standin.IntegratedClient.died(this);
    }

    /** As the game's onUpdateAbilities: the player-abilities packet goes to the player's client. */
    @Override
    public void m_6885_() { standin.IntegratedClient.abilities(this); }

    /** Teleports; into another level, the player stops riding and its passengers stop riding it, it joins that level (EntityJoinLevelEvent), its client gets that level, then Forge posts PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        f_8906_.m_9780_(x, y, z, yRot, xRot, java.util.Set.of());
        if (level == from) return;
        m_8127_();
        m_20153_();
        from.removeEntity(this);
        setLevel(level);
        level.addPlayer(this);
        standin.IntegratedClient.changeLevel(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }

    /** A teleport goes through the connection, which tells the client. */
    @Override
    public void m_6021_(double x, double y, double z) { f_8906_.m_9780_(x, y, z, m_146908_(), m_146909_(), java.util.Set.of()); }

    /** As the game's teleportTo: through the connection within the level, as {@link #m_8999_} into another. */
    @Override
    public boolean m_264318_(ServerLevel level, double x, double y, double z, java.util.Set<?> relative, float yRot, float xRot) {
        m_8999_(level, x, y, z, yRot, xRot);
        return true;
    }

    /** As Entity's; the player's client gets the new level, then Forge tells that the player changed level. */
    @Override
    public net.minecraft.world.entity.Entity changeDimension(ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from = m_9236_().m_46472_();
        net.minecraft.world.entity.Entity moved = super.changeDimension(destination, teleporter);
        standin.IntegratedClient.changeLevel(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        return moved;
    }

    /** As Player's, and the player's client closes its side of the menu and its screen (the game's close packet). */
    @Override
    public void m_6915_() {
        boolean open = f_36096_ != f_36095_;
        super.m_6915_();
        if (open) standin.IntegratedClient.closeMenu(this);
    }

    /** As Player's, and the player's client opens its side of the menu (a vanilla open: no extra data). */
    @Override
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        java.util.OptionalInt id = super.m_5893_(provider);
        if (id.isPresent()) standin.IntegratedClient.openMenu(this, f_36096_, provider.m_5446_(), null);
        return id;
    }

    private Component tabListDisplayName;
    private boolean hasTabListName;

    /** Forge: asks the TabListNameFormat listeners for the tab list name again and keeps it (null: the plain name). */
    public void refreshTabListName() {
        net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat event = new net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
        // Nothing is sent to other players here; Forge broadcasts a changed name to all of them.
        hasTabListName = true;
    }

    /** Forge: the tab list name, asked of the TabListNameFormat listeners when first asked (the login's player-info packet asks it). */
    public Component m_8957_() {
        if (!hasTabListName) refreshTabListName();
        return tabListDisplayName;
    }

    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    public net.minecraft.server.PlayerAdvancements m_8960_() { return advancements; }
}

// Stand-in for Minecraft's ServerPlayerGameMode: only the members corewithstuff calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode of a player on the server. */
public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType m_9290_() { return gameType; }
}

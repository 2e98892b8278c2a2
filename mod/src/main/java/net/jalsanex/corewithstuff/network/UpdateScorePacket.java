/*
 * Lets a client report a value for one of a fixed set of scoreboard objectives on the server. The
 * buffer constructor reads two strings and then an int, which matches the order that toBytes
 * writes them. The handle method queues its work and ignores any objective name outside the
 * allowed set. It creates the objective on first use, then writes to the score entry for the
 * sending player.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.network.NetworkEvent;

public class UpdateScorePacket {
    private final String objectiveName;
    private final String displayName;
    private final int score;

    public UpdateScorePacket(String objectiveName, String displayName, int score) {
        this.objectiveName = objectiveName;
        this.displayName = displayName;
        this.score = score;
    }

    public UpdateScorePacket(FriendlyByteBuf buf) {
        this.objectiveName = buf.m_130277_();
        this.displayName = buf.m_130277_();
        this.score = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(this.objectiveName);
        buf.m_130070_(this.displayName);
        buf.writeInt(this.score);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only the objectives the arcade games send are set from the client.
            if (player != null && java.util.Set.of("flappy_score", "vil_score", "jumper_score", "doom_score", "ghast_score", "pac_score", "sweeper_score",
                    "runner_score", "silverfish_sc", "tetris_score", "emeralds", "click_lvl", "auto_lvl", "rebirths").contains(objectiveName)) {
                Scoreboard scoreboard = player.m_36329_();
                Objective objective = scoreboard.m_83477_(objectiveName);

                // Create the objective if it doesn't exist yet
                if (objective == null) {
                    // The sent display name is used only here. Once the objective exists, the
                    // display names in later packets are ignored.
                    objective = scoreboard.m_83436_(objectiveName, ObjectiveCriteria.f_83588_, Component.m_237113_(displayName), ObjectiveCriteria.RenderType.INTEGER);
                }

                Score scoreObj = scoreboard.m_83471_(player.m_6302_(), objective);
                // The client's high scores start at 0 each game start, so an arcade high score only
                // rises here; the Emerald Clicker's counters (which are spent) are kept as sent.
                boolean clicker = java.util.Set.of("emeralds", "click_lvl", "auto_lvl", "rebirths").contains(objectiveName);
                // For example, with a stored flappy_score of 12, a sent 9 changes nothing and a
                // sent 15 stores 15. A sent emeralds value of 3 replaces a stored 40.
                if (clicker || score > scoreObj.m_83400_()) scoreObj.m_83402_(score);
            }
        });
        // The packet is marked handled as soon as the work is queued, before that work has run.
        context.setPacketHandled(true);
    }
}

// Part of the stand-in host: who the integrated client is, and what was sent to it.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The single-player game has one server and one client, whose player is the local player. */
public final class Sides {
    public static MinecraftServer server;
    public static ServerPlayer localPlayer;
    /** The client has left the world (Host.leave) and not joined again: what the server sends it is dropped. */
    public static boolean clientLeft;
    /** Messages handled by the integrated client, in order (packets on the mod's channels). */
    public static final List<Object> clientPackets = new ArrayList<>();
    /** The client's draws (BufferUploader), each as "<shader> <vertex count>": what a frame shows here, with no GPU. */
    public static final List<String> draws = new ArrayList<>();
    /** The draws of each level stage (RenderLevelStageEvent) of the last frame. */
    public static final java.util.Map<net.minecraftforge.client.event.RenderLevelStageEvent.Stage, List<String>> stageDraws = new java.util.HashMap<>();
    /** The level's projection in the last frame (its field of view is what ComputeFov gave). */
    public static final org.joml.Matrix4f projection = new org.joml.Matrix4f();
    /** The GLFW key codes the user holds down on the integrated client's keyboard. */
    public static final java.util.Set<Integer> heldKeys = new java.util.HashSet<>();
    /** The GLFW mouse buttons the user holds down. */
    public static final java.util.Set<Integer> heldButtons = new java.util.HashSet<>();
    /** The file the user picks in the next file dialog (a path; null: the user cancels it). */
    public static String pickedFile;

    private Sides() { }
}

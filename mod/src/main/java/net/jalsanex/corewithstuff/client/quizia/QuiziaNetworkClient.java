/*
 * Keeps at most one relay connection, retried every 40 client ticks whenever a number is known and
 * neither a connection nor an attempt is in progress. Sign-in sends a "hello" and then the current
 * presence and location-access list. Incoming text frames are joined, parsed, and handled on the
 * client thread. The static socket, connected and connecting fields are shared by the tick thread,
 * the bind callbacks and the WebSocket callbacks. Most changes to these fields happen under the
 * class lock; sends are ordered by a lock on the socket itself.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.PhoneMessages;
import net.jalsanex.corewithstuff.client.PhoneNotificationOverlay;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

/**
 * Client of the Quizia relay: one WebSocket to the endpoint in config/quizia-network.properties,
 * carrying JSON objects with a "type" field. It signs in with the bound phone's number and secret
 * (or, with no phone in hand, the remembered presence identity), and carries messages, presence,
 * shared locations, missed calls and the signalling and media fallback of calls.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuiziaNetworkClient {

    /**
     * Each state carries an ARGB colour and a label for display; OFFLINE is computed locally but
     * never sent to the relay.
     */
    public enum PresenceState {
        ONLINE_WITH_PHONE(0xFF2ECC71, "Online"),
        ONLINE_WITHOUT_PHONE(0xFFF5A623, "No phone"),
        DO_NOT_DISTURB(0xFFE5484D, "Do not disturb"),
        OFFLINE(0xFF6B7785, "Offline");

        private final int color;
        private final String displayName;

        PresenceState(int color, String displayName) {
            this.color = color;
            this.displayName = displayName;
        }

        public int color() { return color; }
        public String displayName() { return displayName; }
    }

    /**
     * These are volatile because WebSocket callbacks on other threads read and clear them.
     */
    private static volatile WebSocket socket;
    private static volatile boolean connected;
    private static volatile boolean connecting;
    /**
     * Empty until a phone is bound in this session; before that, sign-in falls back to the
     * remembered presence identity.
     */
    private static String number = "";
    private static String secret = "";
    /**
     * The last state the relay accepted, so an unchanged presence is not sent again.
     */
    private static PresenceState sentPresence = PresenceState.OFFLINE;
    private static int tickCounter;

    private QuiziaNetworkClient() {
    }

    public static synchronized void onPhoneBound(ItemStack stack) {
        String boundNumber = QuiziaPhoneIdentity.number(stack);
        String boundSecret = QuiziaPhoneIdentity.secret(stack);
        // Switching to a different number closes the old connection first, so the relay never sees
        // the new identity on the old session.
        if (!boundNumber.equals(number)) {
            disconnect();
            number = boundNumber;
            secret = boundSecret;
            QuiziaClientConfig.get().rememberPresenceIdentity(boundNumber, boundSecret);
        }
        // If the same phone is bound again while connected, only presence is re-sent, and that
        // does nothing when the state has not changed.
        if (!connected && !connecting) connect();
        else sendPresence();
    }

    public static synchronized void onPhoneUnbound() {
        QuiziaLocationStore.clear();
        // Presence is recomputed from phone storage, so it can change here without any explicit
        // new state being set.
        sendPresence();
    }

    public static boolean isConnected() {
        return connected;
    }

    public static synchronized String phoneNumber() {
        return number.isBlank() ? QuiziaClientConfig.get().presenceNumber() : number;
    }

    public static boolean isDnd() {
        return QuiziaPhoneStorage.isBound() && QuiziaPhoneStorage.data().m_128471_("Dnd");
    }

    private static PresenceState presence() {
        // The connection is checked first, so an unbound phone still reports OFFLINE when there is
        // no socket.
        if (!connected) return PresenceState.OFFLINE;
        if (!QuiziaPhoneStorage.isBound()) return PresenceState.ONLINE_WITHOUT_PHONE;
        return isDnd() ? PresenceState.DO_NOT_DISTURB : PresenceState.ONLINE_WITH_PHONE;
    }

    /**
     * Sends a message to a number (or a contact name); false when the relay is not connected or the
     * target cannot be resolved. The message is kept in the phone's chat history.
     */
    public static boolean sendMessage(String target, String payload) {
        String to = QuiziaContactStore.resolve(target);
        if (!connected || to.isBlank() || payload == null || payload.isBlank()) return false;
        JsonObject message = message("message");
        message.addProperty("to", to);
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("text", payload);
        // History is written only after the relay accepted the frame, so a failed send leaves no
        // local copy.
        if (!send(message)) return false;
        storeMessage(to, payload, true);
        return true;
    }

    /**
     * Location access goes to the phone's contacts while ShareLocation is on, and to nobody
     * otherwise.
     */
    public static void refreshLocationAccess() {
        JsonObject message = message("access");
        JsonArray allowed = new JsonArray();
        // Sending an empty "allow" array when sharing is off takes back access from every contact.
        if (QuiziaPhoneStorage.isBound() && QuiziaPhoneStorage.data().m_128471_("ShareLocation")) {
            for (String handle : QuiziaContactStore.handles()) allowed.add(handle);
        }
        message.add("allow", allowed);
        send(message);
    }

    public static void sendMediaState(boolean enabled, String source) {
        JsonObject message = message("media_state");
        message.addProperty("enabled", enabled);
        message.addProperty("source", source == null ? "" : source);
        send(message);
    }

    /**
     * Video goes straight to the call's peers when they are reachable, else through the relay.
     */
    public static void sendVideo(byte[] frame) {
        // Frames that are empty or larger than 60000 bytes are dropped before any packet is built.
        if (frame == null || frame.length == 0 || frame.length > 60000) return;
        byte[] packet = QuiziaVoiceTransport.createVideoPacket(frame);
        // An empty packet, or one that went out directly, never reaches the relay.
        if (packet.length == 0 || QuiziaVoiceTransport.sendDirect(packet)) return;
        JsonObject message = message("media");
        message.addProperty("data", Base64.getEncoder().encodeToString(packet));
        send(message);
    }

    public static void publishVoiceCandidate(String host, int port) {
        JsonObject message = message("candidate");
        message.addProperty("host", host);
        message.addProperty("port", port);
        message.addProperty("media", QuiziaVoiceTransport.MEDIA_VERSION);
        send(message);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once every 40 end-phase ticks; that cadence covers both reconnect attempts and
        // location updates.
        if (event.phase != TickEvent.Phase.END || ++tickCounter % 40 != 0) return;
        synchronized (QuiziaNetworkClient.class) {
            if (!connected && !connecting && !phoneNumber().isBlank()) connect();
        }
        Minecraft mc = Minecraft.m_91087_();
        // Location is sent only while connected, in a world, with a bound phone whose
        // ShareLocation flag is set.
        if (!connected || mc.f_91074_ == null || !QuiziaPhoneStorage.isBound()
                || !QuiziaPhoneStorage.data().m_128471_("ShareLocation")) return;
        JsonObject message = message("location");
        message.addProperty("name", mc.f_91074_.m_7755_().getString());
        message.addProperty("x", mc.f_91074_.m_20185_());
        message.addProperty("y", mc.f_91074_.m_20186_());
        message.addProperty("z", mc.f_91074_.m_20189_());
        message.addProperty("dimension", mc.f_91074_.m_9236_().m_46472_().m_135782_().toString());
        message.addProperty("world", "default");
        send(message);
    }

    private static void connect() {
        String signInNumber = phoneNumber();
        // The token pairs with the number: the bound phone's secret, or the remembered presence
        // token when no phone number is set.
        String token = number.isBlank() ? QuiziaClientConfig.get().presenceToken() : secret;
        if (signInNumber.isBlank() || token.isBlank()) return;
        // Set before the async build, so ticks during the handshake do not start a second attempt.
        connecting = true;
        HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create(QuiziaClientConfig.get().endpoint()), new Listener())
                .whenComplete((webSocket, error) -> {
                    synchronized (QuiziaNetworkClient.class) {
                        connecting = false;
                        // On failure the state just goes back to idle, and the next 40-tick check
                        // tries again.
                        if (error != null) return;
                        // The identity changed while the handshake was running, so this socket is
                        // closed and a new attempt starts with the current number.
                        if (!signInNumber.equals(phoneNumber())) {
                            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "");
                            connect();
                            return;
                        }
                        socket = webSocket;
                        connected = true;
                        JsonObject hello = message("hello");
                        hello.addProperty("number", signInNumber);
                        hello.addProperty("secret", token);
                        send(hello);
                        // Resetting to OFFLINE makes the presence call below always send, because
                        // a connected client never computes OFFLINE.
                        sentPresence = PresenceState.OFFLINE;
                    }
                    // These read QuiziaPhoneStorage, whose lock a tick's bind may hold while it waits for this one.
                    sendPresence();
                    refreshLocationAccess();
                });
    }

    private static void disconnect() {
        WebSocket current = socket;
        // Cleared before closing so that send refuses right away, and so that Listener.closed for
        // this socket finds it is no longer current and changes nothing.
        socket = null;
        connected = false;
        if (current != null) current.sendClose(WebSocket.NORMAL_CLOSURE, "");
    }

    private static void sendPresence() {
        PresenceState state = presence();
        if (state == sentPresence || state == PresenceState.OFFLINE) return;
        JsonObject message = message("presence");
        message.addProperty("state", state.name());
        // The state is recorded only when the frame went out, so a failed send is retried on the
        // next change or call.
        if (send(message)) sentPresence = state;
    }

    private static JsonObject message(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        return message;
    }

    private static boolean send(JsonObject message) {
        WebSocket current = socket;
        if (!connected || current == null) return false;
        // The join waits for the frame to be written, and the lock stops two threads from
        // overlapping their sends on one socket; a failed write returns false.
        synchronized (current) {
            try {
                current.sendText(message.toString(), true).join();
            } catch (CompletionException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends to the chat shown by the phone and to the phone's stored "Messages" list.
     */
    private static void storeMessage(String contact, String text, boolean fromMe) {
        PhoneMessages.addMessage(contact, text, fromMe);
        QuiziaPhoneStorage.update(data -> {
            // Reads the existing list of compound entries, appends to it, and stores it back under
            // the same key.
            ListTag list = data.m_128437_("Messages", 10);
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Contact", contact);
            entry.m_128359_("Text", text);
            entry.m_128379_("Me", fromMe);
            list.add(entry);
            data.m_128365_("Messages", list);
        });
    }

    private static void handle(JsonObject message) {
        // Senders are optional; with no "from" field the handlers get an empty string.
        String from = message.has("from") ? message.get("from").getAsString() : "";
        switch (message.get("type").getAsString()) {
            case "message" -> {
                String text = message.get("text").getAsString();
                storeMessage(from, text, false);
                QuiziaMessagePayload.Payload payload = QuiziaMessagePayload.parse(text);
                // Plain text shows its value; any other payload shows its caption, or, if the
                // caption is blank, "Shared a " followed by the type name in lower case.
                PhoneNotificationOverlay.showMessage(from, payload.type() == QuiziaMessagePayload.Type.TEXT
                        ? payload.value() : payload.caption().isBlank() ? "Shared a " + payload.type().name().toLowerCase() : payload.caption());
            }
            case "missed" -> {
                PhoneCallHistory.addMissed(message.get("id").getAsString(), from, message.get("time").getAsLong());
                PhoneNotificationOverlay.showMissedCall(from);
            }
            case "location" -> QuiziaLocationStore.update(from, QuiziaContactStore.displayName(from),
                    message.get("x").getAsDouble(), message.get("y").getAsDouble(), message.get("z").getAsDouble(),
                    message.get("dimension").getAsString(), message.get("world").getAsString(), System.currentTimeMillis());
            case "location_off" -> QuiziaLocationStore.remove(from);
            case "room" -> {
                // The relay hands over the room and its secret for the voice transport, and video
                // starts once that transport is running.
                QuiziaVoiceTransport.start(message.get("room").getAsString(), message.get("secret").getAsString());
                QuiziaVideoManager.onCallConnected();
            }
            case "candidate" -> QuiziaVoiceTransport.addPeer(from, message.get("host").getAsString(),
                    message.get("port").getAsInt(), message.get("media").getAsInt());
            // Counterpart of the relay path in sendVideo: the Base64 packet is decoded and passed
            // to the voice transport.
            case "media" -> QuiziaVoiceTransport.receiveRelay(Base64.getDecoder().decode(message.get("data").getAsString()));
            case "media_state" -> QuiziaVideoManager.setRemoteState(from, message.get("enabled").getAsBoolean(),
                    message.get("source").getAsString());
            case "end" -> {
                QuiziaVoiceTransport.stop();
                QuiziaVideoManager.stop();
            }
            case "error" -> PhoneNotificationOverlay.showSystem("Quizia", message.get("text").getAsString());
            // Unknown message types are ignored.
            default -> {
            }
        }
    }

    private static final class Listener implements WebSocket.Listener {
        /**
         * Holds the fragments of one text message until the fragment marked last arrives.
         */
        private final StringBuilder text = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                JsonObject message = JsonParser.parseString(text.toString()).getAsJsonObject();
                text.setLength(0);
                // Handling is deferred to the client thread; the parsed object is captured before
                // the buffer is cleared.
                Minecraft.m_91087_().execute(() -> handle(message));
            }
            // Asks for the next message; without this request the listener receives nothing more.
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            closed(webSocket);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            closed(webSocket);
        }

        private static void closed(WebSocket webSocket) {
            synchronized (QuiziaNetworkClient.class) {
                // Only the current socket clears state, so a late close of a replaced socket does
                // not disconnect the newer one.
                if (socket == webSocket) {
                    socket = null;
                    connected = false;
                }
            }
        }
    }
}

package net.jalsanex.corewithstuff.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.client.MessagingScreen;
import net.jalsanex.corewithstuff.client.PhoneMessages;
import net.jalsanex.corewithstuff.client.PhoneNotificationOverlay;
import net.jalsanex.corewithstuff.client.quizia.QuiziaClientConfig;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;
import net.jalsanex.corewithstuff.client.quizia.QuiziaPhoneStorage;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;
import standin.Host;
import standin.IntegratedClient;
import standin.quizia.QuiziaRelay;

/** Quizia (gen 2) jobs: the phone the client holds is bound, stored on the server and signed in to the relay stand-in. */
class PhoneQuiziaTest {
    private static final String OTHER = "222233334444";
    private static QuiziaRelay relay;
    private static Host host;
    private static ItemStack phone;

    @BeforeAll
    static void holdPhone() throws Exception {
        System.setProperty("quizia.stun", "127.0.0.1");
        host = Host.boot();
        relay = new QuiziaRelay(0);
        relay.startStun(3478);
        // The relay endpoint is read from config/quizia-network.properties when the config is first used.
        Path config = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
        Files.createDirectories(config);
        // The endpoint is read back from the relay rather than fixed, so the file names whatever
        // address the relay actually has.
        Files.writeString(config.resolve("quizia-network.properties"), "endpoint=" + relay.endpoint() + "\n");
        // The file is written first and the cached config cleared after it, so the next use loads
        // the endpoint just written and not one read earlier.
        Field instance = QuiziaClientConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // In the player's hand for a tick: the phone gets its identity, and the client's copy is bound.
        phone = new ItemStack(ModItems.QUIZIA.get());
        host.player().m_21008_(InteractionHand.MAIN_HAND, phone);
        host.tick(1);
    }

    @AfterAll
    static void close() throws Exception {
        // The hand is emptied and ticked through while the relay is still up; the relay closes
        // last.
        host.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.tick(1);
        relay.close();
    }

    @Test
    void phone15_phoneStorage() {
        assertTrue(QuiziaPhoneStorage.isBound());
        QuiziaPhoneStorage.update(data -> {
            data.m_128379_("Dnd", true);
            data.m_128359_("Unknown", "dropped");
            data.m_128359_("CameraDevice", "c".repeat(200));
        });
        host.tick(1);

        // The server keeps a sanitized copy: known keys only, strings cut to their limit.
        CompoundTag stored = host.player().m_21205_().m_41784_().m_128469_("QuiziaData");
        assertTrue(stored.m_128471_("Dnd"));
        assertFalse(stored.m_128441_("Unknown"));
        // 200 characters were sent and 160 were kept: the server cuts CameraDevice to its limit.
        assertEquals(160, stored.m_128461_("CameraDevice").length());
        // Dnd goes back to false and is ticked to the server, so the stored data does not keep the
        // state this test set.
        QuiziaPhoneStorage.update(data -> data.m_128379_("Dnd", false));
        host.tick(1);
    }

    @Test
    void phone16_relay_phone17_callTransport_phone21_notifications() throws Exception {
        String mine = QuiziaPhoneIdentity.number(phone);
        // The client keeps ticking (binding the phone in hand each tick) while the phone signs in.
        long deadline = System.currentTimeMillis() + 5000;
        // Both must hold before any message is sent to the phone: the client is connected, and the
        // relay sees the number online with its phone.
        while (!QuiziaNetworkClient.isConnected() || !relay.presence(mine).equals("ONLINE_WITH_PHONE")) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            host.tick(1);
        }

        // The listener runs on the HTTP client's threads while the test thread reads the list,
        // hence a copy-on-write list.
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket other = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(relay.endpoint()),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                        // After null is returned, the library may reuse data, so it is copied to a
                        // String first.
                        received.add(data.toString());
                        // Each request lets one more message through; without it, only the first
                        // would arrive.
                        socket.request(1);
                        return null;
                    }
                }).join();
        // This socket signs in as OTHER, giving the phone's number a peer to message and call.
        other.sendText("{\"type\":\"hello\",\"number\":\"" + OTHER + "\",\"secret\":\"" + "s".repeat(43) + "\"}", true).join();

        // Cleared so that the count below is this message's notice alone.
        PhoneNotificationOverlay.clear();
        other.sendText("{\"type\":\"message\",\"to\":\"" + mine + "\",\"text\":\"hi there\"}", true).join();
        await(() -> PhoneMessages.getChat(OTHER).contains(OTHER + ": hi there"));
        // phone-21: the message pops up a notice; the user opens the phone, sees the card (this classic phone draws it
        // 190 x 48 at the top right, 10 in from the edges) and taps it: the chat with the sender opens.
        assertEquals(1, PhoneNotificationOverlay.count());
        IntegratedClient.tap(GLFW.GLFW_KEY_R);
        host.tick(1);
        IntegratedClient.frame();
        // This is the card's centre. It is 190 wide and 10 in from the right, so x runs from width
        // - 200 to width - 10, with its middle at width - 105. It is 48 high and 10 down, so y
        // runs from 10 to 58, with its middle at 34.
        IntegratedClient.click(Minecraft.m_91087_().f_91080_.f_96543_ - 105, 34, 0);
        MessagingScreen chat = assertInstanceOf(MessagingScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(QuiziaPhoneStorage.data().m_128437_("Messages", 10).size() >= 1);

        // The user clicks the chat's message field, types a reply and presses Enter: it goes through the relay, shown once.
        IntegratedClient.click(chat.f_96543_ / 2 - 22, chat.f_96544_ / 2 + 140, 0);
        IntegratedClient.type("hello back");
        IntegratedClient.tap(GLFW.GLFW_KEY_ENTER);
        await(() -> received.stream().anyMatch(text -> text.contains("hello back") && text.contains(mine)));
        // Exactly one line: the reply must be added once, not again when the relay's traffic comes
        // back.
        assertEquals(1, PhoneMessages.getChat(OTHER).stream().filter("You: hello back"::equals).count());
        Minecraft.m_91087_().m_91152_(null);

        // A call opens a room: the phone's UDP transport finds its address by STUN and publishes it.
        other.sendText("{\"type\":\"call\",\"to\":\"" + mine + "\"}", true).join();
        await(() -> received.stream().anyMatch(text -> text.contains("\"candidate\"") && text.contains("127.0.0.1")));
        other.sendText("{\"type\":\"end\"}", true).join();
    }

    /**
     * Polls every 20 ms for up to 5 s, ticking the host each time, and fails with "timed out"
     * after that.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            host.tick(1); // what the relay sends is handled on the client's tick
        }
    }
}

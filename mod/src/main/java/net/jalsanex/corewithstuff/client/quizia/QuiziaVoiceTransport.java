/*
 * Runs a peer-to-peer UDP transport that carries encrypted audio and video for one room at a time.
 * start derives a room token and an AES-GCM key, opens a socket and hands it to a setup thread,
 * which learns the public address through a STUN Binding request, publishes it, and then starts a
 * receive thread and a keepalive thread. Outgoing media is sealed by createPacket or
 * createVideoPacket and sent with sendDirect. sendDirect splits large packets into fragments for
 * peers on the current media version. Incoming datagrams, and packets from receiveRelay, are
 * checked against the room token and a replay filter, decrypted, and passed to the voice or video
 * consumer. A generation counter ties each background thread to the session that started it, so
 * threads from an older session exit once stop or a new start changes the counter or the socket.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.jalsanex.corewithstuff.client.VoiceEngine;

public final class QuiziaVoiceTransport {

    /**
     * Highest media version this side speaks; addPeer clamps each peer's version into
     * 1..MEDIA_VERSION, and only peers at this version receive fragmented packets.
     */
    public static final int MEDIA_VERSION = 2;

    private static final int MAGIC = 0x515A5632;
    private static final int FRAGMENT_MAGIC = 0x515A4632;
    private static final byte KEEPALIVE = 0;
    private static final byte AUDIO = 1;
    private static final byte VIDEO = 2;
    /**
     * Largest datagram sent whole to a current-version peer; a larger media packet is split into
     * fragments.
     */
    private static final int MAX_DATAGRAM_BYTES = 1400;
    /**
     * Fragment header is 4 magic + 8 room token + 8 message id + 2 index + 2 count = 24 bytes.
     */
    private static final int FRAGMENT_HEADER_BYTES = 24;
    /**
     * 1400 - 24 = 1376 payload bytes per fragment.
     */
    private static final int FRAGMENT_PAYLOAD_BYTES = MAX_DATAGRAM_BYTES - FRAGMENT_HEADER_BYTES;
    /**
     * Upper bound on fragments per message. sendDirect's 65000-byte cap needs at most ceil(65000 /
     * 1376) = 48.
     */
    private static final int MAX_FRAGMENTS = 64;
    private static final int MAX_MEDIA_PACKET_BYTES = 65000;
    /**
     * Soft limit on partially reassembled messages; acceptFragment prunes when the map reaches it.
     */
    private static final int MAX_ASSEMBLIES = 128;
    private static final long ASSEMBLY_TTL_MS = 5000;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Bumped by both start and stop, so any thread holding an older value sees sessionActive turn
     * false.
     */
    private static final AtomicLong SESSION_GENERATION = new AtomicLong();
    /**
     * Starts at a random value so fragment message ids from one run are unlikely to match ids from
     * an earlier run.
     */
    private static final AtomicLong MESSAGE_SEQUENCE = new AtomicLong(RANDOM.nextLong());

    private static final Map<String, Peer> PEERS = new ConcurrentHashMap<>();
    /**
     * Base64 of each accepted IV mapped to the time it was first seen; used to drop replayed
     * packets.
     */
    private static final Map<String, Long> RECENT_PACKETS = new ConcurrentHashMap<>();
    /**
     * Partial fragment sets keyed by sender address, port and message id.
     */
    private static final Map<FragmentKey, FragmentAssembly> ASSEMBLIES = new ConcurrentHashMap<>();
    private static volatile DatagramSocket socket;
    private static volatile String roomId = "";
    /**
     * First 8 bytes of the SHA-256 of the room id; sent in clear in every datagram so packets for
     * other rooms are dropped before decryption.
     */
    private static volatile byte[] roomToken = new byte[8];
    private static volatile SecretKeySpec roomKey;
    private static volatile boolean running;

    private QuiziaVoiceTransport() {
    }

    /**
     * Synchronized with stop, so a session is torn down and rebuilt as one step. Calling again for
     * the room that is already running does nothing. Any other call replaces the current session,
     * even when the new secret then fails to decode.
     */
    public static synchronized void start(String newRoomId, String secret) {
        if (newRoomId == null || newRoomId.isBlank() || secret == null || secret.isBlank()) return;
        if (running && newRoomId.equals(roomId)) return;
        stop();
        try {
            // The secret is URL-safe Base64. Fewer than 16 decoded bytes leaves the transport
            // stopped, because stop already ran.
            byte[] material = Base64.getUrlDecoder().decode(secret);
            if (material.length < 16) return;
            roomId = newRoomId;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(newRoomId.getBytes(StandardCharsets.UTF_8));
            roomToken = Arrays.copyOf(digest, 8);
            // Arrays.copyOf fits the material to exactly 32 bytes, so the key is always AES-256
            // whatever the decoded length.
            roomKey = new SecretKeySpec(Arrays.copyOf(material, 32), "AES");
            DatagramSocket newSocket = new DatagramSocket();
            newSocket.setReceiveBufferSize(256 * 1024);
            newSocket.setSendBufferSize(256 * 1024);
            socket = newSocket;
            running = true;
            // The generation is taken after socket and running are set, so the setup thread's
            // first sessionActive check sees the new session.
            long generation = SESSION_GENERATION.incrementAndGet();
            Thread setup = new Thread(() -> setup(generation, newSocket), "Quizia-Voice-Setup");
            setup.setDaemon(true);
            setup.start();
        } catch (Exception ignored) {
            stop();
        }
    }

    /**
     * Clears all per-session state and closes the socket. Closing makes a blocked receive in
     * receiveLoop throw, and the loop then exits on the failed sessionActive check.
     */
    public static synchronized void stop() {
        running = false;
        SESSION_GENERATION.incrementAndGet();
        PEERS.clear();
        RECENT_PACKETS.clear();
        ASSEMBLIES.clear();
        roomId = "";
        roomToken = new byte[8];
        roomKey = null;
        DatagramSocket current = socket;
        socket = null;
        if (current != null) current.close();
    }

    /**
     * Registers or replaces the peer under playerNumber, then punches straight away so NAT
     * mappings toward the new address open without waiting for the next keepalive. Host resolution
     * errors drop the call silently.
     */
    public static void addPeer(String playerNumber, String host, int port, int mediaVersion) {
        if (!running || playerNumber == null || playerNumber.isBlank() || host == null || host.isBlank()
                || port <= 0 || port > 65535) return;
        try {
            // Clamps the advertised version, for example 5 becomes 2 and 0 becomes 1.
            int version = Math.max(1, Math.min(MEDIA_VERSION, mediaVersion));
            PEERS.put(playerNumber, new Peer(new InetSocketAddress(InetAddress.getByName(host), port), version,
                    System.currentTimeMillis(), 0));
            punch();
        } catch (Exception ignored) {
        }
    }

    public static byte[] createPacket(byte[] opusPayload) {
        return createMediaPacket(AUDIO, opusPayload);
    }

    public static byte[] createVideoPacket(byte[] videoPayload) {
        return createMediaPacket(VIDEO, videoPayload);
    }

    /**
     * Returns an empty array for any rejected input or encryption failure; callers treat length 0
     * as nothing to send.
     */
    private static byte[] createMediaPacket(byte type, byte[] payload) {
        SecretKeySpec key = roomKey;
        if (!running || key == null || payload == null || payload.length == 0) return new byte[0];
        // With 13 header bytes, a 12-byte IV and a 16-byte tag, these caps give packets of at most
        // 6441 bytes for audio and 60041 bytes for video, both under MAX_MEDIA_PACKET_BYTES.
        if (type == AUDIO && payload.length > 6400) return new byte[0];
        if (type == VIDEO && payload.length > 60000) return new byte[0];
        try {
            return mediaPacket(type, payload, key);
        } catch (Exception ignored) {
            return new byte[0];
        }
    }

    /**
     * True only when at least one peer exists and every peer has sent something within the last
     * 4000 ms. A peer never heard from has lastReceived 0 and makes this false.
     */
    public static boolean hasDirectPeers() {
        if (!running || PEERS.isEmpty()) return false;
        long now = System.currentTimeMillis();
        for (Peer peer : PEERS.values()) {
            // With keepalives every 750 ms, 4000 ms allows about five missed keepalives before a
            // peer counts as stale.
            if (peer.lastReceived() <= 0 || now - peer.lastReceived() > 4000) return false;
        }
        return true;
    }

    /**
     * Sends the packet to every peer. Returns true only if at least one datagram went out, no send
     * or fragmentation failed, and every peer is still fresh by the hasDirectPeers rule, so a
     * false result tells the caller to use the relay as well.
     */
    public static boolean sendDirect(byte[] packet) {
        if (!running || packet == null || packet.length == 0
                || packet.length > MAX_MEDIA_PACKET_BYTES
                || PEERS.isEmpty()) return false;
        DatagramSocket current = socket;
        if (current == null || current.isClosed()) return false;
        boolean sent = false;
        boolean complete = true;
        // Fragments are built at most once and shared by every current-version peer, so all of
        // them see the same message id.
        byte[][] prepared = null;
        for (Peer peer : PEERS.values()) {
            byte[][] datagrams;
            // only peers on the current media version can reassemble fragments
            if (peer.mediaVersion() >= MEDIA_VERSION && packet.length > MAX_DATAGRAM_BYTES) {
                if (prepared == null) prepared = fragment(packet);
                datagrams = prepared;
            } else {
                // Older peers, and any packet of 1400 bytes or less, get the packet as a single
                // datagram.
                datagrams = new byte[][]{packet};
            }
            // An empty result from fragment means the packet needed more than MAX_FRAGMENTS
            // pieces.
            if (datagrams.length == 0) {
                complete = false;
                continue;
            }
            for (byte[] datagram : datagrams) {
                try {
                    DatagramPacket outbound = new DatagramPacket(datagram, datagram.length, peer.address());
                    current.send(outbound);
                    sent = true;
                } catch (Exception ignored) {
                    complete = false;
                    break;
                }
            }
        }
        if (!sent || !complete) return false;
        long now = System.currentTimeMillis();
        for (Peer peer : PEERS.values()) {
            if (peer.lastReceived() <= 0 || now - peer.lastReceived() > 4000) return false;
        }
        return true;
    }

    /**
     * Example: a 3000-byte packet gives (3000 + 1375) / 1376 = 3 fragments of 1376, 1376 and 248
     * bytes. The receiver joins them back in index order.
     */
    private static byte[][] fragment(byte[] packet) {
        int count = (packet.length + FRAGMENT_PAYLOAD_BYTES - 1) / FRAGMENT_PAYLOAD_BYTES;
        if (count <= 1) return new byte[][]{packet};
        if (count > MAX_FRAGMENTS) return new byte[0][];
        // One new id per fragmented message; the receiver groups pieces by this id together with
        // the sender address.
        long messageId = MESSAGE_SEQUENCE.incrementAndGet();
        byte[][] fragments = new byte[count][];
        for (int index = 0; index < count; index++) {
            int offset = index * FRAGMENT_PAYLOAD_BYTES;
            int length = Math.min(FRAGMENT_PAYLOAD_BYTES, packet.length - offset);
            ByteBuffer fragment = ByteBuffer.allocate(FRAGMENT_HEADER_BYTES + length);
            fragment.putInt(FRAGMENT_MAGIC).put(roomToken).putLong(messageId)
                    .putShort((short) index).putShort((short) count).put(packet, offset, length);
            fragments[index] = fragment.array();
        }
        return fragments;
    }

    /**
     * Packets relayed by the server go through the same token, replay and decryption checks as
     * direct ones.
     */
    public static void receiveRelay(byte[] packet) {
        processMediaPacket(packet);
    }

    /**
     * Runs on its own thread because discovery can block for up to 3 seconds. Receiving and
     * keepalives start only after discovery has finished with the socket's timeout, and whether or
     * not it found an address.
     */
    private static void setup(long generation, DatagramSocket newSocket) {
        if (!sessionActive(generation, newSocket)) return;
        try {
            InetSocketAddress address = discover(newSocket);
            if (address != null && sessionActive(generation, newSocket)) {
                QuiziaNetworkClient.publishVoiceCandidate(address.getAddress().getHostAddress(), address.getPort());
            }
        } catch (Exception ignored) {
        }
        if (!sessionActive(generation, newSocket)) return;
        Thread receiver = new Thread(() -> receiveLoop(generation, newSocket), "Quizia-Voice-Receiver");
        receiver.setDaemon(true);
        receiver.start();
        Thread keepalive = new Thread(() -> keepaliveLoop(generation, newSocket), "Quizia-Voice-Keepalive");
        keepalive.setDaemon(true);
        keepalive.start();
    }

    /**
     * A thread is current only while its generation and socket both match the live session.
     */
    private static boolean sessionActive(long generation, DatagramSocket current) {
        return running && generation == SESSION_GENERATION.get() && socket == current && current != null && !current.isClosed();
    }

    private static void receiveLoop(long generation, DatagramSocket current) {
        // 65507 is the largest UDP payload over IPv4. The buffer is reused, so handleDatagram
        // copies out everything it keeps before the next receive.
        byte[] buffer = new byte[65507];
        while (sessionActive(generation, current)) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                current.receive(packet);
                handleDatagram(packet);
            } catch (Exception ignored) {
                if (!sessionActive(generation, current)) return;
            }
        }
    }

    /**
     * Two datagram kinds share the socket. A whole packet starts with MAGIC and is a keepalive or
     * a full media packet. A fragment starts with FRAGMENT_MAGIC. A valid datagram of either kind
     * marks its sender as alive before the payload is checked further.
     */
    private static void handleDatagram(DatagramPacket received) {
        // 13 bytes is the size of a keepalive: 4 magic, 1 type, 8 token.
        if (received.getLength() < 13) return;
        ByteBuffer buffer = ByteBuffer.wrap(received.getData(), received.getOffset(), received.getLength());
        int magic = buffer.getInt();
        if (magic == MAGIC) {
            byte type = buffer.get();
            byte[] token = new byte[8];
            buffer.get(token);
            if (!MessageDigest.isEqual(token, roomToken)) return;
            markReceived(received.getAddress(), received.getPort());
            // 29 bytes after the header is a 12-byte IV, a 16-byte GCM tag and at least one byte
            // of ciphertext. Keepalives stop here after refreshing the peer.
            if ((type != AUDIO && type != VIDEO) || buffer.remaining() < 29) return;
            // The whole datagram is copied out of the shared receive buffer, and
            // processMediaPacket parses it again from the start.
            byte[] media = Arrays.copyOfRange(received.getData(), received.getOffset(),
                    received.getOffset() + received.getLength());
            processMediaPacket(media);
            return;
        }
        if (magic != FRAGMENT_MAGIC || buffer.remaining() < 20) return;
        byte[] token = new byte[8];
        buffer.get(token);
        if (!MessageDigest.isEqual(token, roomToken)) return;
        long messageId = buffer.getLong();
        int index = buffer.getShort() & 0xFFFF;
        int count = buffer.getShort() & 0xFFFF;
        // Single-piece fragments are refused, because a message that fits one datagram is sent
        // whole. Each piece must carry 1 to 1376 payload bytes.
        if (count < 2 || count > MAX_FRAGMENTS || index >= count || buffer.remaining() <= 0
                || buffer.remaining() > FRAGMENT_PAYLOAD_BYTES) return;
        markReceived(received.getAddress(), received.getPort());
        byte[] fragment = new byte[buffer.remaining()];
        buffer.get(fragment);
        byte[] complete = acceptFragment(received.getAddress(), received.getPort(), messageId, index, count, fragment);
        if (complete != null) processMediaPacket(complete);
    }

    /**
     * Returns the joined packet when this fragment completes its message, otherwise null.
     */
    private static byte[] acceptFragment(InetAddress address, int port, long messageId, int index,
                                         int count, byte[] data) {
        long now = System.currentTimeMillis();
        // Pruning runs before insertion, which keeps the map near MAX_ASSEMBLIES instead of
        // growing without bound.
        if (ASSEMBLIES.size() >= MAX_ASSEMBLIES) cleanupAssemblies(now);
        FragmentKey key = new FragmentKey(address, port, messageId);
        FragmentAssembly assembly = ASSEMBLIES.computeIfAbsent(key, ignored -> new FragmentAssembly(count));
        // A fragment whose count differs from the first one seen for this key, or that arrives
        // after the 5-second window, discards the whole partial message.
        if (assembly.fragments.length != count || now - assembly.createdAt > ASSEMBLY_TTL_MS) {
            ASSEMBLIES.remove(key, assembly);
            return null;
        }
        byte[] complete = assembly.add(index, data);
        if (complete != null) ASSEMBLIES.remove(key, assembly);
        return complete;
    }

    /**
     * Drops expired assemblies first. If the map is still over the limit, it removes arbitrary
     * extra entries in iteration order, since the map keeps no age order.
     */
    private static void cleanupAssemblies(long now) {
        ASSEMBLIES.entrySet().removeIf(entry -> now - entry.getValue().createdAt > ASSEMBLY_TTL_MS);
        if (ASSEMBLIES.size() <= MAX_ASSEMBLIES) return;
        int remove = ASSEMBLIES.size() - MAX_ASSEMBLIES;
        for (FragmentKey key : ASSEMBLIES.keySet()) {
            if (remove-- <= 0) break;
            ASSEMBLIES.remove(key);
        }
    }

    /**
     * Each pass sends a keepalive to every peer, which keeps NAT mappings open and lets peers
     * refresh lastReceived for this side.
     */
    private static void keepaliveLoop(long generation, DatagramSocket current) {
        while (sessionActive(generation, current)) {
            punch();
            try {
                Thread.sleep(750);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void punch() {
        DatagramSocket current = socket;
        if (!running || current == null || current.isClosed()) return;
        // A 13-byte datagram with MAGIC, type KEEPALIVE and the room token, built once and sent to
        // every peer.
        ByteBuffer buffer = ByteBuffer.allocate(13);
        buffer.putInt(MAGIC).put(KEEPALIVE).put(roomToken);
        byte[] data = buffer.array();
        for (Peer peer : PEERS.values()) {
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length, peer.address());
                current.send(packet);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Finds the peer whose registered address and port match the sender; datagrams from
     * unregistered addresses change nothing.
     */
    private static void markReceived(InetAddress address, int port) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Peer> entry : PEERS.entrySet()) {
            Peer peer = entry.getValue();
            if (peer.address().getPort() == port && peer.address().getAddress().equals(address)) {
                // Conditional replace, so a peer that addPeer swapped in at the same moment is not
                // overwritten by the old record.
                PEERS.replace(entry.getKey(), peer, peer.received(now));
                return;
            }
        }
    }

    /**
     * Expects 4 magic, 1 type, 8 token, 12 IV, then ciphertext with a 16-byte tag, so 42 bytes is
     * the smallest packet that can carry any payload. Any failure, including a GCM tag mismatch
     * thrown by decrypt, drops the packet silently.
     */
    private static void processMediaPacket(byte[] packet) {
        if (!running || packet == null || packet.length < 42 || packet.length > MAX_MEDIA_PACKET_BYTES) return;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(packet);
            if (buffer.getInt() != MAGIC) return;
            byte type = buffer.get();
            if (type != AUDIO && type != VIDEO) return;
            byte[] token = new byte[8];
            buffer.get(token);
            if (!MessageDigest.isEqual(token, roomToken)) return;
            byte[] iv = new byte[12];
            buffer.get(iv);
            // The IV is recorded before decryption, so a second copy of the same packet is dropped
            // without running the cipher.
            if (!acceptPacket(iv)) return;
            byte[] encrypted = new byte[buffer.remaining()];
            buffer.get(encrypted);
            byte[] payload = decrypt(encrypted, iv);
            if (payload.length == 0) return;
            if (type == AUDIO) {
                if (payload.length <= 6400) VoiceEngine.receiveAudioPacket(payload);
            } else if (payload.length <= 60000) {
                QuiziaVideoManager.receiveFrame(payload);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false for an IV already seen. Old entries are swept only once the map passes 512
     * entries, and then only those older than 10 seconds go.
     */
    private static boolean acceptPacket(byte[] iv) {
        long now = System.currentTimeMillis();
        String id = Base64.getEncoder().encodeToString(iv);
        if (RECENT_PACKETS.putIfAbsent(id, now) != null) return false;
        if (RECENT_PACKETS.size() > 512) RECENT_PACKETS.entrySet().removeIf(entry -> now - entry.getValue() > 10000);
        return true;
    }

    /**
     * Each packet uses a fresh random 12-byte IV with a 128-bit tag. The room id is bound in as
     * associated data, so decryption fails unless the receiver uses the same room id and key.
     */
    private static byte[] mediaPacket(byte type, byte[] payload, SecretKeySpec key) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(roomId.getBytes(StandardCharsets.UTF_8));
        byte[] encrypted = cipher.doFinal(payload);
        // 25 is the fixed header: 4 magic + 1 type + 8 token + 12 IV.
        ByteArrayOutputStream output = new ByteArrayOutputStream(25 + encrypted.length);
        DataOutputStream stream = new DataOutputStream(output);
        stream.writeInt(MAGIC);
        stream.writeByte(type);
        stream.write(roomToken);
        stream.write(iv);
        stream.write(encrypted);
        stream.flush();
        return output.toByteArray();
    }

    /**
     * Reads roomKey again, so a packet that arrives after stop yields an empty result instead of
     * being decrypted.
     */
    private static byte[] decrypt(byte[] encrypted, byte[] iv) throws Exception {
        SecretKeySpec key = roomKey;
        if (key == null) return new byte[0];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(roomId.getBytes(StandardCharsets.UTF_8));
        return cipher.doFinal(encrypted);
    }

    /**
     * Sends one STUN Binding request from the media socket itself, so the reported address is the
     * mapping that peers must target. Waits at most 3 seconds in total and returns null on timeout
     * or when no usable reply comes.
     */
    private static InetSocketAddress discover(DatagramSocket current) throws Exception {
        byte[] transaction = new byte[12];
        RANDOM.nextBytes(transaction);
        ByteBuffer request = ByteBuffer.allocate(20);
        // Binding request header: type 1, body length 0, the STUN magic cookie, and a random
        // 12-byte transaction id that the reply must echo.
        request.putShort((short) 1).putShort((short) 0).putInt(0x2112A442).put(transaction);
        // The server host can be overridden with the quizia.stun system property; 3478 is the
        // standard STUN port.
        InetAddress server = InetAddress.getByName(System.getProperty("quizia.stun", "stun.cloudflare.com"));
        long deadline = System.currentTimeMillis() + 3000;
        try {
            byte[] requestBytes = request.array();
            current.send(new DatagramPacket(requestBytes, requestBytes.length, server, 3478));
            byte[] buffer = new byte[65507];
            while (!current.isClosed()) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) return null;
                // Each wait is capped at the time left before the deadline, and a single timeout
                // ends discovery.
                current.setSoTimeout((int) Math.min(remaining, 3000));
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                try {
                    current.receive(response);
                } catch (SocketTimeoutException ignored) {
                    return null;
                }
                // Peers may already be punching while discovery runs, so datagrams not from the
                // server go to the normal handler instead of being lost.
                if (!response.getAddress().equals(server) || response.getPort() != 3478) {
                    handleDatagram(response);
                    continue;
                }
                try {
                    InetSocketAddress parsed = parseStun(response.getData(), response.getLength(), transaction);
                    if (parsed != null) return parsed;
                } catch (Exception ignored) {
                }
            }
            return null;
        } finally {
            // Resets the socket to blocking with no timeout, which the receive loop relies on.
            if (!current.isClosed()) current.setSoTimeout(0);
        }
    }

    /**
     * Accepts only a Binding success response (0x0101) whose cookie and transaction id match the
     * request. It walks the attributes within the declared message length and returns the first
     * IPv4 MAPPED-ADDRESS (0x0001) or XOR-MAPPED-ADDRESS (0x0020) it finds.
     */
    private static InetSocketAddress parseStun(byte[] data, int length, byte[] transaction) throws Exception {
        if (length < 20) return null;
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
        int type = buffer.getShort() & 0xFFFF;
        int messageLength = buffer.getShort() & 0xFFFF;
        int cookie = buffer.getInt();
        byte[] responseTransaction = new byte[12];
        buffer.get(responseTransaction);
        if (type != 0x0101 || cookie != 0x2112A442 || !MessageDigest.isEqual(transaction, responseTransaction)) return null;
        int end = Math.min(length, 20 + messageLength);
        while (buffer.position() + 4 <= end) {
            int attribute = buffer.getShort() & 0xFFFF;
            int attributeLength = buffer.getShort() & 0xFFFF;
            // An attribute that runs past the message end stops parsing.
            if (buffer.position() + attributeLength > end) return null;
            int next = buffer.position() + attributeLength;
            if ((attribute == 0x0020 || attribute == 0x0001) && attributeLength >= 8) {
                buffer.get();
                int family = buffer.get() & 0xFF;
                int port = buffer.getShort() & 0xFFFF;
                // XOR-MAPPED-ADDRESS masks the port with the top 16 bits of the cookie. For
                // example, 0x7F3A ^ 0x2112 = 0x5E28, which is port 24104.
                if (attribute == 0x0020) port ^= 0x2112;
                // Family 1 is IPv4. Other families fall through, and position(next) skips the rest
                // of the value.
                if (family == 1 && attributeLength >= 8) {
                    byte[] bytes = new byte[4];
                    buffer.get(bytes);
                    if (attribute == 0x0020) {
                        byte[] cookieBytes = ByteBuffer.allocate(4).putInt(0x2112A442).array();
                        for (int i = 0; i < 4; i++) bytes[i] ^= cookieBytes[i];
                    }
                    return new InetSocketAddress(InetAddress.getByAddress(bytes), port);
                }
            }
            buffer.position(next);
            // Attributes are padded to 4-byte boundaries. A length of 6 skips 2 more bytes; a
            // length of 8 skips none.
            int padding = (4 - attributeLength % 4) % 4;
            if (buffer.position() + padding <= end) buffer.position(buffer.position() + padding);
        }
        return null;
    }

    /**
     * lastReceived is 0 until the first valid datagram from this address arrives; received returns
     * a copy with the new time.
     */
    private record Peer(InetSocketAddress address, int mediaVersion, long addedAt, long lastReceived) {
        Peer received(long now) {
            return new Peer(address, mediaVersion, addedAt, now);
        }
    }

    private record FragmentKey(InetAddress address, int port, long messageId) {
    }

    /**
     * Collects the pieces of one fragmented message. It is synchronized because acceptFragment can
     * hand the same assembly to more than one caller.
     */
    private static final class FragmentAssembly {
        private final byte[][] fragments;
        private final long createdAt = System.currentTimeMillis();
        private int received;
        private int totalBytes;

        private FragmentAssembly(int count) {
            fragments = new byte[count][];
        }

        /**
         * A repeated index keeps its first copy and is not counted again. The joined packet is
         * returned only when every index is present and the total size is
         * 1..MAX_MEDIA_PACKET_BYTES.
         */
        private synchronized byte[] add(int index, byte[] data) {
            if (index < 0 || index >= fragments.length || data == null || data.length == 0) return null;
            if (fragments[index] == null) {
                fragments[index] = data;
                received++;
                totalBytes += data.length;
            }
            if (received != fragments.length || totalBytes <= 0 || totalBytes > MAX_MEDIA_PACKET_BYTES) return null;
            byte[] complete = new byte[totalBytes];
            int offset = 0;
            for (byte[] fragment : fragments) {
                if (fragment == null) return null;
                System.arraycopy(fragment, 0, complete, offset, fragment.length);
                offset += fragment.length;
            }
            return complete;
        }
    }
}

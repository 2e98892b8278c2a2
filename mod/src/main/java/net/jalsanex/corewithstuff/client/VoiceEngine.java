/*
 * Runs client-side voice for a call. One daemon thread reads 16 kHz mono 16-bit little-endian PCM
 * from a microphone line, scales it, and sends each non-silent chunk to the server as a
 * VoiceDataPacket. A second thread drains the queue that receiveAudioPacket fills and writes it to
 * a speaker line. Test mode instead loops the microphone straight back to the speaker, and
 * playTestSound plays a short tone. All state is static and shared across threads: the call and
 * test flags are loop conditions that the stop methods clear, and the level fields feed meters
 * that decay each time they are read.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.VoiceDataPacket;

public class VoiceEngine {

    /**
     * 16000 Hz, 16-bit, one channel, signed, little-endian, so each sample is two bytes with the
     * low byte first. A 3200-byte buffer therefore holds 1600 samples, which is 0.1 s.
     */
    private static final AudioFormat FORMAT = new AudioFormat(16000.0F, 16, 1, true, false);
    /**
     * A captured chunk's RMS, on the 0 to 32768 sample scale, must exceed this for the chunk to be
     * sent. Quieter chunks still update the mic meter.
     */
    private static final int SILENCE_THRESHOLD = 50;

    private static Thread captureThread;
    private static Thread playbackThread;
    private static Thread testThread;

    private static TargetDataLine micLine;
    private static SourceDataLine speakerLine;

    /**
     * Loop condition for the mic and speaker threads. endCall clears it so both loops exit on
     * their next check.
     */
    public static boolean isCallActive = false;
    public static boolean isTestModeActive = false;
    public static boolean isMuted = false;

    /**
     * While a field holds "System Default", lines come from AudioSystem.getLine. Otherwise a mixer
     * with exactly this name is searched for, and if none matches, the default line is used
     * anyway.
     */
    public static String selectedInputDevice = "System Default";
    public static String selectedOutputDevice = "System Default";

    /**
     * Filled by receiveAudioPacket on whatever thread delivers packets, and drained only by the
     * playback thread. The concurrent queue lets both sides work without a lock.
     */
    private static final ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();

    /**
     * Meter values from 0 to 1, written by the audio threads and read with decay by the getters.
     * They are volatile so the reading thread sees the latest write.
     */
    private static volatile float currentMicLevel = 0.0f;
    private static volatile float currentSpeakerLevel = 0.0f;

    /**
     * The list starts with "System Default", then adds each mixer name that supports a capture
     * line in FORMAT, skipping names already listed. A mixer that throws while being queried is
     * left out, not reported.
     */
    public static List<String> getAvailableInputs() {
        List<String> inputs = new ArrayList<>();
        inputs.add("System Default");

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            try {
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                if (mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, FORMAT))) {
                    if (!inputs.contains(mixerInfo.getName())) {
                        inputs.add(mixerInfo.getName());
                    }
                }
            } catch (Exception ignored) {}
        }
        return inputs;
    }

    /**
     * Same scan as getAvailableInputs, but checking for playback lines in FORMAT.
     */
    public static List<String> getAvailableOutputs() {
        List<String> outputs = new ArrayList<>();
        outputs.add("System Default");

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            try {
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                if (mixer.isLineSupported(new DataLine.Info(SourceDataLine.class, FORMAT))) {
                    if (!outputs.contains(mixerInfo.getName())) {
                        outputs.add(mixerInfo.getName());
                    }
                }
            } catch (Exception ignored) {}
        }
        return outputs;
    }

    /**
     * Ignored while a call or test mode is running. The queue is cleared before the playback
     * thread starts so audio left from an earlier call is not played. callerIgn becomes the target
     * named in every outgoing packet.
     */
    public static void startCall(String callerIgn) {
        if (isCallActive || isTestModeActive) return;
        isCallActive = true;
        isMuted = false;
        audioQueue.clear();
        startMicrophoneCapture(callerIgn);
        startSpeakerPlayback();
    }

    /**
     * Clearing the flag ends both loops. Stopping and closing micLine also lets a capture thread
     * blocked in read return. The levels are zeroed so the meters drop at once instead of
     * decaying.
     */
    public static void endCall() {
        isCallActive = false;
        if (micLine != null) { micLine.stop(); micLine.close(); }
        if (speakerLine != null) { speakerLine.stop(); speakerLine.close(); }
        currentMicLevel = 0.0f;
        currentSpeakerLevel = 0.0f;
    }

    /**
     * Packets that arrive outside a call, or during test mode, are dropped, so the queue never
     * grows while nothing is draining it.
     */
    public static void receiveAudioPacket(byte[] data) {
        if (isCallActive && !isTestModeActive) {
            audioQueue.add(data);
        }
    }

    /**
     * Does nothing during a call, so test mode and a call never both run their loops.
     */
    public static void toggleTestMode() {
        if (isCallActive) return;

        if (isTestModeActive) {
            stopTestMode();
        } else {
            startTestMode();
        }
    }

    /**
     * The flag is set before the thread starts, so an immediate second toggle sees test mode as
     * on. The thread opens its own local lines, not micLine or speakerLine, so endCall never
     * touches them.
     */
    private static void startTestMode() {
        isTestModeActive = true;
        testThread = new Thread(() -> {
            try {
                DataLine.Info micInfo = new DataLine.Info(TargetDataLine.class, FORMAT);
                TargetDataLine testMic;
                if (!selectedInputDevice.equals("System Default")) {
                    Mixer.Info targetInfo = null;
                    for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                        if (mInfo.getName().equals(selectedInputDevice)) { targetInfo = mInfo; break; }
                    }
                    // Falls back to the default capture line when no mixer carries the saved name.
                    testMic = (targetInfo != null) ? (TargetDataLine) AudioSystem.getMixer(targetInfo).getLine(micInfo) : (TargetDataLine) AudioSystem.getLine(micInfo);
                } else {
                    testMic = (TargetDataLine) AudioSystem.getLine(micInfo);
                }
                testMic.open(FORMAT);
                testMic.start();

                DataLine.Info speakerInfo = new DataLine.Info(SourceDataLine.class, FORMAT);
                SourceDataLine testSpeaker;
                if (!selectedOutputDevice.equals("System Default")) {
                    Mixer.Info targetInfo = null;
                    for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                        if (mInfo.getName().equals(selectedOutputDevice)) { targetInfo = mInfo; break; }
                    }
                    testSpeaker = (targetInfo != null) ? (SourceDataLine) AudioSystem.getMixer(targetInfo).getLine(speakerInfo) : (SourceDataLine) AudioSystem.getLine(speakerInfo);
                } else {
                    testSpeaker = (SourceDataLine) AudioSystem.getLine(speakerInfo);
                }
                testSpeaker.open(FORMAT);
                testSpeaker.start();

                // 3200 bytes is 1600 samples, which is 0.1 s of audio at 16 kHz.
                byte[] buffer = new byte[3200];

                while (isTestModeActive) {
                    int bytesRead = testMic.read(buffer, 0, buffer.length);
                    if (bytesRead > 0) {
                        double rms = calculateRMS(buffer, bytesRead);
                        // An RMS of 8000 or more shows as a full meter. For example, an RMS of
                        // 2000 gives 0.25.
                        currentMicLevel = Math.min(1.0f, (float)(rms / 8000.0));
                        // The speaker meter copies the mic level because the same chunk is played
                        // straight back.
                        currentSpeakerLevel = currentMicLevel;
                        // Both volumes are applied in one pass because this loop stands in for
                        // both sending and playing. For example, mic 0.5 and speaker 0.8 scale
                        // every sample by 0.4.
                        byte[] finalAudio = adjustVolume(buffer, bytesRead, PhoneSettings.micVolume * PhoneSettings.speakerVolume);
                        // Only bytesRead bytes are written, because when the product is exactly 1,
                        // adjustVolume returns the whole buffer.
                        testSpeaker.write(finalAudio, 0, bytesRead);
                    }
                }

                // The lines are stopped and closed here, on this thread, once stopTestMode has
                // cleared the flag and the loop has exited.
                testMic.stop(); testMic.close();
                testSpeaker.stop(); testSpeaker.close();
                currentMicLevel = 0.0f;
                currentSpeakerLevel = 0.0f;
            } catch (Exception e) {
                e.printStackTrace();
                // When opening or reading a line fails, the flag is cleared so test mode reads as
                // off and can be toggled on again.
                isTestModeActive = false;
            }
        }, "Phone-TestMode-Thread");
        testThread.setDaemon(true);
        testThread.start();
    }

    public static void stopTestMode() {
        isTestModeActive = false;
    }

    /**
     * targetPlayerIgn is placed in every VoiceDataPacket this thread sends.
     */
    private static void startMicrophoneCapture(String targetPlayerIgn) {
        captureThread = new Thread(() -> {
            try {
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
                if (!selectedInputDevice.equals("System Default")) {
                    Mixer.Info targetInfo = null;
                    for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                        if (mInfo.getName().equals(selectedInputDevice)) { targetInfo = mInfo; break; }
                    }
                    // Stored in the static micLine so endCall can stop and close it from another
                    // thread.
                    if (targetInfo != null) micLine = (TargetDataLine) AudioSystem.getMixer(targetInfo).getLine(info);
                    else micLine = (TargetDataLine) AudioSystem.getLine(info);
                } else {
                    micLine = (TargetDataLine) AudioSystem.getLine(info);
                }

                micLine.open(FORMAT);
                micLine.start();
                byte[] buffer = new byte[3200];

                while (isCallActive) {
                    int bytesRead = micLine.read(buffer, 0, buffer.length);
                    if (bytesRead > 0) {
                        // While muted, chunks are still read, which keeps the line drained, but
                        // the meter is not updated and nothing is sent.
                        if (!isMuted) {
                            double rms = calculateRMS(buffer, bytesRead);
                            currentMicLevel = Math.min(1.0f, (float)(rms / 8000.0));

                            // For example, a chunk with an RMS of 40 is dropped, and one with an
                            // RMS of 120 is sent.
                            if (rms > SILENCE_THRESHOLD) {
                                // adjustVolume returns a new array of bytesRead bytes, unless
                                // micVolume is exactly 1. In that case buffer itself is handed to
                                // the packet.
                                byte[] adjustedAudio = adjustVolume(buffer, bytesRead, PhoneSettings.micVolume);
                                PacketHandler.INSTANCE.sendToServer(new VoiceDataPacket(targetPlayerIgn, adjustedAudio));
                            }
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }, "Phone-Mic-Thread");
        captureThread.setDaemon(true);
        captureThread.start();
    }

    private static void startSpeakerPlayback() {
        playbackThread = new Thread(() -> {
            try {
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, FORMAT);
                if (!selectedOutputDevice.equals("System Default")) {
                    Mixer.Info targetInfo = null;
                    for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                        if (mInfo.getName().equals(selectedOutputDevice)) { targetInfo = mInfo; break; }
                    }
                    if (targetInfo != null) speakerLine = (SourceDataLine) AudioSystem.getMixer(targetInfo).getLine(info);
                    else speakerLine = (SourceDataLine) AudioSystem.getLine(info);
                } else {
                    speakerLine = (SourceDataLine) AudioSystem.getLine(info);
                }

                speakerLine.open(FORMAT);
                speakerLine.start();

                while (isCallActive) {
                    // poll does not block. When the queue is empty, the else branch sleeps 5 ms so
                    // the loop does not spin.
                    byte[] incomingAudio = audioQueue.poll();
                    if (incomingAudio != null) {
                        double rms = calculateRMS(incomingAudio, incomingAudio.length);
                        currentSpeakerLevel = Math.min(1.0f, (float)(rms / 8000.0));

                        byte[] finalAudio = adjustVolume(incomingAudio, incomingAudio.length, PhoneSettings.speakerVolume);
                        // write blocks while the line's internal buffer is full, which paces the
                        // loop to playback speed.
                        speakerLine.write(finalAudio, 0, finalAudio.length);
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }, "Phone-Speaker-Thread");
        playbackThread.setDaemon(true);
        playbackThread.start();
    }

    /**
     * Reads the data as little-endian signed 16-bit pairs and returns the square root of the mean
     * square over length/2 samples. For example, samples of -1000 and 1000 give an RMS of 1000.
     */
    private static double calculateRMS(byte[] audioData, int length) {
        long sum = 0;
        for (int i = 0; i < length; i += 2) {
            // The shift keeps the sign of the high byte, and the mask makes the low byte unsigned.
            // For example, bytes 0x10, 0x00 give 16, and bytes 0x00, 0xFF give -256.
            int sample = (audioData[i + 1] << 8) | (audioData[i] & 0xFF);
            // One squared sample is at most 32768² = 2^30, which fits in an int. The running sum
            // is a long so that many samples added together cannot overflow.
            sum += sample * sample;
        }
        return Math.sqrt(sum / (length / 2.0));
    }

    /**
     * Returns the stored level, then lowers it by 0.05 with a floor of 0. With no new audio, a
     * full meter reaches zero after 20 reads. Fresh audio simply overwrites the value.
     */
    public static float getMicLevel() {
        float level = currentMicLevel;
        currentMicLevel = Math.max(0.0f, currentMicLevel - 0.05f);
        return level;
    }

    /**
     * The last mic level, without the decay getMicLevel applies.
     */
    public static float peekMicLevel() {
        return currentMicLevel;
    }

    /**
     * Same read-then-decay step as getMicLevel, applied to the speaker meter.
     */
    public static float getSpeakerLevel() {
        float level = currentSpeakerLevel;
        currentSpeakerLevel = Math.max(0.0f, currentSpeakerLevel - 0.05f);
        return level;
    }

    /**
     * Does nothing while test mode runs. Otherwise it opens a separate output line on its own
     * thread, plays a tone once, and closes the line.
     */
    public static void playTestSound() {
        if (isTestModeActive) return;

        new Thread(() -> {
            try {
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, FORMAT);
                SourceDataLine testLine;
                if (!selectedOutputDevice.equals("System Default")) {
                    Mixer.Info targetInfo = null;
                    for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                        if (mInfo.getName().equals(selectedOutputDevice)) { targetInfo = mInfo; break; }
                    }
                    if (targetInfo != null) testLine = (SourceDataLine) AudioSystem.getMixer(targetInfo).getLine(info);
                    else testLine = (SourceDataLine) AudioSystem.getLine(info);
                } else {
                    testLine = (SourceDataLine) AudioSystem.getLine(info);
                }

                testLine.open(FORMAT);
                testLine.start();

                // 8000 bytes is 4000 samples, which is 0.25 s at 16 kHz.
                byte[] beep = new byte[8000];
                for (int i = 0; i < beep.length / 2; i++) {
                    // One cycle spans 16000/440 ≈ 36.36 samples, which produces a 440 Hz tone. For
                    // example, i = 9 gives an angle of about π/2, the first peak.
                    double angle = i / (16000.0 / 440.0) * 2.0 * Math.PI;
                    // At speakerVolume 1 the peak is ±16000, about half of full scale. The volume
                    // scales the tone before it is stored, so adjustVolume is not needed here.
                    short sample = (short)(Math.sin(angle) * 16000 * PhoneSettings.speakerVolume);
                    // Stored low byte first to match FORMAT's little-endian order.
                    beep[i * 2] = (byte)(sample & 0xFF);
                    beep[i * 2 + 1] = (byte)((sample >> 8) & 0xFF);
                }

                // The tone does not pass through calculateRMS, so the meter is set directly and
                // then decays through getSpeakerLevel.
                currentSpeakerLevel = 0.8f;
                testLine.write(beep, 0, beep.length);
                // drain blocks until all queued bytes have played, so stopping and closing the
                // line afterwards does not cut the tone short.
                testLine.drain();

                testLine.stop();
                testLine.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "Phone-Test-Sound-Thread").start();
    }

    /**
     * Scales each 16-bit sample, clamping it to the short range. For example, 20000 × 2.0 = 40000
     * is clipped to 32767. The int cast truncates toward zero, so 3 × 0.5 gives 1. At a multiplier
     * of exactly 1, the input array is returned as is.
     */
    private static byte[] adjustVolume(byte[] audioData, int length, float volumeMultiplier) {
        if (volumeMultiplier == 1.0f) return audioData;
        byte[] newAudio = new byte[length];
        for (int i = 0; i < length; i += 2) {
            short sample = (short)((audioData[i + 1] << 8) | (audioData[i] & 0xFF));
            int newSample = (int)(sample * volumeMultiplier);
            if (newSample > Short.MAX_VALUE) newSample = Short.MAX_VALUE;
            if (newSample < Short.MIN_VALUE) newSample = Short.MIN_VALUE;
            newAudio[i] = (byte)(newSample & 0xFF);
            // Each scaled sample is written back low byte first, so the output stays in FORMAT's
            // byte order.
            newAudio[i + 1] = (byte)((newSample >> 8) & 0xFF);
        }
        return newAudio;
    }
}

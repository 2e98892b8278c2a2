/*
 * Finds physical cameras on a background thread and streams 64x64 RGBA preview frames from a child
 * process. On Windows the child is a separate JVM running the worker class; otherwise, or when
 * that worker cannot run, it is the system FFmpeg. ensureScan or refresh queue scanNow, which
 * fills CAMERA_NAMES and DEVICES. start looks up a Device, increments GENERATION and submits
 * captureLoop, which attaches the process, reads frames and publishes them for latestFrame. Every
 * worker thread, watchdog and error reader compares its captured generation with GENERATION, so a
 * later stop or start turns it into a no-op. REVISION is bumped on each visible change so a UI can
 * poll for updates.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import net.minecraftforge.fml.ModList;

/** Discovers physical cameras and streams preview frames from a worker process or FFmpeg. */
public final class QuiziaCameraManager {
    /**
     * Built-in display name. availableCameras always lists it first, and start treats it as a
     * request to stop.
     */
    public static final String MINECRAFT_CAMERA = "Minecraft Camera";
    private static final int WIDTH = 64;
    private static final int HEIGHT = 64;
    /**
     * 64 * 64 * 4 = 16384 bytes, one RGBA frame; both capture readers and publishFrame reject any
     * other size.
     */
    private static final int FRAME_BYTES = WIDTH * HEIGHT * 4;
    /**
     * Passed only to FFmpeg; the worker's frame rate is not set here.
     */
    private static final int PREVIEW_FPS = 15;
    /**
     * latestFrame returns null once the newest frame is older than this, so a frozen stream reads
     * as no frame.
     */
    private static final long STALE_FRAME_MS = 2_000L;
    private static final long OPEN_TIMEOUT_MS = 8_000L;
    /**
     * Main class started in the child JVM by workerCommand; it must stay the fully qualified name
     * of QuiziaCameraWorker.
     */
    private static final String WORKER_MAIN = "net.jalsanex.corewithstuff.client.quizia.QuiziaCameraWorker";
    /**
     * Worker list lines have the form prefix, Base64url name, tab, Base64url source; other lines
     * are skipped.
     */
    private static final String LIST_PREFIX = "QCAM2\t";
    /**
     * Header the capture worker writes before any frame; a mismatch fails the session.
     */
    private static final byte[] STREAM_MAGIC = "QUIZIACAM2\n".getBytes(StandardCharsets.US_ASCII);

    private enum Backend {
        WINDOWS_MEDIA_FOUNDATION,
        FFMPEG
    }

    /**
     * source is what capture receives: the worker's own id, a DirectShow name, "index|name" on
     * macOS, or a /dev path on Linux.
     */
    private record Device(Backend backend, String source) {
    }

    /**
     * runtimeAvailable false means the worker could not run at all, which lets scanNow fall back
     * to FFmpeg.
     */
    private record ScanResult(boolean runtimeAvailable, List<NamedSource> cameras) {
    }

    private record NamedSource(String name, String source) {
    }

    /**
     * Readers iterate without locking while scanNow replaces the contents with clear then addAll,
     * so a reader can briefly see it empty.
     */
    private static final List<String> CAMERA_NAMES = new CopyOnWriteArrayList<>();
    /**
     * Keyed by unique display name; the map is not thread-safe, so every access synchronizes on
     * DEVICES.
     */
    private static final Map<String, Device> DEVICES = new LinkedHashMap<>();
    /**
     * Single thread, so queued scans and the refresh queued by start run one after another.
     */
    private static final ExecutorService DISCOVERY = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Quizia-Camera-Discovery");
        thread.setDaemon(true);
        // Exceptions escaping a task end the thread with no output.
        thread.setUncaughtExceptionHandler((unused, ex) -> {
        });
        return thread;
    });
    /**
     * One thread per capture session, so an old session can still be winding down while a new one
     * runs.
     */
    private static final ExecutorService CAPTURE = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Quizia-Camera-Capture");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((unused, ex) -> {
        });
        return thread;
    });
    /**
     * Runs open watchdogs and the delayed forced kills from terminateProcess.
     */
    private static final ScheduledExecutorService CONTROL = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Quizia-Camera-Control");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((unused, ex) -> {
        });
        return thread;
    });
    /**
     * Change counter for the UI; it is compared, never read for meaning.
     */
    private static final AtomicLong REVISION = new AtomicLong();
    /**
     * Identifies the current capture session; stopLocked and start both increment it.
     */
    private static final AtomicLong GENERATION = new AtomicLong();

    /**
     * Set once a scan has been queued, so later getters do not start another one until refresh.
     */
    private static volatile boolean scanStarted;
    private static volatile boolean scanning;
    private static volatile boolean backendAvailable;
    private static volatile String backendName = "Minecraft camera";
    private static volatile String status = "Not scanned";
    private static volatile String active = "";
    private static volatile Device activeDevice;
    private static volatile Process activeProcess;
    private static volatile Future<?> captureTask;
    private static volatile byte[] latest;
    private static volatile long latestAt;
    /**
     * Equals the session's generation once it has gone live; the watchdog and error reader only
     * act while it differs.
     */
    private static volatile long liveGeneration = -1L;
    /**
     * null means FFmpeg has not been probed since the last refresh.
     */
    private static volatile Boolean ffmpegAvailable;
    /**
     * null means the worker classpath has not been resolved since the last refresh.
     */
    private static volatile String workerClasspath;

    private QuiziaCameraManager() {
    }

    /**
     * A fresh list each call. While a scan is still running it holds only the Minecraft entry.
     */
    public static List<String> availableCameras() {
        ensureScan();
        List<String> result = new ArrayList<>(CAMERA_NAMES.size() + 1);
        result.add(MINECRAFT_CAMERA);
        result.addAll(CAMERA_NAMES);
        return result;
    }

    /**
     * Double-checked: the volatile fast path avoids the lock, and the recheck under the monitor
     * ensures only one beginScan.
     */
    public static void ensureScan() {
        if (scanStarted) return;
        synchronized (QuiziaCameraManager.class) {
            if (scanStarted) return;
            scanStarted = true;
            beginScan();
        }
    }

    /**
     * Stops any capture first, then clears the FFmpeg and classpath caches so the new scan probes
     * and resolves again.
     */
    public static void refresh() {
        stop();
        synchronized (QuiziaCameraManager.class) {
            scanStarted = true;
            ffmpegAvailable = null;
            workerClasspath = null;
            beginScan();
        }
    }

    /**
     * Runs under the class monitor. It clears the visible results at once so the UI shows a scan
     * in progress, and queues the slow work on DISCOVERY.
     */
    private static void beginScan() {
        scanning = true;
        backendAvailable = false;
        backendName = "Detecting camera backend";
        status = "Scanning cameras";
        CAMERA_NAMES.clear();
        synchronized (DEVICES) {
            DEVICES.clear();
        }
        REVISION.incrementAndGet();
        DISCOVERY.execute(QuiziaCameraManager::scanNow);
    }

    /**
     * Collects into locals and publishes everything at the end. If an exception interrupts the
     * scan, the names gathered so far are still published, with "Camera scan failed" as the
     * status.
     */
    private static void scanNow() {
        List<String> names = new ArrayList<>();
        Map<String, Device> devices = new LinkedHashMap<>();
        String nextBackend = "Minecraft camera";
        String nextStatus;
        boolean available = false;
        try {
            if (isWindows()) {
                ScanResult windows = scanWindowsWorker();
                available = windows.runtimeAvailable();
                if (available) {
                    addDevices(windows.cameras(), Backend.WINDOWS_MEDIA_FOUNDATION, names, devices);
                    nextBackend = "Quizia Windows camera";
                }
            }
            // FFmpeg is tried only when the worker could not run; a worker that runs but reports
            // zero cameras gives "No physical cameras".
            if (!available && ffmpegAvailable()) {
                List<NamedSource> ffmpeg = scanFfmpeg();
                addDevices(ffmpeg, Backend.FFMPEG, names, devices);
                available = true;
                nextBackend = "System FFmpeg fallback";
            }
            if (!names.isEmpty()) {
                // Example: two cameras give "2 physical cameras", one gives "1 physical camera".
                nextStatus = names.size() + (names.size() == 1 ? " physical camera" : " physical cameras");
            } else if (available) {
                nextStatus = "No physical cameras";
            } else {
                nextStatus = isWindows() ? "Windows camera worker unavailable" : "Physical camera backend unavailable";
            }
        } catch (Throwable ex) {
            nextStatus = "Camera scan failed";
        }
        CAMERA_NAMES.clear();
        CAMERA_NAMES.addAll(names);
        synchronized (DEVICES) {
            DEVICES.clear();
            DEVICES.putAll(devices);
        }
        backendAvailable = available;
        backendName = nextBackend;
        status = nextStatus;
        scanning = false;
        REVISION.incrementAndGet();
    }

    /**
     * The display name becomes the DEVICES key and the list entry. Blank names become "Physical
     * Camera".
     */
    private static void addDevices(List<NamedSource> input, Backend backend, List<String> names,
                                   Map<String, Device> devices) {
        Map<String, Integer> duplicates = new LinkedHashMap<>();
        for (NamedSource camera : input) {
            String raw = camera.name() == null || camera.name().isBlank()
                    ? "Physical Camera" : camera.name().trim();
            // Example: two inputs named "USB Cam" become "USB Cam" and "USB Cam (2)"; the counts
            // start fresh on each call.
            String display = uniqueDisplayName(raw, duplicates);
            names.add(display);
            devices.put(display, new Device(backend, camera.source()));
        }
    }

    private static String uniqueDisplayName(String raw, Map<String, Integer> duplicates) {
        // merge stores and returns the running count for this raw name: 1 on first sight, 2 on the
        // second.
        int index = duplicates.merge(raw, 1, Integer::sum);
        return index == 1 ? raw : raw + " (" + index + ")";
    }

    /**
     * Failure to build the command, a failed start, a timeout after 8 s, or a non-zero exit all
     * count as runtime unavailable.
     */
    private static ScanResult scanWindowsWorker() {
        List<String> command;
        try {
            command = workerCommand("--list");
        } catch (Throwable ex) {
            return new ScanResult(false, List.of());
        }
        ProcessResult result = runAndRead(command, 8_000L, "Quizia-Camera-Worker-List");
        if (!result.started() || result.timedOut() || result.exitCode() != 0) {
            return new ScanResult(false, List.of());
        }
        List<NamedSource> cameras = new ArrayList<>();
        for (String line : result.lines()) {
            // runAndRead merges stderr into these lines, so only prefixed lines are parsed.
            if (!line.startsWith(LIST_PREFIX)) continue;
            // Limit 3 keeps everything after the second tab in the source field.
            String[] parts = line.split("\\t", 3);
            if (parts.length != 3) continue;
            try {
                String name = decode(parts[1]);
                String source = decode(parts[2]);
                // Entries with malformed Base64 or a blank source are dropped without failing the
                // scan.
                if (!source.isBlank()) cameras.add(new NamedSource(name, source));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new ScanResult(true, cameras);
    }

    /**
     * On macOS the display name is the part after '|' and the full "index|name" is kept as source;
     * elsewhere name and source are the same string.
     */
    private static List<NamedSource> scanFfmpeg() {
        List<NamedSource> result = new ArrayList<>();
        String os = osName();
        if (os.contains("win")) {
            for (String source : scanWindowsFfmpeg()) {
                result.add(new NamedSource(source, source));
            }
        } else if (os.contains("mac")) {
            for (String source : scanMacFfmpeg()) {
                int separator = source.indexOf('|');
                result.add(new NamedSource(separator >= 0 ? source.substring(separator + 1) : source, source));
            }
        } else {
            for (String source : scanLinuxFfmpeg()) {
                result.add(new NamedSource(source, source));
            }
        }
        return result;
    }

    /**
     * Only the merged output text is used; the exit code of this listing run is not checked. Lines
     * count only between the video and audio headers, and "alternative name" lines are skipped.
     */
    private static List<String> scanWindowsFfmpeg() {
        List<String> output = new ArrayList<>();
        List<String> lines = runAndRead(List.of(ffmpegCommand(), "-hide_banner", "-list_devices", "true",
                "-f", "dshow", "-i", "dummy"), 8_000L, "Quizia-Camera-FFmpeg-List").lines();
        boolean videoSection = false;
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.contains("directshow video devices")) {
                videoSection = true;
            }
            if (lower.contains("directshow audio devices")) {
                videoSection = false;
            }
            if (!videoSection || lower.contains("alternative name")) {
                continue;
            }
            // Takes the text between the first and last quote, e.g. `"Integrated Camera"` gives
            // Integrated Camera; repeated names are kept once.
            int first = line.indexOf('"');
            int last = line.lastIndexOf('"');
            if (first >= 0 && last > first) {
                String name = line.substring(first + 1, last).trim();
                if (!name.isBlank() && !output.contains(name)) {
                    output.add(name);
                }
            }
        }
        return output;
    }

    private static List<String> scanMacFfmpeg() {
        List<String> output = new ArrayList<>();
        List<String> lines = runAndRead(List.of(ffmpegCommand(), "-hide_banner", "-f", "avfoundation",
                "-list_devices", "true", "-i", ""), 8_000L, "Quizia-Camera-FFmpeg-List").lines();
        boolean videoSection = false;
        for (String line : lines) {
            if (line.contains("AVFoundation video devices")) {
                videoSection = true;
            }
            if (line.contains("AVFoundation audio devices")) {
                videoSection = false;
            }
            if (!videoSection) continue;
            // Example: "[AVFoundation indev @ 0x1] [0] FaceTime HD Camera" gives tail "[0]
            // FaceTime HD Camera" and the entry "0|FaceTime HD Camera".
            int marker = line.lastIndexOf("] [");
            if (marker < 0) continue;
            String tail = line.substring(marker + 2).trim();
            int close = tail.indexOf(']');
            // close <= 1 rejects an empty "[]" index.
            if (!tail.startsWith("[") || close <= 1) continue;
            String index = tail.substring(1, close).trim();
            String name = tail.substring(close + 1).trim();
            if (!index.isBlank() && !name.isBlank()) {
                output.add(index + "|" + name);
            }
        }
        return output;
    }

    private static List<String> scanLinuxFfmpeg() {
        List<String> output = new ArrayList<>();
        File dev = new File("/dev");
        // listFiles returns null when /dev cannot be listed, which yields an empty result.
        File[] files = dev.listFiles((directory, name) -> name.matches("video[0-9]+"));
        if (files == null) return output;
        // Name order is lexicographic, so video10 sorts before video2.
        Arrays.sort(files, Comparator.comparing(File::getName));
        for (File file : files) {
            output.add(file.getAbsolutePath());
        }
        return output;
    }

    /**
     * started is false when launching failed or an exception occurred; exitCode is -1 in that case
     * or while the process is still alive.
     */
    private record ProcessResult(boolean started, boolean timedOut, int exitCode, List<String> lines) {
    }

    /** Start the probe first, then drain it immediately to prevent a pipe-blocking deadlock. */
    private static ProcessResult runAndRead(List<String> command, long timeoutMilliseconds, String threadName) {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Process process = null;
        Thread reader = null;
        boolean timedOut = false;
        try {
            // Merging stderr into stdout lets one reader thread drain both streams.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Process running = process;
            reader = new Thread(() -> {
                try (BufferedReader input = new BufferedReader(new InputStreamReader(
                        running.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = input.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception ignored) {
                }
            }, threadName);
            reader.setDaemon(true);
            reader.setUncaughtExceptionHandler((unused, ex) -> {
            });
            reader.start();
            if (!process.waitFor(timeoutMilliseconds, TimeUnit.MILLISECONDS)) {
                timedOut = true;
                process.destroyForcibly();
            }
            // Waits at most 750 ms more for the reader to reach end of stream after exit or kill.
            reader.join(750L);
            // After a forced kill the process may not have ended yet, and exitValue would then
            // throw, so -1 is used instead.
            int exit = process.isAlive() ? -1 : process.exitValue();
            // Copying a synchronizedList requires holding its lock, because the reader may still
            // be adding lines.
            synchronized (lines) {
                return new ProcessResult(true, timedOut, exit, new ArrayList<>(lines));
            }
        } catch (Exception ignored) {
            if (process != null) process.destroyForcibly();
            if (reader != null) reader.interrupt();
            synchronized (lines) {
                return new ProcessResult(false, timedOut, -1, new ArrayList<>(lines));
            }
        }
    }

    /**
     * Probes "ffmpeg -version" once, needing exit code 0 within 4 s; the result is cached until
     * refresh clears it.
     */
    private static boolean ffmpegAvailable() {
        Boolean cached = ffmpegAvailable;
        if (cached != null) return cached;
        synchronized (QuiziaCameraManager.class) {
            cached = ffmpegAvailable;
            if (cached != null) return cached;
            ProcessResult result = runAndRead(List.of(ffmpegCommand(), "-version"),
                    4_000L, "Quizia-Camera-FFmpeg-Probe");
            boolean available = result.started() && !result.timedOut() && result.exitCode() == 0;
            ffmpegAvailable = available;
            return available;
        }
    }

    private static String ffmpegCommand() {
        // Order of precedence: the quizia.ffmpeg system property, then the QUIZIA_FFMPEG variable,
        // then plain "ffmpeg" looked up on PATH.
        String property = System.getProperty("quizia.ffmpeg", "").trim();
        if (!property.isEmpty()) return property;
        String environment = System.getenv("QUIZIA_FFMPEG");
        return environment == null || environment.isBlank() ? "ffmpeg" : environment.trim();
    }

    private static boolean isWindows() {
        return osName().contains("win");
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public static long revision() {
        return REVISION.get();
    }

    /**
     * Unlike the other getters, this one does not trigger a scan.
     */
    public static boolean isScanning() {
        return scanning;
    }

    public static boolean backendAvailable() {
        ensureScan();
        return backendAvailable;
    }

    public static String backendName() {
        ensureScan();
        return backendName;
    }

    public static String status() {
        ensureScan();
        return status;
    }

    /**
     * Chooses its text by comparing backendName with the literals scanNow assigns; both places
     * must change together.
     */
    public static String supportDescription() {
        ensureScan();
        if (scanning) return "Searching connected camera devices in an isolated background process.";
        if ("Quizia Windows camera".equals(backendName)) {
            return status + ". Uses Windows Media Foundation; no camera library is bundled.";
        }
        if ("System FFmpeg fallback".equals(backendName)) {
            return status + ". Uses the FFmpeg already installed on this computer.";
        }
        return status + ". Minecraft Camera remains fully available.";
    }

    public static String activeCamera() {
        return active;
    }

    /**
     * Blank, null or the Minecraft entry stop capture. Re-selecting the camera that is already
     * running with a live task does nothing.
     */
    public static void start(String camera) {
        if (camera == null || camera.isBlank() || MINECRAFT_CAMERA.equals(camera)) {
            stop();
            return;
        }
        synchronized (QuiziaCameraManager.class) {
            if (camera.equals(active) && captureTask != null && !captureTask.isDone()) {
                return;
            }
            // Tears down any previous session first, so only one process is owned at a time.
            stopLocked();
            Device device;
            synchronized (DEVICES) {
                device = DEVICES.get(camera);
            }
            if (device == null) {
                status = "Camera not found";
                REVISION.incrementAndGet();
                // The name is no longer known, so a rescan is queued; refresh runs on the
                // discovery thread and takes the monitor there.
                DISCOVERY.execute(QuiziaCameraManager::refresh);
                return;
            }
            active = camera;
            activeDevice = device;
            latest = null;
            latestAt = 0L;
            liveGeneration = -1L;
            // Captured by the task, so everything the task does is tied to this session.
            final long generation = GENERATION.incrementAndGet();
            status = "Opening " + camera;
            REVISION.incrementAndGet();
            captureTask = CAPTURE.submit(() -> captureLoop(device, camera, generation));
        }
    }

    /**
     * On failure in the current session the status becomes "Camera unavailable" only if it still
     * reads Opening or Live. A message already set by the watchdog or the error reader is kept.
     */
    private static void captureLoop(Device device, String camera, long generation) {
        try {
            if (device.backend == Backend.WINDOWS_MEDIA_FOUNDATION) {
                captureWindowsWorker(device, camera, generation);
            } else {
                captureFfmpeg(device, camera, generation);
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag that the blocking call cleared.
            Thread.currentThread().interrupt();
        } catch (Throwable ex) {
            if (generation == GENERATION.get()) {
                String currentStatus = status;
                if (currentStatus.startsWith("Opening") || currentStatus.startsWith("Live")) {
                    status = "Camera unavailable";
                }
                latest = null;
                latestAt = 0L;
                REVISION.incrementAndGet();
            }
        } finally {
            Process process = null;
            // Clears the shared state only if no newer session has started, so an old thread never
            // wipes a newer capture; the process is ended outside the lock.
            synchronized (QuiziaCameraManager.class) {
                if (generation == GENERATION.get()) {
                    process = activeProcess;
                    activeProcess = null;
                    active = "";
                    activeDevice = null;
                    captureTask = null;
                    liveGeneration = -1L;
                }
            }
            terminateProcess(process);
        }
    }

    /**
     * The source is sent as Base64url so it reaches the worker as one argument. Stdout carries the
     * header, then repeated big-endian int lengths, each followed by that many bytes; stderr goes
     * to drainErrors.
     */
    private static void captureWindowsWorker(Device device, String camera, long generation) throws Exception {
        List<String> command = workerCommand("--capture", encode(device.source));
        Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
        // false means the session was stopped while the process was starting; the process has
        // already been killed.
        if (!attachProcess(process, camera, generation)) {
            return;
        }
        drainErrors(process, generation);
        ScheduledFuture<?> watchdog = scheduleOpenWatchdog(process, camera, generation);
        try (DataInputStream input = new DataInputStream(process.getInputStream())) {
            byte[] magic = input.readNBytes(STREAM_MAGIC.length);
            if (!Arrays.equals(magic, STREAM_MAGIC))
                throw new IllegalStateException("Invalid camera worker protocol");
            // The session counts as live once the header arrives, before the first frame.
            markLive(generation, "Live · Quizia native");
            while (generation == GENERATION.get() && camera.equals(active)
                    && process.isAlive() && !Thread.currentThread().isInterrupted()) {
                int length;
                try {
                    length = input.readInt();
                } catch (EOFException ended) {
                    break;
                }
                // Every frame must be exactly 16384 bytes; any other length ends the session as a
                // failure.
                if (length != FRAME_BYTES)
                    throw new IllegalStateException("Invalid camera frame length " + length);
                byte[] frame = input.readNBytes(length);
                // readNBytes returns fewer bytes at end of stream, so a truncated last frame ends
                // the loop.
                if (frame.length != length) break;
                publishFrame(frame, generation);
            }
        } finally {
            watchdog.cancel(false);
        }
        // Reaching here while still current means the stream ended on its own. Throwing lets
        // captureLoop report it, whereas a stopped session returns quietly.
        if (generation == GENERATION.get() && camera.equals(active)) {
            throw new IllegalStateException("Camera worker ended");
        }
    }

    /**
     * Stderr is discarded so its pipe cannot fill and stall FFmpeg, and stdout is raw RGBA at
     * 16384 bytes per frame.
     */
    private static void captureFfmpeg(Device device, String camera, long generation) throws Exception {
        Process process = new ProcessBuilder(ffmpegCaptureCommand(device.source))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (!attachProcess(process, camera, generation)) {
            return;
        }
        ScheduledFuture<?> watchdog = scheduleOpenWatchdog(process, camera, generation);
        try (InputStream input = process.getInputStream()) {
            byte[] frame = new byte[FRAME_BYTES];
            boolean first = true;
            while (generation == GENERATION.get() && camera.equals(active)
                    && process.isAlive() && !Thread.currentThread().isInterrupted()) {
                if (!readFully(input, frame)) break;
                if (first) {
                    first = false;
                    markLive(generation, "Live · FFmpeg");
                }
                // The read buffer is reused, so each published frame is a copy.
                publishFrame(frame.clone(), generation);
            }
        } finally {
            watchdog.cancel(false);
        }
        if (generation == GENERATION.get() && camera.equals(active)) {
            throw new IllegalStateException("Camera stream ended");
        }
    }

    /**
     * Checks and stores under the monitor so stopLocked cannot run in between and miss the new
     * process.
     */
    private static boolean attachProcess(Process process, String camera, long generation) {
        synchronized (QuiziaCameraManager.class) {
            if (generation != GENERATION.get() || !camera.equals(active)) {
                terminateProcess(process);
                return false;
            }
            activeProcess = process;
        }
        return true;
    }

    /**
     * Draining also keeps the stderr pipe from filling. Only the last non-blank line is kept, and
     * it sets the status when the stream closes, but only if the session is current and never went
     * live.
     */
    private static void drainErrors(Process process, long generation) {
        Thread thread = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(
                    process.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                String last = null;
                while ((line = input.readLine()) != null) {
                    if (!line.isBlank()) last = line.trim();
                }
                if (last != null && generation == GENERATION.get()
                        && liveGeneration != generation) {
                    status = friendlyWorkerError(last);
                    REVISION.incrementAndGet();
                }
            } catch (Exception ignored) {
            }
        }, "Quizia-Camera-Worker-Errors");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((unused, ex) -> {
        });
        thread.start();
    }

    /**
     * Case-insensitive substring matching; anything unmatched becomes "Camera unavailable".
     */
    private static String friendlyWorkerError(String error) {
        String lower = error.toLowerCase(Locale.ROOT);
        if (lower.contains("0xc00d36e6") || lower.contains("privacy") || lower.contains("access denied")) {
            return "Camera permission denied";
        }
        if (lower.contains("0xc00d36d5") || lower.contains("in use")) return "Camera already in use";
        return "Camera unavailable";
    }

    /**
     * Fires 8 s after launch. If the session is still current and not live, it sets the status and
     * kills the process. The kill ends the read, and captureLoop keeps "Camera opening timed out"
     * because that text does not start with Opening or Live.
     */
    private static ScheduledFuture<?> scheduleOpenWatchdog(Process process, String camera, long generation) {
        return CONTROL.schedule(() -> {
            if (generation == GENERATION.get() && camera.equals(active) && liveGeneration != generation) {
                status = "Camera opening timed out";
                latest = null;
                latestAt = 0L;
                REVISION.incrementAndGet();
                terminateProcess(process);
            }
        }, OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * A stale session's call is ignored, so an old thread cannot mark a newer session live.
     */
    private static void markLive(long generation, String nextStatus) {
        if (generation != GENERATION.get()) return;
        liveGeneration = generation;
        status = nextStatus;
        REVISION.incrementAndGet();
    }

    /**
     * Replaces the reference and stamps the time; frames from a stale session or of the wrong size
     * are dropped.
     */
    private static void publishFrame(byte[] frame, long generation) {
        if (generation != GENERATION.get() || frame == null || frame.length != FRAME_BYTES) return;
        latest = frame;
        latestAt = System.currentTimeMillis();
    }

    /**
     * Example sources: Windows "-f dshow -i video=Name"; macOS "0|FaceTime" gives "0:none",
     * meaning video 0 and no audio; Linux "-f v4l2 -i /dev/video0". The Windows input sets no
     * -framerate; the fps filter sets the output rate.
     */
    private static List<String> ffmpegCaptureCommand(String source) {
        List<String> command = new ArrayList<>();
        command.add(ffmpegCommand());
        command.add("-hide_banner");
        command.add("-loglevel");
        command.add("error");
        command.add("-nostdin");
        String os = osName();
        if (os.contains("win")) {
            command.add("-f");
            command.add("dshow");
            command.add("-rtbufsize");
            command.add("64M");
            command.add("-i");
            command.add("video=" + source);
        } else if (os.contains("mac")) {
            String index = source.contains("|") ? source.substring(0, source.indexOf('|')) : source;
            command.add("-f");
            command.add("avfoundation");
            command.add("-framerate");
            command.add(Integer.toString(PREVIEW_FPS));
            command.add("-i");
            command.add(index + ":none");
        } else {
            command.add("-f");
            command.add("v4l2");
            command.add("-framerate");
            command.add(Integer.toString(PREVIEW_FPS));
            command.add("-i");
            command.add(source);
        }
        command.add("-an");
        command.add("-sn");
        command.add("-dn");
        command.add("-vf");
        // Scales up keeping the aspect ratio until both sides are at least 64, then crops to
        // 64x64. Example: 1280x720 becomes roughly 114x64, then a centered 64x64 crop.
        command.add("scale=" + WIDTH + ':' + HEIGHT
                + ":force_original_aspect_ratio=increase:flags=lanczos,crop="
                + WIDTH + ':' + HEIGHT + ",fps=" + PREVIEW_FPS);
        command.add("-pix_fmt");
        command.add("rgba");
        command.add("-f");
        command.add("rawvideo");
        command.add("pipe:1");
        return command;
    }

    /**
     * Returns false at end of stream even in mid-frame, so a partial frame is discarded. A
     * zero-byte read just tries again.
     */
    private static boolean readFully(InputStream input, byte[] target) throws IOException {
        int offset = 0;
        while (offset < target.length) {
            int read = input.read(target, offset, target.length - offset);
            if (read < 0) return false;
            if (read == 0) continue;
            offset += read;
        }
        return true;
    }

    /**
     * Starts a headless child JVM and forwards the debug flag when set. A blank classpath throws,
     * which scanWindowsWorker reports as unavailable and captureLoop as a failure.
     */
    private static List<String> workerCommand(String... arguments) {
        String classpath = resolveWorkerClasspath();
        if (classpath.isBlank()) throw new IllegalStateException("Camera worker classpath unavailable");
        List<String> command = new ArrayList<>();
        command.add(javaExecutable());
        command.add("-Djava.awt.headless=true");
        if (Boolean.getBoolean("quizia.camera.debug")) {
            command.add("-Dquizia.camera.debug=true");
        }
        command.add("-cp");
        command.add(classpath);
        command.add(WORKER_MAIN);
        Collections.addAll(command, arguments);
        return command;
    }

    /**
     * Builds an ordered, duplicate-free union of the host classpath, the mod file found through
     * Forge, the worker's code source and, when it can be loaded, the JNA location. The result is
     * cached until refresh.
     */
    private static String resolveWorkerClasspath() {
        String cached = workerClasspath;
        if (cached != null) return cached;
        synchronized (QuiziaCameraManager.class) {
            cached = workerClasspath;
            if (cached != null) return cached;
            Set<String> entries = new LinkedHashSet<>();
            addClasspath(entries, System.getProperty("java.class.path", ""));
            try {
                Path modPath = ModList.get().getModFileById("corewithstuff")
                        .getFile().getFilePath().toAbsolutePath().normalize();
                entries.add(modPath.toString());
            } catch (Throwable ignored) {
            }
            addCodeSource(entries, QuiziaCameraWorker.class);
            try {
                // initialize false locates the JNA class without running its static setup.
                Class<?> jna = Class.forName("com.sun.jna.Native", false,
                        QuiziaCameraManager.class.getClassLoader());
                addCodeSource(entries, jna);
                addClassResourceRoot(entries, jna, "com/sun/jna/Native.class");
            } catch (Throwable ignored) {
            }
            String worker = QuiziaCameraWorker.class.getName().replace('.', '/') + ".class";
            addClassResourceRoot(entries, QuiziaCameraWorker.class, worker);
            cached = String.join(File.pathSeparator, entries);
            workerClasspath = cached;
            return cached;
        }
    }
    private static void addClasspath(Set<String> entries, String classpath) {
        if (classpath == null || classpath.isBlank()) return;
        // Pattern.quote is needed because the separator is used as a regex.
        for (String entry : classpath.split(Pattern.quote(File.pathSeparator))) {
            if (!entry.isBlank()) entries.add(entry);
        }
    }

    private static void addCodeSource(Set<String> entries, Class<?> type) {
        try {
            CodeSource source = type.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) return;
            URL location = source.getLocation();
            // Only file: locations can be turned into paths; other URL schemes are skipped.
            if (!"file".equalsIgnoreCase(location.getProtocol())) return;
            entries.add(Path.of(location.toURI()).toAbsolutePath().normalize().toString());
        } catch (Throwable ignored) {
        }
    }

    /** Adds the classpath root that contains the given class resource, from a jar file or a class directory. */
    private static void addClassResourceRoot(Set<String> entries, Class<?> type, String resourceName) {
        try {
            ClassLoader loader = type.getClassLoader();
            URL resource = loader == null
                    ? ClassLoader.getSystemResource(resourceName)
                    : loader.getResource(resourceName);
            if (resource == null) return;
            if ("jar".equalsIgnoreCase(resource.getProtocol())) {
                // A jar: resource URL points inside the jar; getJarFileURL gives the jar file
                // itself.
                URL jar = ((JarURLConnection) resource.openConnection()).getJarFileURL();
                if ("file".equalsIgnoreCase(jar.getProtocol())) {
                    entries.add(Path.of(jar.toURI()).toAbsolutePath().normalize().toString());
                }
            } else if ("file".equalsIgnoreCase(resource.getProtocol())) {
                Path classFile = Path.of(resource.toURI()).toAbsolutePath().normalize();
                Path root = classFile;
                // Climbs one parent per path segment. Example: /out/a/b/C.class for "a/b/C.class"
                // has 3 segments and climbs to /out.
                for (int i = 0, segments = resourceName.split("/").length; i < segments; i++) {
                    root = root.getParent();
                }
                if (root != null) entries.add(root.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    private static String javaExecutable() {
        String executable = isWindows() ? "java.exe" : "java";
        Path path = Path.of(System.getProperty("java.home", ""), "bin", executable);
        // Falls back to the bare name, which the OS resolves on PATH.
        return Files.isRegularFile(path) ? path.toAbsolutePath().toString() : executable;
    }

    /**
     * URL-safe alphabet without padding, so the text holds only letters, digits, '-' and '_' and
     * never a tab or a space.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Throws IllegalArgumentException on malformed input; scanWindowsWorker catches it per line.
     */
    private static String decode(String value) {
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    public static int frameWidth() {
        return WIDTH;
    }

    public static int frameHeight() {
        return HEIGHT;
    }

    public static int frameBytes() {
        return FRAME_BYTES;
    }

    /**
     * Returns a copy so callers cannot alter the shared frame. Example: a frame stamped at 1000 ms
     * and read at 3500 ms is 2500 ms old, which exceeds 2000, so the call returns null.
     */
    public static byte[] latestFrame() {
        byte[] frame = latest;
        if (frame == null || System.currentTimeMillis() - latestAt > STALE_FRAME_MS) return null;
        return frame.clone();
    }

    /**
     * 0 when no frame has arrived in the current session.
     */
    public static long latestFrameTime() {
        return latestAt;
    }

    public static void stop() {
        synchronized (QuiziaCameraManager.class) {
            stopLocked();
        }
    }

    /**
     * GENERATION is incremented first so the loop, the watchdog and the error reader treat
     * themselves as stale before anything is torn down. Cancelling interrupts the task, and ending
     * the process closes the pipe read that an interrupt alone may not wake.
     */
    private static void stopLocked() {
        GENERATION.incrementAndGet();
        active = "";
        activeDevice = null;
        liveGeneration = -1L;
        latest = null;
        latestAt = 0L;
        Future<?> task = captureTask;
        captureTask = null;
        if (task != null) task.cancel(true);
        Process process = activeProcess;
        activeProcess = null;
        terminateProcess(process);
    }

    /**
     * Asks politely first, then forces a kill after 350 ms if the process is still alive; the
     * delay runs on CONTROL so the caller does not wait.
     */
    private static void terminateProcess(Process process) {
        if (process == null) return;
        try {
            process.destroy();
        } catch (Throwable ignored) {
        }
        CONTROL.schedule(() -> {
            try {
                if (process.isAlive()) process.destroyForcibly();
            } catch (Throwable ignored) {
            }
        }, 350L, TimeUnit.MILLISECONDS);
    }
}

/*
 * Runs as a separate Windows process that either lists video capture devices or streams frames
 * from one of them over standard output, using Media Foundation through JNA and calling COM
 * methods by vtable slot. `main` sends `--list` to `listDevices` and `--capture` to `capture`, and
 * both wrap their native work in `MfRuntime`, so COM and Media Foundation start before any other
 * native call and shut down afterwards. `CameraSession` negotiates an RGB32 format, keeps its
 * width, stride and row order, and passes each locked buffer to `scaleBgraToRgba`. Every failure
 * ends the process with exit code 2.
 */
package net.jalsanex.corewithstuff.client.quizia;

import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class QuiziaCameraWorker {
    /**
     * Starts each device line that `listDevices` prints; the two base64url fields after it are
     * separated by tabs.
     */
    private static final String LIST_PREFIX = "QCAM2\t";
    /**
     * Written once and flushed before any frame, so the reading side can check the stream before
     * parsing length-prefixed records.
     */
    private static final byte[] STREAM_MAGIC = "QUIZIACAM2\n".getBytes(StandardCharsets.US_ASCII);
    private static final int OUTPUT_WIDTH = 64;
    private static final int OUTPUT_HEIGHT = 64;
    /**
     * 64 × 64 × 4 = 16384 bytes, which is the length every emitted frame record carries, because
     * `scaleBgraToRgba` always allocates exactly this.
     */
    private static final int OUTPUT_BYTES = OUTPUT_WIDTH * OUTPUT_HEIGHT * 4;
    /**
     * `capture` turns this into a minimum gap of 1_000_000_000 / 15 = 66,666,666 ns between
     * emitted frames.
     */
    private static final int TARGET_FPS = 15;

    private static final int COINIT_MULTITHREADED = 0;
    private static final int MF_VERSION = 0x00020070;
    private static final int MFSTARTUP_FULL = 0;
    /**
     * Passed as the stream index to every reader call, so all reads and type queries target the
     * first video stream.
     */
    private static final int MF_SOURCE_READER_FIRST_VIDEO_STREAM = -4;
    /**
     * Bits tested against the flags that `ReadSample` returns in `readFrame`.
     */
    private static final int MF_SOURCE_READERF_ERROR = 0x00000001;
    private static final int MF_SOURCE_READERF_ENDOFSTREAM = 0x00000002;
    private static final int MF_SOURCE_READERF_CURRENTMEDIATYPECHANGED = 0x00000020;

    /**
     * GUID keys and values handed to the attribute calls through `pointer(Guid)`.
     */
    private static final Guid MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE =
            Guid.of("c60ac5fe-252a-478f-a0ef-bc8fa5f7cad3");
    private static final Guid MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_GUID =
            Guid.of("8ac3587a-4ae7-42d8-99e0-0a6013eef90f");
    private static final Guid MF_DEVSOURCE_ATTRIBUTE_FRIENDLY_NAME =
            Guid.of("60d0e559-52f8-4fa2-bbce-acdb34a8ec01");
    private static final Guid MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_SYMBOLIC_LINK =
            Guid.of("58f0aad8-22bf-4f8a-bb3d-d2c4978c6e2f");
    private static final Guid MF_SOURCE_READER_ENABLE_VIDEO_PROCESSING =
            Guid.of("fb394f3d-ccf1-42ee-bbb3-f9b845d5681d");
    private static final Guid MF_MT_MAJOR_TYPE =
            Guid.of("48eba18e-f8c9-4687-bf11-0a74c9f96a8f");
    private static final Guid MF_MT_SUBTYPE =
            Guid.of("f7e34c9a-42e8-4714-b74b-cb29d72c35e5");
    private static final Guid MF_MT_FRAME_SIZE =
            Guid.of("1652c33d-d6b2-4012-b834-72030849a37d");
    private static final Guid MF_MT_DEFAULT_STRIDE =
            Guid.of("644b4e48-1e02-4516-b0eb-c01ca9d49ac6");
    private static final Guid MFMediaType_Video =
            Guid.of("73646976-0000-0010-8000-00aa00389b71");
    private static final Guid MFVideoFormat_RGB32 =
            Guid.of("00000016-0000-0010-8000-00aa00389b71");

    private QuiziaCameraWorker() {
    }

    /**
     * Accepts exactly `--list` or `--capture <value>`; any other argument shape, a non-Windows OS
     * or any thrown `Throwable` ends up in the catch block.
     */
    public static void main(String[] args) {
        try {
            if (!isWindows()) {
                throw new IllegalStateException("Windows Media Foundation is only available on Windows");
            }
            if (args.length == 1 && "--list".equals(args[0])) {
                listDevices();
                return;
            }
            if (args.length == 2 && "--capture".equals(args[0])) {
                capture(decode(args[1]));
                return;
            }
            throw new IllegalArgumentException("Usage: --list | --capture <base64-symbolic-link>");
        } catch (Throwable failure) {
            String message = failure.getMessage();
            // Prints the exception message, or the exception's simple class name when the message
            // is null or blank, so stderr always gets one line.
            System.err.println(message == null || message.isBlank() ? failure.getClass().getSimpleName() : message);
            // The full stack trace appears only when the system property `quizia.camera.debug` is
            // set to true.
            if (Boolean.getBoolean("quizia.camera.debug")) {
                failure.printStackTrace(System.err);
            }
            System.exit(2);
        }
    }

    private static boolean isWindows() {
        // A missing `os.name` becomes the empty string, which does not contain "win", so the check
        // yields false rather than throwing.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * Only devices with a symbolic link reach this loop, because `enumerateDevices` drops the
     * others. Base64url encoding keeps tabs and newlines out of each field.
     */
    private static void listDevices() {
        try (MfRuntime ignored = MfRuntime.open()) {
            List<DeviceInfo> devices = enumerateDevices();
            for (DeviceInfo device : devices) {
                System.out.println(LIST_PREFIX
                        + encode(device.name()) + "\t"
                        + encode(device.symbolicLink()));
            }
            // Flushes the lines before `MfRuntime` closes and the process exits.
            System.out.flush();
        }
    }

    /**
     * Resources close in reverse order: the output stream is flushed and closed first, then the
     * camera, then the runtime. This means MFShutdown never runs while the source and reader are
     * still held.
     */
    private static void capture(String symbolicLink) throws Exception {
        if (symbolicLink == null || symbolicLink.isBlank()) {
            throw new IllegalArgumentException("Missing camera identifier");
        }
        try (MfRuntime ignored = MfRuntime.open();
             CameraSession camera = CameraSession.open(symbolicLink);
             DataOutputStream output = new DataOutputStream(new BufferedOutputStream(System.out, 65536))) {
            output.write(STREAM_MAGIC);
            // The header is flushed immediately, so a reader sees it even before the camera
            // produces a first frame.
            output.flush();

            long minimumFrameDelayNanos = 1_000_000_000L / TARGET_FPS;
            long nextOutputAt = 0L;
            // The loop ends only on interruption or an exception, such as the stream error or end
            // flags in `readFrame`, or a write to a closed stdout.
            while (!Thread.currentThread().isInterrupted()) {
                byte[] frame = camera.readFrame();
                if (frame == null) {
                    // A successful read without a sample; just read again.
                    continue;
                }
                long now = System.nanoTime();
                if (now < nextOutputAt) {
                    // Keep reading to drain the driver, but emit at most
                    // TARGET_FPS frames per second.
                    continue;
                }
                // After a frame is emitted at time t, every frame read before t + 66,666,666 ns is
                // discarded. That caps output near 15 frames per second, whatever rate the driver
                // delivers.
                nextOutputAt = now + minimumFrameDelayNanos;

                // `DataOutputStream.writeInt` writes the length big-endian, so each record is 4
                // length bytes followed by 16384 RGBA bytes.
                output.writeInt(frame.length);
                output.write(frame);
                output.flush();
            }
        }
    }

    /**
     * Builds an attribute store that asks only for video capture sources and enumerates the
     * matching activation objects. It reads two strings from each object and releases every native
     * object it received, even when reading fails.
     */
    private static List<DeviceInfo> enumerateDevices() {
        Pointer attributes = null;
        Pointer devices = null;
        List<DeviceInfo> result = new ArrayList<>();
        try {
            PointerByReference attributesOut = new PointerByReference();
            check(Mfplat.INSTANCE.MFCreateAttributes(attributesOut, 1), "MFCreateAttributes");
            attributes = attributesOut.getValue();
            setGuid(attributes, MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE,
                    MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_GUID);

            PointerByReference devicesOut = new PointerByReference();
            IntByReference count = new IntByReference();
            check(Mf.INSTANCE.MFEnumDeviceSources(attributes, devicesOut, count),
                    "MFEnumDeviceSources");
            devices = devicesOut.getValue();
            // A negative count is treated as zero, so the loop never reads the array in that case.
            int total = Math.max(0, count.getValue());
            for (int index = 0; index < total; index++) {
                // The result is a native array of interface pointers; entry `index` sits at
                // `index` × pointer size bytes (for example, byte 16 for index 2 on a 64-bit JVM).
                Pointer activate = devices.getPointer((long) index * Native.POINTER_SIZE);
                try {
                    String name = getAllocatedString(activate, MF_DEVSOURCE_ATTRIBUTE_FRIENDLY_NAME);
                    String symbolicLink = getAllocatedString(activate,
                            MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_SYMBOLIC_LINK);
                    // A blank or unreadable name gets a default, while a device without a symbolic
                    // link is skipped entirely, since capture cannot open it.
                    if (name == null || name.isBlank()) {
                        name = "Physical Camera";
                    }
                    if (symbolicLink != null && !symbolicLink.isBlank()) {
                        result.add(new DeviceInfo(name.trim(), symbolicLink));
                    }
                } finally {
                    release(activate);
                }
            }
            return result;
        } finally {
            // Stays null if enumeration failed, so the array is freed only when it was actually
            // allocated; `release(null)` is a no-op for the attributes.
            if (devices != null) {
                Ole32.INSTANCE.CoTaskMemFree(devices);
            }
            release(attributes);
        }
    }

    private record DeviceInfo(String name, String symbolicLink) {
    }

    /**
     * Pairs COM initialization with Media Foundation startup for the lifetime of a
     * try-with-resources block.
     */
    private static final class MfRuntime implements AutoCloseable {
        private final boolean comInitialized;
        private final boolean mfStarted;

        private MfRuntime(boolean comInitialized, boolean mfStarted) {
            this.comInitialized = comInitialized;
            this.mfStarted = mfStarted;
        }

        static MfRuntime open() {
            // Any non-negative status counts as initialized, including when COM was already set up
            // on this thread, and is later balanced by one `CoUninitialize`.
            int init = Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, COINIT_MULTITHREADED);
            if (init < 0) {
                throw hresult("CoInitializeEx", init);
            }
            boolean started = false;
            try {
                check(Mfplat.INSTANCE.MFStartup(MF_VERSION, MFSTARTUP_FULL), "MFStartup");
                started = true;
                return new MfRuntime(true, true);
            } finally {
                // If `MFStartup` fails, COM is uninitialized here before the exception leaves
                // `open`, because no `MfRuntime` exists to do it.
                if (!started) {
                    Ole32.INSTANCE.CoUninitialize();
                }
            }
        }

        @Override
        public void close() {
            // Shuts down in reverse order of startup. Each step swallows its own `Throwable`, so a
            // failure in MFShutdown cannot skip `CoUninitialize`.
            if (mfStarted) {
                try {
                    Mfplat.INSTANCE.MFShutdown();
                } catch (Throwable ignored) {
                }
            }
            if (comInitialized) {
                try {
                    Ole32.INSTANCE.CoUninitialize();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Owns the media source and source reader. `refreshFormat` sets the frame geometry fields, and
     * `copyFrame` reads them for every sample.
     */
    private static final class CameraSession implements AutoCloseable {
        private Pointer source;
        private Pointer reader;
        private int width;
        private int height;
        private int stride;
        private boolean bottomUp;

        private CameraSession(Pointer source, Pointer reader) {
            this.source = source;
            this.reader = reader;
        }

        /**
         * Builds the device source from the symbolic link, wraps it in a source reader with video
         * processing enabled, and asks for RGB32, at a chosen native size when one is found. Then
         * it reads back the format the reader actually agreed to.
         */
        static CameraSession open(String symbolicLink) {
            Pointer sourceAttributes = null;
            Pointer readerAttributes = null;
            Pointer mediaType = null;
            Pointer source = null;
            Pointer reader = null;
            try {
                PointerByReference attributesOut = new PointerByReference();
                // Sized for the two attributes set just below: source type and symbolic link.
                check(Mfplat.INSTANCE.MFCreateAttributes(attributesOut, 2),
                        "MFCreateAttributes(camera)");
                sourceAttributes = attributesOut.getValue();
                setGuid(sourceAttributes, MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE,
                        MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_GUID);
                setString(sourceAttributes, MF_DEVSOURCE_ATTRIBUTE_SOURCE_TYPE_VIDCAP_SYMBOLIC_LINK,
                        symbolicLink);

                PointerByReference sourceOut = new PointerByReference();
                check(Mf.INSTANCE.MFCreateDeviceSource(sourceAttributes, sourceOut),
                        "MFCreateDeviceSource");
                source = sourceOut.getValue();

                PointerByReference readerAttributesOut = new PointerByReference();
                check(Mfplat.INSTANCE.MFCreateAttributes(readerAttributesOut, 1),
                        "MFCreateAttributes(reader)");
                readerAttributes = readerAttributesOut.getValue();
                // Setting this to 1 lets the reader convert the camera's native format into the
                // RGB32 type requested below.
                setUInt32(readerAttributes, MF_SOURCE_READER_ENABLE_VIDEO_PROCESSING, 1);

                PointerByReference readerOut = new PointerByReference();
                check(Mfreadwrite.INSTANCE.MFCreateSourceReaderFromMediaSource(
                                source, readerAttributes, readerOut),
                        "MFCreateSourceReaderFromMediaSource");
                reader = readerOut.getValue();

                // Null when no native type advertises a frame size within range; the request then
                // carries only major type and subtype.
                FrameSize preferredSize = choosePreferredFrameSize(reader);

                PointerByReference mediaOut = new PointerByReference();
                check(Mfplat.INSTANCE.MFCreateMediaType(mediaOut), "MFCreateMediaType");
                mediaType = mediaOut.getValue();
                setGuid(mediaType, MF_MT_MAJOR_TYPE, MFMediaType_Video);
                setGuid(mediaType, MF_MT_SUBTYPE, MFVideoFormat_RGB32);
                if (preferredSize != null) {
                    setUInt64(mediaType, MF_MT_FRAME_SIZE, preferredSize.packed());
                }

                int status = callInt(reader, 7, MF_SOURCE_READER_FIRST_VIDEO_STREAM,
                        Pointer.NULL, mediaType);
                // If the reader rejects the explicit size, the type is rebuilt without a size and
                // tried once more. With no preferred size, there is no retry and the first status
                // is checked directly.
                if (status < 0 && preferredSize != null) {
                    release(mediaType);
                    mediaType = null;
                    PointerByReference fallbackMediaOut = new PointerByReference();
                    check(Mfplat.INSTANCE.MFCreateMediaType(fallbackMediaOut),
                            "MFCreateMediaType(fallback)");
                    mediaType = fallbackMediaOut.getValue();
                    setGuid(mediaType, MF_MT_MAJOR_TYPE, MFMediaType_Video);
                    setGuid(mediaType, MF_MT_SUBTYPE, MFVideoFormat_RGB32);
                    status = callInt(reader, 7, MF_SOURCE_READER_FIRST_VIDEO_STREAM,
                            Pointer.NULL, mediaType);
                }
                check(status, "IMFSourceReader.SetCurrentMediaType");

                CameraSession session = new CameraSession(source, reader);
                // Nulling the locals hands the pointers to the session, so the finally block below
                // releases only the temporary attribute and media type objects.
                source = null;
                reader = null;
                session.refreshFormat();
                return session;
            } finally {
                release(mediaType);
                release(readerAttributes);
                release(sourceAttributes);
                release(reader);
                release(source);
            }
        }

        /**
         * Walks up to 96 native media types and stops at the first index whose query fails. Frame
         * sizes of at least 320x240 are ranked by `score`, lowest wins, for example 320x240
         * (76800) beats 424x240 (101760 + 43333 = 145093), which beats 640x480 (307200). Only when
         * no such mode exists is the largest-area mode returned.
         */
        private static FrameSize choosePreferredFrameSize(Pointer reader) {
            FrameSize bestUsable = null;
            FrameSize bestFallback = null;
            for (int index = 0; index < 96; index++) {
                Pointer nativeType = null;
                try {
                    PointerByReference out = new PointerByReference();
                    int status = callInt(reader, 5, MF_SOURCE_READER_FIRST_VIDEO_STREAM,
                            index, out);
                    if (status < 0) {
                        break;
                    }
                    nativeType = out.getValue();
                    if (nativeType == null) {
                        continue;
                    }

                    LongByReference encoded = new LongByReference();
                    // Slot 8 reads the 64-bit frame-size attribute; a type without it is skipped
                    // rather than failing the whole open.
                    if (callInt(nativeType, 8, pointer(MF_MT_FRAME_SIZE), encoded) < 0) {
                        continue;
                    }
                    long packed = encoded.getValue();
                    // The packed value keeps width in the high 32 bits and height in the low 32;
                    // the `int` cast keeps only the low half.
                    int candidateWidth = (int) (packed >>> 32);
                    int candidateHeight = (int) packed;
                    // Sizes outside 1..16384 in either dimension are ignored.
                    if (candidateWidth <= 0 || candidateHeight <= 0
                            || candidateWidth > 16384 || candidateHeight > 16384) {
                        continue;
                    }

                    FrameSize candidate = new FrameSize(candidateWidth, candidateHeight);
                    if (bestFallback == null || candidate.area() > bestFallback.area()) {
                        bestFallback = candidate;
                    }

                    // Modes of at least 320x240 are preferred; if none is
                    // advertised, the largest advertised mode is used instead.
                    if (candidateWidth >= 320 && candidateHeight >= 240) {
                        if (bestUsable == null || candidate.score() < bestUsable.score()) {
                            bestUsable = candidate;
                        }
                    }
                } finally {
                    release(nativeType);
                }
            }
            return bestUsable != null ? bestUsable : bestFallback;
        }

        private record FrameSize(int width, int height) {
            long area() {
                return (long) width * height;
            }

            /**
             * Area plus the distance from a 4:3 ratio scaled by 100,000, so smaller modes win and
             * wide modes pay a penalty. 1280x720 scores 921600 + 44444 = 966044.
             */
            long score() {
                long areaPenalty = area();
                double ratio = (double) width / height;
                long ratioPenalty = Math.round(Math.abs(ratio - 4.0 / 3.0) * 100_000.0);
                return areaPenalty + ratioPenalty;
            }

            /**
             * Inverse of the unpacking above; 640x480 packs to 0x00000280_000001E0. The mask stops
             * a sign extension of height from touching the width bits.
             */
            long packed() {
                return ((long) width << 32) | (height & 0xffffffffL);
            }
        }

        /**
         * Reads the reader's current media type and stores its size, stride and row order; the
         * next `copyFrame` relies on these matching the delivered buffers.
         */
        private void refreshFormat() {
            Pointer mediaType = null;
            try {
                PointerByReference out = new PointerByReference();
                check(callInt(reader, 6, MF_SOURCE_READER_FIRST_VIDEO_STREAM, out),
                        "IMFSourceReader.GetCurrentMediaType");
                mediaType = out.getValue();

                LongByReference encoded = new LongByReference();
                check(callInt(mediaType, 8, pointer(MF_MT_FRAME_SIZE), encoded),
                        "IMFMediaType.GetUINT64(frame size)");
                long value = encoded.getValue();
                width = (int) (value >>> 32);
                height = (int) value;
                // Rejects sizes outside 1..16384 so later `width * 4` and stride products stay
                // well within `int` range.
                if (width <= 0 || height <= 0 || width > 16384 || height > 16384) {
                    throw new IllegalStateException("Unsupported camera frame size "
                            + width + "x" + height);
                }

                IntByReference signedStride = new IntByReference();
                int strideStatus = callInt(mediaType, 7, pointer(MF_MT_DEFAULT_STRIDE),
                        signedStride);
                // If the stride query fails or returns 0, the stride falls back to tightly packed
                // rows of `width * 4` bytes.
                int reportedStride = strideStatus < 0 ? width * 4 : signedStride.getValue();
                if (reportedStride == 0) {
                    reportedStride = width * 4;
                }
                // A negative stride marks bottom-up rows; for example, -2560 at width 640 gives
                // `bottomUp = true` and a stride of 2560. The magnitude is raised to at least
                // `width * 4` so a row is never shorter than its pixels.
                bottomUp = reportedStride < 0;
                stride = Math.abs(reportedStride);
                if (stride < width * 4) {
                    stride = width * 4;
                }
            } finally {
                release(mediaType);
            }
        }

        /**
         * Makes one synchronous read. It returns null when the call succeeds but delivers no
         * sample, and otherwise returns a fresh 16384-byte RGBA frame; the sample is released on
         * every path.
         */
        byte[] readFrame() {
            Pointer sample = null;
            try {
                IntByReference actualStream = new IntByReference();
                IntByReference flags = new IntByReference();
                LongByReference timestamp = new LongByReference();
                PointerByReference sampleOut = new PointerByReference();
                check(callInt(reader, 9, MF_SOURCE_READER_FIRST_VIDEO_STREAM, 0,
                                actualStream, flags, timestamp, sampleOut),
                        "IMFSourceReader.ReadSample");

                int streamFlags = flags.getValue();
                // Error and end-of-stream flags throw, which ends the capture loop and the
                // process.
                if ((streamFlags & MF_SOURCE_READERF_ERROR) != 0) {
                    throw new IllegalStateException("Camera stream reported an error");
                }
                if ((streamFlags & MF_SOURCE_READERF_ENDOFSTREAM) != 0) {
                    throw new IllegalStateException("Camera stream ended");
                }
                // The format is refreshed before this sample is copied, so a size change in the
                // stream is already reflected in `width`, `height` and `stride`.
                if ((streamFlags & MF_SOURCE_READERF_CURRENTMEDIATYPECHANGED) != 0) {
                    refreshFormat();
                }

                sample = sampleOut.getValue();
                if (sample == null) {
                    return null;
                }
                return copyFrame(sample);
            } finally {
                release(sample);
            }
        }

        /**
         * Flattens the sample into one contiguous buffer, locks it, checks that the rows fit,
         * copies the bytes into Java memory and scales them. Unlocking and releasing happen even
         * when validation throws.
         */
        private byte[] copyFrame(Pointer sample) {
            Pointer buffer = null;
            Pointer data = null;
            boolean locked = false;
            try {
                PointerByReference bufferOut = new PointerByReference();
                check(callInt(sample, 41, bufferOut), "IMFSample.ConvertToContiguousBuffer");
                buffer = bufferOut.getValue();

                PointerByReference dataOut = new PointerByReference();
                IntByReference maxLength = new IntByReference();
                IntByReference currentLength = new IntByReference();
                check(callInt(buffer, 3, dataOut, maxLength, currentLength),
                        "IMFMediaBuffer.Lock");
                locked = true;
                data = dataOut.getValue();
                int available = Math.max(0, currentLength.getValue());
                int actualStride = stride;
                // If the locked buffer is shorter than the advertised stride
                // implies, infer the row pitch from the buffer length.
                if ((long) actualStride * height > available && height > 0) {
                    actualStride = available / height;
                }
                // A stride below one row of pixels, or rows running past the locked length, would
                // index outside `source` during scaling, so they are rejected here.
                if (data == null || actualStride < width * 4
                        || (long) actualStride * height > available) {
                    throw new IllegalStateException("Camera returned an invalid RGB32 buffer");
                }

                // The copy is made while the buffer is still locked; after Unlock, `data` can no
                // longer be read.
                byte[] source = data.getByteArray(0, available);
                return scaleBgraToRgba(source, width, height, actualStride, bottomUp);
            } finally {
                // Unlock runs only after a successful Lock, and its failure is swallowed so the
                // buffer release still happens.
                if (locked && buffer != null) {
                    try {
                        // IMFMediaBuffer.Unlock
                        callInt(buffer, 4);
                    } catch (Throwable ignored) {
                    }
                }
                release(buffer);
            }
        }

        @Override
        public void close() {
            // The fields are cleared before releasing, so a second `close` finds nulls and does
            // nothing.
            Pointer localReader = reader;
            Pointer localSource = source;
            reader = null;
            source = null;
            // The reader is released before the source is shut down and released.
            release(localReader);
            if (localSource != null) {
                try {
                    // IMFMediaSource.Shutdown
                    callInt(localSource, 12);
                } catch (Throwable ignored) {
                }
                release(localSource);
            }
        }
    }

    /**
     * Center-crops to the square output aspect, then samples each output pixel bilinearly. For
     * 640x480 the crop is 480 wide at x 80; output row 0 maps to source y 3.25, blending rows 3
     * and 4 with weight 0.25. Portrait sources crop height instead, and equal aspects skip
     * cropping.
     */
    private static byte[] scaleBgraToRgba(byte[] source, int sourceWidth, int sourceHeight,
                                          int sourceStride, boolean bottomUp) {
        double targetAspect = OUTPUT_WIDTH / (double) OUTPUT_HEIGHT;
        double sourceAspect = sourceWidth / (double) sourceHeight;
        int cropWidth = sourceWidth;
        int cropHeight = sourceHeight;
        int cropX = 0;
        int cropY = 0;
        if (sourceAspect > targetAspect) {
            cropWidth = Math.max(1, (int) Math.round(sourceHeight * targetAspect));
            cropX = (sourceWidth - cropWidth) / 2;
        } else if (sourceAspect < targetAspect) {
            cropHeight = Math.max(1, (int) Math.round(sourceWidth / targetAspect));
            cropY = (sourceHeight - cropHeight) / 2;
        }

        byte[] output = new byte[OUTPUT_BYTES];
        int destination = 0;
        for (int y = 0; y < OUTPUT_HEIGHT; y++) {
            // Pixel-center mapping: `(y + 0.5)` scaled into the crop, minus 0.5. The clamp keeps
            // the first and last samples inside the crop, and `y1` is held at its last row.
            double fy = cropY + (y + 0.5) * cropHeight / OUTPUT_HEIGHT - 0.5;
            int y0 = clamp((int) Math.floor(fy), cropY, cropY + cropHeight - 1);
            int y1 = Math.min(cropY + cropHeight - 1, y0 + 1);
            double wy = clamp01(fy - y0);
            // For bottom-up buffers, logical row y is stored at physical row `sourceHeight - 1 -
            // y`.
            int row0 = bottomUp ? sourceHeight - 1 - y0 : y0;
            int row1 = bottomUp ? sourceHeight - 1 - y1 : y1;
            for (int x = 0; x < OUTPUT_WIDTH; x++) {
                double fx = cropX + (x + 0.5) * cropWidth / OUTPUT_WIDTH - 0.5;
                int x0 = clamp((int) Math.floor(fx), cropX, cropX + cropWidth - 1);
                int x1 = Math.min(cropX + cropWidth - 1, x0 + 1);
                double wx = clamp01(fx - x0);

                int p00 = row0 * sourceStride + x0 * 4;
                int p10 = row0 * sourceStride + x1 * 4;
                int p01 = row1 * sourceStride + x0 * 4;
                int p11 = row1 * sourceStride + x1 * 4;

                // Source pixels are B, G, R, A at offsets 0..3, so reading offset 2 first writes
                // R, G, B; alpha is always written as 255, whatever the source held.
                output[destination++] = (byte) bilinear(
                        channel(source, p00 + 2), channel(source, p10 + 2),
                        channel(source, p01 + 2), channel(source, p11 + 2), wx, wy);
                output[destination++] = (byte) bilinear(
                        channel(source, p00 + 1), channel(source, p10 + 1),
                        channel(source, p01 + 1), channel(source, p11 + 1), wx, wy);
                output[destination++] = (byte) bilinear(
                        channel(source, p00), channel(source, p10),
                        channel(source, p01), channel(source, p11), wx, wy);
                output[destination++] = (byte) 255;
            }
        }
        return output;
    }

    /**
     * Masks away the sign of a Java byte, so byte -1 becomes 255.
     */
    private static int channel(byte[] bytes, int index) {
        return bytes[index] & 0xff;
    }

    /**
     * Blends horizontally along the top and bottom rows, then vertically. For example, 0 and 100
     * on both rows with `wx = 0.25` gives 25, rounded and clamped to 0..255.
     */
    private static int bilinear(int c00, int c10, int c01, int c11, double wx, double wy) {
        double top = c00 + (c10 - c00) * wx;
        double bottom = c01 + (c11 - c01) * wx;
        return clamp((int) Math.round(top + (bottom - top) * wy), 0, 255);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Each setter passes the key's native address and the value through the attribute vtable slot
     * named in its message, and throws on a negative HRESULT.
     */
    private static void setGuid(Pointer attributes, Guid key, Guid value) {
        check(callInt(attributes, 24, pointer(key), pointer(value)), "IMFAttributes.SetGUID");
    }

    private static void setUInt32(Pointer attributes, Guid key, int value) {
        check(callInt(attributes, 21, pointer(key), value), "IMFAttributes.SetUINT32");
    }

    private static void setUInt64(Pointer attributes, Guid key, long value) {
        check(callInt(attributes, 22, pointer(key), value), "IMFAttributes.SetUINT64");
    }

    private static void setString(Pointer attributes, Guid key, String value) {
        // `WString` passes the value as a null-terminated UTF-16 string.
        check(callInt(attributes, 25, pointer(key), new WString(value)),
                "IMFAttributes.SetString");
    }

    /**
     * Returns null when the attribute cannot be read or yields no pointer. Otherwise the UTF-16
     * text is copied into a Java string before its COM-allocated memory is freed.
     */
    private static String getAllocatedString(Pointer attributes, Guid key) {
        PointerByReference value = new PointerByReference();
        IntByReference length = new IntByReference();
        int status = callInt(attributes, 13, pointer(key), value, length);
        if (status < 0) {
            return null;
        }
        Pointer pointer = value.getValue();
        if (pointer == null) {
            return null;
        }
        try {
            return pointer.getWideString(0);
        } finally {
            Ole32.INSTANCE.CoTaskMemFree(pointer);
        }
    }

    /**
     * Writes the Java fields into the structure's own native memory and returns that address, so
     * repeated calls with one constant reuse the same block.
     */
    private static Pointer pointer(Guid guid) {
        guid.write();
        return guid.getPointer();
    }

    // Invokes a COM method through its vtable slot, passing the interface
    // pointer as the implicit first argument.
    private static int callInt(Pointer instance, int vtableIndex, Object... arguments) {
        if (instance == null) {
            throw new IllegalStateException("Null COM interface");
        }
        // The first word of a COM object is its vtable address; slot n sits n × pointer size bytes
        // into it.
        Pointer vtable = instance.getPointer(0);
        Pointer method = vtable.getPointer((long) vtableIndex * Native.POINTER_SIZE);
        // `ALT_CONVENTION` is JNA's stdcall option, which matters on 32-bit Windows.
        Function function = Function.getFunction(method, Function.ALT_CONVENTION);
        Object[] invocation = new Object[arguments.length + 1];
        invocation[0] = instance;
        System.arraycopy(arguments, 0, invocation, 1, arguments.length);
        return function.invokeInt(invocation);
    }

    /**
     * Slot 2 is used here to drop a reference. Failures are swallowed so cleanup chains in finally
     * blocks keep going, and null is ignored.
     */
    private static void release(Pointer instance) {
        if (instance == null) {
            return;
        }
        try {
            callInt(instance, 2);
        } catch (Throwable ignored) {
        }
    }

    private static void check(int result, String operation) {
        // HRESULT failures have the high bit set, so they are negative as `int`; zero and positive
        // success codes pass.
        if (result < 0) {
            throw hresult(operation, result);
        }
    }

    private static IllegalStateException hresult(String operation, int result) {
        // `%08X` prints a negative `int` as its two's complement, for example -1 as FFFFFFFF.
        String code = String.format(Locale.ROOT, "%08X", result);
        return new IllegalStateException(operation + " failed (HRESULT 0x" + code + ")");
    }

    /**
     * The URL-safe alphabet without padding never produces a tab or newline, which keeps the
     * tab-separated list lines unambiguous.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String value) {
        // Invalid base64 throws `IllegalArgumentException`, which `main` reports before exiting
        // with code 2.
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * Mirrors the native GUID layout: one 32-bit field, two 16-bit fields and eight single bytes,
     * in this order.
     */
    @Structure.FieldOrder({"data1", "data2", "data3", "data4"})
    public static final class Guid extends Structure {
        public int data1;
        public short data2;
        public short data3;
        public byte[] data4 = new byte[8];

        // Splits the UUID bits into the four fields; for example,
        // 00112233-4455-6677-8899-aabbccddeeff gives data1 0x00112233, data2 0x4455, data3 0x6677,
        // and data4 bytes 88 through FF in order.
        static Guid of(String value) {
            UUID uuid = UUID.fromString(value);
            long most = uuid.getMostSignificantBits();
            long least = uuid.getLeastSignificantBits();
            Guid guid = new Guid();
            guid.data1 = (int) (most >>> 32);
            guid.data2 = (short) (int) (most >>> 16);
            guid.data3 = (short) (int) most;
            for (int index = 0; index < 8; index++) {
                guid.data4[index] = (byte) (int) (least >>> (56 - index * 8));
            }
            // Writes the fields into native memory right away.
            guid.write();
            return guid;
        }
    }

    /**
     * Binds three exported functions from ole32 with the stdcall convention.
     */
    private interface Ole32 extends StdCallLibrary {
        Ole32 INSTANCE = Native.load("ole32", Ole32.class);

        int CoInitializeEx(Pointer reserved, int coinit);

        void CoUninitialize();

        void CoTaskMemFree(Pointer memory);
    }

    /**
     * Media Foundation platform entry points: startup, shutdown, and creation of attribute stores
     * and media types.
     */
    private interface Mfplat extends StdCallLibrary {
        Mfplat INSTANCE = Native.load("mfplat", Mfplat.class);

        int MFStartup(int version, int flags);

        int MFShutdown();

        int MFCreateAttributes(PointerByReference attributes, int initialSize);

        int MFCreateMediaType(PointerByReference mediaType);
    }

    /**
     * Device enumeration and creation of a device source from an attribute store.
     */
    private interface Mf extends StdCallLibrary {
        Mf INSTANCE = Native.load("mf", Mf.class);

        int MFEnumDeviceSources(Pointer attributes, PointerByReference sources, IntByReference count);

        int MFCreateDeviceSource(Pointer attributes, PointerByReference source);
    }

    /**
     * Creates the source reader that `CameraSession` pulls samples from.
     */
    private interface Mfreadwrite extends StdCallLibrary {
        Mfreadwrite INSTANCE = Native.load("mfreadwrite", Mfreadwrite.class);

        int MFCreateSourceReaderFromMediaSource(Pointer source, Pointer attributes,
                                                PointerByReference reader);
    }
}

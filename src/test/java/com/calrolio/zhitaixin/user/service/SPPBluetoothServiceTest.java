/*
 * Runs SPPBluetoothService over Robolectric's bluetooth socket. The test writes what the monitor
 * would send into the socket's input feeder and reads what the app sent from its output sink. The
 * callback keeps each status string and each decoded FetalDataPacket. Frames are built by frame():
 * 0x55 0xAA, a type byte, the payload, and one checksum byte that is the wrapped sum of the
 * payload alone. release ends the service after each test.
 */
package com.calrolio.zhitaixin.user.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import packet.FetalDataPacket;
import storage.AppDirs;

/** The monitor link over SPP, fed through Robolectric's bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class SPPBluetoothServiceTest {
    /**
     * Receives the .wav file written by the recording test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SPPBluetoothService service;
    /**
     * Filled from the service's callbacks while the test thread polls them.
     */
    private final List<FetalDataPacket> packets = new CopyOnWriteArrayList<>();
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(SPPBluetoothService.class).create().get();
        service.setDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        service.setCallback(new BluetoothBaseService.BluetoothDataCallback() {
            @Override
            public void dispServiceStatus(String status) {
                statuses.add(status);
            }

            @Override
            public void dispData(FetalDataPacket packet) {
                packets.add(packet);
            }

            @Override
            public void dispInfor(String info) {
            }
        });
        service.initialize();
        // Tests write to the feeder only once the service is connected and its read thread has
        // opened the stream.
        waitFor(() -> service.isConnected() && service.readThread.inputStream != null);
        assertTrue(statuses.contains("0"));
    }

    @After
    public void close() {
        service.release();
    }

    @Test
    public void framesSplitAcrossReadsAndNoiseGiveOnePacketEach() throws Exception {
        // The payload is 142, 0, 35, 12, 3, 4 with flags 0b1011. As the asserts read them back,
        // bit 0 is fhr, bit 1 toco, bit 2 afm and bit 3 the afm count. The frame is 11 bytes, and
        // its payload sums to 207.
        byte[] first = dataFrame(142, 0, 35, 12, 3, 4, 0b1011);
        byte[] bad = dataFrame(90, 0, 0, 0, 1, 1, 1);
        // Raising the checksum from 94 to 95 makes this frame invalid, so it yields no packet.
        bad[bad.length - 1]++;
        OutputStream device = shadowOf(service.socket).getInputStreamFeeder();
        // Noise comes first, including a lone 0x55 not followed by 0xAA.
        device.write(new byte[]{0x12, 0x55, 0x00});
        device.write(Arrays.copyOfRange(first, 0, 5));
        device.flush();
        // The pause splits the first frame over two reads, right after its type byte and two
        // payload bytes.
        Thread.sleep(50);
        device.write(Arrays.copyOfRange(first, 5, first.length));
        device.write(bad);
        device.write(dataFrame(150, 0, 40, 0, 2, 3, 0b0011));
        device.flush();
        waitFor(() -> packets.size() >= 2);
        // An extra wait, so a late third packet would be caught.
        Thread.sleep(100);

        assertEquals(2, packets.size());
        FetalDataPacket p = packets.get(0);
        assertEquals(142, p.fhr1);
        assertEquals(35, p.toco);
        assertEquals(12, p.afm);
        assertEquals(3, p.fhrSignal);
        assertEquals(4, p.devicePower);
        assertEquals(1, p.isHaveFhr);
        assertEquals(1, p.isHaveToco);
        assertEquals(0, p.isHaveAfm);
        assertEquals(1, p.afmCount);
        assertEquals(150, packets.get(1).fhr1);
        // Bit 3 is clear in 0b0011, so this packet has no afm count.
        assertEquals(0, packets.get(1).afmCount);
    }

    @Test
    public void tocoResetIsSentAndMarksTheNextSampleWithTheManualBeat() throws Exception {
        service.sendTocoReset(2);
        service.sendManualBeat();
        byte[] sent = new byte[9];
        InputStream fromApp = shadowOf(service.socket).getOutputStreamSink();
        // A single read can return fewer bytes, so the loop runs until all nine are in.
        for (int read = 0; read < 9; ) {
            read += fromApp.read(sent, read, 9 - read);
        }
        // Together, the reset and the beat put these nine bytes on the wire in this order.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 0x0A, (byte) 0xFF, 2, 1, (byte) 0xFF, (byte) 0xFF, 0}, sent);

        OutputStream device = shadowOf(service.socket).getInputStreamFeeder();
        device.write(dataFrame(140, 0, 20, 0, 3, 4, 1));
        device.write(dataFrame(141, 0, 20, 0, 3, 4, 1));
        device.flush();
        waitFor(() -> packets.size() >= 2);
        // Only the first packet after the commands carries the reset and the manual beat; the next
        // has neither.
        assertEquals(1, packets.get(0).tocoReset);
        assertEquals(1, packets.get(0).fmCount);
        assertEquals(0, packets.get(1).tocoReset);
        assertEquals(0, packets.get(1).fmCount);
    }

    @Test
    public void recordingWritesTheSoundAsWav() throws Exception {
        // Recording writes under AppDirs.fhrPath, pointed here at the temporary folder.
        AppDirs.fhrPath = folder.getRoot().getPath();
        service.startRecording("r1");
        byte[] samples = new byte[100];
        for (int i = 0; i < samples.length; i++) {
            // Values 128 to 227, stored as bytes.
            samples[i] = (byte) (128 + i);
        }
        OutputStream device = shadowOf(service.socket).getInputStreamFeeder();
        // Type 0x01 frames carry sound samples, and two of them make 200 data bytes.
        device.write(frame(0x01, samples));
        device.write(frame(0x01, samples));
        device.flush();
        File wav = new File(folder.getRoot(), "r1.wav");
        // The file is written from the read thread, so its length is polled: 44 header bytes plus
        // 200.
        waitFor(() -> wav.length() == 44 + 200);
        service.stopRecording();

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(Arrays.copyOfRange(b.array(), 0, 4), "US-ASCII"));
        // The RIFF size is the file length 244 minus 8, that is 36 + 200.
        assertEquals(36 + 200, b.getInt(4));
        assertEquals("WAVEfmt ", new String(Arrays.copyOfRange(b.array(), 8, 16), "US-ASCII"));
        // PCM format, one channel, 4000 samples per second, 8 bits per sample, and a data size of
        // 200.
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(4000, b.getInt(24));
        assertEquals(8, b.getShort(34));
        assertEquals(200, b.getInt(40));
        // Bytes 144 to 243 are the second frame's samples, the same 100 values.
        assertArrayEquals(samples, Arrays.copyOfRange(b.array(), 144, 244));
    }

    private static byte[] dataFrame(int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // Each int is cut to its low byte, so values over 127, such as 142, still fit.
            bytes[i] = (byte) payload[i];
        }
        return frame(0x03, bytes);
    }

    private static byte[] frame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (byte b : payload) {
            // The byte sum wraps: the first test frame's payload sums to 207, stored as the byte
            // 0xCF. The 0x55, 0xAA and type bytes are not added.
            frame[frame.length - 1] += b;
        }
        return frame;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 5 s deadline; each round idles the main looper so callbacks posted there run. An
        // interrupt becomes an AssertionError because BooleanSupplier callers declare no
        // exceptions.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

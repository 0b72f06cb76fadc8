package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import packet.FetalDataPacket;

import wav.WavFileWriter;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the byte stream of the fetal monitor. A bluetooth service writes the bytes it reads to
 * dataOutput; PacketThread cuts them into frames and hands each data frame to the listener as a
 * FetalDataPacket; AudioThread plays the sound frames and, while saving, appends them to the WAV
 * file.
 *
 * Frames from the device use the framing of the app's own command frame
 * (55 AA 0A FF mode 01 FF FF checksum, see SPPBluetoothService.sendMode):
 * 0x55 0xAA type payload checksum, where checksum is the low byte of the sum of the bytes from
 * index 3 up to the one before it.
 * - type 0x01, sound: 100 bytes of 8-bit unsigned mono PCM at SAMPLE_RATE;
 * - type 0x03, data, one 250 ms sample: fhr1, fhr2, toco, afm, fhrSignal, devicePower, flags
 *   (bit 0 FHR probe, bit 1 TOCO probe, bit 2 AFM probe, bit 3 movement detected).
 * A frame with another type or a wrong checksum is dropped and the search for 0x55 0xAA goes on.
 * A manual movement mark (frameCount) and a toco reset command (cmdCount) sent by the app are
 * flagged on the next data sample (fmCount, tocoReset).
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 4000;
    public static final int TYPE_SOUND = 0x01;
    public static final int TYPE_DATA = 0x03;
    public static final int SOUND_SIZE = 100;
    public static final int DATA_SIZE = 7;

    public RecorderListener listener;
    public volatile boolean started;
    public volatile boolean saving;
    public WavFileWriter wavWriter;
    public OutputStream dataOutput;
    public int cmdCount;
    public int frameCount;
    public volatile PacketThread packetThread;
    public volatile AudioThread audioThread;

    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private final LinkedBlockingQueue<byte[]> sound = new LinkedBlockingQueue<byte[]>();
    private final byte[] frame = new byte[3 + SOUND_SIZE + 1];
    private int frameLength;
    private AudioTrack track;

    public void initialize() {
        dataOutput = new OutputStream() {
            @Override
            public void write(int b) {
                received.offer(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received.offer(Arrays.copyOfRange(b, off, off + len));
            }
        };
        int size = Math.max(SOUND_SIZE * 8, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT));
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, size, AudioTrack.MODE_STREAM);
    }

    /** Ends both threads; bytes not yet decoded are dropped. */
    public void stop() {
        started = false;
        packetThread = null;
        audioThread = null;
        received.clear();
        sound.clear();
    }

    public void release() {
        stop();
        finishRecording();
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /** Closes the WAV file, which writes its final header. */
    public void finishRecording() {
        saving = false;
        if (wavWriter != null) {
            wavWriter.close();
        }
    }

    /** Adds received bytes to the frame being assembled and hands on each complete frame. */
    public void decode(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            byte b = data[i];
            if (frameLength == 1 && b != (byte) 0xAA) {
                frameLength = 0;
            }
            if (frameLength == 0 && b != 0x55) {
                continue;
            }
            frame[frameLength++] = b;
            if (frameLength < 3) {
                continue;
            }
            int size = frameSize(frame[2]);
            if (size == 0) {
                frameLength = 0;
            } else if (frameLength == size) {
                frameLength = 0;
                onFrame(size);
            }
        }
    }

    private static int frameSize(byte type) {
        if (type == TYPE_SOUND) {
            return 3 + SOUND_SIZE + 1;
        }
        if (type == TYPE_DATA) {
            return 3 + DATA_SIZE + 1;
        }
        return 0;
    }

    private void onFrame(int size) {
        int sum = 0;
        for (int i = 3; i < size - 1; i++) {
            sum += frame[i];
        }
        if ((byte) sum != frame[size - 1]) {
            return;
        }
        if (frame[2] == TYPE_SOUND) {
            sound.offer(Arrays.copyOfRange(frame, 3, size - 1));
            return;
        }
        FetalDataPacket packet = new FetalDataPacket();
        packet.fhr1 = frame[3] & 0xFF;
        packet.fhr2 = frame[4] & 0xFF;
        packet.toco = frame[5] & 0xFF;
        packet.afm = frame[6] & 0xFF;
        packet.fhrSignal = frame[7] & 0x03;
        packet.devicePower = frame[8] & 0xFF;
        int flags = frame[9];
        packet.isHaveFhr = flags & 1;
        packet.isHaveToco = (flags >> 1) & 1;
        packet.isHaveAfm = (flags >> 2) & 1;
        packet.afmCount = (flags >> 3) & 1;
        synchronized (this) {
            if (frameCount > 0) {
                frameCount--;
                packet.fmCount = 1;
            }
            if (cmdCount > 0) {
                cmdCount--;
                packet.tocoReset = 1;
            }
        }
        if (listener != null) {
            listener.onPacket(packet);
        }
    }

    /** Decodes what dataOutput received until stop() or a newer PacketThread replaces it. */
    public class PacketThread extends Thread {
        @Override
        public void run() {
            while (packetThread == this) {
                try {
                    byte[] chunk = received.poll(100, TimeUnit.MILLISECONDS);
                    if (chunk != null) {
                        decode(chunk, chunk.length);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Plays the sound frames and appends them to the WAV file while saving. */
    public class AudioThread extends Thread {
        @Override
        public void run() {
            AudioTrack player = track;
            if (player != null) {
                player.play();
            }
            while (audioThread == this) {
                try {
                    byte[] samples = sound.poll(100, TimeUnit.MILLISECONDS);
                    if (samples == null) {
                        continue;
                    }
                    if (player != null) {
                        player.write(samples, 0, samples.length);
                    }
                    WavFileWriter writer = wavWriter;
                    if (saving && writer != null) {
                        writer.write(samples, 0, samples.length);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (player != null && player == track) {
                player.pause();
            }
        }
    }
}

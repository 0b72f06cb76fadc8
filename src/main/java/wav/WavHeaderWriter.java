package wav;

import audio.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the 44-byte RIFF/WAVE header (PCM) at the start of a file. The sizes come from the
 * file's length, so it is written once before the samples (an empty data chunk) and again when
 * recording ends, which fills in the real sizes.
 */
public class WavHeaderWriter {
    public static final int HEADER_SIZE = 44;

    public int sampleRate = AudioRecorder.SAMPLE_RATE;
    public int channels = 1;
    public int bitsPerSample = 8;

    public void writeHeader(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataSize = Math.max(0, raf.length() - HEADER_SIZE);
            int blockAlign = channels * bitsPerSample / 8;
            byte[] header = new byte[HEADER_SIZE];
            putText(header, 0, "RIFF");
            putInt(header, 4, (int) (dataSize + HEADER_SIZE - 8));
            putText(header, 8, "WAVE");
            putText(header, 12, "fmt ");
            putInt(header, 16, 16);
            putShort(header, 20, 1);
            putShort(header, 22, channels);
            putInt(header, 24, sampleRate);
            putInt(header, 28, sampleRate * blockAlign);
            putShort(header, 32, blockAlign);
            putShort(header, 34, bitsPerSample);
            putText(header, 36, "data");
            putInt(header, 40, (int) dataSize);
            raf.seek(0);
            raf.write(header);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void putText(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }
}

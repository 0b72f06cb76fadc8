package wav;

import com.example.lame.lame.JNIMp3eNCODE;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The WAV file of one recording. SPPBluetoothService opens file (append mode) and writes the
 * header; the recorder's AudioThread appends the sound samples; close() ends the file and writes
 * the header again with the final sizes.
 */
public class WavFileWriter {
    public File file;
    public OutputStream outputStream;
    public WavHeaderWriter headerWriter;
    public JNIMp3eNCODE mp3Encoder;

    public synchronized void write(byte[] samples, int offset, int length) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(samples, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
        if (headerWriter != null && file != null) {
            headerWriter.writeHeader(file);
        }
    }
}

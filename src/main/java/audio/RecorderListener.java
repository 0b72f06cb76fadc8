package audio;

import packet.FetalDataPacket;

/**
 * Set on AudioRecorder by the bluetooth service: decoded samples come out through onPacket, and
 * command frames for the device go out through writeBytes.
 */
public interface RecorderListener {
    void onPacket(FetalDataPacket packet);

    void writeBytes(byte[] packet);
}

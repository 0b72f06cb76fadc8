package bluetooth;

import java.util.UUID;

public final class SppConstants {
    /** The Serial Port Profile service class UUID of the Bluetooth base UUID set. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private SppConstants() {
    }
}

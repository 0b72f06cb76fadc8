/*
 * Runs the monitor link over Bluetooth LE. connect opens GATT to the device given by setDevice,
 * and discovery subscribes to the data characteristic. Each notification's bytes go into the
 * AudioRecorder's dataOutput, whose threads decode them. Decoded samples reach statusListener
 * through the recorder's listener, and command frames go back out through write on the same
 * characteristic. Connection progress reaches statusListener as text.
 */
package com.calrolio.zhitaixin.user.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import audio.AudioRecorder;
import audio.RecorderListener;

import packet.FetalDataPacket;

import storage.AppDirs;

import wav.WavFileWriter;
import wav.WavHeaderWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth LE link to the monitor. The device's serial service sends the same frames as over SPP
 * (see AudioRecorder) as notifications of DATA_UUID and takes command frames written to it.
 */
public class BLEBluetoothService extends BluetoothBaseService {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BLEBinder binder = new BLEBinder();
    public AudioRecorder recorder;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic dataCharacteristic;
    public BluetoothDataCallback statusListener;
    public volatile boolean connected;
    public boolean recording;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Data cannot flow until the serial service is found, so a new connection only
                // starts discovery. The link counts as connected once onServicesDiscovered has set
                // up notifications.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                status("连接断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(DATA_UUID);
            // A device without the expected service or characteristic is reported and left not
            // connected, so write keeps dropping commands.
            if (characteristic == null) {
                status("未找到设备服务");
                return;
            }
            dataCharacteristic = characteristic;
            g.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }
            connected = true;
            status("连接成功");
            status("0");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // A local copy, since onDestroy may set the field to null while this callback runs on
            // another thread.
            AudioRecorder audioRecorder = recorder;
            // Bytes arriving before startWork or after disconnect are dropped, because started is
            // true only between the two.
            if (value != null && audioRecorder != null && audioRecorder.started) {
                try {
                    // write(byte[]) ends in the recorder's write(b, off, len), which queues a copy
                    // for the packet thread.
                    audioRecorder.dataOutput.write(value);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void status(String text) {
        if (statusListener != null) {
            statusListener.dispServiceStatus(text);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recorder = new AudioRecorder();
        recorder.listener = new RecorderListener() {
            @Override
            public void onPacket(FetalDataPacket packet) {
                if (statusListener != null) {
                    statusListener.dispData(packet);
                }
            }

            @Override
            public void writeBytes(byte[] packet) {
                write(packet);
            }
        };
        recorder.initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeConnection();
        recorder.release();
        recorder = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void startWork() {
        // Both threads are assigned before they start, because each loops only while the
        // recorder's field still points to it. started is set last, so bytes are accepted only
        // once both threads are running.
        recorder.packetThread = recorder.new PacketThread();
        recorder.audioThread = recorder.new AudioThread();
        recorder.audioThread.start();
        recorder.packetThread.start();
        recorder.started = true;
        connect();
    }

    @Override
    public void connect() {
        if (device == null) {
            return;
        }
        // Closing first leaves at most one GATT connection open when connect is called again.
        closeConnection();
        gatt = device.connectGatt(this, false, gattCallback);
    }

    @Override
    public void disconnect() {
        closeConnection();
        // stop clears the thread fields so both loops end, and it drops any bytes still queued.
        recorder.stop();
    }

    @Override
    public void closeConnection() {
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        dataCharacteristic = null;
    }

    /** Records to <fhrPath>/<fileName>.wav while the decoder runs, as SPPBluetoothService does. */
    @Override
    public void startRecording(String fileName) {
        // The WAV file is opened only while the decoder runs. recording and the status text are
        // set either way, even when opening the file fails.
        if (recorder.started) {
            WavFileWriter writer = new WavFileWriter();
            writer.file = new File(AppDirs.fhrPath, fileName + ".wav");
            try {
                writer.outputStream = new FileOutputStream(writer.file, true);
                writer.headerWriter = new WavHeaderWriter();
                writer.headerWriter.writeHeader(writer.file);
                recorder.wavWriter = writer;
                recorder.saving = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recording = true;
        status("记录中...");
    }

    @Override
    public void stopRecording() {
        recording = false;
        recorder.finishRecording();
        status("记录结束");
    }

    @Override
    public void sendMode(int mode) {
        // Modes outside 0 to 3 are sent as 0.
        byte level = mode > 3 || mode < 0 ? 0 : (byte) mode;
        byte[] command = {0x55, (byte) 0xAA, 0x0A, (byte) 0xFF, level, 0x01, (byte) 0xFF, (byte) 0xFF, 0};
        // The checksum is the low byte of the sum of bytes 3 to 7, since each += truncates to a
        // byte. Mode 0 gives FF+00+01+FF+FF = 0x2FE, so 0xFE; mode 2 gives 0x300, so 0x00.
        for (int i = 3; i < 8; i++) {
            command[8] += command[i];
        }
        write(command);
        // The decoder thread reads and decrements this count under the same lock, and it flags
        // tocoReset on the next decoded sample.
        synchronized (recorder) {
            recorder.cmdCount++;
        }
    }

    @Override
    public void addFrame() {
        synchronized (recorder) {
            // Marks a manual movement: the next decoded sample gets fmCount 1.
            recorder.frameCount++;
        }
    }

    @Override
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void setStatusListener(BluetoothDataCallback listener) {
        this.statusListener = listener;
    }

    @Override
    public void write(byte[] data) {
        // Without a connection or a discovered characteristic, the bytes are dropped without
        // notice.
        if (gatt != null && dataCharacteristic != null) {
            dataCharacteristic.setValue(data);
            gatt.writeCharacteristic(dataCharacteristic);
        }
    }

    public final class BLEBinder extends Binder {
        public BLEBluetoothService getService() {
            return BLEBluetoothService.this;
        }
    }
}

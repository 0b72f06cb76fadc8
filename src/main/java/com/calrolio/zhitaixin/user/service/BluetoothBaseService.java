package com.calrolio.zhitaixin.user.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;

import packet.FetalDataPacket;

/**
 * The bound service that links MonitorActivity to the fetal monitor, over classic bluetooth
 * (SPPBluetoothService) or bluetooth LE (BLEBluetoothService).
 */
public abstract class BluetoothBaseService extends Service {

    public abstract boolean isConnected();

    public abstract boolean isRecording();

    /** Connects to the device set by setDevice and starts decoding what it sends. */
    public abstract void startWork();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void closeConnection();

    public abstract void startRecording(String fileName);

    public abstract void stopRecording();

    /** Sends the toco reset command for level 0..3 (0, 10, 15 or 20). */
    public abstract void sendMode(int mode);

    /** Marks a manual fetal movement on the next sample. */
    public abstract void addFrame();

    public abstract void setDevice(BluetoothDevice device);

    public abstract void setStatusListener(BluetoothDataCallback listener);

    /** Writes a command frame to the device as it is. */
    public abstract void write(byte[] data);

    public void initialize() {
        startWork();
    }

    public void setCallback(BluetoothDataCallback callback) {
        setStatusListener(callback);
    }

    public void sendManualBeat() {
        addFrame();
    }

    public void sendTocoReset(int level) {
        sendMode(level);
    }

    public void release() {
        disconnect();
    }

    public interface BluetoothDataCallback {
        /** "0" once the link is ready; other texts tell the link's state. */
        void dispServiceStatus(String status);

        void dispData(FetalDataPacket packet);

        void dispInfor(String info);
    }
}

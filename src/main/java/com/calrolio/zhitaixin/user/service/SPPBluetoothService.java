/*
 * Connects to a Bluetooth device over an insecure RFCOMM socket and streams its bytes into an
 * AudioRecorder, while reporting status strings and packets to one BluetoothDataCallback.
 * setDevice must come before connect or startWork, and onCreate must already have built the
 * recorder. ConnectThread opens the socket and posts message 10 to the handler, which sets
 * connected and starts a ReadThread that copies each read into the recorder's dataOutput while the
 * recorder is started. Commands go back to the device through RecorderDataListener.writeBytes on
 * the socket's output stream, and startRecording points the recorder at a new wav file with an mp3
 * beside it.
 */
package com.calrolio.zhitaixin.user.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import audio.AudioRecorder;
import audio.RecorderListener;

import bluetooth.SppConstants;

import storage.AppDirs;

import com.example.lame.lame.JNIMp3eNCODE;

import packet.FetalDataPacket;

import wav.WavFileWriter;
import wav.WavHeaderWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SPPBluetoothService extends BluetoothBaseService {
    /**
     * Target of the next connect or startWork; it is copied into the ConnectThread before that
     * thread starts.
     */
    public BluetoothDevice device;
    public final BluetoothAdapter adapter;
    /**
     * Set by ConnectThread once the socket is created, and read by ReadThread, disconnect,
     * closeConnection and onDestroy.
     */
    public BluetoothSocket socket;
    /**
     * Stays null until ConnectThread gets it after a successful connect; writeBytes drops data
     * while it is null.
     */
    public OutputStream outputStream;
    /**
     * Reflects only startRecording and stopRecording calls; startRecording sets it true even when
     * the recorder was not started and no file is opened.
     */
    public boolean recording;
    public AudioRecorder recorder;
    public BluetoothDataCallback statusListener;
    public final LocalBinder binder;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the service, and the ReadThread is started from there rather than from
     * ConnectThread.
     */
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    //这里处理是否连接成功，连接成功了则开始读取数据
                    if (statusListener != null) {
                        statusListener.dispServiceStatus("连接完成，启动数据读取");
                    }

                    // Must be set before the thread starts, because ReadThread's loop runs only
                    // while this flag is true.
                    connected = true;
                    readThread = new ReadThread();
                    readThread.start();

                    break;
            }
        }
    };
    public ConnectThread connectThread;
    /**
     * Loop condition of ReadThread: disconnect, closeConnection, onDestroy or a read error set it
     * false, and the loop ends once its current read returns.
     */
    public boolean connected;
    public ReadThread readThread;

    public SPPBluetoothService() {
        adapter = BluetoothAdapter.getDefaultAdapter();

        socket = null;
        outputStream = null;

        recording = false;
        recorder = null;

        statusListener = null;
        binder = new LocalBinder();
        connectThread = null;
        connected = false;
        readThread = null;
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    @Override
    public final boolean isRecording() {
        return this.recording;
    }

    @Override
    public final void onCreate() {
        //用来准备读取的数据
        recorder = new AudioRecorder();
        // The listener has to exist before startWork, since write and sendMode reach the device
        // through it.
        recorder.listener = new RecorderDataListener();
        recorder.initialize();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the flag and closing the socket makes a blocked read in ReadThread fail, so its
        // loop exits.
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The field is nulled after release; ReadThread copies it into a local before use so the
        // check and the write see the same object.
        recorder.release();
        recorder = null;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public final void startWork() {
        // A Thread can be started only once, so an existing one is reused only while still NEW;
        // otherwise start would throw IllegalThreadStateException.
        if(connectThread == null || connectThread.getState() != Thread.State.NEW){
            connectThread = new ConnectThread();
        }
        // Copied on every call, so a device changed through setDevice is used by this attempt.
        connectThread.device = device;
        connectThread.start();

        // Fresh recorder threads are made on every call and started without waiting for the
        // connection to succeed.
        recorder.packetThread = recorder.new PacketThread();
        recorder.audioThread = recorder.new AudioThread();
        recorder.audioThread.start();
        if (recorder.packetThread != null) {
            recorder.packetThread.start();
        }
        // ReadThread forwards bytes, and startRecording opens a file, only while this flag is
        // true.
        recorder.started = true;
    }

    @Override
    public final void connect() {
        // startWork replaces the thread again unless it is still NEW, so this only matters for the
        // first call.
        if(connectThread == null){
            connectThread = new ConnectThread();
        }
        connectThread.device = device;
        startWork();
    }

    @Override
    public final void disconnect() {
        // Ends ReadThread's loop; the thread is only dereferenced below, not interrupted.
        connected = false;
        if(readThread != null){
            readThread = null;
        }
        if(connectThread != null){
            // The socket is closed here only while ConnectThread is still alive, which aborts a
            // blocking connect; otherwise ReadThread closes its own copy when its loop ends.
            if(connectThread.isAlive() && socket != null){
                try {
                    socket.close();
                } catch(IOException e){
                    e.printStackTrace();
                } finally {
                    connectThread = null;
                }
            }

            connectThread = null;
        }

        // Unlike closeConnection, this also stops the recorder.
        recorder.stop();
    }

    @Override
    public final void closeConnection() {
        // Same teardown as disconnect, except that the recorder keeps running.
        connected = false;
        readThread = null;
        if(connectThread != null){
            if(connectThread.isAlive() && socket != null){
                try {
                    socket.close();
                } catch(IOException e){
                    e.printStackTrace();
                } finally {
                    connectThread = null;
                }
            }

            connectThread = null;
        }
    }

    @Override
    public final void startRecording(String fileName) {
        // Files go in AppDirs.fhrPath, and the wav name is fileName plus .wav.
        File dir = new File(AppDirs.fhrPath);
        if (!this.recorder.started) {
            // Without a started recorder no file is opened, yet recording is still set and the
            // status is still reported below.
            this.recorder.saving = false;
        } else {
            WavFileWriter writer = new WavFileWriter();
            this.recorder.wavWriter = writer;
            try {
                writer.file = new File(dir, fileName + ".wav");
                // Opened in append mode, so an existing file of the same name is extended rather
                // than replaced.
                writer.outputStream = new FileOutputStream(writer.file, true);
                writer.headerWriter = new WavHeaderWriter();
                writer.headerWriter.writeHeader(writer.file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.recorder.saving = true;

            // an mp3 file is encoded next to the wav file
            WavFileWriter current = this.recorder.wavWriter;
            // A new writer is created above on every call, so each recording also gets its own
            // encoder.
            if (current.mp3Encoder == null) {
                current.mp3Encoder = new JNIMp3eNCODE();
            }
            if (current.file != null) {
                String path = current.file.toString();
                // The text after the last dot is swapped, so /dir/a.wav becomes /dir/a.mp3.
                current.mp3Encoder.init(path.substring(0, path.lastIndexOf(".")) + ".mp3");
            }
        }
        this.recording = true;
        if (this.statusListener != null) {
            this.statusListener.dispServiceStatus("记录中...");
        }

    }

    @Override
    public final void stopRecording() {
        this.recording = false;
        // recording is cleared first; ending the output is left to the recorder's finishRecording.
        this.recorder.finishRecording();

        if (this.statusListener != null) {
            this.statusListener.dispServiceStatus("记录结束");
        }

    }

    @Override
    public final void sendMode(int mode) {
        // A command is sent only when the recorder has a listener; without one the counter below
        // is still incremented.
        RecorderListener listener = this.recorder.listener;
        if (listener != null) {
            // frame: 0x55 0xAA 0x0A 0xFF mode 0x01 0xFF 0xFF checksum
            byte[] command = new byte[9];
            // Modes outside 0..3 are sent as 0.
            byte modeByte = mode > 3 || mode < 0 ? (byte) 0 : (byte) mode;
            command[0] = 85;
            command[1] = -86;
            command[2] = 10;
            command[3] = -1;
            command[4] = modeByte;
            command[5] = 1;
            command[6] = -1;
            command[7] = -1;
            byte checksum = 0;
            // Sums bytes 3 to 7 modulo 256: for mode 2 that is 0xFF+0x02+0x01+0xFF+0xFF = 0x300,
            // so byte 8 is 0x00; for mode 0 it is 0xFE.
            for (int i = 0; i < 5; i++) {
                checksum = (byte) ((checksum + command[i + 3]) & 0xff);
            }
            command[8] = checksum;
            listener.writeBytes(command);
        }

        // cmdCount and frameCount are both changed while holding the recorder's monitor.
        synchronized (this.recorder) {
            this.recorder.cmdCount++;
        }
    }

    @Override
    public final void addFrame() {
        synchronized (this.recorder) {
            this.recorder.frameCount++;
        }
    }

    @Override
    public final void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public final void setStatusListener(BluetoothDataCallback listener) {
        this.statusListener = listener;
    }

    @Override
    public final void write(byte[] data) {
        // Goes straight to the listener set in onCreate, which drops the bytes until ConnectThread
        // has obtained the output stream.
        recorder.listener.writeBytes(data);
    }

    /**
     * Runs one connection attempt, using the device copied into it before start.
     */
    public final class ConnectThread extends Thread {
        public BluetoothSocket socket;
        public BluetoothDevice device;

        public ConnectThread() {
            socket = null;
        }

        @Override
        public final void run() {
            try {
                // An insecure RFCOMM socket does not require an authenticated link key.
                this.socket = this.device.createInsecureRfcommSocketToServiceRecord(SppConstants.SPP_UUID);
            } catch (IOException e) {
                if (statusListener != null) {
                    statusListener.dispServiceStatus("获取Socket失败");
                }
                return;
            }

            // Published before connect so disconnect and closeConnection can close it and abort a
            // blocking connect.
            SPPBluetoothService.this.socket = this.socket;
            // Discovery is cancelled first because an ongoing discovery slows an RFCOMM connect.
            adapter.cancelDiscovery();

            try {
                //connect socket
                SPPBluetoothService.this.socket.connect();
                if (statusListener != null) {
                    statusListener.dispServiceStatus("socket连接成功");
                }

                // ReadThread is started from the handler, so reading may begin before outputStream
                // is set below.
                handler.sendEmptyMessage(10);
                if (statusListener != null) {
                    statusListener.dispServiceStatus("0");
                }
            } catch (IOException e) {
                if (statusListener != null) {
                    statusListener.dispServiceStatus("获取Socket失败");
                }
                try {
                    // On a failed connect the socket is closed and no message is posted, so
                    // connected stays false.
                    this.socket.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return;
            }

            try {
                // If this fails, outputStream stays null and writes are dropped while reading goes
                // on.
                outputStream = SPPBluetoothService.this.socket.getOutputStream();
            } catch (IOException e) {
                outputStream = null;
                e.printStackTrace();
            }

        }
    }

    public final class LocalBinder extends Binder {
        /**
         * Returned by onBind so a client in the same process can call the service directly.
         */
        public SPPBluetoothService getService() {
            return SPPBluetoothService.this;
        }
    }

    public final class RecorderDataListener implements RecorderListener {
        @Override
        public final void onPacket(FetalDataPacket packet) {
            if (statusListener != null) {
                // Packets are dropped when no status listener is set.
                statusListener.dispData(packet);
            }


        }

        @Override
        public final void writeBytes(byte[] packet) {
            // Write errors are only printed; the caller is not told.
            if (outputStream != null) {
                try {
                    outputStream.write(packet);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final class ReadThread extends Thread {
        public InputStream inputStream;

        private BluetoothSocket readSocket;

        public ReadThread() {
            inputStream = null;
        }

        @Override
        public final void run() {
            try {
                // Takes the service's socket at start, so this thread closes the socket it read
                // from even if the field is later replaced.
                readSocket = socket;
                inputStream = readSocket.getInputStream();
                if (statusListener != null) {
                    statusListener.dispServiceStatus("socket连接成功");
                }
            } catch (IOException e) {
                if (statusListener != null) {
                    statusListener.dispServiceStatus("获取Socket失败");
                }

                // A failed stream skips the loop but still reaches the close below.
                connected = false;
            }

            // Each read returns up to buffer.length bytes, and only the returned count is passed
            // on.
            byte[] buffer = new byte[107];

            //connected 可能在外面被set false
            while (connected) {
                try {
                    final int avail = inputStream.read(buffer);
                    if (avail < 0) {
                        // read returns -1 when the remote side closes; turning that into an error
                        // lets the catch below end the loop.
                        throw new IOException("end of stream");
                    }
                    final AudioRecorder audioRecorder = recorder;
                    // Bytes are still consumed when the recorder is not started, so data read then
                    // is discarded.
                    if (audioRecorder != null && audioRecorder.started) {
                        try {
                            audioRecorder.dataOutput.write(buffer, 0, avail);
                            audioRecorder.dataOutput.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Pauses 10 ms between reads.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException ex) {
                    if (statusListener != null) {
                        statusListener.dispServiceStatus("获取Socket失败");
                    }

                    connected = false;
                }
            }

            // Closing here also releases the socket when disconnect or closeConnection left it
            // open.
            if (readSocket != null) {
                try {
                    readSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

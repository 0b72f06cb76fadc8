package com.example.lame.lame;

/**
 * Stand-in for the app's LAME MP3 encoder JNI wrapper (a native library that no registry
 * serves). It encodes nothing: init only keeps the path of the .mp3 file the app asks for, and
 * no .mp3 file is written. The recording itself is kept in the WAV file beside it
 * (wav.WavFileWriter).
 */
public class JNIMp3eNCODE {
    public String mp3Path;

    public void init(String mp3Path) {
        this.mp3Path = mp3Path;
    }
}

package com.calrolio.zhitaixin.user.ui.dashboard;

import java.util.Locale;

/**
 * Record timer of a monitoring session, and the monitor sample type shared by the live curve
 * (MonitorActivity) and the report replay (PlayReportActivity).
 */
public class Listener {
    /** Elapsed record time as "mm:ss", refreshed by addBeat. */
    public String timing;
    /** Elapsed record time in seconds. */
    public int secTime;
    /** Manual fetal-movement marks during the record. */
    public int beatTimes;
    /** Record time (ms) at which the record started. */
    public long startRecordTime;

    /**
     * Called with the record time in milliseconds while recording; updates secTime and timing.
     */
    public void addBeat(int timestamp) {
        secTime = (int) ((timestamp - startRecordTime) / 1000);
        timing = formatTime(secTime);
    }

    /**
     * Formats seconds as "mm:ss"; minutes go past 59 (3725 gives "62:05").
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One 250 ms sample: heart rate, contraction (toco) and movement waves, the status bits
     * (fhr signal, movement, manual mark 8, toco reset 16) and the mark flags.
     */
    public static class TimeData {
        public int heartRate;
        public int tocoWave;
        public int afmWave;
        public int status1;
        public int status2;
        public int beatZd;
        public int tocoReset;

        public TimeData() {
        }

        public TimeData(int heartRate, int tocoWave, int afmWave, int status1, int status2, int beatZd) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
            this.afmWave = afmWave;
            this.status1 = status1;
            this.status2 = status2;
            this.beatZd = beatZd;
        }
    }
}

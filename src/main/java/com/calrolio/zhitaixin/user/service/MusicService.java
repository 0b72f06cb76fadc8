package com.calrolio.zhitaixin.user.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the prenatal music queue (musicList) from the song at curIndex. While a song is loaded,
 * the listeners hear its position every second, and of each move to the next or last song.
 */
public class MusicService extends Service {
    public final ArrayList<MusicModel> musicList = new ArrayList<MusicModel>();
    public final ArrayList<PlayStateListener> playStateListeners = new ArrayList<PlayStateListener>();
    public int curIndex;
    public boolean isPlaying;
    public boolean isPaused;
    public boolean isStopped = true;
    /** Set by the fetal count screen once it has put its songs in the queue. */
    public boolean firstStartPlay;
    public MediaPlayer mediaPlayer;

    private final MusicBinder binder = new MusicBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MusicModel playingMusic;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                int position = mediaPlayer.getCurrentPosition();
                for (PlayStateListener listener : new ArrayList<PlayStateListener>(playStateListeners)) {
                    listener.onProgressChanged(position);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (isPlaying) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (curIndex < musicList.size() - 1) {
                    playNext();
                } else {
                    stop();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progress);
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MusicModel getCurrentMusic() {
        return curIndex >= 0 && curIndex < musicList.size() ? musicList.get(curIndex) : null;
    }

    /** Plays the song at curIndex from its start; the song paused last goes on where it stopped. */
    public void play() {
        MusicModel music = getCurrentMusic();
        if (music == null) {
            return;
        }
        if (isPaused && music == playingMusic) {
            resume();
            return;
        }
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(music.getUrl());
        } catch (IOException | RuntimeException e) {
            stop();
            return;
        }
        playingMusic = music;
        isPlaying = true;
        isPaused = false;
        isStopped = false;
        mediaPlayer.prepareAsync();
        handler.postDelayed(progress, 1000);
    }

    public void pause() {
        if (!isPlaying) {
            return;
        }
        if (prepared) {
            mediaPlayer.pause();
        }
        isPlaying = false;
        isPaused = true;
    }

    public void resume() {
        if (!isPaused) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
        }
        isPlaying = true;
        isPaused = false;
    }

    public void stop() {
        handler.removeCallbacks(progress);
        mediaPlayer.reset();
        prepared = false;
        playingMusic = null;
        isPlaying = false;
        isPaused = false;
        isStopped = true;
    }

    /** Plays the song after the current one; at the end of the queue nothing changes. */
    public void playNext() {
        if (curIndex >= musicList.size() - 1) {
            return;
        }
        curIndex++;
        play();
        for (PlayStateListener listener : new ArrayList<PlayStateListener>(playStateListeners)) {
            listener.onNext(getCurrentMusic());
        }
    }

    /** Plays the song before the current one; at the start of the queue nothing changes. */
    public void playLast() {
        if (curIndex <= 0 || musicList.isEmpty()) {
            return;
        }
        curIndex--;
        play();
        for (PlayStateListener listener : new ArrayList<PlayStateListener>(playStateListeners)) {
            listener.onLast(getCurrentMusic());
        }
    }

    public boolean containsMusic(MusicModel music) {
        return indexOf(music) >= 0;
    }

    /**
     * Puts the song at the end of the queue (append) or at its start; a song already queued (same
     * id) is moved. curIndex keeps pointing at the same song.
     */
    public void addMusic(MusicModel music, boolean append) {
        int old = indexOf(music);
        boolean movesCurrent = old >= 0 && old == curIndex;
        if (old >= 0) {
            musicList.remove(old);
            if (old < curIndex) {
                curIndex--;
            }
        }
        if (append) {
            musicList.add(music);
            if (movesCurrent) {
                curIndex = musicList.size() - 1;
            }
        } else {
            musicList.add(0, music);
            if (movesCurrent) {
                curIndex = 0;
            } else if (musicList.size() > 1) {
                curIndex++;
            }
        }
    }

    /**
     * Takes the song at position out of the queue. If it was the one playing, the song that takes
     * its place plays instead, or playback stops when the queue runs out.
     */
    public MusicModel removeMusic(int position) {
        MusicModel removed = musicList.remove(position);
        boolean wasPlaying = isPlaying;
        if (position < curIndex) {
            curIndex--;
        }
        if (curIndex >= musicList.size()) {
            curIndex = Math.max(0, musicList.size() - 1);
        }
        if (removed == playingMusic) {
            stop();
            if (wasPlaying) {
                play();
            }
        }
        return removed;
    }

    private int indexOf(MusicModel music) {
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getId() == music.getId()) {
                return i;
            }
        }
        return -1;
    }

    public interface PlayStateListener {
        void onProgressChanged(int progress);

        void onNext(MusicModel music);

        void onLast(MusicModel music);
    }

    public final class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}

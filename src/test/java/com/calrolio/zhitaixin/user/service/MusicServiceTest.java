/*
 * Binds MusicService and plays songs through Robolectric's ShadowMediaPlayer. song() gives each
 * song's URL a 60 s duration so the shadow player can prepare it. A PlayStateListener logs
 * progress, next and last events. The paused main looper is advanced with idle so preparing,
 * starting and progress updates can run. The tests follow the queue through addMusic, curIndex,
 * playNext, pause, stop and removeMusic.
 */
package com.calrolio.zhitaixin.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private MusicService service;
    private final List<String> events = new ArrayList<>();
    private final MusicModel a = song(1);
    private final MusicModel b = song(2);
    private final MusicModel c = song(3);

    @Before
    public void bind() {
        service = ((MusicService.MusicBinder) Robolectric.buildService(MusicService.class).create().get()
                .onBind(null)).getService();
        service.playStateListeners.add(new MusicService.PlayStateListener() {
            @Override
            public void onProgressChanged(int progress) {
                events.add("progress");
            }

            @Override
            public void onNext(MusicModel music) {
                events.add("next " + music.getId());
            }

            @Override
            public void onLast(MusicModel music) {
                events.add("last " + music.getId());
            }
        });
    }

    @Test
    public void playStartsTheQueuedSongAndNextMovesOn() {
        // Adding with false puts the song first, so the queue is [a, b] and index 0 plays a.
        service.addMusic(b, false);
        service.addMusic(a, false);
        service.curIndex = 0;
        service.play();
        // 1.5 s of fake time lets the player start and at least one progress update fire.
        idle(Duration.ofMillis(1500));
        assertTrue(service.isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(a.getUrl()), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(events.contains("progress"));

        service.pause();
        idle(Duration.ofSeconds(5));
        service.play();
        assertTrue(service.isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        // Five paused seconds do not count as playback: the position stays under 5000 ms.
        assertTrue(shadowOf(service.mediaPlayer).getCurrentPositionRaw() < 5000);

        service.playNext();
        idle(Duration.ofMillis(10));
        assertSame(b, service.getCurrentMusic());
        assertTrue(events.contains("next 2"));
        assertEquals(DataSource.toDataSource(b.getUrl()), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());

        // b is last, so another playNext keeps b current.
        service.playNext();
        assertSame(b, service.getCurrentMusic());
        service.stop();
        assertFalse(service.isPlaying);
        assertTrue(service.isStopped);
    }

    @Test
    public void queueKeepsPointingAtThePlayingSong() {
        // Adding with true appends, giving [a, b, c], and index 1 plays b.
        service.addMusic(a, true);
        service.addMusic(b, true);
        service.addMusic(c, true);
        service.curIndex = 1;
        service.play();
        idle(Duration.ofMillis(10));

        // A second model with id 3 keeps the size at 3. Added with false, it brings id 3 to the
        // front, giving [c, a, b] with b still current.
        service.addMusic(song(3), false);
        assertEquals(3, service.musicList.size());
        assertSame(b, service.getCurrentMusic());

        // Removing c leaves [a, b], and the current index follows b.
        service.removeMusic(0);
        assertSame(b, service.getCurrentMusic());
        // Moved to the start, the playing song stays the current one.
        service.addMusic(b, false);
        assertSame(b, service.getCurrentMusic());
        // From [b, a], removing the playing b leaves [a], and a starts at once.
        service.removeMusic(service.curIndex);
        idle(Duration.ofMillis(10));
        assertEquals(1, service.musicList.size());
        assertEquals(DataSource.toDataSource(a.getUrl()), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.isPlaying);
    }

    private static MusicModel song(int id) {
        MusicModel music = new MusicModel();
        music.setId(id);
        music.setUrl("http://127.0.0.1/music/" + id + ".mp3");
        // MediaInfo(60000, 0) gives a 60 s duration and no preparation delay, keyed by this URL's
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return music;
    }

    private static void idle(Duration duration) {
        // Advances the fake clock and runs everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

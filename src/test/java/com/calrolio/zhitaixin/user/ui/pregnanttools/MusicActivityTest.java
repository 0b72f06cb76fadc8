/*
 * Tests MusicActivity's lists and its playback through MusicService without a real system binding.
 * setUp registers a duration for each seeded song URL with ShadowMediaPlayer, builds a real
 * service, and takes its binder. It then tells the shadow application to return that binder to any
 * bindService call for MusicService. As a result the activity drives the same service instance the
 * test inspects. The test plays the second listed song, pauses it, and skips ahead, checking the
 * service state and the menu's title after each step.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prenatal music: the lists, and playing, pausing and skipping through MusicService. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * The very instance the activity binds to, read directly for its playing, paused and queue
     * state.
     */
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
        // The player is told how long the seed's songs play.
        for (String song : new String[]{"morning-lullaby", "quiet-river"}) {
            // ShadowMediaPlayer needs media info for every data source it is given. Each song gets
            // a 60000 ms duration and a 0 ms preparation delay, so it is prepared at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18080/files/" + song + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The system binds the app's service; here the test hands out its binder.
        MusicService.MusicBinder binder = (MusicService.MusicBinder) Robolectric.buildService(MusicService.class)
                .create().get().onBind(null);
        // The binder returns the service object created above, not a copy built on bind.
        service = binder.getService();
        // Without this mapping the activity's bindService would never connect, and its calls would
        // not reach the service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), binder);
    }

    @Test
    public void aSongFromTheListPlaysPausesAndSkipsToTheNext() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMusic);
        RecyclerView hot = activity.findViewById(R.id.rvHotMusic);
        // The list, the hot row and the play queue of the current broadcast.
        ToolsTestServer.waitFor(() -> list.getChildCount() == 2 && hot.getChildCount() == 1 && service.musicList.size() == 1);

        // The second row is the "Quiet river" entry. Its play button starts it through the service
        // and shows the music menu.
        list.getChildAt(1).findViewById(R.id.ivPlay).performClick();
        TextView name = activity.findViewById(R.id.layoutMusicMenu).findViewById(R.id.tvMusicName);
        assertTrue(service.isPlaying);
        assertEquals("Quiet river", service.getCurrentMusic().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMusicMenu).getVisibility());
        assertEquals("Quiet river", name.getText().toString());

        activity.findViewById(R.id.ivPlayOrPause).performClick();
        // The play/pause button toggles a playing song to paused rather than stopping it.
        assertTrue(service.isPaused);

        activity.findViewById(R.id.ivNextMusic).performClick();
        // After a skip the service is playing again, and the menu title follows the new song.
        assertTrue(service.isPlaying);
        assertEquals("Morning lullaby", name.getText().toString());
    }
}

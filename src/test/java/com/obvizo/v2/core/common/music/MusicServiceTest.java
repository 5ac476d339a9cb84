/*
 * Exercises MusicService through a MediaControllerCompat on its session token, as a client would,
 * and checks the playback state, the session metadata and the media notification posted under id
 * 103. Setup registers media info for two URIs so the service's players can prepare. The helpers
 * build tracks with the custom metadata keys that the service reads, play a playlist from index 0
 * and press notification actions by their title. The section ids "music", "podcast", "live" and
 * "radio" are each expected to behave differently, as the assertions show. Each control is
 * followed by idling the main looper so that posted work runs.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private ServiceController<MusicService> mServiceController;
    private MusicService mService;
    private MediaControllerCompat mClient;

    @Before
    public void startService() {
        // Both URIs that the track helper builds get media info, 180 000 ms long with no
        // preparation delay, so the shadow players can prepare them.
        for (int i = 1; i <= 2; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(180_000, 0));
        // Only created, not started or bound: onCreate runs, and the controller talks to the
        // session directly.
        mServiceController = Robolectric.buildService(MusicService.class).create();
        mService = mServiceController.get();
        mClient = new MediaControllerCompat(mService, mService.getSessionToken());
    }

    /**
     * The section doubles as the media id; a null itemId or art leaves that key null in the
     * metadata.
     */
    private static MediaMetadataCompat track(String section, int number, String itemId, String art) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Track " + number)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Artist " + number)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, "http://audio/" + number + ".mp3")
                .putString("__SECTION_ID__", section)
                .putString("__PLAYLIST_ID__", section + "-list")
                .putString("__UNFORMATTED_ID__", itemId)
                .putString("__LARGE_THUMBNAIL__", art)
                .build();
    }

    private void play(String section, MediaMetadataCompat... tracks) {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(MusicService.EXTRA_TRACKS, new ArrayList<>(Arrays.asList(tracks)));
        // Playback always starts at index 0.
        extras.putInt(MusicService.EXTRA_INDEX, 0);
        mClient.getTransportControls().playFromMediaId(section, extras);
        idle();
    }

    private void playTwoTracks(String section) {
        play(section, track(section, 1, "item1", null), track(section, 2, "item2", null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown() {
        // Whatever the system holds under id 103, or null if nothing was posted there.
        return shadowOf(mService.getSystemService(NotificationManager.class)).getNotification(103);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : shown().actions)
            titles.add(action.title.toString());
        return titles;
    }

    private void press(String actionTitle) throws Exception {
        for (Notification.Action action : shown().actions)
            if (action.title.toString().equals(actionTitle))
                action.actionIntent.send();
        idle();
    }

    private int state() {
        return mClient.getPlaybackState().getState();
    }

    private int largeIconWidth() {
        return shown().getLargeIcon().getBitmap().getWidth();
    }

    @Test
    public void appStartsAndPlaysASection() {
        // The manifest's launcher entry must be the splash screen, and that activity must set up
        // from the launch intent.
        Intent launch = mService.getPackageManager().getLaunchIntentForPackage(mService.getPackageName());
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get().getWindow());

        playTwoTracks("music");

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("music-list", mClient.getMetadata().getString("__PLAYLIST_ID__"));
        assertEquals("Track 1", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void playingPostsTheForegroundMediaNotification() {
        playTwoTracks("music");

        assertEquals(103, shadowOf(mService).getLastForegroundNotificationId());
        Notification notification = shown();
        assertEquals("Artist 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // At the first of two tracks the actions are Pause and Next with no Previous, and the
        // compact view shows Pause.
        assertEquals(Arrays.asList("Pause", "Next"), actions());
        assertArrayEquals(new int[]{0}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        // With no art URL on the track, the large icon is expected 48 pixels wide.
        assertEquals(48, largeIconWidth());
    }

    @Test
    public void aSectionWithTheNotificationPlayerDisabledGetsNone() {
        // Playback runs, but no notification is posted and the service never enters the
        // foreground, so the id stays 0.
        playTwoTracks("podcast");

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertNull(shown());
        assertEquals(0, shadowOf(mService).getLastForegroundNotificationId());
    }

    @Test
    public void theButtonsDrivePlaybackAndTheNotificationFollows() throws Exception {
        playTwoTracks("music");

        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // After a pause the first action turns into Play.
        assertEquals(Arrays.asList("Play", "Next"), actions());

        press("Play");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        press("Next");
        assertEquals("Track 2", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // At the last track Next disappears and Previous comes first, so Pause moves to index 1 of
        // the compact view.
        assertEquals(Arrays.asList("Previous", "Pause"), actions());
        assertArrayEquals(new int[]{1}, shown().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        press("Previous");
        assertEquals("Track 1", mClient.getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void aPlaylistChangeRegistersTheButtonsOfTheNewSectionOnce() throws Exception {
        playTwoTracks("music");
        // Switching sections must leave exactly one notification manager receiver registered, not
        // one per playlist.
        playTwoTracks("live");
        assertEquals(1, managerReceivers());

        press("Pause");
        // In the live section the pause action stops playback instead of pausing it.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    /** Stops after five seconds of the live section, plays again and returns the position. */
    private long positionAfterStopAndPlay(String section) throws Exception {
        playTwoTracks(section);
        // Lets the shadow player advance five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // Stopping leaves the foreground but keeps the notification shown.
        assertTrue(shadowOf(mService).isForegroundStopped());
        assertNotNull(shown());

        mClient.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        return mClient.getPlaybackState().getPosition();
    }

    @Test
    public void aLiveSectionStopsAndKeepsItsBuffer() throws Exception {
        // A live section that keeps its buffer resumes where it stopped, at 5 000 ms.
        assertEquals(5_000, positionAfterStopAndPlay("live"));
    }

    @Test
    public void aLiveSectionWithoutBufferResetsWhenStopped() throws Exception {
        // The radio section drops its position on stop, so the next play starts at 0.
        assertEquals(0, positionAfterStopAndPlay("radio"));
    }

    @Test
    public void tappingTheNotificationOpensTheSplashscreenWithADeepLink() {
        playTwoTracks("music");
        // The content intent targets the splash screen with a link of the custom scheme, the
        // section and the track's item id.
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.obvizo.app147://#!section=music&item=item1", open.getDataString());

        // A track with no item id still opens the splash screen, but its intent data is empty.
        play("music", track("music", 1, null, null));
        assertEquals("", shadowOf(shown().contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theArtworkReplacesThePlaceholderOnceFetched() throws Exception {
        // A local HTTP server on a free port answers /art.png with a 40-pixel image and every
        // other path with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] png = servedImage();
            boolean found = exchange.getRequestURI().getPath().equals("/art.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found)
                exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Track 1's art path is missing, so its fetch fails and the 24-pixel placeholder
            // stays.
            play("music", track("music", 1, "item1", base + "/missing.png"), track("music", 2, "item2", base + "/art.png"));
            assertEquals(24, largeIconWidth());

            // Track 2's art is not yet cached, so the placeholder shows until the fetch ends; the
            // loop polls for up to five seconds, idling so the posted callback can set the
            // metadata again.
            mClient.getTransportControls().skipToNext();
            idle();
            assertEquals(24, largeIconWidth());
            for (int i = 0; i < 100 && largeIconWidth() == 24; i++) {
                Thread.sleep(50);
                idle();
            }
            // The downloaded 40-pixel image has replaced the placeholder.
            assertEquals(40, largeIconWidth());

            // Back on track 1, whose fetch fails again; the wait shows that no late callback
            // changes its icon.
            mClient.getTransportControls().skipToPrevious();
            idle();
            Thread.sleep(500);
            idle();
            assertEquals(24, largeIconWidth());
        }
        finally {
            server.stop(0);
        }
    }

    private static byte[] servedImage() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 40 PNG, so the icon width tells the art apart from the placeholder.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void stoppingTheServiceRemovesTheNotificationAndItsReceiver() {
        playTwoTracks("music");
        assertEquals(1, managerReceivers());
        // Runs onDestroy, which stops the notification and releases the player and the session.
        mServiceController.destroy();

        assertNull(shown());
        // The notification manager's receiver must be unregistered along with the notification.
        assertEquals(0, managerReceivers());
    }

    private long managerReceivers() {
        // Counts the receivers registered on the application that are MusicNotificationManager
        // instances.
        return shadowOf(mService.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof MusicNotificationManager).count();
    }
}

/*
 * Plays a section's playlist through one MediaPlayer behind a media session, so that controllers
 * and the notification both drive it through the session callback. A play request that carries
 * tracks replaces the playlist and index and goes to playTrack. playTrack rebuilds the player,
 * prepares it asynchronously, publishes the metadata and starts the notification; the other
 * callbacks move the index or pause. setState is the one place that records mState and publishes
 * the playback state, with the skip actions that fit the current index, and the prepared listener
 * reads mState to decide whether to start. onCreate must run before any callback, since it builds
 * the session, the channel and the notification manager.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.obvizo.app147.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's media service. A client plays a section's playlist with
 * playFromMediaId(sectionId, extras), the extras holding the tracks under EXTRA_TRACKS and the
 * index to start at under EXTRA_INDEX; with no tracks in the extras it resumes the current track.
 */
public class MusicService extends MediaBrowserServiceCompat {

    public static final String EXTRA_TRACKS = "tracks";
    public static final String EXTRA_INDEX = "index";

    private static final String TAG = "MusicService";

    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    /**
     * Starts empty so that onPlay and the skip bounds checks can read its size before any playlist
     * has arrived.
     */
    private List<MediaMetadataCompat> mTracks = new ArrayList<>();
    /**
     * Index into mTracks of the current track; playTrack reads it without a bounds check.
     */
    private int mIndex;
    /**
     * The state last given to setState; the prepared listener starts playback only when it is
     * STATE_PLAYING, so a pause made during preparation holds.
     */
    private int mState;
    /**
     * False from a player's creation until its prepared listener runs; onPlay calls start only
     * once it is true.
     */
    private boolean mPrepared;

    private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (extras != null && extras.containsKey(EXTRA_TRACKS)) {
                // The extras' list becomes the playlist, and an EXTRA_INDEX missing from the
                // extras reads as 0.
                mTracks = extras.getParcelableArrayList(EXTRA_TRACKS);
                mIndex = extras.getInt(EXTRA_INDEX);
                playTrack();
            }
            else {
                // With no tracks the request acts as a plain play: it resumes, or restarts the
                // current track if the player was released.
                onPlay();
            }
        }

        @Override
        public void onPlay() {
            if (mPlayer != null) {
                setState(PlaybackStateCompat.STATE_PLAYING);
                // A player still preparing starts once prepared.
                if (mPrepared)
                    mPlayer.start();
            }
            else if (!mTracks.isEmpty()) {
                // After a release (a reset or a rejected source) the current track is prepared
                // again from its start.
                playTrack();
            }
        }

        @Override
        public void onPause() {
            pausePlayer(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onStop() {
            pausePlayer(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            // At the last track next does nothing; for example, with 2 tracks and mIndex 1, the
            // check 1 + 1 < 2 fails.
            if (mIndex + 1 < mTracks.size()) {
                mIndex++;
                playTrack();
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (mIndex > 0) {
                mIndex--;
                playTrack();
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // A live section that keeps no buffer when stopped: the next play starts afresh.
            if ("ACTION_RESET".equals(action)) {
                // With mPlayer null, the next onPlay goes through playTrack, which builds a new
                // player at position 0; the state is set after the release, so it too reports
                // position 0.
                releasePlayer();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(mCallback);
        setSessionToken(mSession.getSessionToken());

        // The channel is registered before the notification manager is built, so that it exists by
        // the time a notification on it can be posted.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder("media_channel", NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.media_channel_name)).build());
        try {
            mNotificationManager = new MusicNotificationManager(this);
        }
        catch (RemoteException e) {
            // playTrack and onDestroy both call the notification manager, so the service fails at
            // creation rather than run without one.
            throw new IllegalStateException("Could not create the media notification manager", e);
        }
    }

    @Override
    public void onDestroy() {
        // The notification is stopped first, the player is released next, and the session is
        // released last.
        mNotificationManager.stopNotification();
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren returns an empty list under it, so
        // playback comes only through playFromMediaId and not through browsing.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    /**
     * Passes straight through to startForeground; no code in this class calls it.
     */
    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    private void playTrack() {
        // The track is read first, so an out-of-range mIndex throws before the old player is
        // released.
        final MediaMetadataCompat track = mTracks.get(mIndex);
        releasePlayer();
        mPlayer = new MediaPlayer();
        // Reset with each new player, so a prepared flag never carries over from the previous
        // track.
        mPrepared = false;
        // Runs when preparation completes and starts only if the state is still playing, so a
        // pause or stop that came after prepareAsync leaves the player prepared but silent, for
        // onPlay to start.
        mPlayer.setOnPreparedListener(player -> {
            mPrepared = true;
            if (mState == PlaybackStateCompat.STATE_PLAYING)
                player.start();
        });
        try {
            // The source is the track's METADATA_KEY_MEDIA_URI string; if it is rejected, the
            // session metadata and the notification keep the previous track.
            mPlayer.setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            mPlayer.prepareAsync();
        }
        catch (IOException e) {
            Log.w(TAG, "Cannot play " + track.getDescription().getMediaUri(), e);
            // The half-built player is released, so a later onPlay retries this track through
            // playTrack.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }

        // Only a track whose source was accepted gets here; its metadata, the active session, the
        // playing state and the notification follow in this order.
        mSession.setMetadata(track);
        mSession.setActive(true);
        setState(PlaybackStateCompat.STATE_PLAYING);
        // The section and playlist ids come from custom metadata keys and are passed again on
        // every track, skips within one playlist included.
        mNotificationManager.startNotification(track.getString("__SECTION_ID__"), track.getString("__PLAYLIST_ID__"));

        // Until its large image is cached the notification shows a placeholder; once fetched, the
        // metadata is set again so that the notification is rebuilt with it.
        String artUrl = track.getString("__LARGE_THUMBNAIL__");
        // An empty or missing URL skips the fetch, and an image already in the cache needs no
        // second one.
        if (!TextUtils.isEmpty(artUrl) && AlbumArtCache.getInstance().getBigImage(artUrl) == null) {
            AlbumArtCache.getInstance().fetch(artUrl, () -> {
                // Compared by identity with the track that is current when the fetch ends, so art
                // that arrives after a skip does not replace the newer track's metadata; the
                // callback runs on the main thread.
                if (mTracks.get(mIndex) == track)
                    mSession.setMetadata(track);
            });
        }
    }

    private void pausePlayer(int state) {
        // isPlaying is false while the player is still preparing, so there the pause only changes
        // the state, and the prepared listener then sees it and does not start.
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();
        setState(state);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setState(int state) {
        mState = state;
        // Play, pause, stop and play-by-id are always offered, and the skips depend on mIndex; for
        // example, 2 tracks at index 0 add only next, and at index 1 only previous.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (mIndex > 0)
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if (mIndex + 1 < mTracks.size())
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        // The position is read at each state change, so a pause records where playback stopped;
        // with no player it is 0.
        long position = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1f)
                .build());
    }
}

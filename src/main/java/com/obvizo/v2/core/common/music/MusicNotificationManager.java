/*
 * Builds the media-style notification for MusicService and turns taps on its buttons back into
 * transport-control calls on the service's media session. startNotification reads metadata and
 * playback state from a MediaControllerCompat, builds the notification, registers a controller
 * callback and this receiver for the custom broadcast actions, then puts the service in the
 * foreground. After that the callback rebuilds and reposts the notification under id 103 on each
 * state or metadata change, and drops foreground mode on stop. Taps arrive as package-scoped
 * broadcasts in onReceive. stopNotification undoes the registrations, and mNotificationDisplayed
 * gates both paths.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvizo.app147.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * True once startNotification has posted a notification, or when setStarted sets it. It
     * decides whether updateSessionToken re-registers the callback and whether
     * setNotificationPlaybackState keeps the service in the foreground.
     */
    private boolean mNotificationDisplayed;
    private NotificationManagerCompat mNotificationManager;

    private MusicService mMusicService;
    /**
     * Replaced together with mController and mTransportControls by updateSessionToken, so all
     * three always refer to the same session.
     */
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * Last state and metadata seen; createNotification returns null while either is still null.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    /**
     * All five share request code 100 but carry different actions, so they stay five separate
     * PendingIntents rather than replacing one another.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    /**
     * Re-derived from the metadata on every createNotification call, so they always describe the
     * item last drawn.
     */
    private String mSectionId;
    private String mPlaylistId;
    private boolean mIsLiveStream;

    private final int mNotificationColor;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // A stopped or empty session gets no rebuilt notification; only the service's
            // foreground state is dropped.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mMusicService.stopForegroundForMusicService(false);
            }
            else {
                Notification notification = createNotification();
                if (notification != null) {
                    // Reusing id 103, the id passed to startForegroundForMusicService, replaces
                    // the shown notification in place instead of adding a second one.
                    mNotificationManager.notify(103, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(103, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // A destroyed session may be replaced by a new token; re-reading it rebinds the
            // controller. The RemoteException is swallowed because the callback cannot throw it.
            try {
                updateSessionToken();
            }
            catch (RemoteException e) {}
        }
    };

    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        // Must run first so mController and mTransportControls exist; a RemoteException from
        // creating the controller aborts construction.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.app147.pause").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.app147.play").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.app147.stop").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.app147.prev").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.app147.next").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears any notifications this app left showing before new ones are posted.
        mNotificationManager.cancelAll();
    }

    public void startNotification(String currentSectionID, String playlistID) {
        // When the section disables the notification player, nothing is registered or shown.
        // mController must be non-null past this point, which needs a session token at
        // construction or since.
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(currentSectionID))
            return;

        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        // createNotification overwrites mPlaylistId from the metadata, so the shown one is kept
        // for the change check.
        String shownPlaylistId = mPlaylistId;
        // Called before the filter is built because it sets mIsLiveStream, which picks the stop or
        // pause action below.
        Notification notification = createNotification();

        // A playlist change replaces the callback and receiver registration even while the
        // notification is shown.
        if (!mNotificationDisplayed || !playlistID.equals(shownPlaylistId)) {
            if (notification != null) {
                // Unregistering first keeps the callback and receiver from being registered twice
                // when only the playlist changed.
                if (mNotificationDisplayed) {
                    mController.unregisterCallback(mCb);
                    mMusicService.unregisterReceiver(this);
                }
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.app147.next");
                // Only one of stop and pause is listened for, matching the one intent
                // addPlayPauseAction attaches for this stream type.
                filter.addAction(mIsLiveStream ? "com.obvizo.app147.stop" : "com.obvizo.app147.pause");
                filter.addAction("com.obvizo.app147.play");
                filter.addAction("com.obvizo.app147.prev");
                mMusicService.registerReceiver(this, filter);
            }
        }

        // With a null notification (no metadata or state yet) the flag stays false and the service
        // does not enter the foreground.
        if (notification != null) {
            mNotificationDisplayed = true;
            mMusicService.startForegroundForMusicService(103, notification);
        }
    }

    /**
     * Does nothing unless a notification was marked displayed, so repeated calls are harmless.
     */
    public void stopNotification() {
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);
            try {
                mNotificationManager.cancel(103);
                mMusicService.unregisterReceiver(this);
            }
            catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Only sets the flag, with no registration; if set to true, a later startNotification for the
     * same playlist will skip registering the callback and receiver.
     */
    public void setStarted(boolean started) {
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.obvizo.app147.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.app147.play":
                // Play restarts from the current item's media id rather than calling play(), so
                // mMetadata must already be set, which it is once a notification was built.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case "com.obvizo.app147.stop":
                // For live streams a section setting picks between a custom reset action and a
                // plain stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                else
                    mTransportControls.stop();
                break;
            case "com.obvizo.app147.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.app147.prev":
                mTransportControls.skipToPrevious();
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // True only when the token really changes: null to a token, a token to null, or one token
        // to a different one. Two nulls, or equal tokens, leave the controller untouched.
        if (mSessionToken == null && freshToken != null ||
                mSessionToken != null && !mSessionToken.equals(freshToken)) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // When nothing is displayed the callback is left off; startNotification registers
                // it later.
                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The data is a deep link, or an empty string when the media id or item id is missing.
        openUI.setData(Uri.parse(createInternalLink(description)));

        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        // For media id "s1" and item "i9" this gives the custom scheme followed by
        // "#!section=s1&item=i9".
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId))
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);

        return "";
    }

    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null)
            return null;

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into the text "null", so the settings lookup
        // still gets a string.
        mIsLiveStream = (Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService,
                "media_channel");

        final MediaDescriptionCompat description = mMetadata.getDescription();
        Bitmap art;
        String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        // No artwork URL falls back to the app icon; a URL the cache cannot supply falls back to
        // the generic audio-track icon.
        if (artUrl == null || artUrl.isEmpty()) {
            art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }
        else {
            art = AlbumArtCache.getInstance().getBigImage(artUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }

        // Counts only the previous button, so it is also the index of play/pause: 0 with no
        // previous button, 1 with one. The compact view then shows just play/pause.
        int notificationActions = 0;
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp, mMusicService.getString(R.string.label_previous),
                    mPreviousIntent);
            notificationActions++;
        }

        addPlayPauseAction(builder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp, mMusicService.getString(R.string.label_next),
                    mNextIntent);
        }

        builder.setColorized(true);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setShowActionsInCompactView(notificationActions);
        mediaStyle.setMediaSession(mSessionToken);
        mediaStyle.setShowCancelButton(true);
        // Built by createActionIntent as a media-button broadcast for this package.
        mediaStyle.setCancelButtonIntent(createActionIntent());
        builder.setStyle(mediaStyle);
        builder.setColor(mNotificationColor);
        builder.setSmallIcon(R.drawable.ic_audiotrack_white_24dp);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(createContentIntent(description));
        builder.setContentTitle(description.getTitle());
        builder.setContentText(description.getSubtitle());
        builder.setLargeIcon(art);

        // Live streams never get a chronometer, since they have no meaningful elapsed position.
        if (!mIsLiveStream)
            builder.setUsesChronometer(true);

        // Runs last because it overrides the when, chronometer and ongoing values set above.
        setNotificationPlaybackState(builder);

        return builder.build();
    }

    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));

        // Request code 0 and no flags, unlike the request code 100 and FLAG_CANCEL_CURRENT used
        // for the button intents.
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        final String label;
        final int icon;
        final PendingIntent intent;
        // While playing, live streams get the stop icon and stop intent but keep the pause label;
        // in every other state the button plays.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        }
        else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Sets the time, chronometer and ongoing properties of the notification
     * builder from the current playback state. Stops the foreground state of
     * the service when there is no playback state or the notification is not
     * displayed.
     *
     * @param builder A notification builder that has had the media session
     *                attached.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // On the first startNotification the flag is still false here, so the service leaves the
        // foreground and the time fields are skipped; startNotification then calls
        // startForegroundForMusicService straight after.
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Backdating by the position makes the chronometer show elapsed time: at position
            // 30000 ms, when is 30 seconds ago and the timer reads 0:30.
            builder
                    .setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream)
                builder.setUsesChronometer(true);
        } else {
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Ongoing only while playing, so a paused or buffering notification can be swiped away.
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}

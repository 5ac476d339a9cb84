/*
 * Stand-in for the Android system's media-session link, which Robolectric lacks. On a device the
 * system keeps a record of each MediaSession: the controllers made from its token read the
 * session's metadata and state there, hear of their changes, and their transport controls reach
 * the session's callback. This shadow creates that record for every session; it is listed in
 * src/test/resources/robolectric.properties and known to no production code.
 */
package com.obvizo.app147.stubs;

import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaSessionManager.class)
public class ShadowLinkedMediaSessionManager extends ShadowMediaSessionManager {

    /**
     * The tag and session info are never read, and each call makes a fresh record; the system
     * service instead keeps the tag with the session it creates.
     */
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        return new SessionRecord(callback).mSession;
    }

    /** The system's side of one session, answering both the session and its controllers. */
    private static class SessionRecord implements InvocationHandler {
        private final ISessionCallback mCallback;
        private final List<ISessionControllerCallback> mControllerCallbacks = new CopyOnWriteArrayList<>();
        private final Binder mBinder = new Binder();
        private final ISession mSession = newProxy(ISession.class);
        private final ISessionController mController = newProxy(ISessionController.class);
        private MediaMetadata mMetadata;
        private PlaybackState mPlaybackState;

        SessionRecord(ISessionCallback callback) {
            mCallback = callback;
        }

        private <T> T newProxy(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every transport call below hands the session callback this test process's own pid
            // and uid, whereas on a device the system passes those of the controller that made the
            // call.
            int pid = Process.myPid();
            int uid = Process.myUid();
            switch (method.getName()) {
                case "asBinder": return mBinder;
                case "getController": return mController;
                case "getMetadata": return mMetadata;
                case "getPlaybackState": return mPlaybackState;
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "registerCallback": mControllerCallbacks.add((ISessionControllerCallback) args[1]); break;
                case "unregisterCallback": mControllerCallbacks.remove(args[0]); break;
                case "setMetadata":
                    mMetadata = (MediaMetadata) args[0];
                    for (ISessionControllerCallback cb : mControllerCallbacks) cb.onMetadataChanged(mMetadata);
                    break;
                case "setPlaybackState":
                    mPlaybackState = (PlaybackState) args[0];
                    for (ISessionControllerCallback cb : mControllerCallbacks) cb.onPlaybackStateChanged(mPlaybackState);
                    break;
                case "destroySession":
                    for (ISessionControllerCallback cb : mControllerCallbacks) cb.onSessionDestroyed();
                    mControllerCallbacks.clear();
                    break;
                case "play": mCallback.onPlay((String) args[0], pid, uid); break;
                case "pause": mCallback.onPause((String) args[0], pid, uid); break;
                case "stop": mCallback.onStop((String) args[0], pid, uid); break;
                case "next": mCallback.onNext((String) args[0], pid, uid); break;
                case "previous": mCallback.onPrevious((String) args[0], pid, uid); break;
                case "playFromMediaId":
                    mCallback.onPlayFromMediaId((String) args[0], pid, uid, (String) args[1], (Bundle) args[2]);
                    break;
                case "sendCustomAction":
                    mCallback.onCustomAction((String) args[0], pid, uid, (String) args[1], (Bundle) args[2]);
                    break;
            }
            // Whatever else the session sets or asks is taken and answered with nothing.
            Class<?> type = method.getReturnType();
            return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
        }
    }
}

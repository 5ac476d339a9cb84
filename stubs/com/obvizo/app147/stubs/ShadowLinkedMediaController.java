/*
 * Stand-in for the Android system's media-session link (see ShadowLinkedMediaSessionManager): it
 * takes the place of Robolectric's ShadowMediaController, which answers from its own fields, so that
 * the real MediaController asks the session's record.
 */
package com.obvizo.app147.stubs;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

@Implements(MediaController.class)
public class ShadowLinkedMediaController {
}

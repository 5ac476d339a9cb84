/*
 * Checks that Settings looks up each section by its id: a configured id gives that section's own
 * module type and flags, while an id that isn't configured, the text "null" or a real null gives a
 * type other than LIVE and both flags false, without throwing.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aKnownSectionReadsItsOwnTypeAndFlags() {
        // radio and podcast hold opposite values for both flags, so reading one section's flags
        // for the other would fail here.
        assertEquals(SettingsConstants.ModuleType.LIVE, Settings.getGbsettingsSectionsType("radio"));
        assertTrue(Settings.getGbsettingsSectionsLivenobufferwhenstopped("radio"));
        assertFalse(Settings.getGbsettingsSectionsDisablenotificationplayer("radio"));
        assertEquals(SettingsConstants.ModuleType.MUSIC, Settings.getGbsettingsSectionsType("podcast"));
        assertTrue(Settings.getGbsettingsSectionsDisablenotificationplayer("podcast"));
        assertFalse(Settings.getGbsettingsSectionsLivenobufferwhenstopped("podcast"));
    }

    @Test
    public void anUnknownSectionIsNotLiveAndHasNoFlags() {
        for (String sectionId : new String[]{"null", "unknown", null}) {
            assertNotEquals(SettingsConstants.ModuleType.LIVE, Settings.getGbsettingsSectionsType(sectionId));
            assertFalse(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId));
            assertFalse(Settings.getGbsettingsSectionsLivenobufferwhenstopped(sectionId));
        }
    }
}

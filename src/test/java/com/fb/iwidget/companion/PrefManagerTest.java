/*
 * Checks the values PrefManager returns for keys that were never written, that its setters
 * override those values, and that reading an int for a key that has no int default throws. prefs
 * comes from AppTest and is shared by every test in the class.
 */
package com.fb.iwidget.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.R;

import org.junit.Test;

public class PrefManagerTest extends AppTest {

    @Test
    public void defaultsComeFromResourcesNamedAfterTheKey() {
        assertTrue(prefs.getBool(R.string.key_show_notification));
        assertFalse(prefs.getBool(R.string.key_enabled));
        assertEquals(2, prefs.getInt(R.string.key_trigger_bubble_up_action));
        assertEquals(-100, prefs.getInt(R.string.key_drawer_header_color));

        // The setters return the manager itself, so two writes can be chained in one statement.
        prefs.setInt(R.string.key_trigger_bubble_up_action, 0).setBool(R.string.key_enabled, true);
        assertEquals(0, prefs.getInt(R.string.key_trigger_bubble_up_action));
        assertTrue(prefs.getBool(R.string.key_enabled));
    }

    @Test(expected = Resources.NotFoundException.class)
    public void intWithoutDefaultResourceThrows() {
        // key_enabled reads as a boolean above, but getInt on the same key throws
        // Resources.NotFoundException instead of falling back to 0.
        prefs.getInt(R.string.key_enabled);
    }
}

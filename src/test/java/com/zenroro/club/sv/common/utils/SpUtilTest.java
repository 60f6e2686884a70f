/*
 * Checks that SpUtil stores boolean, int, long, float and String values in a named preferences
 * file and reads them back through a second instance of the same name, returns the given default
 * for a key never stored, and that clearing through one instance empties what the other reads.
 */
package com.zenroro.club.sv.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpUtilTest {

    @Test
    public void eachValueTypeComesBackAsStoredOrTheDefaultWhenAbsent() {
        SpUtil prefs = SpUtil.of(RuntimeEnvironment.getApplication(), "version_sp");
        prefs.put("b", true);
        prefs.put("i", 4);
        prefs.put("l", 1234567890123L);
        prefs.put("f", 1.5f);
        prefs.put("s", "http://127.0.0.1:1");

        // Reading through a separate instance with the same name shows the values are in the named
        // store rather than only in the first object.
        SpUtil again = SpUtil.of(RuntimeEnvironment.getApplication(), "version_sp");
        assertEquals(true, again.get("b", false));
        assertEquals(4, again.get("i", 0));
        assertEquals(1234567890123L, again.get("l", -1L));
        assertEquals(1.5f, again.get("f", 0f));
        assertEquals("http://127.0.0.1:1", again.get("s", ""));
        // download_id was never written, so the default -1L comes back.
        assertEquals(-1L, again.get("download_id", -1L));

        again.clear();
        // The store is cleared through again but read through prefs, so both instances share one
        // store and i falls back to the default 0.
        assertEquals(0, prefs.get("i", 0));
    }
}

/*
 * Checks the message settings screens: toggling a switch stores a local pref and sends a numbered
 * push setting, which setting(type) reads back from the user's "pushsetting" object on the fake
 * backend. switchOf treats a row's last child as its switch, so it relies on the switch being
 * placed last in each row. The stranger filter test also checks that its hidden rows appear and
 * that the sex chosen in a picker is sent.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.my.activity.PreventActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;

public class MessageSettingsTest extends SignedInTest {

    /** The switch image at the end of a settings row. */
    private static View switchOf(View row) {
        // The row must be a ViewGroup; for a row with no children, getChildAt(-1) returns null.
        ViewGroup item = (ViewGroup) row;
        return item.getChildAt(item.getChildCount() - 1);
    }

    private int setting(String type) {
        return user(10001).getAsJsonObject("pushsetting").get(type).getAsInt();
    }

    @Test
    public void turningOnStrangerVoiceCallsSendsTheInvertedStatusAndKeepsIt() {
        ConversationActivity screen = open(ConversationActivity.class, null);
        switchOf(screen.findViewById(R.id.settings_Strangeseniors_au)).performClick();
        TestBackend.idleUntil(() -> (boolean) UserManager.getInstance().getPrefs().get("setting_sppedaudio", false));

        // The server gets 0 for type "8" while the local pref has become true, which is the
        // inversion the test name refers to.
        assertEquals(0, setting("8"));
        TestBackend.tapShown(screen.findViewById(R.id.top_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theStrangerFilterShowsItsRowsWhenOnAndSendsThePickedSex() {
        PreventActivity screen = open(PreventActivity.class, null);
        View rows = screen.findViewById(R.id.settings_prevent_settings);
        assertEquals(View.GONE, rows.getVisibility());

        // Turning the filter on shows its rows at once, before any server reply; the server value
        // for type "7" is again 0.
        switchOf(screen.findViewById(R.id.settings_prevent)).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        TestBackend.idleUntil(() -> (boolean) UserManager.getInstance().getPrefs().get("setting_prevent", false));
        assertEquals(0, setting("7"));

        screen.findViewById(R.id.settings_prevent_sex).performClick();
        ((com.zenroro.club.sv.base.ui.view.PickerScrollView) screen.findViewById(R.id.picker_content)).setSelected(2);
        screen.findViewById(R.id.picker_ok).performClick();
        TestBackend.idleUntil(() -> (int) UserManager.getInstance().getPrefs().get("setting_imdnd_sex", 0) == 2);

        assertEquals(2, setting("600"));
    }
}

/*
 * Drives the report screen and the remark-name screen as the signed-in user 10001, then checks
 * what the backend state holds afterwards. openReport starts the report screen for user 10002 and
 * waits until its reason list has more than one row, so that no test taps before the list has
 * loaded. Each test taps through a screen, then reads the last toast, the backend's reports list
 * and the user records.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.ReportActivity;
import com.zenroro.club.sv.my.activity.SetRemarkNameActivity;

import org.junit.Test;

public class ReportAndRemarkTest extends SignedInTest {

    private ReportActivity openReport() {
        ReportActivity screen = open(ReportActivity.class, new Intent().putExtra("touid", "10002"));
        ListView reasons = screen.findViewById(R.id.report_list);
        TestBackend.idleUntil(() -> reasons.getAdapter().getCount() > 1);
        return screen;
    }

    @Test
    public void reportingAUserWithBlockOnStoresTheReportAndBlocksThem() {
        ReportActivity screen = openReport();
        ListView reasons = screen.findViewById(R.id.report_list);
        reasons.setSelection(reasons.getCount() - 1); // scrolled down to the block toggle below the reasons
        TestBackend.assertShown(screen.findViewById(R.id.report_black_choice_text));
        assertEquals("同时拉黑", ((TextView) screen.findViewById(R.id.report_black_choice_text)).getText().toString());
        // Taps the third row, at position 2 with id 2; the assertion below expects the stored
        // report's rid to be 3.
        reasons.performItemClick(null, 2, 2);
        screen.findViewById(R.id.report_black_choice).performClick();
        screen.findViewById(R.id.report_btn).performClick();
        // The submit tap opens a dialog. The test taps its positive button and then waits for the
        // screen to finish before it reads the toast and the backend.
        confirmDialog();
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("举报成功", lastToast());
        assertEquals(3, backend.list("reports").get(0).getAsJsonObject().get("rid").getAsInt());
        assertTrue(user(10001).getAsJsonArray("blacklist").contains(user(10002).get("uid")));
    }

    @Test
    public void reportingWithoutAReasonAsksForOneAndSendsNothingAndBackLeaves() {
        ReportActivity screen = openReport();
        // No reason has been picked here. The test expects a prompt toast, a screen that stays
        // open and an empty reports list, and then leaves through the back control.
        screen.findViewById(R.id.report_btn).performClick();

        assertEquals("请选择举报理由", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, backend.list("reports").size());
        TestBackend.tapShown(screen.findViewById(R.id.top_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingARemarkNameKeepsItAndReturnsIt() {
        SetRemarkNameActivity screen = open(SetRemarkNameActivity.class,
                new Intent().putExtra("uid", "10002").putExtra("nickname", "阿杰"));
        ((EditText) screen.findViewById(R.id.remarkname_text)).setText("杰哥");
        // The top bar's right text is the save control. The test waits for the screen to finish,
        // then expects the remark under key 10002 in the remarks of user 10001 and as the
        // remarkname extra of the result intent.
        screen.findViewById(R.id.top_right_text).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("杰哥", user(10001).getAsJsonObject("remarks").get("10002").getAsString());
        assertEquals("杰哥", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("remarkname"));
    }
}

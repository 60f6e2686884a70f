/*
 * Covers the real-name check and the location privacy switch for the signed-in user 10001. The two
 * fillRealname helpers open the real-name screen, wait for its layout, click the control that
 * picks a route, and fill in the phone, name and ID number. The one-argument form clicks the
 * automatic route's control again to submit. The tests then wait for the screen to finish or for a
 * toast, and read the user's realname, idcard and pushsetting records in the backend.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.axiaodiao.huacha.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.PrivacyActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VerificationTest extends SignedInTest {

    /**
     * step is the id of the control clicked before the fields are filled; callers pass
     * realname_to_auth or realname_to_id.
     */
    private RealnameActivity fillRealname(String idNumber, int step) {
        RealnameActivity screen = open(RealnameActivity.class, null);
        TestBackend.idleUntil(() -> screen.findViewById(R.id.realname_layout).isShown());
        screen.findViewById(step).performClick();
        ((EditText) screen.findViewById(R.id.re_phone_input)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.re_name_input)).setText("王小花");
        ((EditText) screen.findViewById(R.id.re_id_input)).setText(idNumber);
        return screen;
    }

    private RealnameActivity fillRealname(String idNumber) {
        RealnameActivity screen = fillRealname(idNumber, R.id.realname_to_auth);
        // Clicking the same control a second time, once the fields are filled, is what submits the
        // form in these tests.
        screen.findViewById(R.id.realname_to_auth).performClick();
        return screen;
    }

    @Test
    public void aValidIdNumberVerifiesTheRealName() {
        RealnameActivity screen = fillRealname("11010519491231002X");
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("王小花", user(10001).getAsJsonObject("realname").get("realname").getAsString());
        // The automatic route is expected to leave state 2, while the photo route below is
        // expected to leave state 1.
        assertEquals(2, user(10001).getAsJsonObject("realname").get("state").getAsInt());
    }

    @Test
    public void aMalformedIdNumberIsRefused() {
        RealnameActivity screen = fillRealname("1101051949123100AB");
        // A refused number only shows a toast and the screen stays open, so the test waits on the
        // toast text rather than on the screen finishing.
        TestBackend.idleUntil(() -> "身份证号码不正确".equals(lastToast()));

        assertFalse(screen.isFinishing());
        assertFalse(user(10001).has("realname"));
    }

    @Test
    public void aManualVerificationSendsBothSidesOfTheIdCardForReview() throws Exception {
        // The photo route runs with both storage permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RealnameActivity screen = fillRealname("11010519491231002X", R.id.realname_to_id);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(photo.getPath(), 0, 1, "image/jpeg"));
        // Each ID-card side is clicked and then given the same picked JPEG through
        // onActivityResult, with request code 188 and the list under the picture library's
        // selection extra. Two sides give the two idcard entries asserted below.
        for (int side : new int[]{R.id.hold_img, R.id.hold_img_siz}) {
            screen.findViewById(side).performClick();
            shadowOf(screen).callOnActivityResult(188, Activity.RESULT_OK,
                    new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        }
        screen.findViewById(R.id.realname_to_commint).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals(2, user(10001).getAsJsonObject("idcard").size());
        assertEquals(1, user(10001).getAsJsonObject("realname").get("state").getAsInt());
    }

    @Test
    public void hidingTheLocationIsConfirmedThenKept() {
        PrivacyActivity screen = open(PrivacyActivity.class, null);
        screen.findViewById(R.id.privacy_position).performClick();
        // The negative button of the dialog is the one that hides the location. The test waits for
        // the hidden_location preference to turn true and then expects key 10 of pushsetting to be
        // 0.
        tapDialogButton(R.id.dialog_negative_button);
        TestBackend.idleUntil(() -> (boolean) UserManager.getInstance().getPrefs().get("hidden_location", false));

        assertEquals(0, user(10001).getAsJsonObject("pushsetting").get("10").getAsInt());
    }
}

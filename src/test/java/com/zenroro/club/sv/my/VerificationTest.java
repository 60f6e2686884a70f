package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.PrivacyActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;

public class VerificationTest extends SignedInTest {

    private RealnameActivity fillRealname(String idNumber) {
        RealnameActivity screen = open(RealnameActivity.class, null);
        TestBackend.idleUntil(() -> screen.findViewById(R.id.realname_layout).isShown());
        ((EditText) screen.findViewById(R.id.re_phone_input)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.re_name_input)).setText("王小花");
        ((EditText) screen.findViewById(R.id.re_id_input)).setText(idNumber);
        screen.findViewById(R.id.realname_to_auth).performClick();
        return screen;
    }

    @Test
    public void aValidIdNumberVerifiesTheRealName() {
        RealnameActivity screen = fillRealname("11010519491231002X");
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("王小花", user(10001).getAsJsonObject("realname").get("realname").getAsString());
        assertEquals(2, user(10001).getAsJsonObject("realname").get("state").getAsInt());
    }

    @Test
    public void aMalformedIdNumberIsRefused() {
        RealnameActivity screen = fillRealname("1101051949123100AB");
        TestBackend.idleUntil(() -> "身份证号码不正确".equals(lastToast()));

        assertFalse(screen.isFinishing());
        assertFalse(user(10001).has("realname"));
    }

    @Test
    public void hidingTheLocationIsConfirmedThenKept() {
        PrivacyActivity screen = open(PrivacyActivity.class, null);
        screen.findViewById(R.id.privacy_position).performClick();
        tapDialogButton(R.id.dialog_negative_button);
        TestBackend.idleUntil(() -> (boolean) UserManager.getInstance().getPrefs().get("hidden_location", false));

        assertEquals(0, user(10001).getAsJsonObject("pushsetting").get("10").getAsInt());
    }
}

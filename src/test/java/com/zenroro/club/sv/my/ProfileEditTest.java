/*
 * Exercises the profile editing screens: basic data, introduction, question answers, trade choice
 * and the WeChat form. Each screen is opened with the extras it reads, and the result is checked
 * against the fake backend and the result intent. Most tests fill an EditText, click save and wait
 * for the screen to finish, then compare the stored user fields. openBasicData supplies the
 * current nickname, birthday, star sign and sex, so the basic data screen starts from known
 * values.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.AddProblemActivity;
import com.zenroro.club.sv.my.activity.FillinWechatQqActivity;
import com.zenroro.club.sv.my.activity.IndustryChoiceActivity;
import com.zenroro.club.sv.my.activity.IntroduceOneselfActivity;
import com.zenroro.club.sv.my.activity.MyAnswerActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.my.activity.UserBasicDataActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class ProfileEditTest extends SignedInTest {

    private UserBasicDataActivity openBasicData() {
        return open(UserBasicDataActivity.class, new Intent().putExtra("name", "小花").putExtra("numid", 810001)
                .putExtra("userBirthday", "2004-03-08").putExtra("userStar", "双鱼座").putExtra("userSexr", 2)
                .putExtra("nickname_only", 0));
    }

    @Test
    public void aNewBirthdayIsSavedAlongWithTheNickname() {
        UserBasicDataActivity screen = openBasicData();
        ((EditText) screen.findViewById(R.id.usernameEditText)).setText("花花");
        screen.findViewById(R.id.birthdaymenu).performClick();
        // Walks the birthday dialog's content by child index and clicks the view at that path; the
        // test expects this to yield the first of January of the year 18 years before now.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        screen.findViewById(R.id.top_save).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        // For a current year Y, the saved birthday must be (Y-18)-01-01.
        assertEquals((LocalDate.now().getYear() - 18) + "-01-01", user(10001).get("birthday").getAsString());
        assertEquals("花花", user(10001).get("nickname").getAsString());
        assertEquals("花花", UserManager.getInstance().getNickName());
        // The new nickname must reach the server, UserManager and the "updatename" result extra.
        assertEquals("花花", shadowOf(screen).getResultIntent().getStringExtra("updatename"));
    }

    @Test
    public void aNicknameSomeoneElseHasIsRefused() {
        UserBasicDataActivity screen = openBasicData();
        ((EditText) screen.findViewById(R.id.usernameEditText)).setText("阿杰");
        screen.findViewById(R.id.top_save).performClick();
        TestBackend.idleUntil(() -> lastToast() != null);

        assertEquals("该昵称已被使用", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals("小花", user(10001).get("nickname").getAsString());
    }

    @Test
    public void anIntroductionIsSavedAndHandedBack() {
        IntroduceOneselfActivity screen = open(IntroduceOneselfActivity.class, new Intent().putExtra("intro", "").putExtra("sex", 2));
        ((EditText) screen.findViewById(R.id.introduceEditText)).setText("爱笑的女孩");
        screen.findViewById(R.id.topintro_save).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("爱笑的女孩", user(10001).get("intro").getAsString());
        assertEquals("爱笑的女孩", shadowOf(screen).getResultIntent().getStringExtra("intro"));
    }

    @Test
    public void contactDetailsInAnIntroductionAskForRealNameVerificationFirst() {
        IntroduceOneselfActivity screen = open(IntroduceOneselfActivity.class, new Intent().putExtra("intro", "").putExtra("sex", 2));
        ((EditText) screen.findViewById(R.id.introduceEditText)).setText("加我微信13912345678");
        screen.findViewById(R.id.topintro_save).performClick();
        TestBackend.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        confirmDialog();

        assertEquals(RealnameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("喜欢唱歌和旅行", user(10001).get("intro").getAsString());
    }

    @Test
    public void answeringAQuestionFromTheListKeepsTheAnswer() {
        AddProblemActivity list = open(AddProblemActivity.class, null);
        ListView questions = list.findViewById(R.id.listview_answer);
        TestBackend.idleUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3);
        // Clicks position 1, then passes the intent started by that click into MyAnswerActivity so
        // it opens with the chosen question.
        questions.performItemClick(null, 1, 1);
        Intent asked = shadowOf(list).getNextStartedActivity();

        MyAnswerActivity screen = open(MyAnswerActivity.class, asked);
        assertEquals("周末一般怎么过？", ((TextView) screen.findViewById(R.id.answertitel)).getText().toString());
        ((EditText) screen.findViewById(R.id.answerEditText)).setText("宅家看电影");
        screen.findViewById(R.id.top_save).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        assertTrue(user(10001).getAsJsonArray("answers").toString().contains("宅家看电影"));
    }

    @Test
    public void theProfileEditScreensCloseFromTheirBackButtons() {
        // The screens and backs arrays are matched by index, so each screen is closed with its own
        // back button id.
        Activity[] screens = {openBasicData(), open(IntroduceOneselfActivity.class, new Intent().putExtra("intro", "").putExtra("sex", 2)),
                open(AddProblemActivity.class, null), open(MyAnswerActivity.class, new Intent().putExtra("answertitle", "周末一般怎么过？"))};
        int[] backs = {R.id.topuserbasic_back, R.id.topintro_back, R.id.topaddchat_back, R.id.top_back};
        for (int i = 0; i < screens.length; i++) {
            TestBackend.tapShown(screens[i].findViewById(backs[i]));
            assertTrue(screens[i].isFinishing());
        }
    }

    @Test
    public void aChosenTradeIsSavedAndHandedBack() {
        IndustryChoiceActivity screen = open(IndustryChoiceActivity.class, new Intent().putExtra("sex", 2).putExtra("tradeid", 0));
        ListView trades = screen.findViewById(R.id.industry_choice_list);
        TestBackend.idleUntil(() -> trades.getAdapter() != null && trades.getAdapter().getCount() == 4);
        // Clicking position 1 saves trade_id 2 and hands back that trade's name as the "tradeName"
        // result extra.
        trades.performItemClick(null, 1, 1);
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals(2, user(10001).get("trade_id").getAsInt());
        assertEquals("教育", shadowOf(screen).getResultIntent().getExtras().getString("tradeName"));
    }

    @Test
    public void aWechatForTheLiveApplicationIsKept() {
        FillinWechatQqActivity screen = open(FillinWechatQqActivity.class, null);
        ((EditText) screen.findViewById(R.id.fillin_wechat_edit)).setText("xiaohua88");
        // Saving finishes the screen and stores the entered text as the user's "wechat" field.
        screen.findViewById(R.id.fillin_wechat_qq_btn).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        assertEquals("xiaohua88", user(10001).get("wechat").getAsString());
    }
}

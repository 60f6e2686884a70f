/*
 * End-to-end tests of the community screens: the circle feed, publishing pictures and videos,
 * likes, comments, gifts, reports, muting, topics, searches, the meet and nearby lists, and paging
 * retries. setUp starts a Backend, signs UserManager in as user 10001 and logs the IM client in;
 * tearDown stops the backend. Tests edit backend.state or add routes before opening a screen, then
 * drive views by clicks or synthetic touches. Robolectric never launches started activities, so
 * tests build each started Intent themselves and hand results back with receiveResult.
 */
package com.zenroro.club.sv.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.newlike.activity.NearDynamicActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeRecommendActivity;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.newlike.activity.SearchUserBySkillActivity;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.newlike.fragment.CommunityFragment;
import com.zenroro.club.sv.newlike.fragment.NewLikeHomeFragment;
import com.zenroro.club.sv.newlike.fragment.RecommendHallFragment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleMsgActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleOptionsActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivity;
import com.zenroro.club.sv.topic.activity.TopicActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowRecordActivity;
import com.zenroro.club.sv.topic.activity.TopicDetailActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.videoshow.activity.VideoShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The community, sweet circle, topic and search jobs, signed in as the seed's user 10001, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Created fresh for each test in setUp. Its state JSON holds the users and circle data that
     * the assertions read and edit.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Gives the picture library's toast helper the application context before any screen uses
        // it.
        ToastDialog.createToastConfig().setContext(RuntimeEnvironment.getApplication());
        // The user id, token, gender and nickname the screens read from UserManager; the comment
        // tests look for this nickname in front of the comment text.
        UserManager.getInstance().setUserId(10001);
        UserManager.getInstance().setRealName("tok-10001");
        UserManager.getInstance().setGender(2);
        UserManager.getInstance().setNickName("小花");
        // Logs the IM client in as 10001, so comments sent as messages show up in NimCloud's
        // history.
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "im-10001"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aPublishedPictureShowsAtTheTopOfTheCircle() throws Exception {
        // Marks the real name as verified, with state 2, which publishing requires, as the test
        // without it shows.
        verified();
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        // The seed circle has three posts.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        circle.findViewById(R.id.sweet_circle_public_btn).performClick();
        // The publish button opens a share dialog, whose dynamic button starts the publish screen
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_share_dynamic_btn).performClick();
        TestBackend.idleUntil(() -> shadowOf(circle).peekNextStartedActivityForResult() != null);
        // Kept so the same request intent can be matched when the result is handed back.
        ShadowActivity.IntentForResult asked = shadowOf(circle).getNextStartedActivityForResult();

        SweetCirclePublicActivity publish = Robolectric.buildActivity(SweetCirclePublicActivity.class, asked.intent).setup().get();
        ((EditText) publish.findViewById(R.id.sweet_circle_public_content)).setText("新的一天");
        pick(publish, picture());
        tap(publish.findViewById(R.id.sweet_circle_public_ok));
        // The publish screen finishes once the backend has answered, so isFinishing marks the end
        // of the upload.
        TestBackend.idleUntil(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        // Three seed posts plus the new one.
        assertEquals(4, backend.state.getAsJsonObject("circle").getAsJsonArray("posts").size());

        // The new post comes back to the circle, which puts it on top.
        shadowOf(circle).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        // Idling runs the list update triggered by the returned result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertTrue(texts(first).contains("新的一天"));
        // A picture post is an image row, not the empty row.
        assertNotNull(first.findViewById(R.id.sweet_circle_list_item_image_single_img));
    }

    @Test
    public void aPublishedVideoIsKeptAsAVideoOfItsSizeAndServedBackAtItsAddress() throws Exception {
        verified();
        SweetCirclePublicActivity publish = open(SweetCirclePublicActivity.class, new Intent());
        ((EditText) publish.findViewById(R.id.sweet_circle_public_content)).setText("跳支舞");
        // The file's bytes are later compared with what the backend serves from the stored url.
        File file = File.createTempFile("dance", ".mp4");
        byte[] recorded = "720x1280 3000\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(file.toPath(), recorded);
        LocalMedia video = new LocalMedia();
        video.setPath(file.getPath());
        video.setPictureType("video/mp4");
        pick(publish, video);
        // Picking a video starts a trim screen for a result; answering with the same path gives
        // the publish screen its final file.
        Intent trim = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        tap(publish.findViewById(R.id.sweet_circle_public_ok));
        TestBackend.idleUntil(publish::isFinishing);

        // Index 3 is the new post, after the three seed posts.
        JsonObject shown = backend.state.getAsJsonObject("circle").getAsJsonArray("posts").get(3).getAsJsonObject().getAsJsonObject("video");
        assertEquals(720, shown.get("width").getAsInt());
        assertEquals(1280, shown.get("height").getAsInt());
        assertTrue(shown.get("url").getAsString().endsWith(".mp4"));
        // Downloads from the stored address to check that the uploaded bytes come back unchanged.
        try (java.io.InputStream served = new java.net.URL(shown.get("url").getAsString()).openStream()) {
            org.junit.Assert.assertArrayEquals(recorded, served.readAllBytes());
        }
    }

    @Test
    public void publishingAsksForTextAndMediaAndForRealName() throws Exception {
        // No verified() call here, so the real-name check can refuse the final publish.
        SweetCirclePublicActivity publish = open(SweetCirclePublicActivity.class, new Intent());
        ((EditText) publish.findViewById(R.id.sweet_circle_public_content)).setText("只有文字");
        tap(publish.findViewById(R.id.sweet_circle_public_ok));
        // Text alone is refused with a toast asking for text or picture.
        assertEquals("文字或图片不能为空", toast());

        pick(publish, picture());
        // The picked picture, once loaded, leaves 谁可以看 and 官方推荐, the last row, in the window.
        RecyclerView cells = publish.findViewById(R.id.sweet_circle_public_imgs);
        // Waits for the picked picture's thumbnail to load, because the loaded cell changes the
        // layout of the rows under it.
        TestBackend.idleUntil(() -> ((android.widget.ImageView) cells.getChildAt(0).findViewById(R.id.sweet_circle_public_img_item_icon)).getDrawable() != null);
        View last = publish.findViewById(R.id.sweet_circle_public_recommend);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // The last row must have a height and end within the window's decor view.
        assertTrue(last.getHeight() > 0 && at[1] + last.getHeight() <= publish.getWindow().getDecorView().getHeight());
        tap(publish.findViewById(R.id.sweet_circle_public_ok));
        // With media present, the missing real-name verification stops publishing with a dialog
        // whose text is searched.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("通过实名认证后，才可发布动态，快去认证吧~"));
        // Nothing was stored: still the three seed posts.
        assertEquals(3, backend.state.getAsJsonObject("circle").getAsJsonArray("posts").size());
    }

    @Test
    public void aLikeIsTakenBackAndGivenAgain() {
        // 10001 has liked 阿杰's post d2, its only like.
        SweetCircleListActivity list = open(SweetCircleListActivity.class, new Intent()
                .putExtra("dynamic_id", "d2").putExtra("touid", "10002").putExtra("nickname", "阿杰"));
        RecyclerView rows = list.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        // likes() gives the count text, or an empty string while the count view is hidden.
        assertEquals("1", likes(row(rows, 0)));

        tap(row(rows, 0).findViewById(R.id.sweet_circle_list_item_love_btn));
        // Taking back the only like hides the count rather than showing 0, and empties the post's
        // zan array.
        TestBackend.idleUntil(() -> likes(row(rows, 0)).isEmpty());
        assertEquals(0, post("d2").getAsJsonArray("zan").size());

        tap(row(rows, 0).findViewById(R.id.sweet_circle_list_item_love_btn));
        TestBackend.idleUntil(() -> likes(row(rows, 0)).equals("1"));
        // Liking again puts 10001 back as the first entry of zan.
        assertEquals("10001", post("d2").getAsJsonArray("zan").get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void aCommentGoesToTheAuthorAndShowsUnderThePost() {
        SweetCircleListActivity list = open(SweetCircleListActivity.class, new Intent()
                .putExtra("dynamic_id", "d2").putExtra("touid", "10002").putExtra("nickname", "阿杰"));
        RecyclerView rows = list.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        // comment() goes through the comment screen and hands its result back to this list.
        comment(list, row(rows, 0));
        assertTrue(texts(row(rows, 0)).toString().contains("小花:  下次带上我"));
        // The comment also reaches the author, 10002, as one IM message.
        assertEquals(1, NimCloud.history("10002", 0, 10).size());
        // The stored comments grow from the single seed comment to two.
        TestBackend.idleUntil(() -> post("d2").getAsJsonArray("comments").size() == 2);
    }

    @Test
    public void aPostsMoreCommentsLinkOpensItsDetailWithEveryComment() {
        // The circle shows a post's last three comments; d2 gets a fourth.
        for (String text : new String[]{"一", "二", "三"}) {
            // Copies the seed comment three times with new text, so d2 has four comments and the
            // seed comment is the oldest.
            JsonObject comment = post("d2").getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
            comment.addProperty("content", text);
            post("d2").getAsJsonArray("comments").add(comment);
        }
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Only the last three comments show, so the first comment's text is absent from d2's row.
        assertFalse(texts(row(list, 1)).toString().contains("风景真好"));

        tap(row(list, 1).findViewById(R.id.sweet_circle_list_item_comment_more));
        SweetCircleListActivity detail = Robolectric.buildActivity(SweetCircleListActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        RecyclerView rows = detail.findViewById(R.id.sweet_circle_list);
        // The detail screen lists the single post, with every comment.
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(rows, 0)).toString().contains("风景真好"));
    }

    @Test
    public void unreadLikesLeadTheCircleInARowThatOpensTheLikesMessages() {
        // Likes come as messages from the interaction account 10011.
        NimCloud.deliver("10011", "10001", "{\"type\":1,\"data\":{}}");
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        // Unread likes add a leading row, so three posts make four rows.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.sweet_circle_list_item_love_content)).getText().toString());

        tap(row(list, 0));
        assertEquals(SweetCircleMsgActivity.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
        // Opening the likes messages removes that row, leaving the three posts.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void mutingAnAuthorTakesTheirPostsOutOfTheCircle() {
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 1)).contains("阿杰"));

        // The option dialog's mute entry asks for confirmation before anything is sent.
        row(list, 1).findViewById(R.id.sweet_circle_list_item_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_noun).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The muted author's uid is stored in the user's feed_black list, and the author's post
        // leaves the list.
        assertTrue(backend.findUser("uid", "10001").getAsJsonArray("feed_black").toString().contains("10002"));
    }

    @Test
    public void theCommunityFeedLoadsByItselfAndOpensAPostersDynamics() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendHallFragment feed = RecommendHallFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // Making the fragment visible starts its loading.
        feed.setUserVisibleHint(true);
        RecyclerView list = home.findViewById(R.id.new_like_hall_recycler_view);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // A post's cell shows the poster's avatar small and fits the window.
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        View avatar = cell.findViewById(R.id.new_like_hall_default_item_appface);
        // The avatar must be laid out with a height and stay narrower than half the cell.
        assertTrue(avatar.getHeight() > 0 && avatar.getWidth() < cell.getWidth() / 2);
        assertTrue(cell.getHeight() <= home.getWindow().getDecorView().getHeight());

        // Row 1 is d2, the post by 10002.
        row(list, 1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SweetCircleListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d2", opened.getStringExtra("dynamic_id"));
        assertEquals("10002", opened.getStringExtra("touid"));
    }

    @Test
    public void aTopicOpensWithItsPostsAndItsFirstVideoFromTheSquare() {
        TopicActivity square = open(TopicActivity.class, new Intent());
        RecyclerView topics = square.findViewById(R.id.recycler_view);
        TestBackend.idleUntil(() -> topics.getAdapter().getItemCount() > 0);
        View first = row(topics, 0);
        assertTrue(texts(first).contains("#周末去哪儿"));

        first.performClick();
        Intent opened = shadowOf(square).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("topic_id"));
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, opened).setup().get();
        // Waits for the topic's details to fill in, with two participants, before the title is
        // checked.
        TestBackend.idleUntil(() -> ((TextView) detail.findViewById(R.id.topic_detail_attend)).getText().toString().equals("2人参与"));
        assertEquals("#周末去哪儿", ((TextView) detail.findViewById(R.id.topic_detail_title)).getText().toString());
        // The hot tab's list is there once the tabs arrive, so it is looked up on each turn.
        TestBackend.idleUntil(() -> {
            RecyclerView hot = detail.findViewById(R.id.recycler_view);
            return hot != null && hot.getAdapter() != null && hot.getAdapter().getItemCount() == 2;
        });

        // The square's video thumbnail opens the player on that video (the first video of the topic).
        row(topics, 0).findViewById(R.id.topic_item_img3).performClick();
        Intent player = shadowOf(square).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), player.getComponent().getClassName());
        // The thumbnail opens the player at position 0, the topic's first video.
        assertEquals(0, player.getIntExtra("userDataPosition", -1));
    }

    @Test
    public void aTopicsVideoTabOffersToRecordAVideoForTheTopic() {
        // realpersonverify 1 lets the record path open; the three grants avoid a permission
        // request.
        backend.findUser("uid", "10001").addProperty("realpersonverify", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", "1"));
        View root = detail.getWindow().getDecorView();
        // The tabs arrive from the backend, so the video tab's label is searched for until it
        // shows.
        TestBackend.idleUntil(() -> find(root, "小视频") != null);
        find(root, "小视频").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The label's parent is the clickable publish view.
        tap((View) find(root, "发布视频").getParent());
        TestBackend.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult record = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VideoShowRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        // The topic id is passed on to the recorder.
        assertEquals("1", record.intent.getStringExtra("topic_id"));
    }

    @Test
    public void searchFindsTheUserAskedForAndSaysSoWhenNoneHasTheId() {
        SearchUserActivity search = open(SearchUserActivity.class, new Intent());
        assertEquals(View.GONE, search.findViewById(R.id.search_null).getVisibility());
        EditText input = search.findViewById(R.id.input);
        // A search whose results should show 10002's nickname.
        input.setText("810002");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.search_list);
        TestBackend.idleUntil(() -> results.getVisibility() == View.VISIBLE);
        // An extra idle lets the results bind their rows after the list becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(results).contains("阿杰"));

        // An id no user has: the results hide, a toast reports it and the empty view shows.
        input.setText("899999");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.idleUntil(() -> results.getVisibility() == View.GONE);
        assertEquals("用户不存在", toast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_null).getVisibility());
    }

    @Test
    public void theMeetTabListsTheOtherSexAndATapOpensTheirProfile() {
        JsonObject voice = new JsonObject();
        // An 8000 ms voice introduction for 10002, which the card shows as 00:08.
        voice.addProperty("url", backend.url() + "/imgs/voice.wav");
        voice.addProperty("duration", 8000);
        backend.findUser("uid", "10002").add("voiceintro", voice);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewLikeHomeFragment meet = NewLikeHomeFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meet).commitNow();
        meet.setUserVisibleHint(true);
        View[] card = new View[1];
        // The list only exists once the fragment has built its content, so it is looked up on
        // every turn. Its last row is kept once it shows 10002's nickname.
        TestBackend.idleUntil(() -> {
            RecyclerView people = home.findViewById(R.id.new_like_recommend_recycler_view);
            card[0] = people == null ? null : row(people, people.getAdapter().getItemCount() - 1);
            return card[0] != null && texts(card[0]).contains("阿杰");
        });
        RecyclerView people = home.findViewById(R.id.new_like_recommend_recycler_view);
        // The header with its skill chips, then 阿杰, the only man.
        assertEquals(2, people.getAdapter().getItemCount());
        assertTrue(texts(row(people, 0)).contains("跳舞"));
        // 阿杰's card offers his voice introduction.
        assertTrue(texts(card[0]).contains("00:08"));

        card[0].performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoHuachaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("touid"));

        // The skill row's last chip shows every skill.
        find(row(people, 0), "全部").performClick();
        assertEquals(SearchUserBySkillActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCommunityShowsItsCardsAndItsVideoTabOpensThePlayerWhichATapPauses() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFragment community = CommunityFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        community.setUserVisibleHint(true);
        RecyclerView cards = home.findViewById(R.id.community_top_list);
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(cards, 0)).contains("话题广场"));

        // Gives the second seed show a video file, so the player has something to play.
        backend.state.getAsJsonObject("circle").getAsJsonArray("vshows").get(1).getAsJsonObject().addProperty("verfy_video", "upload/1.mp4");
        // Tab 1 is the video tab.
        community.selectTab(1);
        TestBackend.idleUntil(() -> {
            RecyclerView videos = home.findViewById(R.id.video_show_recycler_view);
            return videos != null && videos.getAdapter().getItemCount() > 0;
        });
        row(home.findViewById(R.id.video_show_recycler_view), 0).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("userDataPosition", -1));
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class, player).setup().get();
        // The screenshot layer hides once playback has started.
        TestBackend.idleUntil(() -> show.findViewById(R.id.new_speed_chat_item_screenshot_layout).getVisibility() == View.GONE);
        // A tap on the touch layer pauses the video, which brings up the play icon.
        TestBackend.tapShown(show.findViewById(R.id.new_speed_chat_item_touch));
        TestBackend.assertShown(show.findViewById(R.id.new_speed_chat_item_play_icon));
    }

    @Test
    public void aCommunityCardWithNoPlaceToOpenStaysOnTheCommunityWhenTapped() {
        JsonObject card = new JsonObject();
        // A card type with no screen to open.
        card.addProperty("type", "activity");
        card.addProperty("title", "活动");
        backend.state.getAsJsonObject("circle").getAsJsonArray("cards").add(card);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFragment community = CommunityFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        community.setUserVisibleHint(true);
        RecyclerView cards = home.findViewById(R.id.community_top_list);
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 3);
        row(cards, 2).performClick();
        // The tap started no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aShowListedAfterTwoLiveRowsOpensItselfInThePlayer() {
        // Adds two live entries from 10002 with distance 800 to the shows.
        for (String id : new String[]{"l1", "l2"}) {
            JsonObject live = new JsonObject();
            live.addProperty("dynamic_id", id);
            live.addProperty("uid", 10002);
            live.addProperty("type", "live");
            live.addProperty("distance", 800);
            backend.state.getAsJsonObject("circle").getAsJsonArray("vshows").add(live);
        }
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFragment community = CommunityFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        community.setUserVisibleHint(true);
        community.selectTab(1);
        TestBackend.idleUntil(() -> {
            RecyclerView videos = home.findViewById(R.id.video_show_recycler_view);
            return videos != null && videos.getAdapter().getItemCount() == 4;
        });
        // Newest first: the two live rows, then v2 and v1; v2 is the first of the shows.
        RecyclerView videos = home.findViewById(R.id.video_show_recycler_view);
        RecyclerView.ViewHolder liveRow = videos.findViewHolderForAdapterPosition(0);
        TextView distance = liveRow.itemView.findViewById(R.id.video_show_item_position_text);
        // The live row shows its distance as 800m.
        assertTrue(distance.isShown() && distance.getText().toString().equals("800m"));
        // A live row's holder reused for a plain show no longer shows the live row's distance.
        videos.getAdapter().onBindViewHolder(liveRow, 2);
        assertFalse(distance.isShown());
        row(videos, 2).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), player.getComponent().getClassName());
        // The show's row is at position 2, but in the player's list of shows alone it is at
        // position 0.
        assertEquals(0, player.getIntExtra("userDataPosition", -1));
    }

    @Test
    public void aGreetingFromAPostersPageLeavesTheBarWaitingForTheirReply() {
        // The greeting user gets realpersonverify 2 before the page opens.
        backend.findUser("uid", "10001").addProperty("realpersonverify", 2);
        SweetCircleListActivity list = open(SweetCircleListActivity.class, new Intent()
                .putExtra("dynamic_id", "d2").putExtra("touid", "10002").putExtra("nickname", "阿杰"));
        TextView bar = list.findViewById(R.id.activity_userinfo_to_greet_text);
        TestBackend.idleUntil(() -> bar.getText().toString().equals("和TA打招呼"));

        list.findViewById(R.id.activity_userinfo_to_greet).performClick();
        android.app.Dialog greet = ShadowDialog.getLatestDialog();
        RecyclerView greetings = greet.findViewById(R.id.dialog_greet_recyclerview);
        // Waits for the greeting choices to load before sending one.
        TestBackend.idleUntil(() -> greetings.getAdapter().getItemCount() > 2);
        greet.findViewById(R.id.dialog_greet_ok_btn).performClick();
        TestBackend.idleUntil(() -> bar.getText().toString().equals("已打过招呼，TA回复后即可畅聊"));
        // The backend stores 10002's uid in the sender's greeted list.
        assertTrue(backend.findUser("uid", "10001").getAsJsonArray("greeted").contains(backend.findUser("uid", "10002").get("uid")));
    }

    @Test
    public void aGiftOnAPostIsPaidAndShowsUnderIt() {
        // 100 coins. The checks below expect the rose to cost 10 coins and to give the receiver 5
        // beans.
        backend.findUser("uid", "10001").addProperty("coin", 100);
        SweetCircleListActivity list = open(SweetCircleListActivity.class, new Intent()
                .putExtra("dynamic_id", "d2").putExtra("touid", "10002").putExtra("nickname", "阿杰"));
        RecyclerView rows = list.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        tap(row(rows, 0).findViewById(R.id.sweet_circle_list_item_gift));
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestBackend.idleUntil(() -> texts(panel).contains("玫瑰"));
        View rose = find(panel, "玫瑰");
        // Climbs from the label to the grid cell, so the GridView's own item click can be fired
        // with the cell's index.
        while (!(rose.getParent() instanceof GridView)) {
            rose = (View) rose.getParent();
        }
        ((GridView) rose.getParent()).performItemClick(rose, ((GridView) rose.getParent()).indexOfChild(rose), 0);
        TestBackend.idleUntil(() -> backend.findUser("uid", "10001").get("coin").getAsInt() == 90);
        TestBackend.idleUntil(() -> texts(row(rows, 0)).toString().contains("玫瑰"));
        assertEquals(5, backend.findUser("uid", "10002").get("bean").getAsInt());
    }

    @Test
    public void aReportedPostKeepsTheReasonChosen() {
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        row(list, 1).findViewById(R.id.sweet_circle_list_item_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_report).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.dialog_sweet_circle_report_recyclerview);
        TestBackend.idleUntil(() -> reasons.getAdapter().getItemCount() > 0);
        // Picks the first reason, which is the one the backend must store.
        row(reasons, 0).performClick();
        report.findViewById(R.id.dialog_sweet_circle_report_ok_btn).performClick();
        // The dialog closes once the report is accepted.
        TestBackend.idleUntil(() -> !report.isShowing());
        assertEquals("色情低俗", backend.state.getAsJsonObject("circle").getAsJsonArray("reports").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void anOwnPostIsDeletedOnceConfirmed() {
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 is the signed-in user's own post, whose options include delete.
        row(list, 0).findViewById(R.id.sweet_circle_list_item_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, backend.state.getAsJsonObject("circle").getAsJsonArray("posts").size());
    }

    @Test
    public void aSkillSearchListsTheMenWhoseNameOrSkillsMatch() {
        SearchUserBySkillActivity search = open(SearchUserBySkillActivity.class, new Intent());
        RecyclerView skills = search.findViewById(R.id.activity_search_skill_list);
        // The skill list loads six entries.
        TestBackend.idleUntil(() -> skills.getAdapter().getItemCount() == 6);
        assertTrue(texts(row(skills, 0)).contains("唱歌"));
        EditText input = search.findViewById(R.id.activity_search_input);
        input.setText("聊天");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.activity_search_result_list);
        TestBackend.idleUntil(() -> found.getAdapter().getItemCount() > 0 && row(found, 0) != null);
        assertTrue(texts(row(found, 0)).contains("阿杰"));
        // The tip repeats the search word.
        assertEquals("与\"聊天\"相关的男生", ((TextView) search.findViewById(R.id.activity_search_result_tips)).getText().toString());
    }

    @Test
    public void nearbyDynamicsKeepOneListWhenTheScreenIsRecreated() {
        ActivityController<NearDynamicActivity> nearby = Robolectric.buildActivity(NearDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearDynamicActivity.class)).setup();
        // Recreating must restore a single fragment, not add a second one beside it.
        nearby.recreate();
        assertEquals(1, nearby.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void nearbyDynamicsShowThePeopleNearAboveTheirPosts() {
        NearDynamicActivity nearby = open(NearDynamicActivity.class, new Intent());
        View[] person = new View[1];
        TestBackend.idleUntil(() -> {
            RecyclerView people = nearby.findViewById(R.id.new_like_top_nearby_list);
            // The list can exist before its data arrives, so both the list and its first row are
            // looked up each turn.
            person[0] = people == null || people.getAdapter().getItemCount() == 0 ? null : row(people, 0);
            return person[0] != null && texts(person[0]).contains("阿杰");
        });
        RecyclerView feed = nearby.findViewById(R.id.new_like_hall_recycler_view);
        TestBackend.idleUntil(() -> texts(feed).contains("周末去爬山了"));

        // The tap target is the item layout inside the row.
        person[0].findViewById(R.id.new_like_home_item_layout).performClick();
        Intent opened = shadowOf(nearby).getNextStartedActivity();
        assertEquals(UserInfoHuachaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("touid"));
    }

    @Test
    public void nearbyDynamicsLoadedByAPullUpShowEachNewPostUnderThePeopleNear() {
        // 阿杰 has eleven posts, one more than a page.
        for (int i = 1; i <= 10; i++) {
            // Adds ten copies of d2, each with its own id, numbered text and ago value, so the
            // author has eleven posts.
            JsonObject more = post("d2").deepCopy();
            more.addProperty("dynamic_id", "n" + i);
            more.addProperty("content", "第" + i + "篇");
            more.addProperty("ago", 100 + i);
            backend.state.getAsJsonObject("circle").getAsJsonArray("posts").add(more);
        }
        NearDynamicActivity nearby = open(NearDynamicActivity.class, new Intent());
        RecyclerView feed = nearby.findViewById(R.id.new_like_hall_recycler_view);
        // The first load fills eleven rows.
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 11 && row(feed, 10) != null);

        pullUp(feed);
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 12);
        // The pull-up adds one row, and the last two rows hold the 9th and 10th copies.
        assertTrue(texts(row(feed, 10)).contains("第9篇"));
        assertTrue(texts(row(feed, 11)).contains("第10篇"));
    }

    @Test
    public void nearbyDynamicsRefusedOnceComeWithTheNextPullUp() {
        // Page 2 is refused the first time it is asked for.
        List<String> pages = onePostAPageWithTheSecondRefused("/feed/dynamic/nearby");
        NearDynamicActivity nearby = open(NearDynamicActivity.class, new Intent());
        RecyclerView feed = nearby.findViewById(R.id.new_like_hall_recycler_view);
        // The nearby screen shows two rows for the one post on page 1, one more than the community
        // feed below.
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 2 && row(feed, 1) != null);
        pullUpPastTheRefusal(feed, pages);
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(feed, 2)).contains("第2页"));
    }

    @Test
    public void communityPostsRefusedOnceComeWithTheNextPullUp() {
        List<String> pages = onePostAPageWithTheSecondRefused("/feed/dynamic/recommend");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendHallFragment community = RecommendHallFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        community.setUserVisibleHint(true);
        RecyclerView feed = home.findViewById(R.id.new_like_hall_recycler_view);
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 1 && row(feed, 0) != null);
        pullUpPastTheRefusal(feed, pages);
        TestBackend.idleUntil(() -> feed.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(feed, 1)).contains("第2页"));
    }

    /** Answers path with one post a page, "第N页", but refuses the second request; returns the pages asked. */
    private List<String> onePostAPageWithTheSecondRefused(String path) {
        // A thread-safe list, since the route handler adds to it while the test polls it.
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.route(path, request -> {
            pages.add(request.param("page"));
            // The second request, whatever page it asks for, gets a failure answer.
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            // Each answer is a copy of d2 without likes or comments; its id and text are built
            // from the requested page number.
            JsonObject one = post("d2").deepCopy();
            one.addProperty("dynamic_id", "p" + request.param("page"));
            one.addProperty("uid", "10002");
            one.addProperty("content", "第" + request.param("page") + "页");
            one.remove("zan");
            one.remove("comments");
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(one);
            return Backend.ok(list);
        });
        return pages;
    }

    /** Two pull-ups: the second page is refused once, so the next pull-up asks for it again. */
    private static void pullUpPastTheRefusal(RecyclerView feed, List<String> pages) {
        // i is the request count expected after each pull-up: 2 for the refused page, then 3 for
        // its retry.
        for (int i = 2; i <= 3; i++) {
            pullUp(feed);
            int asked = i;
            // Waiting for the SmartRefreshLayout to stop loading keeps the next pull-up from
            // arriving during a load.
            TestBackend.idleUntil(() -> pages.size() == asked && !((com.scwang.smartrefresh.layout.SmartRefreshLayout) feed.getParent()).isLoading());
        }
        // Page 1 from the first load, then page 2 twice, so the refusal did not move the page
        // counter on.
        assertEquals(java.util.Arrays.asList("1", "2", "2"), pages);
    }

    /**
     * Sends a down, moves up by 100 and 400 px and an up, all with one timestamp and at x 100.
     * They go to the feed's parent, the refresh layout that handles the gesture.
     */
    private static void pullUp(RecyclerView feed) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, -100}, {android.view.MotionEvent.ACTION_MOVE, -400}, {android.view.MotionEvent.ACTION_UP, -400}}) {
            ((View) feed.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, step[0], 100, 500 + step[1], 0));
        }
    }

    @Test
    public void theLikesMessagesListTheLikesGivenAndOpenThePostLiked() {
        SweetCircleMsgActivity likes = open(SweetCircleMsgActivity.class, new Intent());
        RecyclerView list = likes.findViewById(R.id.sweet_circle_msg_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0 && texts(row(list, 0)).contains("阿杰"));
        // The row's picture opens the liked post's page.
        row(list, 0).findViewById(R.id.sweet_circle_msg_list_item_img).performClick();
        Intent opened = shadowOf(likes).getNextStartedActivity();
        assertEquals(SweetCircleListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d2", opened.getStringExtra("dynamic_id"));
    }

    @Test
    public void joiningATopicPublishesToItSeenOnlyByTheAuthorAsPicked() throws Exception {
        verified();
        TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", "1"));
        TestBackend.idleUntil(() -> detail.findViewById(R.id.topic_detail_public) != null);
        tap(detail.findViewById(R.id.topic_detail_public));
        TestBackend.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        SweetCirclePublicActivity publish = Robolectric.buildActivity(SweetCirclePublicActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) publish.findViewById(R.id.sweet_circle_public_content)).setText("去海边");
        pick(publish, picture());

        // The who-can-see row starts the options screen for a result.
        publish.findViewById(R.id.sweet_circle_public_look).performClick();
        Intent asked = shadowOf(publish).getNextStartedActivityForResult().intent;
        SweetCircleOptionsActivity options = Robolectric.buildActivity(SweetCircleOptionsActivity.class, asked).setup().get();
        android.widget.ListView rows = options.findViewById(R.id.sweet_circle_options_listview);
        // Chooses row 1, which the backend stores as visible 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        options.findViewById(R.id.sweet_circle_options_ok).performClick();
        shadowOf(publish).receiveResult(asked, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        tap(publish.findViewById(R.id.sweet_circle_public_ok));
        TestBackend.idleUntil(publish::isFinishing);
        JsonObject post = backend.state.getAsJsonObject("circle").getAsJsonArray("posts").get(3).getAsJsonObject();
        // Published from topic 1, so the post carries that topic.
        assertEquals("1", post.get("topic").getAsString());
        assertEquals(1, post.get("visible").getAsInt());
    }

    @Test
    public void relatedToMeListsWhoLikedOrCommentedOnMyPosts() {
        // Signs in as the author 10002, so the list is about that user's posts.
        UserManager.getInstance().setUserId(10002);
        UserManager.getInstance().setRealName("tok-10002");
        UserManager.getInstance().setGender(1);
        NewLikeMyActivity related = open(NewLikeMyActivity.class, new Intent());
        RecyclerView list = related.findViewById(R.id.newlikenearby_lv);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0 && texts(list).contains("小花"));
        // 小花 liked and commented; she is listed once.
        assertEquals(1, java.util.Collections.frequency(texts(list), "小花"));
    }

    @Test
    public void aFollowedPosterIsNotOfferedTheFollowButtonAgain() {
        // Both openings are built from copies of the same extras, so the second screen loads its
        // state again from the backend.
        Intent page = new Intent().putExtra("dynamic_id", "d2").putExtra("touid", "10002").putExtra("nickname", "阿杰");
        SweetCircleListActivity list = open(SweetCircleListActivity.class, new Intent(page));
        RecyclerView rows = list.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        tap(row(rows, 0).findViewById(R.id.sweet_circle_list_item_follow));
        TestBackend.idleUntil(() -> row(rows, 0).findViewById(R.id.sweet_circle_list_item_follow).getVisibility() == View.GONE);
        assertTrue(backend.findUser("uid", "10001").getAsJsonArray("follows").contains(backend.findUser("uid", "10002").get("uid")));

        RecyclerView again = open(SweetCircleListActivity.class, new Intent(page)).findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> again.getAdapter().getItemCount() > 0);
        // The second opening reads the follow from the backend and hides the button from the
        // start.
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.sweet_circle_list_item_follow).getVisibility());
    }

    @Test
    public void peopleNearbyListTheOtherSexAndATapOpensTheirProfile() {
        // type 2 selects the nearby list, and its title must say so.
        NewLikeRecommendActivity near = open(NewLikeRecommendActivity.class, new Intent().putExtra("type", 2));
        assertEquals("附近的人", ((TextView) near.findViewById(R.id.top_title)).getText().toString());
        RecyclerView people = near.findViewById(R.id.new_like_recommend_recycler_view);
        TestBackend.idleUntil(() -> people.getAdapter().getItemCount() > 0 && texts(row(people, 0)).contains("阿杰"));
        row(people, 0).performClick();
        Intent opened = shadowOf(near).getNextStartedActivity();
        assertEquals(UserInfoHuachaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("touid"));
    }

    @Test
    public void aRecommendCardReusedForSomeoneWithoutAPhotoNoLongerShowsTheLastPhoto() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendItem withPhoto = new RecommendItem();
        withPhoto.setAppface_webp(backend.url() + "/seed/face-10002.png");
        // Both card layouts, each paired with its photo view id.
        int[][] cards = {{R.layout.new_like_recommend_boy_item_layout, R.id.new_like_recommend_boy_item_photo},
                {R.layout.new_like_recommend_item_layout, R.id.new_like_recommend_item_photo}};
        for (int[] card : cards) {
            View view = android.view.LayoutInflater.from(home).inflate(card[0], null);
            // Binds directly through the holder factory, with no RecyclerView.
            BetterViewHolder holder = new ListTypeFactory().onCreateViewHolder(view, card[0]);
            SimpleDraweeView photo = view.findViewById(card[1]);
            holder.bindItem(withPhoto, 0);
            assertTrue(photo.getController().toString().contains("face-10002"));
            // Binding an item with no photo must replace the controller that still points at the
            // earlier photo.
            holder.bindItem(new RecommendItem(), 1);
            assertFalse(photo.getController().toString().contains("face-10002"));
        }
    }

    @Test
    public void aCommentBoxOpenedWithoutItsPostStillSendsAndCloses() {
        // Only the receiver id is given, with no post id.
        SweetCircleCommentActivity comment = open(SweetCircleCommentActivity.class, new Intent().putExtra("receiverId", "10002"));
        ((EditText) comment.findViewById(R.id.editTextMessage)).setText("你好呀");
        tap(comment.findViewById(R.id.buttonSendMessage));
        TestBackend.idleUntil(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // The comment still reaches 10002 as one IM message.
        assertEquals(1, NimCloud.history("10002", 0, 10).size());
    }

    @Test
    public void mutingAnAuthorKeepsANewPostThatCameBackWithoutItsAuthor() {
        verified();
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        circle.findViewById(R.id.sweet_circle_public_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_share_dynamic_btn).performClick();
        TestBackend.idleUntil(() -> shadowOf(circle).peekNextStartedActivityForResult() != null);
        // A returned post with only an id and no author.
        SweetCircleDynamic published = new SweetCircleDynamic();
        published.setDynamic_id("d9");
        shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("new_dynamic", published));
        shadowOf(Looper.getMainLooper()).idle();
        // The new post goes on top, which moves 10002's post to row 2.
        assertTrue(texts(row(list, 2)).contains("阿杰"));

        row(list, 2).findViewById(R.id.sweet_circle_list_item_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sweet_circle_item_options_noun).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Muting drops 10002's post and keeps the authorless new one, going from four rows to
        // three.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // row() lays the list out again before its texts are read.
        row(list, 0);
        assertFalse(texts(list).contains("阿杰"));
    }

    @Test
    public void aCommentAfterOpeningTheLikesRowShowsUnderThePostCommentedOn() {
        NimCloud.deliver("10011", "10001", "{\"type\":1,\"data\":{}}");
        SweetCircleActivity circle = open(SweetCircleActivity.class, new Intent());
        RecyclerView list = circle.findViewById(R.id.sweet_circle_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Opening the likes row removes it, so 10002's post moves from row 2 to row 1.
        tap(row(list, 0));
        // Takes the started likes screen off the queue.
        shadowOf(circle).getNextStartedActivity();
        assertTrue(texts(row(list, 1)).contains("阿杰"));

        // The comment must appear under the post now at row 1.
        comment(circle, row(list, 1));
        assertTrue(texts(row(list, 1)).toString().contains("小花:  下次带上我"));
    }

    @Test
    public void meetPeopleRefusedOnceComeWithTheNextPullUp() {
        // Signed in as gender 1 for this list.
        UserManager.getInstance().setGender(1);
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.route("/v1-1/match/skill", request -> {
            pages.add(request.param("page"));
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            JsonObject person = new JsonObject();
            // Each person's uid is derived from the request count, so the uids differ.
            person.addProperty("uid", 10100 + pages.size());
            person.addProperty("nickname", "第" + request.param("page") + "页的人");
            list.add(person);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewLikeHomeFragment meet = NewLikeHomeFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meet).commitNow();
        meet.setUserVisibleHint(true);
        RecyclerView[] people = new RecyclerView[1];
        // Two rows: the header and page 1's single person.
        TestBackend.idleUntil(() -> (people[0] = home.findViewById(R.id.new_like_recommend_recycler_view)) != null
                && people[0].getAdapter().getItemCount() == 2);
        // The second page is refused once; the next pull-up asks for it again.
        for (int i = 2; i <= 3; i++) {
            // Lays the list out so its rows exist before the pull-up.
            row(people[0], 1);
            pullUp(people[0]);
            int asked = i;
            TestBackend.idleUntil(() -> pages.size() == asked && !((com.scwang.smartrefresh.layout.SmartRefreshLayout) people[0].getParent()).isLoading());
        }
        assertEquals(java.util.Arrays.asList("1", "2", "2"), pages);
        assertTrue(texts(row(people[0], 2)).contains("第2页的人"));
    }

    @Test
    public void meetPeopleThatFailAfterTheTabIsLeftAreToldWithoutACrash() {
        // A man is shown women (NewLikeBoyFragment), a woman men (NewLikeRecommendGirlFragment).
        for (int gender = 1; gender <= 2; gender++) {
            // Each gender loads its own list fragment, and the route is replaced on each pass.
            UserManager.getInstance().setGender(gender);
            java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
            List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
            backend.route("/v1-1/match/skill", request -> {
                pages.add(request.param("page"));
                // The handler blocks until the screen is destroyed, or for at most ten seconds,
                // and then fails the request.
                left.await(10, java.util.concurrent.TimeUnit.SECONDS);
                throw new IllegalStateException("服务器繁忙");
            });
            org.robolectric.android.controller.ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
            NewLikeHomeFragment meet = NewLikeHomeFragment.newInstance();
            home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, meet).commitNow();
            meet.setUserVisibleHint(true);
            TestBackend.idleUntil(() -> !pages.isEmpty());
            // The screen is torn down while the request is still pending.
            home.pause().stop().destroy();
            // Clears earlier toasts, so only the failure's own message is waited for.
            ShadowToast.reset();
            left.countDown();
            // The late failure must still show the network-error toast after the fragment is gone.
            TestBackend.idleUntil(() -> "网络连接失败，请稍后重试".equals(toast()));
        }
    }

    /**
     * Sets the user's realname state to 2, which the publish tests need.
     */
    private void verified() {
        JsonObject realname = new JsonObject();
        realname.addProperty("state", 2);
        backend.findUser("uid", "10001").add("realname", realname);
    }

    /**
     * Returns the live post object inside backend.state, so editing it changes what the backend
     * serves; returns null for an unknown id.
     */
    private JsonObject post(String id) {
        for (com.google.gson.JsonElement e : backend.state.getAsJsonObject("circle").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("dynamic_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Points the intent at the screen class and runs the activity through setup before returning
     * it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A small JPEG standing for a photo in the gallery. */
    private static LocalMedia picture() throws Exception {
        // A real 40 x 30 JPEG, so decoding and upload work on actual image bytes.
        File file = File.createTempFile("photo", ".jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setPictureType("image/jpeg");
        return media;
    }

    /** Taps the add cell and answers the gallery with the media given. */
    private static void pick(SweetCirclePublicActivity publish, LocalMedia media) {
        RecyclerView cells = publish.findViewById(R.id.sweet_circle_public_imgs);
        // The add cell is the last cell of the grid.
        row(cells, cells.getAdapter().getItemCount() - 1).findViewById(R.id.sweet_circle_public_img_item_icon).performClick();
        Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // Answers the way the picture selector does, with the chosen list under its result extra.
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button that drops a second tap within 800 ms of the one before. */
    /** Comments 下次带上我 through the comment box of the post in row, and hands the box's result back to screen. */
    private static void comment(Activity screen, View row) {
        // The message button starts the comment screen for a result.
        row.findViewById(R.id.sweet_circle_list_item_msg).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        SweetCircleCommentActivity comment = Robolectric.buildActivity(SweetCircleCommentActivity.class, asked).setup().get();
        ((EditText) comment.findViewById(R.id.editTextMessage)).setText("下次带上我");
        tap(comment.findViewById(R.id.buttonSendMessage));
        TestBackend.idleUntil(comment::isFinishing);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the clock on one second before each click, so a click guard based on elapsed time does
     * not drop back-to-back taps.
     */
    private static void tap(View button) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
    }

    /**
     * Measures and lays out the list at 480 x 4000 first, so rows far down are bound. It then
     * returns the row's view, or null if that position is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String likes(View row) {
        TextView likes = row.findViewById(R.id.sweet_circle_list_item_love_num);
        return likes.getVisibility() == View.VISIBLE ? likes.getText().toString() : "";
    }

    /** Every text shown under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects the text of visible TextViews, EditTexts included. A hidden TextView adds
        // nothing, but the children of a hidden group are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown text view under root that reads text. */
    private static View find(View root, String text) {
        // Unlike texts(), this requires isShown, so views under a hidden parent are skipped. It
        // returns the first match, depth-first.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Idles first so pending toasts get shown. A custom toast view keeps its text in
     * toast_content; otherwise the plain toast text is returned.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }
}

/*
 * Drives the album editing screen against the fake backend, covering the avatar guide dialog,
 * photo and avatar uploads, the prompt on leaving with unsaved changes, and deleting an answer.
 * openAlbum waits until both the intro text and the pictures adapter are set, so every later step
 * works on a loaded screen. addPhoto builds on openAlbum: it clicks the first picture slot and
 * then calls uploadEdited. uploadEdited feeds a real JPEG back through onActivityResult and waits
 * until exactly one upload is recorded and the latest dialog has closed. Tests read server state
 * through user(10001) and backend.list("uploads").
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.base.ui.view.dialog.OptimizationDialog;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AlbumEditTest extends SignedInTest {

    private EditUserAlbumActivity openAlbum() {
        EditUserAlbumActivity screen = open(EditUserAlbumActivity.class, null);
        TextView intro = screen.findViewById(R.id.activity_userinfo_edit_info_content);
        RecyclerView pictures = screen.findViewById(R.id.activity_userinfo_edit_pictures);
        // Both conditions must hold before returning, because findViewHolderForAdapterPosition in
        // addPhoto needs an adapter to be in place.
        TestBackend.idleUntil(() -> intro.getText().length() > 0 && pictures.getAdapter() != null);
        return screen;
    }

    /** Adds an edited photo to the album's first place, which uploads it. */
    private EditUserAlbumActivity addPhoto() throws Exception {
        EditUserAlbumActivity screen = openAlbum();
        RecyclerView pictures = screen.findViewById(R.id.activity_userinfo_edit_pictures);
        // Drains the main looper so the RecyclerView lays out its items; without it, position 0
        // may have no view holder and the click below would hit null.
        shadowOf(Looper.getMainLooper()).idle();
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_edit_picture_item_icon).performClick();
        return uploadEdited(screen);
    }

    /** Hands the screen an edited photo, as the picker and editor would, and waits for its upload. */
    private EditUserAlbumActivity uploadEdited(EditUserAlbumActivity screen) throws Exception {
        // Writes a real 100x100 blue JPEG into the app cache, so the path handed over in the
        // result extras points to a file that can be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the edited-photo result directly with request code 10026; "image_is_edit" and
        // "extra_output" carry the flag and the file path the screen reads.
        shadowOf(screen).callOnActivityResult(10026, Activity.RESULT_OK,
                new Intent().putExtra("image_is_edit", true).putExtra("extra_output", photo.getPath()));
        // Waits until there is exactly one upload and the latest dialog is no longer showing, so
        // callers can read uploads.get(0) without racing the upload.
        TestBackend.idleUntil(() -> backend.list("uploads").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void theAlbumsFirstVisitShowsTheAvatarGuideWhichClosesOrOpensItsPage() {
        // On the first open, the guide is an OptimizationDialog among the shown dialogs, and
        // tapping its close button only dismisses it.
        openAlbum();
        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OptimizationDialog).findFirst().get();
        TestBackend.tapShown(guide.findViewById(R.id.dialog_intimacy_close));
        assertFalse(guide.isShowing());

        // Resets the "gril_optimization" pref before reopening the screen; the test expects a
        // second guide, which the d != guide filter tells apart from the one already closed.
        UserManager.getInstance().getPrefs().put("gril_optimization", false);
        EditUserAlbumActivity again = openAlbum();
        Dialog next = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OptimizationDialog && d != guide).findFirst().get();
        TestBackend.tapShown(next.findViewById(R.id.optim_btn));
        assertFalse(next.isShowing());
        // The guide's button closes it and starts a page whose "hall_master_data" extra ends with
        // the avatar notice path.
        assertTrue(shadowOf(again).getNextStartedActivity().getStringExtra("hall_master_data").endsWith("/h5/notice/avatar"));
    }

    @Test
    public void aNewPhotoIsUploadedAndTheAlbumSaved() throws Exception {
        EditUserAlbumActivity screen = addPhoto();
        // Saving finishes the screen, and the first saved photo's key must equal the key of the
        // single upload.
        screen.findViewById(R.id.activity_userinfo_edit_yes_btn).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        String key = backend.list("uploads").get(0).getAsJsonObject().get("key").getAsString();
        assertEquals(key, user(10001).getAsJsonArray("photos").get(0).getAsJsonObject().get("key").getAsString());
    }

    @Test
    public void aNewAvatarIsSentAtOnceAndAGirlIsAskedToVerifyIt() throws Exception {
        EditUserAlbumActivity screen = openAlbum();
        // Tapping the avatar opens a chooser dialog whose pick_image entry leads into the same
        // edited-photo result used for album slots.
        screen.findViewById(R.id.activity_userinfo_edit_appface).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        uploadEdited(screen);
        TestBackend.idleUntil(() -> "头像更换成功".equals(lastToast()));

        String key = backend.list("uploads").get(0).getAsJsonObject().get("key").getAsString();
        // The stored avatar value ends with the upload key, and the next activity the screen
        // starts is AppfaceAuthActivity.
        assertTrue(user(10001).get("appface").getAsString().endsWith(key));
        assertEquals(AppfaceAuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithAnUnsavedPhotoAsksAndGivingUpKeepsTheAlbum() throws Exception {
        EditUserAlbumActivity screen = addPhoto();
        // Going back with an unsaved photo keeps the screen open behind a dialog; its negative
        // button then leaves without saving, so the server album stays empty.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tapDialogButton(R.id.dialog_negative_button);

        assertTrue(screen.isFinishing());
        assertEquals(0, user(10001).getAsJsonArray("photos").size());
    }

    @Test
    public void longPressingAnAnswerDeletesIt() {
        EditUserAlbumActivity screen = openAlbum();
        ListView answers = screen.findViewById(R.id.activity_userinfo_edit_answer_list);
        // Calls the long-click listener directly with a null view at position 0; the confirm
        // dialog then sends the delete, which the test awaits on the server's answers array.
        answers.getOnItemLongClickListener().onItemLongClick(answers, null, 0, 0);
        confirmDialog();
        TestBackend.idleUntil(() -> user(10001).getAsJsonArray("answers").size() == 0);
    }
}

// Stand-in for the image-edit library's EditImageActivity (com.xinlan.imageeditlibrary, not served): shows the
// image with the beauty panel; "完成" writes the edited image to the output path and returns it
// (extra_output, image_is_edit, file_path), "重选" returns is_show so the caller opens the picker again.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.xinlan.imageeditlibrary.editimage.beauty.BeautyFragment;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the image being edited in mainBitmap; a bitmap swapped in through changeMainBitmap is the
 * only thing saveAndReturn writes when the user confirms.
 */
public class EditImageActivity extends FragmentActivity {
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String IMAGE_IS_EDIT = "image_is_edit";
    public static final String IS_SHOW = "is_show";

    public ImageViewTouchBase mainImage;
    public Bitmap mainBitmap;
    public int mode;
    private String filePath;
    private String saveFilePath;
    /**
     * Set only by changeMainBitmap; decides whether saveAndReturn writes a file at all.
     */
    private boolean changed;
    private BeautyFragment beautyFragment;

    /**
     * The caller receives the result in onActivityResult under requestCode, carrying the extras
     * set by either button.
     */
    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class)
                .putExtra(FILE_PATH, editImagePath).putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(FILE_PATH);
        saveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        // decodeFile returns null for an unreadable file; the view then shows nothing, and nothing
        // is saved unless a bitmap is later swapped in.
        mainBitmap = filePath == null ? null : BitmapFactory.decodeFile(filePath);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button reselect = new Button(this);
        reselect.setText("重选");
        Button done = new Button(this);
        done.setText("完成");
        // Zero width with weight 1 splits the bar evenly between the two buttons.
        bar.addView(reselect, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mainImage = new ImageViewTouchBase(this);
        mainImage.setImageBitmap(mainBitmap);
        FrameLayout panel = new FrameLayout(this);
        // The panel needs an id so the fragment transaction below can use it as its container.
        panel.setId(View.generateViewId());
        root.addView(bar);
        // Zero height with weight 1 gives the image all the height left after the bar and the
        // panel.
        root.addView(mainImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        beautyFragment = BeautyFragment.newInstance();
        // commitNow runs the transaction before returning, so the fragment is already added when
        // setupPreviewMode is called.
        getSupportFragmentManager().beginTransaction().add(panel.getId(), beautyFragment).commitNow();
        beautyFragment.setupPreviewMode();

        reselect.setOnClickListener(v -> {
            // Reselect also reports RESULT_OK, with the source path and is_show but no output
            // path; the caller tells the two outcomes apart by is_show.
            setResult(RESULT_OK, new Intent().putExtra(FILE_PATH, filePath).putExtra(IS_SHOW, true));
            finish();
        });
        done.setOnClickListener(v -> saveAndReturn());
    }

    /** Makes bitmap the image that is saved. */
    public void changeMainBitmap(Bitmap bitmap) {
        // Ignoring null or the current bitmap keeps changed false when nothing new is handed over.
        if (bitmap == null || bitmap == mainBitmap) {
            return;
        }
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
        changed = true;
    }

    private void saveAndReturn() {
        // Called before the check below, so a bitmap the panel hands over during this call is
        // included in the save.
        beautyFragment.confirmEdit();
        boolean saved = false;
        // Nothing is written when no bitmap was swapped in or no output path was given;
        // image_is_edit is then false.
        if (changed && mainBitmap != null && saveFilePath != null) {
            try (FileOutputStream out = new FileOutputStream(saveFilePath)) {
                // JPEG at quality 90; compress returning false and an IOException both report the
                // image as unsaved.
                saved = mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        // extra_output is returned even when nothing was written, so a caller must check
        // image_is_edit before reading that file.
        setResult(RESULT_OK, new Intent().putExtra(FILE_PATH, filePath).putExtra(EXTRA_OUTPUT, saveFilePath)
                .putExtra(IMAGE_IS_EDIT, saved));
        finish();
    }
}

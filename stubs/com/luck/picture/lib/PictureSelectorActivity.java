// Stand-in for PictureSelector's picker screen (not served): lists the device's images, videos or audio from
// the media store, lets the user tick up to the maximum (one tap returns in single mode) and returns the
// chosen media as LocalMedia under PictureConfig.EXTRA_RESULT_SELECTION.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {
    private final ArrayList<LocalMedia> all = new ArrayList<>();
    private PictureSelectionConfig config;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = (PictureSelectionConfig) getIntent().getSerializableExtra(PictureConfig.EXTRA_CONFIG);
        if (config == null) {
            config = new PictureSelectionConfig();
        }
        if (config.themeStyleId != 0) {
            setTheme(config.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        Button done = new Button(this);
        done.setText("完成");
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (config.mimeType != PictureMimeType.ofAudio()) {
            if (config.mimeType != PictureMimeType.ofVideo()) {
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofImage());
            }
            if (config.mimeType != PictureMimeType.ofImage()) {
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofVideo());
            }
        } else {
            query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PictureMimeType.ofAudio());
        }
        // Each row shows only the file path as text in a plain ListView, unlike PictureSelector,
        // which shows a grid of thumbnails; config.isCamera is never read in this stub, so no
        // camera entry is offered.
        ArrayList<String> names = new ArrayList<>();
        for (LocalMedia m : all) {
            names.add(m.getPath());
        }
        boolean single = config.selectionMode == PictureConfig.SINGLE;
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        for (LocalMedia chosen : config.selectionMedias) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getPath().equals(chosen.getPath())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (single) {
                finishWith();
            } else if (listView.getCheckedItemCount() > config.maxSelectNum) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "你最多可以选择" + config.maxSelectNum + "个", Toast.LENGTH_SHORT).show();
            }
        });
        done.setOnClickListener(v -> finishWith());
    }

    private void query(Uri uri, int mimeType) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION};
        String[] columns = mimeType == PictureMimeType.ofImage() ? new String[]{projection[0], projection[1], projection[2], projection[3]} : projection;
        try (Cursor c = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                long duration = columns.length > 4 ? c.getLong(4) : 0;
                if (mimeType == PictureMimeType.ofVideo() && duration < config.videoMinSecond * 1000L) {
                    continue;
                }
                LocalMedia media = new LocalMedia(c.getString(0), duration, mimeType, c.getString(1));
                media.setWidth(c.getInt(2));
                media.setHeight(c.getInt(3));
                all.add(media);
            }
        } catch (RuntimeException e) {
            // no readable media store: the list stays empty
        }
    }

    private void finishWith() {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (listView.isItemChecked(i)) {
                result.add(all.get(i));
            }
        }
        if (result.size() < config.minSelectNum) {
            Toast.makeText(this, "至少选择" + config.minSelectNum + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }
}

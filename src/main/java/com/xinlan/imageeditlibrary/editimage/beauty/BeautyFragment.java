/*
 * Beauty editing panel with two tabs, smoothing and whitening, and a row of five level buttons
 * plus a clear button; it renders a preview off the main thread and hands the result to the host
 * activity. onCreateView routes every tab and level view to onClick. A level click records a value
 * pair and calls applyBeauty, which cancels any running SmoothTask and starts a new one on a copy
 * of activity.mainBitmap. SmoothTask shows a shared LoadingDialog, filters the copy, then keeps
 * the result weakly in cachedBitmap and displays it. setupPreviewMode and resetPreview switch
 * activity.mainImage into and out of a fixed, non-zoomable display, and confirmEdit commits the
 * cached preview before resetting.
 */
package com.xinlan.imageeditlibrary.editimage.beauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.dot.DotOnclickListener;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.xinlan.imageeditlibrary.editimage.view.LoadingDialog;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;

/**
 * 美颜 Fragment
 */
public class BeautyFragment extends BaseEditFragment implements
        View.OnClickListener {

    /**
     * Last finished preview from SmoothTask.onPostExecute. It is held weakly, so confirmEdit
     * checks get() for null before committing it.
     */
    private WeakReference<Bitmap> cachedBitmap;
    /**
     * Task currently rendering a preview, or the last one started. applyBeauty and onDestroy
     * cancel it before it is replaced or the fragment goes away.
     */
    private SmoothTask smoothTask;
    private ImageView leftImage;
    private TextView mopiText;
    private TextView mebaiText;
    private ImageView oneImage;
    private ImageView twoImage;
    private ImageView threeImage;
    private ImageView fourImage;
    private ImageView fiveImage;
    private RelativeLayout mopiMenu;
    private RelativeLayout mebaiMenu;
    private LoadingDialog loadingDialog;
    /**
     * True while the whitening tab is active. Level clicks read it to decide which half of the
     * pair they change; the other half is kept from the stored step.
     */
    private boolean mebaiSelected;
    private View rootView;

    /**
     * Smoothing level last passed to applyBeauty: 0 or 100 to 500 in steps of 100. The smoothing
     * tab highlights the button matching this value, and whitening-tab clicks reuse it unchanged.
     */
    private int mopiStep = 0; // 磨皮参数
    /**
     * Whitening level last passed to applyBeauty: 0 or 2 to 10 in steps of 2, read the same way as
     * mopiStep by the whitening tab.
     */
    private int mebaiStep = 0; // 美白参数
    /**
     * Written only by level clicks, the clear button and resetPreview, and read only by
     * confirmEdit. The -1 start means confirmEdit commits nothing before a level is picked.
     */
    private int smoothValue = -1; // 磨皮参数
    private int whiteValue = -1; // 美白参数

    public BeautyFragment() {
    }

    public static BeautyFragment newInstance() {
        BeautyFragment fragment = new BeautyFragment();
        return fragment;
    }


    /**
     * Replaces the activity's main bitmap with the cached preview, provided a preview exists, its
     * weak reference still holds it and the last click was a level button. After the clear button
     * both values are 0, so an older preview left in cachedBitmap is not committed.
     */
    public void confirmEdit() {
        if ((cachedBitmap != null) && (cachedBitmap.get() != null)
                && ((smoothValue > 0) || (whiteValue > 0))) {
            activity.changeMainBitmap(cachedBitmap.get());
        }
        // Runs whether or not anything was committed, so the zoomable normal view always comes
        // back and the values return to 0.
        resetPreview();
    }

    /**
     * Single click handler for every view bound in onCreateView; it branches on the view id. Tab
     * clicks only refresh the highlights, while level and clear clicks also start or cancel a
     * preview through applyBeauty.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mopi_menu) {
            // Highlights the button matching the stored smoothing level. For example, mopiStep 300
            // gives the third button its alternate drawable. Level 0 leaves only the clear button
            // in its default drawable. A value outside the listed ones changes no drawable.
            if (mopiStep == 0) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_bg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mopiStep == 100) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sone));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mopiStep == 200) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_stwo));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mopiStep == 300) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sthree));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mopiStep == 400) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfour));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mopiStep == 500) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfive));
            }
            // Switches the active tab, so later level clicks change the smoothing value, and
            // recolours both tab labels.
            mebaiSelected = false;
            mopiText.setTextColor(getActivity().getResources().getColor(R.color.main_color));
            mebaiText.setTextColor(getActivity().getResources().getColor(R.color.edit_selecttext_bg));
        } else if (id == R.id.mebai_menu) {
            // Same highlight logic as the smoothing tab, keyed on the whitening steps 2, 4, 6, 8
            // and 10.
            if (mebaiStep == 0) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_bg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mebaiStep == 2) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sone));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mebaiStep == 4) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_stwo));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mebaiStep == 6) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sthree));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mebaiStep == 8) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfour));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            } else if (mebaiStep == 10) {
                leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
                oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
                twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
                threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
                fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
                fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfive));
            }
            mebaiSelected = true;
            mebaiText.setTextColor(getActivity().getResources().getColor(R.color.main_color));
            mopiText.setTextColor(getActivity().getResources().getColor(R.color.edit_selecttext_bg));
        } else if (id == R.id.left_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_bg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            // Zeroing these makes confirmEdit skip the commit even while an older preview is still
            // cached.
            smoothValue = 0;
            whiteValue = 0;
            applyBeauty(smoothValue, whiteValue);
        } else if (id == R.id.one_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sone));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            // Each level button sets a fixed pair, here 100 and 2; button n gives 100 * n and 2 *
            // n. Only one half reaches applyBeauty. For example, on the smoothing tab with
            // mebaiStep 4 this renders smoothing 100 and whitening 4.
            smoothValue = 100;
            whiteValue = 2;
            // On the whitening tab the stored smoothing level is kept and only the whitening level
            // changes; on the smoothing tab the reverse holds.
            if (mebaiSelected) {
                applyBeauty(mopiStep, whiteValue);
            } else {
                applyBeauty(smoothValue, mebaiStep);
            }
        } else if (id == R.id.two_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_stwo));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            // Button two: pair 200 and 4, applied the same way as button one.
            smoothValue = 200;
            whiteValue = 4;
            if (mebaiSelected) {
                applyBeauty(mopiStep, whiteValue);
            } else {
                applyBeauty(smoothValue, mebaiStep);
            }
        } else if (id == R.id.three_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sthree));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            // Button three: pair 300 and 6.
            smoothValue = 300;
            whiteValue = 6;
            if (mebaiSelected) {
                applyBeauty(mopiStep, whiteValue);
            } else {
                applyBeauty(smoothValue, mebaiStep);
            }
        } else if (id == R.id.four_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfour));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_five));
            // Button four: pair 400 and 8.
            smoothValue = 400;
            whiteValue = 8;
            if (mebaiSelected) {
                applyBeauty(mopiStep, whiteValue);
            } else {
                applyBeauty(smoothValue, mebaiStep);
            }
        } else if (id == R.id.five_img) {
            oneImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_one));
            leftImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_one_sbg));
            twoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_two));
            threeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_three));
            fourImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_four));
            fiveImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.edit_beauty_sfive));
            // Button five: pair 500 and 10, the largest levels.
            smoothValue = 500;
            whiteValue = 10;
            if (mebaiSelected) {
                applyBeauty(mopiStep, whiteValue);
            } else {
                applyBeauty(smoothValue, mebaiStep);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the panel without a parent and keeps references to the tab and level views that
     * onClick updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_edit_image_beauty, null);
        mopiMenu = (RelativeLayout) rootView.findViewById(R.id.mopi_menu);
        mebaiMenu = (RelativeLayout) rootView.findViewById(R.id.mebai_menu);
        leftImage = (ImageView) rootView.findViewById(R.id.left_img);
        oneImage = (ImageView) rootView.findViewById(R.id.one_img);
        twoImage = (ImageView) rootView.findViewById(R.id.two_img);
        threeImage = (ImageView) rootView.findViewById(R.id.three_img);
        fourImage = (ImageView) rootView.findViewById(R.id.four_img);
        fiveImage = (ImageView) rootView.findViewById(R.id.five_img);
        mopiText = (TextView) rootView.findViewById(R.id.mopi_text);
        mebaiText = (TextView) rootView.findViewById(R.id.mebai_text);
        // Every listener is this fragment passed through DotOnclickListener.getDotOnclickListener,
        // so all clicks end in onClick.
        mopiMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        mebaiMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        leftImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        oneImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        twoImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        threeImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        fourImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        fiveImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        return rootView;
    }

    /**
     * Stops a pending preview render so its result is not delivered after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTask<Integer, Void, Bitmap> task = smoothTask;
        if ((task != null) && !task.isCancelled()) {
            smoothTask.cancel(true);
        }
    }

    /**
     * Returns the main image to normal display: it shows the unfiltered main bitmap, makes it
     * visible and re-enables scaling. It zeroes smoothValue and whiteValue but leaves mopiStep and
     * mebaiStep as they are.
     */
    public void resetPreview() {
        smoothValue = 0;
        whiteValue = 0;
        activity.mode = 0;
        activity.mainImage
                .setImageBitmap(activity.mainBitmap);
        activity.mainImage.setVisibility(View.VISIBLE);
        activity.mainImage.setScaleEnabled(true);
    }

    /**
     * Shows the main bitmap fitted to the screen with scaling turned off, and sets activity.mode
     * to 7, which resetPreview later sets back to 0.
     */
    public void setupPreviewMode() {
        activity.mode = 7;
        activity.mainImage
                .setImageBitmap(activity.mainBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.mainImage.setScaleEnabled(false);
    }

    /**
     * Records the requested pair as the current steps, then renders it. Only one render runs at a
     * time, because any running task is cancelled with interruption allowed before a new one
     * starts.
     */
    public void applyBeauty(final int smooth, final int white) {
        mopiStep = smooth;
        mebaiStep = white;
        AsyncTask<Integer, Void, Bitmap> task = smoothTask;
        if ((task != null) && !task.isCancelled()) {
            smoothTask.cancel(true);
        }

        // Both levels at 0 means no filtering. The original main bitmap is shown directly and no
        // task starts, so cachedBitmap keeps any older preview.
        if ((smooth == 0) && (white == 0)) {
            activity.mainImage.setImageBitmap(activity.mainBitmap);
        } else {
            // A new task is needed for each render, since an AsyncTask instance can be executed
            // only once. The parameter 0 is not read by doInBackground.
            smoothTask = new SmoothTask(smooth, white);
            smoothTask.execute(0);
        }
    }

    /**
     * Renders one preview. onPreExecute shows the shared dialog on the main thread, doInBackground
     * filters a copy of the main bitmap, and onPostExecute or onCancelled dismisses the dialog
     * again.
     */
    private final class SmoothTask extends AsyncTask<Integer, Void, Bitmap> {
        private float whiteLevel;
        private float smoothLevel;
        private Bitmap resultBitmap;

        /**
         * Dismisses the dialog before checking the result, so it closes even when there was no
         * source bitmap. A null result leaves the current display and cachedBitmap unchanged.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (null == result) {
                return;
            }
            // The preview is held weakly, while mainImage is what displays it.
            cachedBitmap = new WeakReference<Bitmap>(result);
            activity.mainImage
                    .setImageBitmap(cachedBitmap.get());
        }

        /**
         * Takes the levels as floats; the int steps from applyBeauty widen automatically, so 300
         * becomes 300.0f.
         */
        public SmoothTask(float smoothLevel, float whiteLevel) {
            super();
            this.smoothLevel = smoothLevel;
            this.whiteLevel = whiteLevel;
        }

        /**
         * Runs off the main thread and reads activity.mainBitmap once. It returns null when there
         * is no bitmap, which onPostExecute treats as "show nothing new".
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap source = activity.mainBitmap;
            if (source == null) {
                return null;
            }
            // Works on an ARGB_8888 copy so the filters never touch activity.mainBitmap itself;
            // the original stays available for the clear button and resetPreview.
            resultBitmap = Bitmap.createBitmap(source.copy(
                    Bitmap.Config.ARGB_8888, true));
            // Smoothing runs first and whitening second, both on the same resultBitmap, so
            // whitening sees the smoothed pixels.
            PhotoProcessing.handleSmooth(resultBitmap,
                    smoothLevel);
            PhotoProcessing.handleWhiteSkin(resultBitmap, whiteLevel);
            return resultBitmap;
        }

        /**
         * Creates the dialog lazily on the first render and reuses it afterwards. It is made
         * non-cancelable so the user cannot dismiss it while a render is running.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Any exception from show() is swallowed, so the render still starts even if the
            // dialog cannot be displayed.
            try {
                loadingDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Called when the task is cancelled, for example by applyBeauty or onDestroy. It closes
         * the dialog that onPreExecute opened.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingDialog.dismiss();
        }

        /**
         * Result-taking cancel callback used from API level 11 on; like the version without a
         * result, it dismisses the loading dialog.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            loadingDialog.dismiss();
        }
    }
}

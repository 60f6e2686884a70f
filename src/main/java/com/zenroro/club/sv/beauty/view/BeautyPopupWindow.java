/*
 * Bottom popup with two tabs: one adjusts face-shaping levels, and the other picks an entry from
 * filterItems. Every change is reported through OnBeautyChangeListener. The constructor inflates
 * and wires the views. It then builds the eight face items from values saved in the "beauty_file"
 * preferences, fills filterItems from d_2.b() and restores the saved selection, in that order
 * because each step uses what the previous one created. The seek bar and BeautyItemAdapter share
 * the selected face index: picking an item moves the bar to that item's stored intensity, and
 * finishing a drag writes the bar back into it. FilterAdapter's clicks update its own highlight
 * and pass the tapped entry to the listener.
 */
package com.zenroro.club.sv.beauty.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class BeautyPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView tabFace,tabFilter;
    private OnBeautyChangeListener listener;
    private View faceContent;
    private RecyclerView faceRecycler,filterRecycler;
    private BeautyItemAdapter faceAdapter;
    private FilterAdapter filterAdapter;
    /**
     * One entry per face adjustment; an entry's index plus one is the type number sent to the
     * listener, so the order built in initFaceItems fixes the type codes.
     */
    private List<BeautyItem> faceItems = new ArrayList<>();
    private List<com.faceunity.beautycontrolview.o.b_2> filterItems = new ArrayList<>();
    private Context context;
    private SeekBar seekBar;

    private LayoutInflater inflater;
    /**
     * Preference store named "beauty_file", read for the saved intensities and the saved selection
     * name; in this class it is only read from, never written.
     */
    private SpUtil prefs;

    @Override
    public void onClick(View v) {
        // Exactly one of the face panel and the list panel is visible at a time, and the active
        // tab's label is dark while the other is grey; clicks from any other view id fall through
        // unhandled.
        switch (v.getId()) {
            case R.id.pw_beauty_menu1:
                faceContent.setVisibility(View.VISIBLE);
                filterRecycler.setVisibility(View.GONE);
                tabFace.setTextColor(context.getResources().getColor(R.color.black_light_333333));
                tabFilter.setTextColor(context.getResources().getColor(R.color.gray_99));
                break;
            case R.id.pw_beauty_menu3:
                faceContent.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.VISIBLE);
                tabFace.setTextColor(context.getResources().getColor(R.color.gray_99));
                tabFilter.setTextColor(context.getResources().getColor(R.color.black_light_333333));
                break;
        }
    }

    /**
     * Resets the highlight to the first entry; since FilterAdapter.setSelectedPosition does not
     * notify, the explicit notifyDataSetChanged is what redraws the rows.
     */
    private void loadFilters() {
        filterItems.clear();
        filterItems.addAll(com.faceunity.beautycontrolview.d_2.b());
        filterAdapter.setSelectedPosition(0);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * 恢复滤镜选择
     */
    private void restoreSelectedFilter() {
        // Falls back to "origin" when nothing is stored; the cast requires the stored value to be
        // a String.
        String selectedFilterName = (String) prefs.get("beauty_filter_name", "origin");
        // Linear search for the first entry whose b() equals the saved name; with no match the
        // highlight stays at index 0 and the list is not scrolled.
        for (int i = 0; i < filterItems.size(); i++) {
            com.faceunity.beautycontrolview.o.b_2 filterItem = filterItems.get(i);
            if (filterItem.b().equals(selectedFilterName)) {
                filterAdapter.setSelectedPosition(i);
                filterRecycler.scrollToPosition(i);
                break;
            }
        }
    }

    public BeautyPopupWindow(Context context){
        super(context);
        this.context = context;
        prefs = SpUtil.of(context,"beauty_file");
        inflater = LayoutInflater.from(context);
        // Inflated without a parent because the popup itself hosts the view through
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.pw_room_beauty, null);
        initViews(view);
        setContentView(view);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        setAnimationStyle(R.style.FlowerAnimBottom);
        // These three steps must follow initViews: initFaceItems moves the seek bar, and the other
        // two use filterAdapter and filterRecycler. restoreSelectedFilter must come after
        // loadFilters, or it searches an empty list.
        initFaceItems();
        loadFilters();
        restoreSelectedFilter();
    }

    private void initViews(View view) {
        tabFace = (TextView) view.findViewById(R.id.pw_beauty_menu1);
        tabFilter = (TextView) view.findViewById(R.id.pw_beauty_menu3);

        // Both tabs route their clicks to this class's onClick through the DotOnclickListener
        // wrapper.
        tabFace.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tabFilter.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        faceContent = view.findViewById(R.id.pw_beauty_content1);

        seekBar = (SeekBar) view.findViewById(R.id.beauty_seekbar);

        faceRecycler = (RecyclerView) view.findViewById(R.id.beauty_face_recyclerview);
        faceAdapter = new BeautyItemAdapter();
        faceRecycler.setAdapter(faceAdapter);
        // Built here but attached to faceRecycler only after the seek bar listener is set below.
        final SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(context);
        layoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                   // Fires during drags and on programmatic moves with save=false; the type is the
                   // selected face index plus one, so index 0 reports type 1 and index 7 reports
                   // type 8.
                   listener.onBeautyLevelChanged(faceAdapter.selectedPosition + 1, progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 保存当前设置的等级值
                faceItems.get(faceAdapter.selectedPosition).intensity = seekBar.getProgress() / 100f;
                if (listener != null) {
                    // Same report as during the drag, but with save=true to mark the final value
                    // of the gesture.
                    listener.onBeautyLevelChanged(faceAdapter.selectedPosition + 1, seekBar.getProgress(), true);
                }
            }
        });
        faceRecycler.setLayoutManager(layoutManager);

        filterRecycler = (RecyclerView) view.findViewById(R.id.pw_beauty_content3);
        SmoothLinearLayoutManager filterLayoutManager = new SmoothLinearLayoutManager(context);
        filterLayoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterAdapter = new FilterAdapter();
        filterRecycler.setAdapter(filterAdapter);
    }

    /**
     * Eight items in a fixed order, each starting from its own preference key with its own
     * default. For example, the thin-face item falls back to 0.3 when "beauty_thin_face" is
     * absent; stored values must be Floats for the casts to succeed.
     */
    private void initFaceItems() {

        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_microdermabrasion, R.drawable.icon_beauty_face_microdermabrasion_select, "磨皮", (Float)prefs.get("beauty_grind", 0.5f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_smallface, R.drawable.icon_beauty_face_samllface_select, "瘦脸", (Float)prefs.get("beauty_thin_face", 0.3f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_eyes, R.drawable.icon_beauty_face_eyes_select, "大眼", (Float)prefs.get("beauty_big_eye", 0.4f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_whitening, R.drawable.icon_beauty_face_whitening_select, "美白", (Float)prefs.get("beauty_white", 0.6f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_xiaba, R.drawable.icon_beauty_face_xiaba_select, "下巴", (Float)prefs.get("beauty_chin", 0.2f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_nose, R.drawable.icon_beauty_face_nose_select, "鼻子", (Float)prefs.get("beauty_nose", 0.4f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_mouth, R.drawable.icon_beauty_mouth_select, "嘴巴", (Float)prefs.get("beauty_mouth", 0.0f)));
        faceItems.add(new BeautyItem(R.drawable.icon_beauty_face_saihong, R.drawable.icon_beauty_face_saihong_select, "红润", (Float)prefs.get("beauty_red", 0.4f)));

        // The bar starts on item 0, matching BeautyItemAdapter's initial selectedPosition; no
        // listener is set yet, so this move is not reported.
        setSeekBarProgress(faceItems.get(0).intensity);
    }

    private void setSeekBarProgress(float intensity) {
        // Converts a 0–1 intensity to bar progress by truncating, e.g. 0.6f gives 60.
        seekBar.setProgress((int) (intensity * 100));
    }

    /**
     * Until a listener is set, changes update only the local items and highlight.
     */
    public void setListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    private static class BeautyItem {
        private int iconRes;
        private int selectedIconRes;
        private String title;
        /**
         * Level in the 0–1 range used by setSeekBarProgress; it is changed in memory only, on each
         * completed drag.
         */
        private float intensity;

        public BeautyItem(int iconRes, int selectedIconRes, String title, float intensity) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.title = title;
            this.intensity = intensity;
        }
    }

    private class BeautyItemAdapter extends RecyclerView.Adapter<BeautyItemViewHolder> {

        /**
         * Index into faceItems; the seek bar callbacks also read it to choose the item to update
         * and the type code to report.
         */
        private int selectedPosition = 0;

        @Override
        public BeautyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_beauty_face, parent, false);
            return new BeautyItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final BeautyItemViewHolder holder, final int position) {
            BeautyItem beautyItem = faceItems.get(position);
            // Every bind sets both the icon and the colour, so recycled rows never keep a stale
            // highlight; the selected row gets its alternate icon and an accent title.
            if (selectedPosition == position) {
                holder.icon.setImageResource(beautyItem.selectedIconRes);
                holder.title.setText(beautyItem.title);
                holder.title.setTextColor(Color.parseColor("#5A57F7"));
            } else {
                holder.icon.setImageResource(beautyItem.iconRes);
                holder.title.setText(beautyItem.title);
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
            holder.root.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                }
            }));
            // Fits five and a half items across the screen width less 5dp; e.g. a 1080 px display
            // at density 3 gives (1080 − 15) / 5.5 ≈ 193 px per item.
            int itemWidth = (int) ((ScreenUtil.getDisplayWidth() - com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(5.0f)) / 5.5f);
            holder.root.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        public void setSelectedPosition(int position) {
            // A repeated tap on the selected item does nothing, so its bar position is not reset.
            if(selectedPosition == position) {
                return;
            }
            // The selection must change before the bar moves, because the bar's change callback
            // reads selectedPosition to build the type code it reports.
            selectedPosition = position;
            setSeekBarProgress(faceItems.get(position).intensity);
            // A full rebind moves the highlight from the old row to the new one.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return faceItems.size();
        }
    }

    private static class BeautyItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private View root;

        public BeautyItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_beauty_face_iv);
            title = (TextView) itemView.findViewById(R.id.item_beauty_face_tv);
            root = itemView.findViewById(R.id.item_beauty_face_root);
        }
    }

    /**
     * 美颜View通信接口
     */
    public interface OnBeautyChangeListener {

        /**
         * type is a 1-based face item index, level is the raw bar progress, and save is true only
         * for the value at the end of a drag.
         */
        void onBeautyLevelChanged(int type, int level, boolean save);

        void onFilterSelected(com.faceunity.beautycontrolview.o.b_2 filter);

    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * Starts at 0; this setter does not notify, so callers must refresh the list themselves.
         */
        private int selectedPosition;

        public void setSelectedPosition(int position) {
            if(selectedPosition == position) {
                return;
            }
            selectedPosition = position;
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.beauty_filter_item_layout, parent, false);
            FilterViewHolder h = new FilterViewHolder(rootView);
            // The child views are looked up once here and kept on the holder, since
            // FilterViewHolder's constructor does not look them up.
            h.parent = (LinearLayout) rootView.findViewById(R.id.beauty_filter_item_parent);
            h.top = (RelativeLayout) rootView.findViewById(R.id.beauty_filter_item_top);
            h.image = (ImageView) rootView.findViewById(R.id.beauty_filter_item_img);
            h.name = (TextView) rootView.findViewById(R.id.beauty_filter_item_name);
            return h;
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            // Any exception while binding is caught and dropped, so the row keeps whatever part of
            // the binding was already applied.
            try {
                final com.faceunity.beautycontrolview.o.b_2 item = filterItems.get(position);
                // The selected row gets dark bold text and an oval background; every other row
                // gets grey plain text and no background.
                if(position == selectedPosition) {
                    holder.name.setTextColor(context.getResources().getColor(R.color.black_light_333333));
                    holder.name.getPaint().setFakeBoldText(true);
                    holder.top.setBackgroundResource(R.drawable.shape_oval_main);
                } else {
                    holder.name.setTextColor(context.getResources().getColor(R.color.gray_99));
                    holder.name.getPaint().setFakeBoldText(false);
                    holder.top.setBackgroundResource(0);
                }
                holder.name.setText(item.a());
                holder.parent.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the highlight, redraws all rows, then hands the tapped entry to
                        // the listener; the position used is the one captured at bind time.
                        setSelectedPosition(position);
                        filterAdapter.notifyDataSetChanged();
                        if(listener != null) {
                            listener.onFilterSelected(item);
                        }
                    }
                }));

                // The value of c() becomes an Integer, which Glide loads as a resource id; the
                // application context keeps the request independent of this popup's host.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext()).load(Integer.valueOf(item.c()));
                // Circle-cropped with no animation, and resource 0 is given as both the error and
                // the placeholder drawable; the transformed image is cached on disk.
                requestBuilder
                        .apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).error(0).placeholder(0).dontAnimate()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                requestBuilder.into(holder.image);
            } catch (Exception e) {
            }
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        /**
         * These four fields are filled by FilterAdapter.onCreateViewHolder rather than by this
         * constructor.
         */
        LinearLayout parent;
        ImageView image;
        TextView name;
        RelativeLayout top;
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

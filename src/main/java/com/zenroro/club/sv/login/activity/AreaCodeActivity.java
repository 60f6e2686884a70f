/*
 * Lets the user pick a country or region with its dialing code, and returns both to the caller as
 * the "area" and "area_code" extras with RESULT_OK. onCreate loads the entries from the area_code
 * string array, sorts them and groups them into letter sections. Those letters feed the side
 * index, and tapping a letter scrolls the main list to that section. Every edit in the search box
 * rebuilds a second list of entries whose names contain the text, shown only when something
 * matches. Both lists share one selection listener, so picking a row in either finishes the
 * activity.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.areacode.AreaCodeAdapter;
import com.zenroro.club.sv.base.ui.view.areacode.AreaCodeItem;
import com.zenroro.club.sv.base.ui.view.areacode.AreaDividerDecoration;
import com.zenroro.club.sv.base.ui.view.areacode.AreaIndexView;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.base.ui.view.areacode.SectionHeaderDecoration;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AreaCodeActivity extends BaseActivity
{
    private List<AreaCodeItem> areaList;
    /**
     * Section letters in list order, filled by loadAreaCodes and passed to the index view; the
     * pinned "常用" rows are not in it.
     */
    private List<String> indexLetters;
    private RecyclerView recyclerView;
    private RecyclerView searchRecyclerView;
    private EditText searchInput;
    /**
     * Backing list of the search adapter, cleared and refilled in place on each edit, so this same
     * instance must stay bound to that adapter.
     */
    private ArrayList<AreaCodeItem> searchResults = new ArrayList<>();
    /**
     * Adapter of the search list only, created lazily on the first edit; the main list's adapter
     * is a local in onCreate.
     */
    private AreaCodeAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code_layout);
        ((TextView)this.findViewById(R.id.top_title)).setText("选择国家或地区");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));
        recyclerView = (RecyclerView) this.findViewById(R.id.activity_areacode_recycler_view);
        AreaIndexView indexView = (AreaIndexView)this.findViewById(R.id.activity_areacode_index_view);
        layoutManager = new SmoothLinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SectionHeaderDecoration sectionHeaderDecoration = new SectionHeaderDecoration(ScreenUtil.dip2px(30), ContextCompat.getColor(this, R.color.color_f5f5f5),
                ScreenUtil.dip2px(15), ContextCompat.getColor(this, R.color.black_light_333333));
        recyclerView.addItemDecoration(sectionHeaderDecoration);
        recyclerView.addItemDecoration(new AreaDividerDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));

        // Must run before setIndexList, because loadAreaCodes is what fills indexLetters.
        areaList = loadAreaCodes();//读本地的
        indexView.setIndexList(indexLetters);
        AreaCodeAdapter adapter = new AreaCodeAdapter(areaList, itemSelectListener);
        recyclerView.setAdapter(adapter);
        indexView.setOnSelectedListener(new AreaIndexView.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(String index) {
                scrollToSection(index);
            }
        });

        searchRecyclerView = (RecyclerView)this.findViewById(R.id.activity_areacode_search_recycler_view);
        LinearLayoutManager searchLayoutManager = new SmoothLinearLayoutManager(this);
        searchLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.addItemDecoration(new AreaDividerDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.color_f5f5f5)), 0, 0));
        searchInput = (EditText)this.findViewById(R.id.activity_areacode_input);
        searchInput.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.setKeyboardVisible(true,AreaCodeActivity.this,searchInput);
            }
        }));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) { filterAreas(editable.toString()); }
        });
    }

    /*
    * 获取所有的数据集合
    * */
    private List<AreaCodeItem> loadAreaCodes() {
        List<AreaCodeItem> areaList = new ArrayList<>();
        String[] codes = getResources().getStringArray(R.array.area_code);
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // Each array entry must hold the name and then the code, separated by a space; an
            // entry with no space fails at arr[1].
            String[] arr = code.split(" ");
            if(i==0){
                areaList.add(new AreaCodeItem(arr[0], arr[1]));
            }else {
                areaList.add(new AreaCodeItem(arr[0], arr[1]));
            }
        }
        //对数据进行排序
        Collections.sort(areaList, new Comparator<AreaCodeItem>() {
            @Override
            public int compare(AreaCodeItem source, AreaCodeItem target) {
                // The rule depends on the left-hand item. If its name starts with a Chinese
                // character, only the pinyin of the two first characters is compared, so names
                // sharing a first character compare equal. Otherwise the whole names are compared
                // as strings.
                if(com.github.promeg.pinyinhelper.Pinyin.isChinese(source.getName().charAt(0)))
                    return com.github.promeg.pinyinhelper.Pinyin.toPinyin(source.getName().charAt(0)).compareTo(com.github.promeg.pinyinhelper.Pinyin.toPinyin(target.getName().charAt(0)));
                else
                    return source.getName().compareTo(target.getName());
            }
        });
        // One pass over the sorted list gives every item a section and marks the first item of
        // each run of equal sections. For example, sorted names starting with 阿, 埃 and 巴 get
        // sections A, A and B, so indexLetters becomes [A, B] and the first and third items are
        // marked.
        indexLetters = new ArrayList<>();
        String lastPrefix = null;
        for (int i = 0; i < areaList.size(); i++) {
            AreaCodeItem item = areaList.get(i);
            String prefix = null;
            if(com.github.promeg.pinyinhelper.Pinyin.isChinese(item.getName().charAt(0)))
                prefix = String.valueOf(com.github.promeg.pinyinhelper.Pinyin.toPinyin(item.getName().charAt(0)).charAt(0));
            else
                prefix = item.getName().substring(0, 1);
            item.setSection(prefix);
            if (!TextUtils.equals(prefix, lastPrefix)) {
                indexLetters.add(prefix);
                item.setFirstOfSection(true);
            }
            lastPrefix = prefix;
        }
        // The four pinned rows are inserted after sectioning. They therefore keep the "常用"
        // section, sit above every lettered section, stay out of indexLetters and shift all other
        // rows down by four.
        areaList.add(0,new AreaCodeItem("中国","+86","常用",true));
        areaList.add(1,new AreaCodeItem("中国香港","+852","常用"));
        areaList.add(2,new AreaCodeItem("中国澳门","+853","常用"));
        areaList.add(3,new AreaCodeItem("中国台湾","+886","常用"));
        return areaList;
    }

    /**
     * Shared by the main and search adapters; it hands the chosen name and code back and closes
     * the activity.
     */
    private AreaCodeAdapter.OnAreaSelectedListener itemSelectListener = new AreaCodeAdapter.OnAreaSelectedListener() {
        @Override
        public void onAreaSelected(AreaCodeItem item) {
            Intent intent = new Intent();
            intent.putExtra("area",item.getName());
            intent.putExtra("area_code",item.getCode());
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    //根据输入筛选相关的区域
    private void filterAreas(String area) {
        // Clearing first makes every call a full rebuild from areaList rather than a narrowing of
        // the previous results.
        searchResults.clear();
        if(adapter == null) {
            adapter = new AreaCodeAdapter(searchResults, itemSelectListener);
            searchRecyclerView.setAdapter(adapter);
        }
        if(!TextUtils.isEmpty(area)) {
            for (AreaCodeItem item : areaList) {
                // Pinned "常用" rows are skipped, so matches come only from the sorted entries; the
                // match is a plain substring test on the name.
                if(item.getSection().equals("常用")) continue;
                if(item.getName().contains(area))
                    searchResults.add(item);
            }
        }
        if(searchResults.size() > 0 ) {
            if(searchRecyclerView.getVisibility() != View.VISIBLE)
                searchRecyclerView.setVisibility(View.VISIBLE);
        } else {
            searchRecyclerView.setVisibility(View.GONE);
        }
        // The adapter is notified even with no matches, so the hidden list stays in step with the
        // now empty results.
        adapter.notifyDataSetChanged();
    }

    private void scrollToSection(String index) {
        LogUtil.getInstance().error("index:"+index);
        int position = -1;
        // Finds the first row in list order whose section equals the tapped letter; such rows
        // always lie after the four pinned ones.
        for (int i = 0; i < areaList.size(); i++) {
            AreaCodeItem item = areaList.get(i);
            if (item.getSection().equals(index)) {
                position = i;
                break;
            }
        }
        LogUtil.getInstance().error("position:"+position);
        // A letter with no matching row leaves the list where it is.
        if(-1 == position) return;
        // An offset of 0 places the found row at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(position,0);
    }
}

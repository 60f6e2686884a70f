/*
 * Permission page listing five runtime permissions, each with its granted state, a rule link and a
 * button to the system settings. buildPermissionList checks the current grants and wraps each in a
 * PermissionEntry, which feeds the adapter through the PermissionItem getters. Tapping a rule link
 * opens H5WebViewActivity with the entry's url, and tapping the settings button opens this app's
 * details page in the system settings. onResume rebuilds the entries into the same list, so grants
 * changed there show on return.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.adapter.PermissionAdapter;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeDesActivity extends BaseActivity {
    private PermissionAdapter adapter;
    /**
     * Backing list handed to the adapter; onResume clears and refills this very instance, so it
     * must not be replaced by a new list.
     */
    private List<PermissionAdapter.PermissionItem> data;

    /**
     * Builds a package: URI from this app's package name so ACTION_APPLICATION_DETAILS_SETTINGS
     * opens this app's own details page.
     */
    private void openAppSettings() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(settingsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_des);
        findViewById(R.id.top_back_img).setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> finish()));
        TextView top_title = findViewById(R.id.top_title);
        top_title.setText("权限管理");
        RecyclerView list = findViewById(R.id.privilege_des_list);
        // Granted states are read when the list is built in onCreate, and again in onResume.
        data = new ArrayList<>(buildPermissionList(this));
        adapter = new PermissionAdapter(data);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Child clicks are told apart by view id: the content text opens the web page, passing
        // getHint (the entry's url) under the extra hall_master_data, and the setting view leaves
        // for the system page; other child ids do nothing.
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            PermissionAdapter.PermissionItem permissionItem = (PermissionAdapter.PermissionItem) adapter.getItem(position);
            switch (view.getId()) {
                case R.id.item_permission_list_tv_content:
                    Intent intent = new Intent(PrivilegeDesActivity.this, H5WebViewActivity.class);
                    intent.putExtra("title", "权限管理");
                    intent.putExtra("hall_master_data", permissionItem.getHint());
                    startActivity(intent);
                    break;
                case R.id.item_permission_list_setting:
                    openAppSettings();
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and refilling, rather than building a new list, keeps the adapter's reference
        // valid; notifyDataSetChanged then redraws every row.
        data.clear();
        data.addAll(buildPermissionList(this));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns five entries in fixed order, phone, location, camera, storage and microphone, with
     * type 1 to 5; each granted flag is the negation of a lack check, so CAMERA counts as granted
     * when lacksPermission returns false.
     */
    private static List<PermissionEntry> buildPermissionList(Context context) {
        List<PermissionEntry> items = new ArrayList<>();

        PermissionEntry phone = new PermissionEntry();
        phone.title = "允许花茶APP查看电话信息";
        phone.linkText = "《电话权限使用规则》";
        phone.granted = !AndPermissionCheck.lacksPermission(context, Manifest.permission.CALL_PHONE);
        phone.type = 1;
        phone.url = "http://news.example/?p=3498";

        PermissionEntry location = new PermissionEntry();
        location.title = "允许花茶APP访问位置信息";
        location.linkText = "《位置信息使用规则》";
        // Location and storage use the group check, so each counts as granted only when
        // lacksPermissions returns false for its whole permission array.
        location.granted = !AndPermissionCheck.lacksPermissions(context, AndPermissionCheck.permissionsLocation);
        location.type = 2;
        location.url = "http://news.example/?p=3510";

        PermissionEntry camera = new PermissionEntry();
        camera.title = "允许花茶APP使用相机功能";
        camera.linkText = "《相机权限使用规则》";
        camera.granted = !AndPermissionCheck.lacksPermission(context, Manifest.permission.CAMERA);
        camera.type = 3;
        camera.url = "http://news.example/?p=3512";

        PermissionEntry storage = new PermissionEntry();
        storage.title = "允许花茶APP使用文件存储和访问功能";
        storage.linkText = "《文件访问和存储使用规则》";
        storage.granted = !AndPermissionCheck.lacksPermissions(context, AndPermissionCheck.permissionsReadWrite);
        storage.type = 4;
        storage.url = "http://news.example/?p=3514";

        PermissionEntry ms = new PermissionEntry();
        ms.title = "允许花茶APP使用麦克风功能";
        ms.linkText = "《麦克风权限使用规则》";
        ms.granted = !AndPermissionCheck.lacksPermission(context, Manifest.permission.RECORD_AUDIO);
        ms.type = 5;
        ms.url = "http://news.example/?p=3516";

        items.add(phone);
        items.add(location);
        items.add(camera);
        items.add(storage);
        items.add(ms);

        return items;
    }


    /**
     * The enclosing class sets these private fields directly, which Java allows for a nested
     * class; the getters map url to hint, link text to content, title to description and granted
     * to enabled.
     */
    public static class PermissionEntry implements PermissionAdapter.PermissionItem {
        private String title;
        private String linkText;
        private boolean granted;
        private String url;
        private int type;

        @Override
        public String getHint() {
            return url;
        }

        @Override
        public String getContent() {
            return linkText;
        }

        @Override
        public String getDescription() {
            return title;
        }

        @Override
        public boolean isEnabled() {
            return granted;
        }
    }
}

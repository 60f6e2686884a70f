/*
 * Screen for the rules on stranger messages: a master switch plus five filters (sex, verification,
 * two level pickers and distance), each shown as a picker over a fixed option array whose index is
 * the stored value. onCreate fills the option arrays before initView and loadSettings, because
 * loadSettings indexes them to turn saved preference values into labels. showPicker records which
 * filter is open in pickerType, and applyPickerSelection reads it back to update the field, the
 * label and the server. Each change goes through sendSettingUpdate to /pushsetting/set as a type
 * code and a status, and the local preference is written only when the server answers with result
 * 1.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.PickerScrollView;
import com.zenroro.club.sv.bean.Pickers;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreventActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout topBack;
    private TextView topTitle;
    /**
     * Which picker is open: 1 sex, 2 verification, 3 charm, 4 energy, 5 distance, 0 none; set by
     * showPicker and cleared by applyPickerSelection.
     */
    private int pickerType;
    private TextView charmContent;
    private TextView distanceContent;
    private int sexValue;
    private String[] sexOptions;
    private String[] authOptions;
    private String[] levelOptions;
    private String[] distanceOptions;
    /**
     * approveValue, energyLevel, distanceSetting and charmValue, like sexValue, hold indexes into
     * their option arrays, and that index is what is sent as status and saved.
     */
    private int approveValue;
    private int energyLevel;
    private int distanceSetting;
    private int charmValue;
    /**
     * Master switch state; it also decides whether settingsLayout, which holds the five filters,
     * is visible.
     */
    private boolean preventEnabled;
    private TextView tipsText;
    private TextView sexContent;
    private TextView videoContent;
    private TextView energyContent;
    private ViewGroup pickerLayout;
    private View videoItem;
    private View charmItem;
    private View energyItem;
    private View distanceItem;
    private PickerScrollView pickerContent;
    private TextView pickerOk;
    private TextView pickerCancel;
    private View sexItem;
    private View settingsLayout;
    private MyItemLayout preventItem;

    /**
     * The flag, the image and the visibility change at once, before the request answers, while the
     * setting_prevent preference is written only on a successful reply.
     */
    private void initSwitchClick() {
        preventItem.setRightImgClick(v -> {
            preventEnabled = !preventEnabled;
            // Type 7 sends status 0 when the switch has just been turned on and 1 when turned off,
            // so on is 0 on the wire.
            sendSettingUpdate(7, preventEnabled ? 0 : 1);
            updateItemImage(preventItem, preventEnabled);
            updateSettingsVisibility();
        });
    }

    /**
     * Reads the switch and the five saved values from the user's preferences, defaulting to false
     * or 0, and shows the matching labels; it needs the views from initView and the option arrays
     * from onCreate.
     */
    private void loadSettings() {
        // The preference store returns an Object, so each value is cast to the type
        // sendSettingUpdate saved it with.
        preventEnabled = (Boolean) UserManager.getInstance().getPrefs().get("setting_prevent", false);
        sexValue = (int) UserManager.getInstance().getPrefs().get("setting_imdnd_sex", 0);
        int approve = (int) UserManager.getInstance().getPrefs().get("setting_imdnd_approve", 0);
        // charm and energy pickers share the same level setting
        int level = (int) UserManager.getInstance().getPrefs().get("setting_imdnd_level", 0);
        int level1 = (int) UserManager.getInstance().getPrefs().get("setting_imdnd_level", 0);
        int location = (int) UserManager.getInstance().getPrefs().get("setting_imdnd_location", 0);
        approveValue = approve;
        energyLevel = level1;
        distanceSetting = location;
        charmValue = level;
        // A stored index outside an array's range leaves that label as the layout set it; for
        // example a saved sex value of 3 is skipped, since sexOptions only has indexes 0 to 2.
        if (sexValue >= 0 && sexValue < sexOptions.length) {
            sexContent.setText(sexOptions[sexValue]);
        }
        if (approveValue >= 0 && approveValue < authOptions.length) {
            videoContent.setText(authOptions[approveValue]);
        }
        if (charmValue >= 0 && charmValue < levelOptions.length) {
            charmContent.setText(levelOptions[charmValue]);
        }
        if (energyLevel >= 0 && energyLevel < levelOptions.length) {
            energyContent.setText(levelOptions[energyLevel]);
        }
        if (distanceSetting >= 0 && distanceSetting < distanceOptions.length) {
            distanceContent.setText(distanceOptions[distanceSetting]);
        }
        // The switch image and the filter area are synced to the loaded flag last, so the screen
        // opens in the saved state.
        updateItemImage(preventItem, preventEnabled);
        updateSettingsVisibility();
    }

    private void updateSettingsVisibility() {
        if (preventEnabled) {
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the picker's current row to whichever filter showPicker opened; picking the third
     * sex row gives type 2, sets sexValue to 2, shows its label and sends type 600 with status 2.
     */
    private void applyPickerSelection() {
        pickerLayout.setVisibility(View.GONE);
        String content = pickerContent.getCurrentPickers().getShowContent();
        // The id string was built as i + "" in showPicker, so it parses back to the option index,
        // which becomes both the field value and the status.
        int type = Integer.valueOf(pickerContent.getCurrentPickers().getShowId());
        if (pickerType == 1) {
            sexValue = type;
            sexContent.setText(content);
            sendSettingUpdate(600, type);
        } else if (pickerType == 2) {
            approveValue = type;
            videoContent.setText(content);
            sendSettingUpdate(603, type);
        } else if (pickerType == 3) {
            charmValue = type;
            charmContent.setText(content);
            sendSettingUpdate(604, type);
        } else if (pickerType == 4) {
            energyLevel = type;
            energyContent.setText(content);
            // Energy sends the same type 604 as charm, and on success both are stored under
            // setting_imdnd_level, so the two pickers share one saved value.
            sendSettingUpdate(604, type);
        } else if (pickerType == 5) {
            distanceSetting = type;
            distanceContent.setText(content);
            sendSettingUpdate(608, type);
        }
        // Clearing the type means a later confirm that is not preceded by showPicker updates no
        // filter.
        pickerType = 0;
    }

    /**
     * Fills the picker with one row per option, using the array index as the row id, selects the
     * row for the current value and shows the overlay.
     */
    private void showPicker(int picker) {
        pickerType = picker;
        List<Pickers> pickers = new ArrayList<>();
        String[] items = null;
        int selected = 0;
        if (picker == 1) {
            items = sexOptions;
            selected = sexValue;
        } else if (picker == 2) {
            items = authOptions;
            selected = approveValue;
        } else if (picker == 3) {
            items = levelOptions;
            selected = charmValue;
        } else if (picker == 4) {
            items = levelOptions;
            selected = energyLevel;
        } else if (picker == 5) {
            items = distanceOptions;
            selected = distanceSetting;
        }
        // A picker number outside 1 to 5 leaves items null, so nothing is shown, though pickerType
        // has already been set.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                pickers.add(new Pickers(items[i], i + ""));
            }
            pickerContent.setData(pickers);
            pickerContent.setSelected(selected);
            pickerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this activity, wrapped by DotOnclickListener, as click listener for the back
     * button, the five filter rows and the picker overlay with its OK and Cancel buttons; onClick
     * then dispatches by view id.
     */
    public void initView() {
        topTitle = findViewById(R.id.top_title);
        topBack = findViewById(R.id.top_back);
        topTitle.setText("陌生人消息接收设置");
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        preventItem = findViewById(R.id.settings_prevent);
        tipsText = findViewById(R.id.settings_prevent_tips);

        settingsLayout = findViewById(R.id.settings_prevent_settings);
        sexItem = findViewById(R.id.settings_prevent_sex);
        sexContent = findViewById(R.id.settings_prevent_sex_content);
        sexItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        videoItem = findViewById(R.id.settings_prevent_video);
        videoContent = findViewById(R.id.settings_prevent_video_content);
        videoItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        charmItem = findViewById(R.id.settings_prevent_charm);
        charmContent = findViewById(R.id.settings_prevent_charm_content);
        charmItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        energyItem = findViewById(R.id.settings_prevent_energy);
        energyContent = findViewById(R.id.settings_prevent_energy_content);
        energyItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        distanceItem = findViewById(R.id.settings_prevent_distance);
        distanceContent = findViewById(R.id.settings_prevent_distance_content);
        distanceItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        pickerLayout = findViewById(R.id.picker_layout);
        pickerLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        pickerContent = findViewById(R.id.picker_content);
        pickerOk = findViewById(R.id.picker_ok);
        pickerCancel = findViewById(R.id.picker_cancel);
        pickerOk.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        pickerCancel.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_prevent_sex:
                showPicker(1);
                break;
            case R.id.settings_prevent_video:
                showPicker(2);
                break;
            case R.id.settings_prevent_charm:
                showPicker(3);
                break;
            case R.id.settings_prevent_energy:
                showPicker(4);
                break;
            case R.id.settings_prevent_distance:
                showPicker(5);
                break;
            case R.id.picker_ok:
                applyPickerSelection();
                break;
            case R.id.picker_cancel:
                pickerLayout.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent_layout);

        // The index order in these arrays is the value saved and sent, so reordering or inserting
        // entries changes what existing stored values mean.
        sexOptions = new String[]{"不限", "男", "女"};
        authOptions = new String[]{"不限", "已认证"};
        levelOptions = new String[]{"不限", "1级及以上", "5级及以上", "10级及以上"};
        distanceOptions = new String[]{"不限", "10公里以内", "60公里以内"};

        // initView must run before initSwitchClick and loadSettings, which both use the views it
        // finds.
        initView();
        initSwitchClick();
        loadSettings();
        // When getGender() returns 2, the verification and charm rows are hidden and the energy
        // row shown, otherwise the reverse; the tip text follows the same branch.
        if (UserManager.getInstance().getGender() == 2) {
            tipsText.setText("关闭后，将只有密友和你关注的人，能向你发消息，同时系统将不再向男生推荐你");
            videoItem.setVisibility(View.GONE);
            charmItem.setVisibility(View.GONE);
            energyItem.setVisibility(View.VISIBLE);
        } else {
            tipsText.setText("关闭后，将只有密友和你关注的人，能向你发消息，同时系统将不再向女生推荐你");
            videoItem.setVisibility(View.VISIBLE);
            charmItem.setVisibility(View.VISIBLE);
            energyItem.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the on or off drawable as the item's right image; used for the master switch.
     */
    private void updateItemImage(MyItemLayout item, boolean on) {
        if (on) {
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * Sends one setting change with the auth params plus type and status as strings. On success
     * the type picks the preference key: 7 switch, 600 sex, 603 verification, 604 level, 608
     * distance; any other type is sent but not stored.
     */
    public void sendSettingUpdate(final int type, final int status) {
        final HashMap params = CommonUtils.getAuthParams();
        params.put("type", type + "");
        params.put("status", status + "");
        String apiUrl = "/pushsetting/set";
        HttpApiClient.postRequest(
                DomainConfig.getApiUrl(apiUrl),
                new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // On network failure only a toast is shown; fields and labels keep the new
                        // value while the stored preference keeps the old one.
                        CommonUtils.showToast(PreventActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            if (type == 7) {
                                // For type 7 the preventEnabled field is stored rather than
                                // status, because status is the inverted wire value and would save
                                // 0 for on.
                                UserManager.getInstance().getPrefs().put("setting_prevent", preventEnabled);
                            } else if (type == 600) {
                                UserManager.getInstance().getPrefs().put("setting_imdnd_sex", status);
                            } else if (type == 603) {
                                UserManager.getInstance().getPrefs().put("setting_imdnd_approve", status);
                            } else if (type == 604) {
                                UserManager.getInstance().getPrefs().put("setting_imdnd_level", status);
                            } else if (type == 608) {
                                UserManager.getInstance().getPrefs().put("setting_imdnd_location", status);
                            }
                        } else {
                            // A result other than 1 shows the server's message and leaves the
                            // preference untouched.
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }
}

/*
 * Builds a bottom-anchored year, month and day wheel picker whose dates run between 53 and 18
 * years before the current year, seeded from a "year/month/day" string. The constructor parses and
 * clamps the starting date, configures the picker library and restyles its dialog window. When the
 * user confirms, the selection listener records the date in selectedDate and reports it to the
 * caller as "yyyy/MM/dd". show() starts the wheels from selectedDate on each opening.
 */
package com.zenroro.club.sv.birthday;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayPickerDialog {
    private com.bigkoo.pickerview.view.TimePickerView pickerView;
    /**
     * Holds the last confirmed date, or the clamped starting date until the first confirmation;
     * show() reads it.
     */
    private Date selectedDate;

    public BirthdayPickerDialog(Context context, String birthdayDefault, final OnBirthdaySelectListener onBirthdaySelectListener) {
        int birthYear = Calendar.getInstance().get(Calendar.YEAR);
        // With current year Y the allowed range runs from 1 January of Y-53 to 1 January of Y-18;
        // Calendar.getInstance() keeps the current time of day in both bounds.
        int maxYear = birthYear - 18;
        int minYear = birthYear - 18 - 35;
        Calendar minimumDate = Calendar.getInstance();
        minimumDate.set(minYear, Calendar.JANUARY, 1);
        Calendar maximumDate = Calendar.getInstance();
        maximumDate.set(maxYear, Calendar.JANUARY, 1);
        int selectedYear = 1993;
        int selectedMonth = 0;
        int selectedDayOfMonth = 1;
        if (!TextUtils.isEmpty(birthdayDefault)) {
            // Expects exactly three slash-separated numbers, year first, with a one-based month;
            // any other count keeps the fallback date, and a non-numeric part makes
            // Integer.valueOf throw NumberFormatException out of the constructor.
            String[] birthdayParts = birthdayDefault.split("/");
            if (birthdayParts.length == 3) {
                selectedYear = Integer.valueOf(birthdayParts[0]);
                // Calendar months are zero-based, so a month part of 3 becomes index 2.
                selectedMonth = Integer.valueOf(birthdayParts[1]) - 1;
                selectedDayOfMonth = Integer.valueOf(birthdayParts[2]);
            }
        }
        // An out-of-range year moves the whole date to the upper bound, 1 January of maxYear.
        if (selectedYear > maxYear || selectedYear < minYear) {
            selectedYear = maxYear;
            selectedMonth = 0;
            selectedDayOfMonth = 1;
        }
        // Only the year is range-checked; the default lenient Calendar rolls an overflowing day
        // such as 32 into the next month.
        Calendar selectedDateCalendar = Calendar.getInstance();
        selectedDateCalendar.set(selectedYear, selectedMonth, selectedDayOfMonth);
        selectedDate = selectedDateCalendar.getTime();

        // Fires when the user confirms: the date is stored so the next show() starts there, then
        // the formatted string goes to the caller's listener.
        com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = date;
                String birthday = formatDate(date);
                onBirthdaySelectListener.onBirthdaySelected(birthday);
            }
        });

        // Only the year, month and day wheels are shown; the three false flags hide hours, minutes
        // and seconds.
        pvTime.setType(new boolean[]{true, true, true, false, false, false});
        pvTime.isDialog(true);
        pvTime.setDate(selectedDateCalendar);
        pvTime.setRangDate(minimumDate, maximumDate);
        pvTime.setItemVisibleCount(5);
        pvTime.setLineSpacingMultiplier(2.0f);
        pvTime.setBgColor(NimSessionHelper.getAppContext().getResources().getColor(R.color.color_f5f5f5));
        pvTime.setCancelText("取消");
        pvTime.setCancelColor(NimSessionHelper.getAppContext().getResources().getColor(R.color.black_light_333333));
        pvTime.setSubmitText("确定");
        pvTime.setSubmitColor(NimSessionHelper.getAppContext().getResources().getColor(R.color.black_light_333333));
        pvTime.setSubCalSize(14);
        pvTime.setContentTextSize(18);
        pvTime.setTextColorCenter(NimSessionHelper.getAppContext().getResources().getColor(R.color.black_light_333333));
        pvTime.setTextColorOut(NimSessionHelper.getAppContext().getResources().getColor(R.color.gray_99));
        pvTime.setLineSpacingMultiplier(2.1f);
        // Each wheel wraps from its last item back to its first.
        pvTime.isCyclic(true);
        pickerView = pvTime.build();
        // The dialog and its window are each null-checked before restyling; the content container
        // is stretched to full width and pinned to the bottom edge.
        Dialog mDialog = pickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    private String formatDate(Date date) {
        // MM and dd zero-pad, so month index 2 and day 5 in year Y become "Y/03/05"; the
        // constructor's parser accepts this form as well as the unpadded one from defaultBirthday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    public static String defaultBirthday() {
        // Returns "(Y-18)/1/1" for current year Y, which is exactly the picker's maximum date, so
        // it passes the constructor's range check unchanged.
        int default_year = Calendar.getInstance().get(Calendar.YEAR) - 18;
        return default_year + "/1/1";
    }

    public void show() {
        // Re-seeds the wheels from selectedDate each time, so a reopened picker starts at the last
        // confirmed date.
        Calendar selectedDateCalendar = Calendar.getInstance();
        selectedDateCalendar.setTime(selectedDate);
        pickerView.setDate(selectedDateCalendar);
        pickerView.show();
    }

}

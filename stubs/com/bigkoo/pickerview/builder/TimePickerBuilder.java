// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo, not served): the settings of a date picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public boolean[] type = {true, true, true, false, false, false};
    public boolean isDialog;
    public boolean cyclic;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int itemsVisibleCount = 7;
    public float lineSpacingMultiplier = 1.6f;
    public int bgColor = 0xFFFFFFFF;
    public String cancelText = "Cancel";
    public String submitText = "Submit";
    public int cancelColor = 0xFF057DFF;
    public int submitColor = 0xFF057DFF;
    public int subCalSize = 17;
    public int contentTextSize = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute, second are shown; this picker shows the date ones. */
    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }
    public TimePickerBuilder isDialog(boolean isDialog) { this.isDialog = isDialog; return this; }
    public TimePickerBuilder isCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }
    public TimePickerBuilder setItemVisibleCount(int count) { this.itemsVisibleCount = count; return this; }
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) { this.lineSpacingMultiplier = multiplier; return this; }
    public TimePickerBuilder setBgColor(int color) { this.bgColor = color; return this; }
    public TimePickerBuilder setCancelText(String text) { this.cancelText = text; return this; }
    public TimePickerBuilder setCancelColor(int color) { this.cancelColor = color; return this; }
    public TimePickerBuilder setSubmitText(String text) { this.submitText = text; return this; }
    public TimePickerBuilder setSubmitColor(int color) { this.submitColor = color; return this; }
    public TimePickerBuilder setSubCalSize(int size) { this.subCalSize = size; return this; }
    public TimePickerBuilder setContentTextSize(int size) { this.contentTextSize = size; return this; }
    public TimePickerBuilder setTextColorCenter(int color) { this.textColorCenter = color; return this; }
    public TimePickerBuilder setTextColorOut(int color) { this.textColorOut = color; return this; }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}

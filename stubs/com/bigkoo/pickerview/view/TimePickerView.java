// Stand-in for Android-PickerView's TimePickerView (com.bigkoo, not served): year, month and day wheels inside
// the date range, with cancel and submit; submit hands the chosen date to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder options;
    private final FrameLayout rootView;
    private final ViewGroup contentContainer;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(options.bgColor);
        contentContainer = content;
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, options.cancelText, options.cancelColor);
        TextView submit = button(context, options.submitText, options.submitColor);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout wheels = new LinearLayout(context);
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        day = new NumberPicker(context);
        // This stub always builds year, month and day wheels. It never reads the builder's type,
        // visible item count, line spacing, content text size or wheel text colours, whereas
        // Android-PickerView shows the wheels that type selects and styles them with these
        // settings.
        for (NumberPicker p : new NumberPicker[]{year, month, day}) {
            p.setWrapSelectorWheel(options.cyclic);
            p.setOnValueChangedListener((picker, oldVal, newVal) -> updateRange());
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(bar);
        content.addView(wheels);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            if (options.listener != null) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, day.getValue());
                options.listener.onTimeSelect(c.getTime(), v);
            }
            dismiss();
        });
        setDate(options.date == null ? Calendar.getInstance() : options.date);
        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
        }
    }

    private TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    private void updateRange() {
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        year.setMinValue(start == null ? 1900 : start.get(Calendar.YEAR));
        year.setMaxValue(end == null ? 2100 : end.get(Calendar.YEAR));
        boolean firstYear = start != null && year.getValue() == start.get(Calendar.YEAR);
        boolean lastYear = end != null && year.getValue() == end.get(Calendar.YEAR);
        month.setMinValue(firstYear ? start.get(Calendar.MONTH) + 1 : 1);
        month.setMaxValue(lastYear ? end.get(Calendar.MONTH) + 1 : 12);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        boolean firstMonth = firstYear && month.getValue() == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month.getValue() == end.get(Calendar.MONTH) + 1;
        day.setMinValue(firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(lastMonth ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDate(Calendar date) {
        year.setMinValue(1900);
        year.setMaxValue(2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        day.setMaxValue(31);
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        updateRange();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /**
     * This stub shows the picker only when it was built with isDialog(true) and does nothing
     * otherwise, and dismiss likewise closes only the dialog. Android-PickerView's show instead
     * attaches the picker to the activity's decor view when it is not a dialog, and its dismiss
     * removes it from there.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

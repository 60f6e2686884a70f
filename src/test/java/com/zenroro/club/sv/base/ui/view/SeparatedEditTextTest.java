/*
 * Types "12345" one character at a time into a SeparatedEditText and records both listener
 * callbacks: onTextChanged for each accepted change and onChanged for the finished code. With four
 * boxes the fifth append is refused, so the field gives four progress reports and exactly one
 * code.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;

import com.zenroro.club.sv.base.ui.view.codeview.SeparatedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each keystroke is reported; the code is handed on once all four boxes are filled, and no fifth digit is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeparatedEditTextTest {

    @Test
    public void reportsTheWholeCodeOnceFilled() {
        SeparatedEditText field = new SeparatedEditText(RuntimeEnvironment.getApplication(), null);
        final List<String> typed = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        field.setTextChangedListener(new SeparatedEditText.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                typed.add(text.toString());
            }

            @Override
            public void onChanged(CharSequence text) {
                codes.add(text.toString());
            }
        });
        // Each append is a separate change, so each one can produce its own callback.
        for (char c : "12345".toCharArray()) {
            field.append(String.valueOf(c));
        }
        assertEquals("[1, 12, 123, 1234]", typed.toString());
        assertEquals("[1234]", codes.toString());
    }
}

// Stand-in for the numberpicker library's NumberPicker view, because that library cannot be had.
// A "-" button, the value and a "+" button in a row; the value never goes under 1 by the buttons.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

public class NumberPicker extends LinearLayout {
    private static final int MIN_VALUE = 1;

    private final Button minus;
    private final Button plus;
    private final TextView display;
    private int value = MIN_VALUE;
    private ValueChangedListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = button(context, "-");
        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setMinWidth(Math.round(32 * getResources().getDisplayMetrics().density));
        plus = button(context, "+");
        addView(minus);
        addView(display);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1, ActionEnum.DECREMENT);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1, ActionEnum.INCREMENT);
            }
        });
        setEnabled(isEnabled());
        show();
    }

    /** Shows the value without calling the listener. */
    public void setValue(int value) {
        this.value = value;
        show();
    }

    public int getValue() {
        return value;
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (minus != null) minus.setEnabled(enabled);
        if (plus != null) plus.setEnabled(enabled);
    }

    private void step(int delta, ActionEnum action) {
        int next = value + delta;
        if (next < MIN_VALUE) return;
        value = next;
        show();
        if (listener != null) listener.valueChanged(value, action);
    }

    private void show() {
        display.setText(String.valueOf(value));
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        return button;
    }
}

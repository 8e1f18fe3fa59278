/*
 * Collects the RadioButtons once, when inflation finishes, by walking nested ViewGroups. It takes
 * over each button's OnCheckedChangeListener so that only one button stays checked.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that acts as a RadioGroup for the RadioButtons inflated anywhere inside it, at any
 * depth: checking one unchecks the others.
 */
public class MultiLayoutRadioGroup extends LinearLayout {
    private final List<RadioButton> mButtons = new ArrayList<>();
    private int mCheckedId = View.NO_ID;

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present at this point are grouped; buttons added later are not tracked.
        collect(this);
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                mButtons.add(button);
                if (button.isChecked()) {
                    // If several buttons start checked, the last one found becomes mCheckedId. The
                    // others stay checked until check runs.
                    mCheckedId = button.getId();
                }
                // Replaces any listener the button had. Setting another listener later takes that
                // button out of the grouping.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Only checking acts here. The unchecks made by check call back with
                            // false and are ignored.
                            check(buttonView.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        mCheckedId = id;
        for (RadioButton button : mButtons) {
            // Buttons are matched by id, so buttons that share an id are checked together.
            button.setChecked(button.getId() == id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }
}

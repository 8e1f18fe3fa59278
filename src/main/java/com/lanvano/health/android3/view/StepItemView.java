/*
 * Compound view that inflates a row with three text fields showing a type label, a value and a
 * unit. When created from XML, its custom attributes are read into fields before the row is built,
 * and each non-empty one replaces that field's layout text. The public setters change the same
 * text views at any time afterwards.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.health.android3.R;

public class StepItemView extends LinearLayout {

    private String typeName;
    private String unitName;
    private String value;
    private TextView tvValue, tvType, tvUnit;

    /**
     * Without attributes all three fields stay null, so the inflated layout's own text shows until
     * a setter is called.
     */
    public StepItemView(Context context){
        super(context);
        initViews(context);
    }

    public StepItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Must come before initViews, which copies these fields into the text views; the array is
        // recycled once the strings are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepItemView, 0, 0);
        this.typeName = a.getString(R.styleable.StepItemView_typeText);
        this.unitName = a.getString(R.styleable.StepItemView_unitText);
        this.value = a.getString(R.styleable.StepItemView_dataText);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context){
        // Inflated without a root and then added with match-parent params, so the item fills this
        // view regardless of its own root layout params.
        View view = inflate(context, R.layout.item_step_ranking, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        View mainView = view;
        tvType = (TextView) mainView.findViewById(R.id.type_tv);
        tvValue = (TextView) mainView.findViewById(R.id.value_tv);
        tvUnit = (TextView) mainView.findViewById(R.id.unit_tv);

        // Missing or empty attributes leave the layout's default text in place.
        if(!TextUtils.isEmpty(value)){
            tvValue.setText(value);
        }

        if(!TextUtils.isEmpty(typeName)){
            tvType.setText(typeName);
        }

        if(!TextUtils.isEmpty(unitName)){
            tvUnit.setText(unitName);
        }
    }

    /**
     * The text views exist from construction, so this is usable right after the view is created.
     */
    public void setValueText(String text){
        tvValue.setText(text);
    }

    public void setValueText(SpannableString text){
        tvValue.setText(text);
    }

    public void setTypeText(String typeText){
        tvType.setText(typeText);
    }

    public void setUnitText(String unitText){
        tvUnit.setText(unitText);
    }
}

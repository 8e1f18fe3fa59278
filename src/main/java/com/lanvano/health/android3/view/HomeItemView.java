/*
 * Row view showing a name, a value, a detail line and an icon, inflated from the home_item_view
 * layout. The two-argument constructor reads these from XML attributes into fields before
 * initViews, which applies them to the child views; the setters skip null, so text left unset
 * keeps what the layout provides.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.health.android3.R;

public class HomeItemView extends LinearLayout {

    private String name;
    private int nameColor;
    private String value;
    private String detail;
    private Drawable icon;

    private TextView tvName;
    private TextView tvValue;
    private TextView tvDetail;
    private ImageView ivIcon;

    public HomeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled once its values are copied into fields; nameColor falls back
        // to black when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView, 0, 0);
        name = a.getString(R.styleable.HomeItemView_nameText);
        nameColor = a.getColor(R.styleable.HomeItemView_nameColor, Color.BLACK);
        value = a.getString(R.styleable.HomeItemView_valueText);
        detail = a.getString(R.styleable.HomeItemView_detailText);
        icon = a.getDrawable(R.styleable.HomeItemView_iconSrc);
        a.recycle();
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews(Context c) {
        View view = inflate(c, R.layout.home_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvName = (TextView) view.findViewById(R.id.name_tv);
        tvValue = (TextView) view.findViewById(R.id.value_tv);
        tvDetail = (TextView) view.findViewById(R.id.detail_tv);
        ivIcon = (ImageView) view.findViewById(R.id.icon_iv);
        // A color of 0 is skipped, leaving the layout's colors, which is what the one-argument
        // constructor gets; otherwise one color is applied to both name and value.
        if (nameColor != 0) {
            tvName.setTextColor(nameColor);
            tvValue.setTextColor(nameColor);
        }
        setName(name);
        setValue(value);
        setDetail(detail);
        if (icon != null) {
            ivIcon.setImageDrawable(icon);
        }
    }

    /**
     * Null leaves the current text unchanged instead of clearing it; setValue and setDetail follow
     * the same rule.
     */
    public void setName(String name) {
        if (name != null) {
            tvName.setText(name);
        }
    }

    public void setValue(String value) {
        if (value != null) {
            tvValue.setText(value);
        }
    }

    public void setDetail(String detail) {
        if (detail != null) {
            tvDetail.setText(detail);
        }
    }
}

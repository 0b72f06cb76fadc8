/*
 * Title bar that inflates its own layout of left, right, extra and title text views plus a
 * divider, then styles them from XML attributes. The constructor first reads every attribute,
 * recycles the TypedArray, and only then applies icons, texts and colours to the inflated
 * children. The public setters look up their child by id on each call, so they work any time after
 * construction and change only that one child.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.calrolio.zhitaixin.user.R;

public class TitleBar extends ConstraintLayout {

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
        // Inflating into this must come first, because every findViewById below depends on the
        // children it adds.
        View.inflate(context, R.layout.widget_title_bar, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, 4, 0);

        // Icon and text attributes come back null when unset, and such values leave the layout's
        // own content in place below.
        Drawable leftIcon = ta.getDrawable(R.styleable.TitleBar_tbLeftIcon);
        Drawable rightIcon = ta.getDrawable(R.styleable.TitleBar_tbRightIcon);
        Drawable extraIcon = ta.getDrawable(R.styleable.TitleBar_tbExtraIcon);
        String title = ta.getString(R.styleable.TitleBar_tbTitle);
        String leftText = ta.getString(R.styleable.TitleBar_tbLeftText);
        String rightText = ta.getString(R.styleable.TitleBar_tbRightText);
        String extraText = ta.getString(R.styleable.TitleBar_tbExtraText);

        // Missing colours fall back to the divider colour, white, and the first-title colour.
        int dividerColor = ta.getColor(R.styleable.TitleBar_tbDividerColor,
                ContextCompat.getColor(context, R.color.colorDivider));
        int bgColor = ta.getColor(R.styleable.TitleBar_tbBgColor, Color.WHITE);
        int textColor = ta.getColor(R.styleable.TitleBar_tbTextColor,
            ContextCompat.getColor(context, R.color.colorFirstTitle));

        // Recycled once all values are copied out; the array must not be read after this point.
        ta.recycle();

        TextView tb_left = findViewById(R.id.tb_left);
        TextView tb_right = findViewById(R.id.tb_right);
        TextView tb_extra = findViewById(R.id.tb_extra);
        TextView tb_title = findViewById(R.id.tb_title);

        // Relative placement puts the left icon at the start of its text and the right and extra
        // icons at the end, so they swap sides in right-to-left layouts.
        if (leftIcon != null) tb_left.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIcon, null, null, null);
        if (rightIcon != null) tb_right.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightIcon, null);
        if (extraIcon != null) tb_extra.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, extraIcon, null);
        // Empty or missing text keeps whatever text the layout file sets.
        if (!TextUtils.isEmpty(leftText)) tb_left.setText(leftText);
        if (!TextUtils.isEmpty(rightText)) tb_right.setText(rightText);
        if (!TextUtils.isEmpty(extraText)) tb_extra.setText(extraText);

        // Unlike the other texts, the title is always set, so a missing attribute blanks it.
        tb_title.setText(title);
        // Fake bold thickens the glyphs on the paint without needing a bold typeface.
        tb_title.getPaint().setFakeBoldText(true);
        findViewById(R.id.tb_divider).setBackgroundColor(dividerColor);
        // One text colour applies to all four labels.
        tb_left.setTextColor(textColor);
        tb_right.setTextColor(textColor);
        tb_extra.setTextColor(textColor);
        tb_title.setTextColor(textColor);
        setBackgroundColor(bgColor);
    }


    /**
     * @param visibility {@link View#VISIBLE}
     * @param visibility {@link View#INVISIBLE}
     * @param visibility {@link View#GONE}
     */
    public void setLeftVisibility(int visibility) { findViewById(R.id.tb_left).setVisibility(visibility); }


    /**
     * @param visibility {@link View#VISIBLE}
     * @param visibility {@link View#INVISIBLE}
     * @param visibility {@link View#GONE}
     */
    public void setRightVisibility(int visibility) { findViewById(R.id.tb_right).setVisibility(visibility); }


    /**
     * @param visibility {@link View#VISIBLE}
     * @param visibility {@link View#INVISIBLE}
     * @param visibility {@link View#GONE}
     */
    public void setExtraVisibility(int visibility) { findViewById(R.id.tb_extra).setVisibility(visibility); }


    /**
     * Listeners attach to the text views, so a label and its icon share one click target.
     */
    public void setLeftClickListener(OnClickListener listener) { findViewById(R.id.tb_left).setOnClickListener(listener); }


    public void setRightClickListener(OnClickListener listener) { findViewById(R.id.tb_right).setOnClickListener(listener); }


    /**
     * Resource-id variant; the String overload below sets text directly.
     */
    public void setTitleText(@StringRes int resId) { ((TextView) findViewById(R.id.tb_title)).setText(resId);}


    public void setTitleText(String title) { ((TextView) findViewById(R.id.tb_title)).setText(title);}


    public void setExtraClickListener(OnClickListener listener) {
        findViewById(R.id.tb_extra).setOnClickListener(listener);
    }



    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package styleable;

import com.calrolio.zhitaixin.user.R;

/**
 * The attribute arrays the custom views read by index (res/values/attrs.xml): TitleBar reads
 * titleBar, CustomCircleProgressBar reads CIRCLE_PROGRESS_BAR.
 */
public final class StyleableIds {
    public static final int[] titleBar = R.styleable.TitleBar;
    public static final int[] CIRCLE_PROGRESS_BAR = R.styleable.CustomCircleProgressBar;
}

/*
 * Routes a view click to one of two static handlers by the integer type given at construction:
 * type 0 opens the music page on a MainActivity, and every other type goes to BuyActivity's button
 * handler.
 */
package com.calrolio.zhitaixin.user.ui;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;

public final /* synthetic */ class ActivityClickListener implements View.OnClickListener {
    public final /* synthetic */ int type;
    public final /* synthetic */ BaseActivity activity;

    public /* synthetic */ ActivityClickListener(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        BaseActivity activity = this.activity;
        // The activity must match the branch taken, or the cast throws ClassCastException when the
        // click arrives.
        switch (type) {
            case 0:
                MainActivity.openMusicPage((MainActivity) activity, view);
                return;
            default:
                BuyActivity.onButtonClick((BuyActivity) activity, view);
                return;
        }
    }
}

/*
 * Dispatches a click by the stored type: 0 toggles music playback on a MainActivity, and any other
 * value closes a BuyDetailBottomPopup. The target object is cast to the class of the chosen
 * branch.
 */
package com.calrolio.zhitaixin.user.ui;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.order.buy.BuyDetailBottomPopup;

public final /* synthetic */ class BottomClickListener implements View.OnClickListener {
    public final /* synthetic */ int type;
    public final /* synthetic */ Object target;

    public /* synthetic */ BottomClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        // A target of the wrong class for its type fails with ClassCastException at click time.
        switch (type) {
            case 0:
                MainActivity.toggleMusicPlay((MainActivity) target, view);
                return;
            default:
                BuyDetailBottomPopup.onCloseClick((BuyDetailBottomPopup) target, view);
                return;
        }
    }
}

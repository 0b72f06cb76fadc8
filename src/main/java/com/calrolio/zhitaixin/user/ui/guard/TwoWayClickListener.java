/*
 * Routes a click by kind: 0 calls DialogImproveUserInfo.onDismissClick, and any other value calls
 * BuyActivity.onCancelClick. target is cast to that handler's class when clicked, so a mismatched
 * target throws at that moment.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;

public final class TwoWayClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public TwoWayClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: DialogImproveUserInfo.onDismissClick((DialogImproveUserInfo)target, view); break;
            default: BuyActivity.onCancelClick((BuyActivity)target, view); break;
        }
    }

}

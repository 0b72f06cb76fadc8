/*
 * Sends a click to one of three static handlers picked by kind: 0 goes to
 * DialogImproveUserInfo.onExpectedDateClick, 1 to RenewActivity.onBackClick, and any other value
 * to BuyActivity.onCloseClick. target must be an instance of the matching class, or the cast
 * throws when the click happens.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;

public final class RouterClickListener implements View.OnClickListener {

    /**
     * Both fields are fixed at construction, so one listener always routes to the same handler and
     * target.
     */
    public final int kind;
    public final Object target;

    public RouterClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: DialogImproveUserInfo.onExpectedDateClick((DialogImproveUserInfo)target, view); break;
            case 1: RenewActivity.onBackClick((RenewActivity)target, view); break;
            default: BuyActivity.onCloseClick((BuyActivity)target, view); break;
        }
    }

}

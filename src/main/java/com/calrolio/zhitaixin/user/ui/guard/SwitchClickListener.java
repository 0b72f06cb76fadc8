/*
 * Sends a click to a static handler chosen by kind: 0 goes to
 * DialogImproveUserInfo.onBirthdayClick, 1 to BuyActivity.onPayClick, and any other value to
 * DialogMakeOrderSuccess.onViewOrderClick. target has to match the chosen handler's class,
 * otherwise a ClassCastException is thrown on click.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.DialogMakeOrderSuccess;

public final class SwitchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public SwitchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: DialogImproveUserInfo.onBirthdayClick((DialogImproveUserInfo)target, view); break;
            case 1: BuyActivity.onPayClick((BuyActivity)target, view); break;
            default: DialogMakeOrderSuccess.onViewOrderClick((DialogMakeOrderSuccess)target, view); break;
        }
    }

}

/*
 * Maps a click to one of four static handlers by the stored type: 0 opens the fetal count page on
 * MainActivity, 1 saves in DialogImproveUserInfo, 2 submits in RenewActivity, and any other value
 * goes to BuyActivity's view handler.
 */
package com.calrolio.zhitaixin.user.ui;

import android.view.View;

import com.calrolio.zhitaixin.user.ui.guard.DialogImproveUserInfo;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;

public final /* synthetic */ class GlobeFetalClickListener implements View.OnClickListener {
    public final /* synthetic */ int type;
    public final /* synthetic */ Object target;

    public /* synthetic */ GlobeFetalClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        // The target is cast to the class of the branch taken, so it must match the type passed to
        // the constructor or the click throws ClassCastException.
        switch (type) {
            case 0:
                MainActivity.openCountFetalPage((MainActivity) target, view);
                return;
            case 1:
                DialogImproveUserInfo.onSaveClick((DialogImproveUserInfo) target, view);
                return;
            case 2:
                RenewActivity.onSubmitClick((RenewActivity) target, view);
                return;
            default:
                BuyActivity.onViewClick((BuyActivity) target, view);
                return;
        }
    }
}

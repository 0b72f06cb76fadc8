/*
 * Forwards each value passed to a() to a static dispatchCallback, on RenewActivity or on
 * BuyActivity, together with the target given at construction. The kind field picks which of the
 * two is called.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew;

import androidx.lifecycle.t;

import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;

import fb.l;

public final class DispatchObserver implements t {

    // 0 forwards to RenewActivity, anything else to BuyActivity
    public final int kind;

    public final l target;

    public DispatchObserver(l target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void a(Object obj) {
        switch (this.kind) {
            case 0:
                RenewActivity.dispatchCallback(this.target, obj);
                return;
            // Every nonzero kind lands here, negatives included, so no value goes unhandled.
            default:
                BuyActivity.dispatchCallback(this.target, obj);
                return;
        }
    }
}

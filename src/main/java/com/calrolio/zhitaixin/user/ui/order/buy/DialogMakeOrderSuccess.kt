/*
 * Centered popup shown after an order is placed, with one button that leads to OrderActivity.
 * showDialog creates it with a fresh PopupInfo and shows it.
 */
package com.calrolio.zhitaixin.user.ui.order.buy

import android.annotation.SuppressLint
import android.content.Context
import app.bindings.GoToOrderBinding
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.core.PopupInfo
import com.calrolio.zhitaixin.user.R
import com.calrolio.zhitaixin.user.ui.base.BaseActivity
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity

@SuppressLint("ViewConstructor")
class DialogMakeOrderSuccess(context: Context, val dismissFunc: () -> Unit) :
    CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_make_order_success

    private var binding: GoToOrderBinding? = null

    override fun onCreate() {
        super.onCreate()
        binding = GoToOrderBinding.bind(popupImplView)
        // goToOrder is selected from creation, unlike tvCommit in BuyDetailBottomPopup, whose
        // selected state depends on valid.
        binding?.goToOrder?.isSelected = true
        // On click, the popup closes first, then OrderActivity is launched, and only then does
        // dismissFunc run. The callback therefore runs after the new activity has already been
        // requested.
        binding?.goToOrder?.setOnClickListener {
            dismiss()
            BaseActivity.launch(context, OrderActivity::class.java)
            dismissFunc()
        }
    }

    companion object {
        @JvmStatic
        fun showDialog(
            context: Context,
            dismissFunc: () -> Unit
        ) {
            DialogMakeOrderSuccess(context, dismissFunc).apply {
                popupInfo = PopupInfo()
            }.show()
        }
    }
}

/*
 * Bottom sheet that shows an order's price breakdown from BuyDetailDialogParams and runs the
 * supplied payment callback. showDialog builds the popup with a fresh PopupInfo and shows it.
 * onCreate then binds the layout, fills each text field from params and wires the two click
 * handlers.
 */
package com.calrolio.zhitaixin.user.ui.order.buy

import android.annotation.SuppressLint
import android.content.Context
import app.bindings.PriceDetailBinding
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.PopupInfo
import com.calrolio.zhitaixin.user.R

@SuppressLint("ViewConstructor")
class BuyDetailBottomPopup(
    context: Context,
    val params: BuyDetailDialogParams,
    val payFunc: () -> Unit
) :
    BottomPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_buy_detail

    private var binding: PriceDetailBinding? = null

    override fun onCreate() {
        super.onCreate()
        // Binds to popupImplView, the view inflated from the layout that getImplLayoutId returns.
        binding = PriceDetailBinding.bind(popupImplView)
        binding?.apply {
            depositText.text = params.depositPrice
            rentCostText.text = params.rentCost
            materialText.text = params.materialPrice
            belllyBandText.text = params.bellyBandPrice
            interpretationMoneyText.text = params.interpretationPrice
            payTotalText.text = params.payTotalPrice
            priceText.text = params.totalPrice
            // tvCommit stays clickable whatever valid is. Its selected state only mirrors valid,
            // and the click handler below checks valid again.
            tvCommit.isSelected = params.valid
        }
        // Tapping the bottom price bar closes the sheet without paying.
        binding?.bottomBarPrice?.setOnClickListener {
            dismiss()
        }
        binding?.tvCommit?.setOnClickListener {
            // Paying is only possible once the order data is valid
            if (!params.valid)
                return@setOnClickListener
            payFunc()
        }
    }

    companion object {
        fun showDialog(
            context: Context,
            params: BuyDetailDialogParams,
            payFunc: () -> Unit
        ) {
            BuyDetailBottomPopup(
                context,
                params,
                payFunc
            ).apply {
                popupInfo = PopupInfo()
            }.show()
        }
    }
}

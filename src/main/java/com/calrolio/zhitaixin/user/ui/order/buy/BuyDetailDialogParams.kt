/*
 * Holds the preformatted price strings and the validity flag that BuyDetailBottomPopup displays.
 * @Keep keeps the class from being removed or renamed by code shrinking.
 */
package com.calrolio.zhitaixin.user.ui.order.buy

import androidx.annotation.Keep

@Keep
data class BuyDetailDialogParams(
    var depositPrice: String,
    var rentCost: String,
    var materialPrice: String,
    var bellyBandPrice: String,
    var interpretationPrice: String,
    var payTotalPrice: String,
    var totalPrice: String,
    var valid: Boolean
)

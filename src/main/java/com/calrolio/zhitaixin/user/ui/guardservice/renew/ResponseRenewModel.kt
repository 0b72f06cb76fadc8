/*
 * Gson-read result of applyRenew, posted to the view model's applyRenew LiveData. Any key missing
 * from the response stays null.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ResponseRenewModel(
    @SerializedName("renew_money") var renewMoney: Double? = null,
    @SerializedName("order_id") var orderId: String? = null,
    @SerializedName("renew_id") var renewId: String? = null,  //申请单号ID
)

/*
 * Renewal request body that applyRenew wraps in BaseRequest. Gson serializes the fields under
 * their SerializedName keys, and @Keep preserves the names from shrinking.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RequestRenewModel(
    var remark: String? = null,  //续费备注
    @SerializedName("renew_type") var renewType: String? = null,  //续费类型
    @SerializedName("service_id") var serviceId: String? = null,  //服务标识
    @SerializedName("renew_count") var renewCount: Int? = null,  //续租时长
    @SerializedName("package_id") var packageId: Int? = null,  //套餐标识
)

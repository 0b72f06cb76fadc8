/*
 * Request body with one nullable hospital id, which Gson writes under the key hospital_id.
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestQueryMonitorServicePriceSetModel(
    @SerializedName("hospital_id")
    var hospitalId: Int? = null
)

package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import f6.b_2

/**
 * The only field; unlike the other models here, it has no isValid check.
 */
@Keep
data class RequestQueryMonitorServicePriceSetModel(
    @b_2("hospital_id")
    var hospitalId: Int? = null
)

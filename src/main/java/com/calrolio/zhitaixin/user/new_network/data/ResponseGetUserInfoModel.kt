/*
 * Gson maps the user-info response into a service ID and two date strings, and derives whether the
 * record is complete.
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ResponseGetUserInfoModel(
    // 服务 ID
    @SerializedName("service_id")
    var serviceId: Int? = null,
    // 妈妈生日
    @SerializedName("mom_birthday")
    var momBirthday: String? = null,
    // 预产期
    @SerializedName("expected_date")
    var expectedDate: String? = null,
) {
    // 两个日期都为 10 个字符且服务 ID 为正数时有效
    val isValid: Boolean get() {
        // Only string length is checked, not date format. A null date gives a null length, which
        // is not 10, so it is invalid. A null serviceId counts as 0, so it is invalid too.
        return !(expectedDate?.length != 10 || momBirthday?.length != 10 || (serviceId ?: 0) <= 0)
    }
}

/*
 * Request body for creating an order, sent through Gson with the snake_case keys from
 * @SerializedName. Every field is nullable and defaults to null, so an empty instance can be
 * filled in step by step and then checked with isValid.
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestCreateOrderModel(
    // 妈妈姓名
    @SerializedName("mom_name")
    var momName: String? = null,
    // 预产期
    @SerializedName("expected_date")
    var expectedDate: String? = null,
    // 妈妈手机号
    @SerializedName("mom_mobile")
    var momMobile: String? = null,
    // 妈妈生日
    @SerializedName("mom_birthday")
    var momBirthday: String? = null,
    // 租赁天数
    @SerializedName("rent_days")
    var rentDays: Int? = null,
    // 材料数量
    @SerializedName("material_count")
    var materialCount: Int? = null,
    // 胎心带数量
    @SerializedName("bellyband_count")
    var bellyBandCount: Int? = null,
    // 解读套餐数量
    @SerializedName("interpret_pkg_count")
    var interpretPkgCount: Int? = null,
    // 租赁类型
    @SerializedName("rent_type")
    var rentType: Int? = null,
    // 租赁套餐id
    @SerializedName("rent_pkg_id")
    var rentPkgId: Int? = null,
    // 解读医生id
    @SerializedName("interpret_doctor_id")
    var interpretDoctorId: Int? = null,
    // 服务医院
    @SerializedName("hospital_id")
    var hospitalId: Int? = null,
    // 服务开始时间
    @SerializedName("service_start_time")
    var serviceStartTime: String? = null,
) {

    /**
     * Checks only shape: the date fields must be exactly 10 characters and the mobile exactly 11,
     * and none of them is parsed.
     */
    fun isValid(): Boolean =
        kotlin.run {
            // Null counts become 0, so a missing materialCount, bellyBandCount or
            // interpretPkgCount passes, but a missing rentDays fails (0 > 0 is false); rentPkgId
            // is not checked.
            !momName.isNullOrEmpty() && expectedDate?.length == 10 && momMobile?.length == 11
                    && momBirthday?.length == 10 && (rentDays ?: 0) > 0 && (materialCount
                ?: 0) >= 0 && (bellyBandCount ?: 0) >= 0 && (interpretPkgCount
                ?: 0) >= 0 && rentType != null && interpretDoctorId != null && hospitalId != null && serviceStartTime?.length == 10
        }
}

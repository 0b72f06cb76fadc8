package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import f6.b_2

@Keep
data class RequestCreateOrderModel(
    // 妈妈姓名
    @b_2("mom_name")
    var momName: String? = null,
    // 预产期
    @b_2("expected_date")
    var expectedDate: String? = null,
    // 妈妈手机号
    @b_2("mom_mobile")
    var momMobile: String? = null,
    // 妈妈生日
    @b_2("mom_birthday")
    var momBirthday: String? = null,
    // 租赁天数
    @b_2("rent_days")
    var rentDays: Int? = null,
    // 材料数量
    @b_2("material_count")
    var materialCount: Int? = null,
    // 胎心带数量
    @b_2("bellyband_count")
    var bellyBandCount: Int? = null,
    // 解读套餐数量
    @b_2("interpret_pkg_count")
    var interpretPkgCount: Int? = null,
    // 租赁类型
    @b_2("rent_type")
    var rentType: Int? = null,
    // 租赁套餐id
    @b_2("rent_pkg_id")
    var rentPkgId: Int? = null,
    // 解读医生id
    @b_2("interpret_doctor_id")
    var interpretDoctorId: Int? = null,
    // 服务医院
    @b_2("hospital_id")
    var hospitalId: Int? = null,
    // 服务开始时间
    @b_2("service_start_time")
    var serviceStartTime: String? = null,
) {

    /**
     * Recomputed on every read from the current var values.
     */
    val isValid: Boolean
        get() = kotlin.run {
            // Only lengths are checked: both dates and the service start time must be exactly 10
            // characters, the mobile exactly 11. Null counts pass as zero, but rentDays must be
            // positive; rentPkgId is not checked.
            !momName.isNullOrEmpty() && expectedDate?.length == 10 && momMobile?.length == 11
                    && momBirthday?.length == 10 && (rentDays ?: 0) > 0 && (materialCount
                ?: 0) >= 0 && (bellyBandCount ?: 0) >= 0 && (interpretPkgCount
                ?: 0) >= 0 && rentType != null && interpretDoctorId != null && hospitalId != null && serviceStartTime?.length == 10
        }
}

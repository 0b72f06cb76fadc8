/*
 * Holds one service record parsed by Gson from snake_case JSON, with a nested package object and a
 * derived full-pregnancy flag. Every property is nullable and defaults to null, so any key missing
 * from the JSON stays null, and callers must null-check before use. The flag is computed from the
 * nested package's integer field and is never read from JSON.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops R8/ProGuard from stripping or renaming the fields, which Gson matches by reflection.
 * Every constructor parameter has a default, so a no-arg constructor exists for Gson. The
 * pregnantDay key is camelCase, unlike the others, and must match the server's spelling exactly.
 */
@Keep
data class ServiceModelKt(
    @SerializedName("hospital_id") var hospitalId: Int? = null,
    @SerializedName("hospital_name") var hospitalName: String? = null,
    @SerializedName("service_id") var serviceId: Int? = null,
    @SerializedName("service_status") var serviceStatus: Int? = null,
    /**
     * 蓝牙码
     */
    @SerializedName("bluetooth_code") var bluetoothCode: String? = null,
    /**
     * 每天解读次数
     */
    @SerializedName("interpret_per_day_give_count") var interpretPerDayGiveCount: Int? = null,
    /**
     * 剩余解读次数
     */
    @SerializedName("surplus_count") var surplusCount: Int? = null,
    /**
     * 服务开始时间
     */
    @SerializedName("service_start_time") var serviceStartTime: Long? = null,
    /**
     * 服务结束时间
     */
    @SerializedName("service_end_time") var serviceEndTime: Long? = null,
    /**
     * 每次解读费用
     */
    @SerializedName("interpret_price") var interpretPrice: Double? = null,
    /**
     * 押金费用
     */
    @SerializedName("deposit_price") var depositPrice: Double? = null,
    /**
     * 监护仪租金（每天）
     */
    @SerializedName("per_day_rent_price") var perDayRentPrice: Double? = null,
    /**
     * 耗材费
     */
    @SerializedName("material_price") var materialPrice: Double? = null,
    /**
     * 腹带费
     */
    @SerializedName("bellyband_price") var bellybandPrice: Double? = null,
    /**
     * 休息天数
     */
    @SerializedName("rest_days") var restDays: Int? = null,
    /**
     * 预产期
     */
    @SerializedName("expected_date") var expectedDate: Long? = null,
    /**
     * 医院支付方式
     */
    @SerializedName("hospital_pay_method") var hospitalPayMethod: Int? = null,
    /**
     * 租赁类型
     */
    @SerializedName("rent_type") var rentType: Int? = null,
    @SerializedName("pkg_info") var pkgInfo: PkgInfoModel? = null,
    @SerializedName("total_pay_money") var totalPayMoney: Double? = null,
    /**
     * 服务码
     */
    @SerializedName("service_code") var serviceCode: String? = null,
    /**
     * 签约单Id
     */
    @SerializedName("sign_contract_id") var signContractId: Int? = null,
    /**
     * 租赁天数
     */
    @SerializedName("rent_days") var rentDays: Int? = null,
    /**
     * 能否续租
     */
    @SerializedName("can_renew") var canRenew: Boolean? = null,
    /**
     * 最大续租天数
     */
    @SerializedName("max_renew_days") var maxRenewDays: Int? = null,
    /**
     * 医院解读费用收取形式
     */
    @SerializedName("hospital_interpret_charge_type") var hospitalInterpretChargeType: Int? = null,
    /**
     * 末次月经
     */
    @SerializedName("last_menstrual_date") var lastMenstrualDate: Long? = null,
    /**
     * 孕天数
     */
    @SerializedName("pregnantDay") var pregnantDay: Int? = null,
    /**
     * 待分娩天数
     */
    @SerializedName("baby_wait_birth_days") var babyWaitBirthDays: Int? = null
) {
    // The days, price and name fields have no SerializedName, so Gson reads them under their own
    // field names. The isFullPregnant field here is an Int, not a Boolean.
    @Keep
    data class PkgInfoModel(
        @SerializedName("service_id") var serviceId: Int? = null,
        @SerializedName("pkg_id") var pkgId: Int? = null,
        var days: Int? = null,
        var price: Double? = null,
        @SerializedName("is_full_pregnant") var isFullPregnant: Int? = null,
        var name: String? = null
    )

    // This is true only when pkgInfo is present and its isFullPregnant equals exactly 1. A null
    // pkgInfo, a null field, 0 or 2 all give false. It is declared in the body without a backing
    // field, so it is left out of equals, copy and Gson output.
    val isFullPregnant: Boolean
        get() = pkgInfo?.isFullPregnant == 1
}

/*
 * Gson maps a hospital's monitoring-service price set into separate fee amounts plus a nested list
 * of rent packages. Every field is nullable with a null default, so a key missing from the JSON
 * stays null.
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ResponseQueryMonitorServicePriceSetModel(
        // 医院 ID
        @SerializedName("hospital_id")
        var hospitalId: Int? = null,
        // 解读费
        @SerializedName("interpret_price")
        var interpretPrice: Double? = null,
        // 押金
        @SerializedName("deposit_price")
        var depositPrice: Double? = null,
        // 每日租金
        @SerializedName("per_day_rent_price")
        var perDayRentPrice: Double? = null,
        // 耗材费
        @SerializedName("material_price")
        var materialPrice: Double? = null,
        // 肚带费
        @SerializedName("bellyband_price")
        var bellyBandPrice: Double? = null,
        // 租金包列表
        @SerializedName("rent_pkg_list")
        var rentPkgList: List<RentPkgListModel>? = null
) {
        @Keep
        data class RentPkgListModel(
                // 租金包 ID
                var id: Int? = null,
                // 医院 ID
                @SerializedName("hospital_id")
                var hospitalId: Int? = null,
                // 租金包名字
                @SerializedName("name")
                var name: String? = null,
                // 租金包天数
                @SerializedName("days")
                var days: Int? = null,
                // 租金包价格
                @SerializedName("price")
                var price: Double? = null,
        )
}

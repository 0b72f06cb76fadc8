package com.calrolio.zhitaixin.user.ui.guardservice.renew

import app.model.MediaDetail

/**
 * Reads the MediaDetail fields the service screens fill: hospital_id in token, service_id in title,
 * max_renew_days in state. A null or non-numeric token or title becomes null. finished maps to 1 or 0.
 */
fun MediaDetail.toServiceModelKt() =
    ServiceModelKt(
        hospitalId = (token ?: "").toIntOrNull(),
        hospitalName = summary ?: "",
        interpretPrice = pivotX.toDouble(),
        perDayRentPrice = pivotY.toDouble(),
        materialPrice = alpha.toDouble(),
        bellybandPrice = rotation.toDouble(),
        surplusCount = group,
        restDays = rating,
        serviceId = getTitle().toIntOrNull(),
        serviceEndTime = modified,
        canRenew = visible,
        maxRenewDays = state,
        hospitalInterpretChargeType = flags,
        pkgInfo = ServiceModelKt.PkgInfoModel(isFullPregnant = if (finished) 1 else 0)
    )

package com.calrolio.zhitaixin.user.ui.guardservice.renew

import app.model.MediaDetail

/**
 * A null or non-numeric token, or a non-numeric id, becomes null. finished maps to 1 or 0.
 */
fun MediaDetail.toServiceModelKt() =
    ServiceModelKt(
        token = (token ?: "").toIntOrNull(),
        summary = summary ?: "",
        pivotX = pivotX,
        pivotY = pivotY,
        alpha = alpha,
        rotation = rotation,
        id = group,
        rating = rating,
        title = id.toIntOrNull(),
        modified = modified,
        visible = visible,
        level = level,
        flags = flags,
        pkgInfo = ServiceModelKt.PkgInfoModel(finished = if (finished) 1 else 0)
    )

/*
 * Shows a centered popup for editing the momBirthday and expectedDate values of a fetched
 * user-info model, and saves them through the API service. Tapping either date text opens a picker
 * seeded from that field's current text. Saving builds an update request, checks it with isValid,
 * and sends it on a coroutine scope that runs on the IO dispatcher and is cancelled when the view
 * detaches. The static showDialog entry point builds the popup and shows it through XPopup.
 */
package com.calrolio.zhitaixin.user.ui.guard

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.bindings.EditMomInfoBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.calrolio.zhitaixin.user.R
import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.RequestUpdateMomInfoModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseGetUserInfoModel
import com.calrolio.zhitaixin.user.ui.base.vm.immediateLaunch
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils
import util.DateUtils
import network.api.ApiClient
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext

/**
 * dismissFunc runs only after the server confirms a save; it does not run when the user taps
 * cancel.
 */
@SuppressLint("ViewConstructor")
class DialogImproveUserInfo(
    context: Context,
    val params: ResponseGetUserInfoModel?,
    val dismissFunc: () -> Unit
) : CenterPopupView(context) {
    /**
     * Stays null until onCreate binds popupImplView, so every access goes through safe calls.
     */
    private var binding: EditMomInfoBinding? = null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_improve_user_info
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        binding = EditMomInfoBinding.bind(popupImplView)
        // A null params or null field leaves the text empty.
        binding?.birthday?.text = params?.momBirthday ?: ""
        binding?.exceptedDate?.text = params?.expectedDate ?: ""
        binding?.birthday?.setOnClickListener {
            binding?.birthday?.let { it1 ->
                showDateDialog(
                    it1,
                    R.string.mom_birthday_hint
                )
            }
        }
        binding?.exceptedDate?.setOnClickListener {
            binding?.exceptedDate?.let { it1 ->
                showDateDialog(
                    it1,
                    R.string.expected_date_hint
                )
            }
        }
        binding?.cancel?.setOnClickListener { this.dismiss() }
        binding?.save?.setOnClickListener {
            // The request carries params' serviceId, which may be null, and the current text of
            // both fields, including any unchanged prefilled value.
            val req = RequestUpdateMomInfoModel(
                params?.serviceId,
                binding?.birthday?.text?.toString() ?: "",
                binding?.exceptedDate?.text?.toString() ?: ""
            )
            // An invalid request makes the tap do nothing: no request is sent and no message is
            // shown.
            if (!req.isValid()) return@setOnClickListener

            scope.immediateLaunch {
                val result = ApiClient.apiService?.updateMomInfo(
                    BaseRequest(data = req)
                )
                // Dismissing, the toast and the callback touch the UI, so they switch to Main.
                // They run only once the server confirms the update; otherwise the dialog stays.
                if (result?.success == true) withContext(Dispatchers.Main) {
                    dismiss()
                    DialogUtils.showToast(context, R.string.improve_save_success, Toast.LENGTH_SHORT)
                    dismissFunc()
                }
            }
        }
    }

    /**
     * The SupervisorJob keeps one failed request from cancelling the scope, so later saves can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancelChildren stops any in-flight update but keeps the scope itself usable.
        scope.coroutineContext.cancelChildren()
    }

    private fun showDateDialog(date: AppCompatTextView, textId: Int) {
        // The picker is seeded with the field's date when the text is neither empty nor the given
        // hint string. Unparseable text falls back to the current time.
        val current: Long = if (date.text != context.getString(textId) && date.text.toString()
                .isNotEmpty()
        ) {
            // The parse pattern matches the one the picker callback writes, so reopening the
            // picker starts from the date chosen last time.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            runCatching { sdf.parse((date.text ?: "").toString()) }.getOrNull()?.time
                ?: System.currentTimeMillis()
        } else {
            System.currentTimeMillis()
        }
        val datePicker = DatePickerDialog(
            context, { value ->
                val dateStr = DateUtils.format(value, "yyyy-MM-dd")
                date.text = dateStr
                // Each pick also sets the text color to black.
                date.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
            }, context.getString(R.string.select_date), current
        )
        datePicker.show()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            context: Context,
            params: ResponseGetUserInfoModel?,
            dismissFunc: () -> Unit
        ) {
            // asCustom wraps a new instance per call, so each showing starts from params again.
            XPopup.Builder(context)
                .asCustom(
                    DialogImproveUserInfo(
                        context, params, dismissFunc
                    )
                ).show()
        }
    }
}

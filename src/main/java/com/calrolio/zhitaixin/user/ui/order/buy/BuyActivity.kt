/*
 * Collects a mother's details, dates and item counts, offers rent packages, keeps a running price
 * total and submits an order. onCreate binds the layout, initView reads the doctor and hospital
 * ids from the scan extra and asks the view model for hospital detail, and initListeners wires the
 * inputs. When hospitalDetail arrives, its observer builds one radio button per package and calls
 * syncParams. Each text change, date pick or package choice also runs syncParams, which rebuilds
 * the request, refreshes the price and sets tvCommit's selected flag. payFunc submits only while
 * that flag is set and no earlier submission is still active.
 */
package com.calrolio.zhitaixin.user.ui.order.buy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.viewModelScope
import app.bindings.MomInfoFormBinding
import com.calrolio.zhitaixin.user.R
import com.calrolio.zhitaixin.user.new_network.data.BaseRequest
import com.calrolio.zhitaixin.user.new_network.data.RequestCreateOrderModel
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel.RentPkgListModel
import com.calrolio.zhitaixin.user.ui.base.BaseActivity
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog
import ext.toPriceString
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.api.ApiClient
import util.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

class BuyActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra read by initView; it is parsed as a query string carrying doctor_id and
         * hospital_id.
         */
        const val SCAN_RESULT = "scan_result"
    }

    private val viewModel: BuyActivityVM by viewModels()
    private var binding: MomInfoFormBinding? = null
    private var hospitalId: String? = null
    private var doctorId: String? = null
    /**
     * Position of the chosen package in hospitalDetail.rentPkgList, read by syncParams and
     * calTotalPrice; it starts at 0 to match the first radio button, which starts checked.
     */
    private var pkgCheckIndex = 0
    /**
     * Holds the running createOrder request so payFunc can ignore repeat taps while it is active.
     */
    private var commitJob: Job? = null


    @SuppressLint("SetTextI18n")
    private fun chooseRentType(button: CompoundButton?, index: Int, pkg: RentPkgListModel) {
        // Each radio child is unchecked by hand, so only the clicked button remains checked.
        binding?.rentTypeGroup?.children?.forEach {
            if (it is AppCompatRadioButton) it.isChecked = false
        }

        button?.isChecked = true
        pkgCheckIndex = index

        // Custom rent days input is only shown for the extra option with id -1
        binding?.inputRentDaysLinear?.visibility = if (pkg.id == -1) View.VISIBLE else View.GONE

        // The custom day count is cleared on every package switch, so a value typed for the custom
        // option is not priced after switching away and back.
        binding?.rentType?.setText("")

        syncParams()
    }

    /**
     * Only onTextChanged acts, so the price and the submit state follow each keystroke in the
     * watched fields.
     */
    private val editWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            syncParams()
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    private fun initListeners() {
        binding?.momName?.addTextChangedListener(editWatcher)
        binding?.momMobile?.addTextChangedListener(editWatcher)
        binding?.materialCount?.addTextChangedListener(editWatcher)
        binding?.bellyBandCount?.addTextChangedListener(editWatcher)
        binding?.interpretPkgCount?.addTextChangedListener(editWatcher)
        binding?.rentType?.addTextChangedListener(editWatcher)


        binding?.momBirthday?.setOnClickListener {
            binding?.momBirthday?.let { showDateDialog(it, R.string.mom_birthday_hint) }
        }
        binding?.expectedDate?.setOnClickListener {
            binding?.expectedDate?.let { showDateDialog(it, R.string.expected_date_hint) }
        }
        binding?.serverStartTime?.setOnClickListener {
            binding?.serverStartTime?.let { showDateDialog(it, R.string.server_start_time_hint) }
        }

        // The popup shows the breakdown from calTotalPrice; its confirm callback goes through
        // payFunc, so payFunc's checks still apply.
        binding?.bottomBarPrice?.setOnClickListener {
            BuyDetailBottomPopup.showDialog(this, calTotalPrice()) {
                payFunc()
            }
        }
        binding?.tvCommit?.setOnClickListener {
            payFunc()
        }

        // The id -1 entry is appended only when it is absent and the list is a MutableList;
        // otherwise no custom-days option is shown.
        viewModel.hospitalDetail.observe(this) { detail ->

            binding?.depositPrice?.text = detail?.depositPrice?.let { String.format("%.2f", it) }

            // Extra option that lets the user enter the number of rent days
            if (detail?.rentPkgList?.any { it.id == -1 } != true) (detail?.rentPkgList as? MutableList<RentPkgListModel>)?.add(
                RentPkgListModel(
                    -1, hospitalId?.toIntOrNull(), getString(R.string.rent_type_other_title)
                )
            )

            detail?.rentPkgList?.forEachIndexed { index, pkg ->

                val button = AppCompatRadioButton(this, null).apply {
                    // The button id equals the list index, the same value stored in pkgCheckIndex.
                    id = index
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setButtonDrawable(this.context.getDrawable(R.drawable.radio_button_selector))
                    // Regular packages show their day count with a unit, while the -1 entry shows
                    // its name.
                    text =
                        if (pkg.id != -1) getString(R.string.rent_days_with_unit, pkg.days?.toString()) else pkg.name
                    textSize = 14f
                    isChecked = index == 0
                }

                button.setOnClickListener { chooseRentType(button, index, pkg) }

                binding?.rentTypeGroup?.addView(button)
            }

            // Runs after the buttons are built, so the first price shown includes the deposit and
            // the first package.
            syncParams()
        }
    }

    private fun initView() {
        val scanResult = intent?.getStringExtra(SCAN_RESULT)
        if (scanResult.isNullOrEmpty()) finish()

        // Prefixing "?" makes the extra parse as a query, so a scan value of
        // doctor_id=3&hospital_id=7 gives doctorId "3" and hospitalId "7".
        val uri = Uri.parse("?$scanResult")

        doctorId = uri.getQueryParameter("doctor_id")
        hospitalId = uri.getQueryParameter("hospital_id")



        // The result arrives through hospitalDetail and is handled by the observer set up in
        // initListeners.
        viewModel.queryHospitalDetail(hospitalId)
    }

    fun payFunc() {
        // tvCommit's selected flag serves as the validity gate; syncParams sets it from
        // params.isValid().
        if (binding?.tvCommit?.isSelected != true) return
        if (commitJob?.isActive == true) return

        // syncParams is called again here, so the request reflects the fields at tap time. On a
        // response that is not a success, nothing happens and the screen stays open.
        commitJob = viewModel.viewModelScope.launch(viewModel.exceptionContext) {
            val resp = ApiClient.apiService?.createOrder(BaseRequest(data = syncParams()))

            if (resp?.success == true) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }

        }
    }

    private fun showDateDialog(birthdayTV: AppCompatTextView, titleRes: Int) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard before the picker opens, using the decor view's token when nothing
        // has focus.
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken ?: window.decorView.windowToken, 0)

        // A field that shows its hint or is empty starts the picker at the current time; otherwise
        // it starts at the shown yyyy-MM-dd date, and a null parse result also falls back to the
        // current time.
        val initDate =
            if (birthdayTV.text == getString(titleRes) || birthdayTV.text.toString().isEmpty()) System.currentTimeMillis() else SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
            ).parse((birthdayTV.text ?: "").toString())?.time

        DatePickerDialog(this, { date ->
            birthdayTV.text = DateUtils.format(date, "yyyy-MM-dd")
            birthdayTV.setTextColor(ContextCompat.getColor(this, R.color.black))
            syncParams()
        }, getString(R.string.select_date), initDate ?: System.currentTimeMillis()).show()
    }

    /**
     * Fields are passed in the constructor's order. With the custom -1 package, the rent days come
     * from rentType and the flag after the counts is 0; otherwise the days come from the package
     * and the flag is 1. Text that is not an integer counts as 0, so a custom entry of "abc" sends
     * 0 days.
     */
    fun syncParams(): RequestCreateOrderModel {
        val model = viewModel.hospitalDetail.value
        val pkg = model?.rentPkgList?.getOrNull(pkgCheckIndex)


        val params = RequestCreateOrderModel(
            binding?.momName?.text?.toString(),
            binding?.expectedDate?.text?.toString(),
            binding?.momMobile?.text?.toString(),
            binding?.momBirthday?.text?.toString(),
             if (pkg?.id == -1) binding?.rentType?.text?.toString()?.toIntOrNull() ?: 0 else pkg?.days,
            binding?.materialCount?.text?.toString()?.toIntOrNull() ?: 0,
            binding?.bellyBandCount?.text?.toString()?.toIntOrNull() ?: 0,
            binding?.interpretPkgCount?.text?.toString()?.toIntOrNull() ?: 0,
            if (pkg?.id == -1) 0 else 1,
            pkg?.id, doctorId?.toIntOrNull(),
            hospitalId?.toIntOrNull(),
            binding?.serverStartTime?.text?.toString()
        )
        // The total is computed before tvCommit.isSelected is updated, so formValid in
        // calTotalPrice sees the previous validity state.
        binding?.priceText?.text = calTotalPrice().totalPrice
        // This flag is the only validity state, read by payFunc and calTotalPrice.
        binding?.tvCommit?.isSelected = params.isValid()
        return params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before initView and initListeners, because they reach every view
        // through binding?. and do nothing while it is null.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_buy_detail)
        initView()
        initListeners()
    }

    /**
     * Sums the deposit, rent and item costs. Example: a deposit of 100, a custom choice of 5 days
     * at perDayRentPrice 20 (rent 100) and 2 materials at 15 (30) give 230, so totalPrice is
     * "230.00".
     */
    private fun calTotalPrice(): BuyDetailDialogParams {
        val model = viewModel.hospitalDetail.value
        val pkg = model?.rentPkgList?.getOrNull(pkgCheckIndex)

        val depositPrice = model?.depositPrice ?: 0.0

        val rentPrice = when {
            // The custom option charges typed days times perDayRentPrice; any other package
            // charges its fixed price; with no package the rent is 0.
            pkg?.id == -1 -> (binding?.rentType?.text?.toString()?.toIntOrNull() ?: 0) * (model?.perDayRentPrice ?: 0.0)
            pkg != null -> pkg.price ?: 0.0
            else -> .0
        }
        val materialPrice = (binding?.materialCount?.text?.toString()?.toIntOrNull() ?: 0) * (model?.materialPrice ?: 0.0)

        val bellyBandPrice = (binding?.bellyBandCount?.text?.toString()?.toIntOrNull() ?: 0) * (model?.bellyBandPrice ?: 0.0)

        val interpretPrice =
            (binding?.interpretPkgCount?.text?.toString()?.toIntOrNull() ?: 0) * (model?.interpretPrice ?: 0.0)


        val t = depositPrice + rentPrice + materialPrice + bellyBandPrice + interpretPrice

        val depositPriceStr = getString(R.string.price_with_unit, depositPrice.toPriceString())
        val rentPriceStr = getString(R.string.price_with_unit, (rentPrice.toPriceString()))
        val materialPriceStr = getString(R.string.price_with_unit, (materialPrice.toPriceString()))
        val bellyBandPriceStr = getString(R.string.price_with_unit, (bellyBandPrice.toPriceString()))
        val interpretPriceStr = getString(R.string.price_with_unit, (interpretPrice.toPriceString()))
        val totalPriceStr = getString(R.string.price_with_unit, (t.toPriceString()))
        // This plain two-decimal string feeds priceText, while the unit-formatted strings above
        // are for the breakdown popup.
        val totalPrice = String.format("%.2f", t)

        // Reads the flag that syncParams last set.
        val formValid = binding?.tvCommit?.isSelected == true

        return BuyDetailDialogParams(
            depositPrice = depositPriceStr,
            rentCost = rentPriceStr,
            materialPrice = materialPriceStr,
            bellyBandPrice = bellyBandPriceStr,
            interpretationPrice = interpretPriceStr,
            payTotalPrice = totalPriceStr,
            valid = formValid,
            totalPrice = totalPrice
        )
    }
}

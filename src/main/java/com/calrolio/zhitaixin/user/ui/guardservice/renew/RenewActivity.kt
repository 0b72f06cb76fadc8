/*
 * Lets the user buy more interpretation counts, extend the service by days or by a rent package,
 * or buy materials or cummerbunds, and sends any order with a non-zero amount to payment. onCreate
 * binds the layout, initView starts the view model's load, and initListeners registers the radio,
 * picker and LiveData observers. serviceModelKt drives refreshLayout, hospitalDetail fills the
 * package menu, and applyRenew carries the order result back. The tab choice lives in renewType
 * and the days-or-package choice in renewServiceType, with pkgCheckIndex pointing into
 * rentPkgList; refreshRenewDate and requestRenew both read this shared state. A purchase that
 * needs no payment, or a successful payment, ends the screen with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import app.bindings.RenewServiceBinding
import com.calrolio.zhitaixin.user.R
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel
import com.calrolio.zhitaixin.user.ui.base.BaseActivity
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity
import com.calrolio.zhitaixin.user.utils.CommonUtils
import com.calrolio.zhitaixin.user.widget.NumPicker
import formatter.money
import app.model.InfoItem
import app.model.MediaDetail
import app.model.OrderInfo
import util.DateUtils
import util.SpanUtils
import java.util.Calendar
import java.util.Date

class RenewActivity : BaseActivity() {
    private val viewModel: RenewActivityVM by viewModels()
    /**
     * Position of the chosen package in hospitalDetail's rentPkgList; set back to 0 whenever
     * package mode is entered, and read by requestRenew and refreshRenewDate only when
     * renewServiceType is not 0.
     */
    private var pkgCheckIndex = 0
    /**
     * Sub-mode of the service tab, reusing the type constants: 0 (RENEW_TYPE_INTERPRET) renews by
     * the picker's day count, 1 (RENEW_TYPE_SERVICE) renews by a rent package.
     */
    private var renewServiceType = RENEW_TYPE_INTERPRET

    private lateinit var binding: RenewServiceBinding

    /**
     * Selected tab, set by the rgRenewContent listener and sent in the request as its number in
     * string form, e.g. "2" for materials.
     */
    private var renewType = RENEW_TYPE_INTERPRET

    /**
     * Fills all four tab panels from one service model, then picks the starting tab and refreshes
     * the end-date preview; a null model gives empty names and zero counts. Runs on every
     * serviceModelKt emission.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshLayout(serviceModel: ServiceModelKt?) {

        // A negative remaining-days value is shown as 0.
        val restDays = serviceModel?.restDays?.takeIf { it >= 0 } ?: 0// 剩余天数

        // interpret
        binding.renewInterpretLayout.also {
            val serviceName = serviceModel?.hospitalName ?: ""
            it.thirdText.text = getString(R.string.renew_title_with_hospital, serviceName)

            // The count is appended as its own SpannableString so only the number takes the main
            // colour, e.g. label, then "5", then 次.
            val tvRest = it.secondText
            tvRest.text = ""
            tvRest.append(getString(R.string.interpret_rest))
            val restCount = serviceModel?.surplusCount ?: 0
            val restCountS = SpannableString(restCount.toString())
            SpanUtils.setForegroundColor(restCountS, tvRest.resources.getColor(R.color.main))
            tvRest.append(restCountS)
            tvRest.append("次")

            // A null price leaves only the unit suffix, because orEmpty turns the missing amount
            // into an empty string.
            val price = serviceModel?.interpretPrice?.money().orEmpty() + "元/次"
            it.firstText.text = price
        }

        // service
        binding.renewServiceLayout.also {
            it.extraTextTwo.text = getString(R.string.renew_title_with_hospital, serviceModel?.hospitalName ?: "")
            val remainingDays = getString(R.string.renew_remaining_days, restDays.toString())
            it.menuPriceView.text = remainingDays

            val serviceEndTime = serviceModel?.serviceEndTime ?: 0L
            val serveEndTime = DateUtils.format(serviceEndTime, "yyyy-MM-dd")
            it.dataView.text = serveEndTime
            val perRenewPrice = serviceModel?.perDayRentPrice?.money() ?: ""
            it.extraTextOne.text = perRenewPrice

            // A null maxRenewDays counts as 0, so the picker cap is set to 0; only a negative
            // value skips setMax.
            if ((serviceModel?.maxRenewDays ?: 0) >= 0) {
                it.numPicker.setMax(serviceModel?.maxRenewDays ?: 0)
            }
        }

        // material
        binding.renewMaterialLayout.also {
            val tvRestDays = it.firstText
            tvRestDays.text = ""
            tvRestDays.append(getString(R.string.service_rest_days_))
            val restDaysS = SpannableString(restDays.toString())
            SpanUtils.setForegroundColor(restDaysS, tvRestDays.resources.getColor(R.color.main))
            tvRestDays.append(restDaysS)
            tvRestDays.append("天　")

            val price = serviceModel?.materialPrice?.money().orEmpty() + "元/支"
            it.secondText.text = price
        }

        binding.renewCummerbundLayout.also {
            val tvRestDays = it.cummerbundData
            tvRestDays.text = ""
            tvRestDays.append(getString(R.string.service_rest_days_))
            val restDaysS = SpannableString(restDays.toString())
            SpanUtils.setForegroundColor(restDaysS, tvRestDays.resources.getColor(R.color.main))
            tvRestDays.append(restDaysS)
            tvRestDays.append("天")

            val price = serviceModel?.bellybandPrice?.money().orEmpty() + "元/包"
            it.cummerbundMoney.text = price
        }

        // index of the radio button checked by default, skipping hidden ones
        var defaultCheckedRadio = 0
        // A charge type of 1 hides the interpretation tab and moves the default one child to the
        // right.
        if (serviceModel?.hospitalInterpretChargeType == 1) {
            binding.rbInterpretTimes.visibility = View.GONE
            defaultCheckedRadio += 1
        }
        // The service tab is hidden for a full-term service or when fewer than 1 renew day is
        // allowed. Only when it stays visible can INTENT_DEFAULT_CHECKED choose the tab. Example:
        // interpretation hidden, service visible, extra 0 gives max(1, 0) = 1, the service button;
        // both hidden gives child 2 whatever the caller asked. The toggle below fires the group
        // listener, which sets renewType and the panels.
        if (serviceModel?.isFullPregnant == true) {
            binding.rbServiceRenew.visibility = View.GONE
            defaultCheckedRadio += 1
        } else if ((serviceModel?.maxRenewDays ?: 0) < 1) {
            binding.rbServiceRenew.visibility = View.GONE
            defaultCheckedRadio += 1
        } else {
            binding.rbServiceRenew.visibility = View.VISIBLE
            // When service renewal is visible, the caller's index is used unless it falls on a
            // hidden button before it.
            defaultCheckedRadio =
                maxOf(defaultCheckedRadio, intent.getIntExtra(INTENT_DEFAULT_CHECKED, 0))
        }
        (binding.rgRenewContent.getChildAt(defaultCheckedRadio) as? RadioButton)?.toggle()

        // Run here so the preview uses the newly loaded service end time.
        refreshRenewDate()
    }

    /**
     * Checks the quantity for the selected tab, builds the request and hands it to the view model;
     * the answer comes through the applyRenew observer, which also closes the loading dialog. A
     * quantity of 0 or less shows a tab-specific toast and returns before the dialog opens.
     */
    private fun requestRenew() {
        val serviceModel = viewModel.serviceModelKt.value

        // renewCount and packageId are filled in per tab below; serviceId goes as a string, or
        // null when no service model has loaded.
        val request = RequestRenewModel("", renewType.toString(), serviceModel?.serviceId?.toString())
        when (renewType) {
            RENEW_TYPE_INTERPRET -> {
                val num: Int = binding.renewInterpretLayout.numPicker.getNum()
                if (num <= 0) {
                    DialogUtils.showToast(this, R.string.buy_interpret_count_tips, Toast.LENGTH_SHORT)
                    return
                }
                request.renewCount = num
            }
            RENEW_TYPE_SERVICE -> {
                val num: Int = binding.renewServiceLayout.numPicker.getNum()
                if (num <= 0) {
                    DialogUtils.showToast(this, R.string.buy_service_count_tips, Toast.LENGTH_SHORT)
                    return
                }
                request.renewCount = num
                // Day mode sends no packageId; package mode sends the id of the package at
                // pkgCheckIndex.
                val packageId =
                    if (renewServiceType == 0) null else viewModel.hospitalDetail.value?.rentPkgList?.get(
                        pkgCheckIndex
                    )?.id
                request.packageId = packageId
            }
            RENEW_TYPE_MATERIAL -> {
                val num: Int = binding.renewMaterialLayout.numPicker.getNum()
                if (num <= 0) {
                    DialogUtils.showToast(this, R.string.buy_material_count_tips, Toast.LENGTH_SHORT)
                    return
                }
                request.renewCount = num
            }
            RENEW_TYPE_CUMMERBUND -> {
                val num: Int = binding.renewCummerbundLayout.cummerbundPicker.getNum()
                if (num <= 0) {
                    DialogUtils.showToast(this, R.string.buy_count_tips, Toast.LENGTH_SHORT)
                    return
                }
                request.renewCount = num
            }
        }
        DialogUtils.showLoadingDialog(this, R.string.waiting)
        viewModel.applyRenew(request)
    }

    /**
     * Starts the service tab in day mode, with the same layout state as the renewTypeDays branch
     * of the renewGroup listener, then triggers the load. With INTENT_NEED_REQUEST the view model
     * is queried with null; otherwise with the passed MediaDetail converted, or null if the extra
     * is missing or not a MediaDetail. Observers attach later in initListeners, and LiveData still
     * delivers the latest value to them.
     */
    private fun initView() {
        binding.renewServiceLayout.renewRadio.isChecked = true
        binding.renewServiceLayout.renewDaysLayout.visibility = View.GONE
        binding.renewServiceLayout.renewTypesLayout.visibility = View.VISIBLE
        val intent = intent
        val serviceModel = intent.getParcelableExtra<Parcelable>("intent_service_model") as? MediaDetail
        if (intent.getBooleanExtra(INTENT_NEED_REQUEST, false)) {
            viewModel.queryHospitalDetail(null)
        } else {
            viewModel.queryHospitalDetail(serviceModel?.toServiceModelKt())
        }
    }

    /**
     * Click handler for a package item: unchecks every RenewMenuItem in flexLayout, checks the
     * clicked one, stores its index for requestRenew, shows the package price in unitView and
     * updates the end-date preview.
     */
    private fun chooseRentType(
        item: RenewMenuItem,
        index: Int,
        rentPkg: ResponseQueryMonitorServicePriceSetModel.RentPkgListModel
    ) {
        binding.renewServiceLayout.flexLayout.children.forEach {
            (it as? RenewMenuItem)?.isChecked = false
        }
        item.isChecked = true
        pkgCheckIndex = index
        binding.renewServiceLayout.unitView.text = rentPkg.price?.money() ?: ""
        refreshRenewDate()
    }

    private fun initListeners() {

        // back
        binding.titleBar.setLeftClickListener { finish() }

        // change type
        binding.rgRenewContent.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each branch sets renewType and shows only the matching panel; the toggle in
                // refreshLayout also lands here.
                R.id.rbInterpretTimes -> {
                    renewType = RENEW_TYPE_INTERPRET
                    binding.renewInterpretLayout.root.visibility = View.VISIBLE
                    binding.renewServiceLayout.root.visibility = View.GONE
                    binding.renewMaterialLayout.root.visibility = View.GONE
                    binding.renewCummerbundLayout.root.visibility = View.GONE
                }
                R.id.rbServiceRenew -> {
                    renewType = RENEW_TYPE_SERVICE
                    binding.renewInterpretLayout.root.visibility = View.GONE
                    binding.renewServiceLayout.root.visibility = View.VISIBLE
                    binding.renewMaterialLayout.root.visibility = View.GONE
                    binding.renewCummerbundLayout.root.visibility = View.GONE
                }
                R.id.rbBuySupplies -> {
                    renewType = RENEW_TYPE_MATERIAL
                    binding.renewInterpretLayout.root.visibility = View.GONE
                    binding.renewServiceLayout.root.visibility = View.GONE
                    binding.renewMaterialLayout.root.visibility = View.VISIBLE
                    binding.renewCummerbundLayout.root.visibility = View.GONE
                }
                R.id.rbBuyCummerbund -> {
                    renewType = RENEW_TYPE_CUMMERBUND
                    binding.renewInterpretLayout.root.visibility = View.GONE
                    binding.renewServiceLayout.root.visibility = View.GONE
                    binding.renewMaterialLayout.root.visibility = View.GONE
                    binding.renewCummerbundLayout.root.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        // submit
        binding.tvBuyNow.setOnClickListener { requestRenew() }

        // The day picker updates the preview on every change; onMax shows the allowed maximum from
        // the current service model.
        binding.renewServiceLayout.numPicker.setOnNumChangedListener(object : NumPicker.OnNumChangedListener {
            override fun onChanged(newNum: Int) {
                refreshRenewDate()
            }

            override fun onMax() {
                val maxRenewDays = viewModel.serviceModelKt.value?.maxRenewDays ?: 0
                DialogUtils.showToast(this@RenewActivity, getString(R.string.max_renew_days, maxRenewDays), Toast.LENGTH_SHORT)
            }

        })

        // Switches the service tab between day mode and package mode. Each branch resets its own
        // selection and price text (picker to 1, or the first package at index 0) before
        // refreshing the preview.
        binding.renewServiceLayout.renewGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.renewTypeDays -> {
                    renewServiceType = RENEW_TYPE_INTERPRET
                    binding.renewServiceLayout.renewDaysLayout.visibility = View.GONE
                    binding.renewServiceLayout.renewTypesLayout.visibility = View.VISIBLE
                    binding.renewServiceLayout.numPicker.setNum(1)
                    binding.renewServiceLayout.extraTextOne.text =
                        viewModel.serviceModelKt.value?.perDayRentPrice?.money() ?: ""
                    refreshRenewDate()
                }
                R.id.renewTypeMenu -> {
                    renewServiceType = RENEW_TYPE_SERVICE
                    binding.renewServiceLayout.renewDaysLayout.visibility = View.VISIBLE
                    binding.renewServiceLayout.renewTypesLayout.visibility = View.GONE
                    binding.renewServiceLayout.flexLayout.children.forEach {
                        (it as? RenewMenuItem)?.isChecked = false
                    }
                    (binding.renewServiceLayout.flexLayout.children.firstOrNull() as? RenewMenuItem)?.isChecked = true
                    pkgCheckIndex = 0
                    binding.renewServiceLayout.unitView.text =
                        viewModel.hospitalDetail.value?.rentPkgList?.getOrNull(pkgCheckIndex)?.price?.money() ?: ""
                    refreshRenewDate()
                }
            }
        }

        // Adds one RenewMenuItem per rent package to flexLayout, the first checked to match
        // pkgCheckIndex's starting 0; each click passes the item's list index to chooseRentType.
        viewModel.hospitalDetail.observe(this) { detail ->
            detail?.rentPkgList?.forEachIndexed { index, rentPkg ->
                val item = RenewMenuItem(this)
                item.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                item.initView(index, rentPkg)
                item.isChecked = index == 0
                item.setOnClickListener {
                    chooseRentType(item, index, rentPkg)
                }
                binding.renewServiceLayout.flexLayout.addView(item)
            }
        }

        viewModel.serviceModelKt.observe(this) {
            refreshLayout(it)
        }
        // Result of applyRenew: null means no answer, shown as a timeout toast. The amount is
        // rounded to two decimals; zero means nothing to pay, so the screen closes with RESULT_OK
        // at once. Otherwise an OrderInfo with the amount and orderId goes to PayActivity, and
        // onActivityResult ends the flow.
        viewModel.applyRenew.observe(this) {
            DialogUtils.cancelLoadingDialog()
            if (it == null) {
                DialogUtils.showToast(this, R.string.time_out, Toast.LENGTH_SHORT)
                return@observe
            }
            val price = CommonUtils.round(it.renewMoney?.toFloat() ?: 0f, 2)
            if (price == 0f) {
                DialogUtils.showToast(this, R.string.buy_success, Toast.LENGTH_SHORT)
                setResult(Activity.RESULT_OK)
                finish()
                return@observe
            }
            val orderInfo = OrderInfo(1)
            orderInfo.price = price
            orderInfo.targetId = it.orderId ?: ""
            val list: MutableList<InfoItem> = ArrayList()
            list.add(InfoItem(getString(R.string.order_data), getString(R.string.renew_service)))
            orderInfo.items = list
            PayActivity.launch(this, orderInfo, REQUEST_CODE_PAY)
        }
    }

    /**
     * Previews the new end date in titleView: serviceEndTime plus the picker's days in day mode,
     * or plus the chosen package's days in package mode. Example: a picker at 30 moves the date 30
     * calendar days forward, Calendar rolling month and year as needed. With no end time nothing
     * changes; a package without days shows the unchanged end date.
     */
    private fun refreshRenewDate() {
        val serviceModel = viewModel.serviceModelKt.value
        serviceModel?.serviceEndTime?.also {
            val renewDate = Date(it)
            val calendar = Calendar.getInstance()
            calendar.time = renewDate
            if (renewServiceType == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, binding.renewServiceLayout.numPicker.getNum())
            } else {
                viewModel.hospitalDetail.value?.rentPkgList?.getOrNull(pkgCheckIndex)?.days?.also {
                    calendar.add(Calendar.DAY_OF_MONTH, it)
                }
            }
            binding.renewServiceLayout.titleView.text =
                SpannableString(DateUtils.format(calendar.time.time, "yyyy-MM-dd")).apply {
                    SpanUtils.setForegroundColor(this, resources.getColor(R.color.main))
                }
        }
    }

    /**
     * Only a successful payment started with REQUEST_CODE_PAY closes this screen and passes
     * RESULT_OK on; any other result leaves the user here to try again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before initView and initListeners, which both use it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_renew)
        initView()
        initListeners()
    }

    companion object {
        /**
         * Request code for PayActivity, matched in onActivityResult.
         */
        private const val REQUEST_CODE_PAY = 1001

        private const val INTENT_NEED_REQUEST = "intent_need_request"
        private const val INTENT_DEFAULT_CHECKED = "intent_default_checked"
        /**
         * These values are also the tab numbers sent in the request, and 0 and 1 double as
         * renewServiceType's day and package modes.
         */
        private const val RENEW_TYPE_INTERPRET = 0
        private const val RENEW_TYPE_SERVICE = 1
        private const val RENEW_TYPE_MATERIAL = 2
        private const val RENEW_TYPE_CUMMERBUND = 3

        /**
         * Defaults to tab index 0, which refreshLayout moves past hidden tabs.
         */
        @JvmStatic
        fun launch(activity: Activity, serviceModel: MediaDetail?, needRequest: Boolean, requestCode: Int) {
            launch(activity, serviceModel, needRequest, 0, requestCode)
        }

        @JvmStatic
        fun launch(
            activity: Activity, serviceModel: MediaDetail?,
            needRequest: Boolean, defaultChecked: Int, requestCode: Int
        ) {
            val intent = Intent()
            intent.putExtra(INTENT_NEED_REQUEST, needRequest)
            // Stored under the literal key that initView reads back.
            intent.putExtra("intent_service_model", serviceModel)
            intent.putExtra(INTENT_DEFAULT_CHECKED, defaultChecked)
            BaseActivity.launch(activity, intent, RenewActivity::class.java, requestCode)
        }

        /**
         * Always sets INTENT_NEED_REQUEST, so initView queries with null and does not use the
         * passed model.
         */
        @JvmStatic
        fun launch(activity: Activity, serviceModel: MediaDetail?, requestCode: Int) {
            launch(activity, serviceModel, true, requestCode)
        }

    }
}

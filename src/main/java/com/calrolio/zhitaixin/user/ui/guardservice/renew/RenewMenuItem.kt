/*
 * A selectable row that shows one rent package as its day count, inflated from LinearTextBinding
 * into this FrameLayout. initView stores the id and package and resets the row to unselected with
 * the first-title text color. isEnable and isChecked each set a state on the container and recolor
 * the text: checked uses the main color, enabled or unchecked uses the first-title color, and
 * disabled uses the second-title color. Both setters write the text color, so whichever runs last
 * decides it.
 */
package com.calrolio.zhitaixin.user.ui.guardservice.renew

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import app.bindings.LinearTextBinding

import com.calrolio.zhitaixin.user.R
import com.calrolio.zhitaixin.user.new_network.data.ResponseQueryMonitorServicePriceSetModel

class RenewMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: LinearTextBinding

    private var id: Int = 0
    private var model: ResponseQueryMonitorServicePriceSetModel.RentPkgListModel? = null

    var isEnable: Boolean = true
        set(value) {
            field = value
            binding?.container?.isEnabled = value

            if (value) {
                binding?.textView?.setTextColor(
                    resources.getColor(R.color.colorFirstTitle)
                )
            } else {
                binding?.textView?.setTextColor(
                    resources.getColor(R.color.colorSecondTitle)
                )
            }
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            binding?.container?.isSelected = value

            if (value) {
                binding?.textView?.setTextColor(
                    resources.getColor(R.color.main)
                )
            } else {
                binding?.textView?.setTextColor(
                    resources.getColor(R.color.colorFirstTitle)
                )
            }
        }

    init {
        binding = app.bindings.LinearTextBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }

    fun initView(
        id: Int,
        model: ResponseQueryMonitorServicePriceSetModel.RentPkgListModel?
    ) {
        this@RenewMenuItem.id = id
        this@RenewMenuItem.model = model

        binding?.textView?.apply {
            // A package with null days shows 0 days.
            text = context.getString(
                R.string.renew_rent_days_with_unit,
                "${model?.days ?: 0}"
            )
            setTextColor(
                resources.getColor(R.color.colorFirstTitle)
            )
        }

        // This writes the container directly and leaves the isChecked field unchanged.
        binding?.container?.isSelected = false
    }
}

/*
 * Abstract base binding that keeps twelve views of a service layout as final fields, so callers
 * reach them through the binding. The subclass constructor looks the views up and passes them in
 * parameter order. Each parameter is stored in the field at the same position, so the order of the
 * arguments alone decides which view lands in which field. No binding variable is observed, hence
 * the 0 field count passed to ViewDataBinding.
 */
package app.bindings;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.calrolio.zhitaixin.user.widget.NumPicker;

public abstract class ServiceBindingBase extends ViewDataBinding {

    public final AppCompatTextView titleView;
    public final AppCompatTextView dataView;
    public final AppCompatTextView unitView;
    public final NumPicker numPicker;
    public final AppCompatTextView menuPriceView;
    public final AppCompatRadioButton renewRadio;
    public final LinearLayoutCompat renewTypesLayout;
    public final LinearLayoutCompat renewDaysLayout;
    public final RadioGroup renewGroup;
    public final FlexboxLayout flexLayout;
    public final AppCompatTextView extraTextOne;
    public final AppCompatTextView extraTextTwo;

    /**
     * The parameters title, data and unit fill titleView, dataView and unitView; every other
     * parameter goes to the field of the same name.
     */
    public ServiceBindingBase(Object bindingComponent, View root, AppCompatTextView title,
            AppCompatTextView data, AppCompatTextView unit, NumPicker numPicker,
            AppCompatTextView menuPriceView, AppCompatRadioButton renewRadio, LinearLayoutCompat renewTypesLayout,
            LinearLayoutCompat renewDaysLayout, RadioGroup renewGroup, FlexboxLayout flexLayout,
            AppCompatTextView extraTextOne, AppCompatTextView extraTextTwo) {
        super(bindingComponent, root, 0);
        this.titleView = title;
        this.dataView = data;
        this.unitView = unit;
        this.numPicker = numPicker;
        this.menuPriceView = menuPriceView;
        this.renewRadio = renewRadio;
        this.renewTypesLayout = renewTypesLayout;
        this.renewDaysLayout = renewDaysLayout;
        this.renewGroup = renewGroup;
        this.flexLayout = flexLayout;
        this.extraTextOne = extraTextOne;
        this.extraTextTwo = extraTextTwo;
    }
}

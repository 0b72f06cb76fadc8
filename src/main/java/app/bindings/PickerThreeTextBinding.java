/*
 * Abstract base binding that stores a NumPicker and three TextViews as final fields, filled once
 * from the views the subclass constructor looks up. It passes 0 observed local fields to
 * ViewDataBinding.
 */
package app.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.widget.NumPicker;

public abstract class PickerThreeTextBinding extends ViewDataBinding {

    public final NumPicker numPicker;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;

    public PickerThreeTextBinding(Object bindingComponent, View root, NumPicker numPicker,
            TextView firstText, TextView secondText, TextView thirdText) {
        super(bindingComponent, root, 0);
        this.numPicker = numPicker;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }
}

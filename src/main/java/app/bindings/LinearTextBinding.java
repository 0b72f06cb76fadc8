/*
 * Abstract binding that holds a LinearLayoutCompat container and one AppCompatTextView, set once
 * by the subclass constructor. Its static inflate method returns whatever binding DataBindingUtil
 * creates for layout_renew_menu_item.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;

public abstract class LinearTextBinding extends ViewDataBinding {

    public final LinearLayoutCompat container;
    public final AppCompatTextView textView;

    public LinearTextBinding(Object bindingComponent, View root, LinearLayoutCompat container, AppCompatTextView textView) {
        // The 0 is the count of observed local fields, since no binding variable is watched.
        super(bindingComponent, root, 0);
        this.container = container;
        this.textView = textView;
    }

    public static final int initialFlag = 0;

    /** Inflates layout_renew_menu_item into parent and binds it. */
    public static LinearTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, parent only supplies layout parameters and the inflated view
        // is not added to it.
        return DataBindingUtil.inflate(inflater, R.layout.layout_renew_menu_item, parent, attachToParent);
    }
}

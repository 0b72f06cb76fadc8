package app.bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a layout of one LinearLayoutCompat container holding one AppCompatTextView. Subclasses
 * supply both views from their binding array.
 */
public abstract class LinearTextBinding extends ViewDataBinding {

    public final LinearLayoutCompat container;
    public final AppCompatTextView textView;

    public LinearTextBinding(Object bindingComponent, View root, LinearLayoutCompat container, AppCompatTextView textView) {
        super(root, 0, bindingComponent);
        this.container = container;
        this.textView = textView;
    }

    public static final int initialFlag = 0;
}

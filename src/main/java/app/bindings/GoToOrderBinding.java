package app.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Holds only the goToOrder button of its layout.
 */
public abstract class GoToOrderBinding extends ViewDataBinding {
  public static final int localFieldCount = 0;

  @NonNull public final AppCompatTextView goToOrder;

  public GoToOrderBinding(Object _bindingComponent, View _root, AppCompatTextView goToOrder) {
    // Passes localFieldCount, which is 0, so nothing is observed.
    super(_root, localFieldCount, _bindingComponent);
    this.goToOrder = goToOrder;
  }
}

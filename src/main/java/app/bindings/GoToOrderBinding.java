package app.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;

/**
 * Wraps the dialog_make_order_success layout and exposes only its goToOrder text view; bind
 * attaches this type to a view already inflated from that layout.
 */
public abstract class GoToOrderBinding extends ViewDataBinding {
  /**
   * Zero, so the base class tracks no observable fields.
   */
  public static final int localFieldCount = 0;

  @NonNull public final AppCompatTextView goToOrder;

  public GoToOrderBinding(Object _bindingComponent, View _root, AppCompatTextView goToOrder) {
    super(_bindingComponent, _root, localFieldCount);
    this.goToOrder = goToOrder;
  }

  /** The binding of an inflated dialog_make_order_success layout, given its root view. */
  public static GoToOrderBinding bind(@NonNull View view) {
    return (GoToOrderBinding) bind(null, view, R.layout.dialog_make_order_success);
  }
}

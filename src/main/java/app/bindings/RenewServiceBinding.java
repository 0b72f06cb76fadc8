/*
 * Binds the renew-service screen. It holds a title bar, a radio group with interpret-times and
 * service-renew buttons, a tvBuyNow text view, and four nested bindings for the included
 * interpret, service, material and cummerbund layouts, all inside rootLayout. Holding the child
 * bindings lets the subclass invalidate, query and execute them together with this one.
 */
package app.bindings;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.TitleBar;

public abstract class RenewServiceBinding extends ViewDataBinding {
  /**
   * A nested binding for an included layout, not a view; its own fields reach the picker views.
   */
  @NonNull public final CummerbundPickerBinding renewCummerbundLayout;

  @NonNull public final ConstraintLayout rootLayout;

  @NonNull public final PickerThreeTextBinding renewInterpretLayout;

  @NonNull public final PickerTwoTextBinding renewMaterialLayout;

  @NonNull public final ServiceBindingBase renewServiceLayout;

  @NonNull public final ExtRadioButton rbInterpretTimes;

  @NonNull public final ExtRadioButton rbServiceRenew;

  @NonNull public final RadioGroup rgRenewContent;

  @NonNull public final TitleBar titleBar;

  @NonNull public final TextView tvBuyNow;

  public RenewServiceBinding(Object _bindingComponent, View _root,
      CummerbundPickerBinding renewCummerbundLayout, ConstraintLayout rootLayout,
      PickerThreeTextBinding renewInterpretLayout, PickerTwoTextBinding renewMaterialLayout,
      ServiceBindingBase renewServiceLayout, ExtRadioButton rbInterpretTimes,
      ExtRadioButton rbServiceRenew, RadioGroup rgRenewContent, TitleBar titleBar,
      TextView tvBuyNow) {
    // The base constructor takes 4 as its count of observable local fields.
    super(_bindingComponent, _root, 4);
    this.renewCummerbundLayout = renewCummerbundLayout;
    this.rootLayout = rootLayout;
    this.renewInterpretLayout = renewInterpretLayout;
    this.renewMaterialLayout = renewMaterialLayout;
    this.renewServiceLayout = renewServiceLayout;
    this.rbInterpretTimes = rbInterpretTimes;
    this.rbServiceRenew = rbServiceRenew;
    this.rgRenewContent = rgRenewContent;
    this.titleBar = titleBar;
    this.tvBuyNow = tvBuyNow;
  }
}

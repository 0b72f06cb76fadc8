/*
 * Exposes the value text views of the dialog_buy_detail layout (deposit, rent cost, material,
 * belly band, interpretation money and pay total) plus the bottom bar's price container, price
 * text and commit button. bind attaches the type to a view already inflated from that layout, and
 * the fields are fixed at construction.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;

public abstract class PriceDetailBinding extends ViewDataBinding {
  public static final int localFieldCount = 0;

  /**
   * Filled from the belly_band_text view in slot 9.
   */
  @NonNull public final AppCompatTextView belllyBandText;

  /**
   * The LinearLayoutCompat holding the price; the surrounding bottomBarLinear is mapped but not
   * exposed.
   */
  @NonNull public final LinearLayoutCompat bottomBarPrice;

  @NonNull public final AppCompatTextView depositText;

  @NonNull public final AppCompatTextView interpretationMoneyText;

  @NonNull public final AppCompatTextView materialText;

  @NonNull public final AppCompatTextView payTotalText;

  @NonNull public final AppCompatTextView priceText;

  @NonNull public final AppCompatTextView rentCostText;

  @NonNull public final AppCompatTextView tvCommit;

  public PriceDetailBinding(Object _bindingComponent, View _root,
      AppCompatTextView belllyBandText, LinearLayoutCompat bottomBarPrice,
      AppCompatTextView depositText, AppCompatTextView interpretationMoneyText,
      AppCompatTextView materialText, AppCompatTextView payTotalText, AppCompatTextView priceText,
      AppCompatTextView rentCostText, AppCompatTextView tvCommit) {
    // No observable local fields are tracked.
    super(_bindingComponent, _root, 0);
    this.belllyBandText = belllyBandText;
    this.bottomBarPrice = bottomBarPrice;
    this.depositText = depositText;
    this.interpretationMoneyText = interpretationMoneyText;
    this.materialText = materialText;
    this.payTotalText = payTotalText;
    this.priceText = priceText;
    this.rentCostText = rentCostText;
    this.tvCommit = tvCommit;
  }

  /** The binding of an inflated dialog_buy_detail layout, given its root view. */
  public static PriceDetailBinding bind(@NonNull View view) {
    // The cast expects DataBindingUtil to return the generated type for this layout.
    return (PriceDetailBinding) bind(null, view, R.layout.dialog_buy_detail);
  }
}

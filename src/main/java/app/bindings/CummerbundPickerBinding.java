/*
 * Holds the three views of the cummerbund picker layout that callers use, a NumPicker and two
 * TextViews, set once by the generated subclass constructor and never reassigned.
 */
package app.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.widget.NumPicker;

public abstract class CummerbundPickerBinding extends ViewDataBinding {
  @NonNull public final NumPicker cummerbundPicker;

  @NonNull public final TextView cummerbundData;

  @NonNull public final TextView cummerbundMoney;

  public CummerbundPickerBinding(Object _bindingComponent, View _root,
      NumPicker cummerbundPicker, TextView cummerbundData, TextView cummerbundMoney) {
    // Zero observable local fields, since this binding has no data variables to watch.
    super(_bindingComponent, _root, 0);
    this.cummerbundPicker = cummerbundPicker;
    this.cummerbundData = cummerbundData;
    this.cummerbundMoney = cummerbundMoney;
  }
}

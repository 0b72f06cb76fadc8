/*
 * Exposes four text views of the dialog_improve_user_info layout (birthday, exceptedDate, cancel
 * and save) and offers bind to wrap a view already inflated from that layout.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;

public abstract class EditMomInfoBinding extends ViewDataBinding {
  /**
   * Passed to the base constructor; zero means the base class tracks no observable variables.
   */
  public static final int localFieldCount = 0;

  @NonNull public final AppCompatTextView birthday;

  @NonNull public final AppCompatTextView cancel;

  @NonNull public final AppCompatTextView exceptedDate;

  @NonNull public final AppCompatTextView save;

  public EditMomInfoBinding(Object _bindingComponent, View _root, AppCompatTextView birthday,
      AppCompatTextView cancel, AppCompatTextView exceptedDate, AppCompatTextView save) {
    super(_bindingComponent, _root, localFieldCount);
    this.birthday = birthday;
    this.cancel = cancel;
    this.exceptedDate = exceptedDate;
    this.save = save;
  }

  /** The binding of an inflated dialog_improve_user_info layout, given its root view. */
  public static EditMomInfoBinding bind(@NonNull View view) {
    // Supplies no binding component, and the cast expects the view to have been inflated from this
    // layout.
    return (EditMomInfoBinding) bind(null, view, R.layout.dialog_improve_user_info);
  }
}

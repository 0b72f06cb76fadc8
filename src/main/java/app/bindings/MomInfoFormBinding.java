/*
 * Holds the views of an input form: editable fields for momName, momMobile, rentType and the
 * material, belly band and interpretation package counts; text views for momBirthday, expectedDate
 * and serverStartTime; the rentTypeGroup flexbox and the inputRentDaysLinear row; and a bottom bar
 * with priceText, depositPrice and tvCommit. The fields are final and are filled once by the
 * generated subclass, which takes them from fixed slots of a mapped view array.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;

public abstract class MomInfoFormBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayoutCompat bottomBarPrice;

    @NonNull
    public final AppCompatEditText bellyBandCount;

    /**
     * A text view, not an editable field like momName; momBirthday and serverStartTime are the
     * same.
     */
    @NonNull
    public final AppCompatTextView expectedDate;

    @NonNull
    public final AppCompatEditText interpretPkgCount;

    @NonNull
    public final AppCompatEditText materialCount;

    @NonNull
    public final AppCompatTextView momBirthday;

    @NonNull
    public final AppCompatEditText momMobile;

    @NonNull
    public final AppCompatEditText momName;

    /**
     * Editable field filled from etRentType, kept separate from the rentTypeGroup flexbox.
     */
    @NonNull
    public final AppCompatEditText rentType;

    @NonNull
    public final AppCompatTextView serverStartTime;

    /**
     * Filled from the inputRentDaysLinear view, which is a row container rather than an input
     * field.
     */
    @NonNull
    public final LinearLayoutCompat inputRentDaysLinear;

    @NonNull
    public final AppCompatTextView priceText;

    @NonNull
    public final FlexboxLayout rentTypeGroup;

    @NonNull
    public final AppCompatTextView tvCommit;

    @NonNull
    public final AppCompatTextView depositPrice;

    public MomInfoFormBinding(Object _bindingComponent, View _root, LinearLayoutCompat bottomBarPrice, AppCompatEditText bellyBandCount, AppCompatTextView expectedDate, AppCompatEditText interpretPkgCount, AppCompatEditText materialCount, AppCompatTextView momBirthday, AppCompatEditText momMobile, AppCompatEditText momName, AppCompatEditText rentType, AppCompatTextView serverStartTime, LinearLayoutCompat inputRentDaysLinear, AppCompatTextView priceText, FlexboxLayout rentTypeGroup, AppCompatTextView tvCommit, AppCompatTextView depositPrice) {
        // Zero observable local fields, because the form has no bound variables.
        super(_bindingComponent, _root, 0);
        this.bottomBarPrice = bottomBarPrice;
        this.bellyBandCount = bellyBandCount;
        this.expectedDate = expectedDate;
        this.interpretPkgCount = interpretPkgCount;
        this.materialCount = materialCount;
        this.momBirthday = momBirthday;
        this.momMobile = momMobile;
        this.momName = momName;
        this.rentType = rentType;
        this.serverStartTime = serverStartTime;
        this.inputRentDaysLinear = inputRentDaysLinear;
        this.priceText = priceText;
        this.rentTypeGroup = rentTypeGroup;
        this.tvCommit = tvCommit;
        this.depositPrice = depositPrice;
    }
}

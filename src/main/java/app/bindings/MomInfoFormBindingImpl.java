/*
 * Turns an inflated form layout into its binding. The static table assigns 18 view IDs to slots 1
 * to 18, mapBindings fills a 19-slot array with the root in slot 0, and the private constructor
 * casts 15 of those slots into the base fields. It then clears the root's tag, registers itself
 * under R.id.dataBinding and marks itself dirty. A binding pass sets no view values and only
 * clears the flag.
 */
package app.bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calrolio.zhitaixin.user.R;

public final class MomInfoFormBindingImpl extends MomInfoFormBinding  {

    /**
     * Most IDs prefixed et or tv become fields without the prefix; for example, etMomName in slot
     * 2 becomes momName.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.etMomName, 2);
        sViewsWithIds.put(R.id.etMomBirthday, 3);
        sViewsWithIds.put(R.id.etExpectedDate, 4);
        sViewsWithIds.put(R.id.etMomMobile, 5);
        sViewsWithIds.put(R.id.tvDepositPrice, 6);
        sViewsWithIds.put(R.id.rentTypeGroup, 7);
        sViewsWithIds.put(R.id.inputRentDaysLinear, 8);
        sViewsWithIds.put(R.id.etRentType, 9);
        sViewsWithIds.put(R.id.etMaterialCount, 10);
        sViewsWithIds.put(R.id.etBellyBandCount, 11);
        sViewsWithIds.put(R.id.etInterpretPkgCount, 12);
        sViewsWithIds.put(R.id.etServerStartTime, 13);
        sViewsWithIds.put(R.id.bottomBarLinearDivider, 14);
        sViewsWithIds.put(R.id.bottomBarLinear, 15);
        sViewsWithIds.put(R.id.bottomBarPrice, 16);
        sViewsWithIds.put(R.id.priceText, 17);
        sViewsWithIds.put(R.id.tvCommit, 18);
    }

    public MomInfoFormBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private MomInfoFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1, 14 and 15 (title_bar, bottomBarLinearDivider and bottomBarLinear) are mapped
        // but not passed on. For example, slot 11 (etBellyBandCount) becomes bellyBandCount and
        // slot 6 (tvDepositPrice) becomes depositPrice.
        super(bindingComponent, root
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[16]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[12]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (com.google.android.flexbox.FlexboxLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        // DataBindingUtil.getBinding on the root finds this instance through this tag.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero from construction until executeBindings runs.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set, the same value as -1; the constructor replaces it with 1.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Sets up view binding for a layout that has no binding variables. The static table gives each
 * view id a slot, and the constructor collects the views into those slots through mapBindings. It
 * hands four of them to PickerThreeTextBinding, tags the root with this object and requests a
 * first rebind. The flag methods only record whether a rebind is pending, and executeBindings
 * changes no view.
 */
package app.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.widget.NumPicker;

public final class InterpretPickerBinding extends PickerThreeTextBinding {

    /**
     * Slots start at 1 because slot 0 holds the root layout, so the array size passed to
     * mapBindings is the highest slot plus one, 9.
     */
    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tvTitle, 1);
        viewIdMap.put(R.id.tvInterpretRest, 2);
        viewIdMap.put(R.id.viewDivider, 3);
        viewIdMap.put(R.id.tvServiceRent, 4);
        viewIdMap.put(R.id.tvInterpretMoney, 5);
        viewIdMap.put(R.id.viewDivider1, 6);
        viewIdMap.put(R.id.tvBuyTimes, 7);
        viewIdMap.put(R.id.pickInterpret, 8);
    }

    /**
     * -1 sets every bit, so hasPendingBindings() returns true until executeBindings() zeroes it.
     */
    public long mDirtyFlags = -1L;

    public InterpretPickerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdMap));
    }

    private InterpretPickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8 becomes numPicker, and slots 5, 2 and 1 become firstText, secondText and
        // thirdText in that order; slots 3, 4, 6 and 7 are looked up but not kept.
        super(bindingComponent, root, ((NumPicker) bindings[8]), ((TextView) bindings[5]), ((TextView) bindings[2]), ((TextView) bindings[1]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Tagging the root with R.id.dataBinding lets DataBindingUtil.getBinding(root) return this
        // object.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = (long) 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value counts as pending, whether it is the -1 from the field
            // initializer or the 1 from invalidateAll.
            if ((mDirtyFlags != (long) 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = (long) 1;
        }
        requestRebind();
    }

}

/*
 * Sets up view binding for a layout without binding variables. A static id-to-slot table feeds
 * mapBindings, and the constructor passes three of the found views to PickerTwoTextBinding. It
 * then tags the root with this binding and invalidates it, so a first rebind is scheduled.
 * executeBindings only clears the pending flag, because there are no values to push into views.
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

public final class MaterialPickerBinding extends PickerTwoTextBinding {

    /**
     * Ids map to slots 1 to 8, since slot 0 is the root layout; this is why mapBindings is given a
     * size of 9.
     */
    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tvMaterialTitle, 1);
        viewIdMap.put(R.id.tvMaterialData, 2);
        viewIdMap.put(R.id.viewDivider, 3);
        viewIdMap.put(R.id.tvMaterialName, 4);
        viewIdMap.put(R.id.tvMaterialMoney, 5);
        viewIdMap.put(R.id.viewDivider1, 6);
        viewIdMap.put(R.id.tvBuyCount, 7);
        viewIdMap.put(R.id.pickMaterial, 8);
    }

    /**
     * Starts with every bit set, so a binding reports pending work from the moment it is
     * constructed.
     */
    public long mDirtyFlags = -1L;

    public MaterialPickerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdMap));
    }

    private MaterialPickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8 becomes numPicker, and slots 2 and 5 become firstText and secondText; slots 1, 3,
        // 4, 6 and 7 are mapped but not kept as fields.
        super(bindingComponent, root, ((NumPicker) bindings[8]), ((TextView) bindings[2]), ((TextView) bindings[5]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Runs last, so the views and the R.id.dataBinding tag are in place before requestRebind() is called
        // with the dirty flag set to 1.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole rebind here, as there are no expressions to evaluate.
            mDirtyFlags = (long) 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means pending, so this stays true until executeBindings has run at least
            // once after the last invalidateAll.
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

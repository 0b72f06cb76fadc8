/*
 * Builds the picker binding from an inflated view tree. The static table maps view IDs to slots,
 * mapBindings fills the slot array, and the private constructor hands three slots to the base
 * class and then marks everything dirty. With no variables, executeBindings only clears the dirty
 * flag.
 */
package app.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.widget.NumPicker;

public final class CummerbundPickerBindingImpl extends CummerbundPickerBinding {

    /**
     * Maps each view ID to a slot index. Slot 0 is reserved for the root, so the IDs start at 1.
     */
    public static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.tvCummerbundTitle, 1);
        viewsWithIds.put(R.id.tvCummerbundData, 2);
        viewsWithIds.put(R.id.viewDivider, 3);
        viewsWithIds.put(R.id.tvCummerbundName, 4);
        viewsWithIds.put(R.id.tvCummerbundMoney, 5);
        viewsWithIds.put(R.id.viewDivider1, 6);
        viewsWithIds.put(R.id.tvBuyCount, 7);
        viewsWithIds.put(R.id.pickCummerbund, 8);
    }

    public CummerbundPickerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root at 0 plus the eight IDs above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, viewsWithIds));
    }

    private CummerbundPickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8 is pickCummerbund, 2 is tvCummerbundData and 5 is tvCummerbundMoney. The other
        // mapped views are found but not exposed.
        super(bindingComponent, root, (NumPicker) bindings[8], (TextView) bindings[2], (TextView) bindings[5]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Lets DataBindingUtil.getBinding(root) return this binding.
        root.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) { this.mDirtyFlags = 1L; }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) { return mDirtyFlags != 0L; }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L; }
    }

    public long mDirtyFlags = -1L;
}

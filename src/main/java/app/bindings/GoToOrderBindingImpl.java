/*
 * Maps the order-success dialog's views into five slots and exposes slot 4 as goToOrder.
 * Construction clears the root tag, registers the binding on the root and triggers an initial
 * pass, which only clears the dirty flag because there are no variables.
 */
package app.bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.calrolio.zhitaixin.user.R;

public final class GoToOrderBindingImpl extends GoToOrderBinding {

    public static final android.util.SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.bgImage, 1);
        viewsWithIds.put(R.id.title, 2);
        viewsWithIds.put(R.id.content, 3);
        viewsWithIds.put(R.id.goToOrder, 4);
    }

    public GoToOrderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0, then bgImage, title, content and goToOrder at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds));
    }

    private GoToOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (AppCompatTextView) bindings[4]);
        ((ConstraintLayout) bindings[0]).setTag(null);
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
        // True from invalidateAll until the next executeBindings.
        synchronized (this) { return mDirtyFlags != 0L; }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L; }
    }

    /**
     * Starts at -1; the constructor's invalidateAll replaces it with 1 before the first pass.
     */
    public long mDirtyFlags = -1L;
}

/*
 * Builds the renew-service binding from a layout with four included child layouts. The static
 * tables tell mapBindings where each include and each plain view goes. The constructor wires the
 * slots into fields, links each child binding to this one and tags the root. invalidateAll,
 * hasPendingBindings and executeBindings each act on this binding's own flag and then on the four
 * children, always in the order interpret, service, material, cummerbund.
 */
package app.bindings;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.TitleBar;

public final class RenewServiceBindingImpl extends RenewServiceBinding {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final android.util.SparseIntArray viewsWithIds;
    static {
        // 13 slots: the root at 0, rootLayout at 1, the four includes at 2 to 5 and seven views
        // with IDs at 6 to 12.
        includedLayouts = new ViewDataBinding.IncludedLayouts(13);
        String[] layouts = new String[]{"layout_renew_interpret", "layout_renew_service", "layout_renew_material", "layout_renew_cummerbund"};
        int[] indexes = new int[]{2, 3, 4, 5};
        int[] layoutIds = new int[]{R.layout.layout_renew_interpret, R.layout.layout_renew_service, R.layout.layout_renew_material, R.layout.layout_renew_cummerbund};
        // Index 1 means the includes are children of the view in slot 1, rootLayout. layouts,
        // indexes and layoutIds are matched by position, so layout_renew_interpret lands in slot 2
        // and layout_renew_cummerbund in slot 5.
        includedLayouts.layouts[1] = layouts;
        includedLayouts.indexes[1] = indexes;
        includedLayouts.layoutIds[1] = layoutIds;
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.title_bar, 6);
        viewsWithIds.put(R.id.rgRenewContent, 7);
        viewsWithIds.put(R.id.rbInterpretTimes, 8);
        viewsWithIds.put(R.id.rbServiceRenew, 9);
        // rbBuySupplies and rbBuyCummerbund get slots but no fields.
        viewsWithIds.put(R.id.rbBuySupplies, 10);
        viewsWithIds.put(R.id.rbBuyCummerbund, 11);
        viewsWithIds.put(R.id.tvBuyNow, 12);
    }

    public RenewServiceBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includedLayouts, viewsWithIds));
    }

    private RenewServiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Included layouts arrive as bindings: slot 5 is the cummerbund picker, 2 is interpret, 4
        // is material and 3 is service.
        super(bindingComponent, root, (CummerbundPickerBinding) bindings[5], (ConstraintLayout) bindings[1], (PickerThreeTextBinding) bindings[2], (PickerTwoTextBinding) bindings[4], (ServiceBindingBase) bindings[3], (ExtRadioButton) bindings[8], (ExtRadioButton) bindings[9], (RadioGroup) bindings[7], (TitleBar) bindings[6], (TextView) bindings[12]);
        // link the included layouts to this binding
        if (this.renewCummerbundLayout != null) {
            // Linking makes the child route its rebind requests through this binding.
            setContainedBinding(this.renewCummerbundLayout);
        }
        super.rootLayout.setTag((String)null);
        if (this.renewInterpretLayout != null) {
            setContainedBinding(this.renewInterpretLayout);
        }
        if (this.renewMaterialLayout != null) {
            setContainedBinding(this.renewMaterialLayout);
        }
        if (this.renewServiceLayout != null) {
            setContainedBinding(this.renewServiceLayout);
        }
        ((ConstraintLayout)bindings[0]).setTag((String)null);
        root.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Any nonzero value marks this binding dirty; the children are invalidated too, so the
        // next pass refreshes them.
        synchronized (this) { this.mDirtyFlags = 16L; }

        this.renewInterpretLayout.invalidateAll();
        this.renewServiceLayout.invalidateAll();
        this.renewMaterialLayout.invalidateAll();
        this.renewCummerbundLayout.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {

                return true;
            }
        }
        // Stops at the first child that reports pending work.
        return this.renewInterpretLayout.hasPendingBindings() ? true : (this.renewServiceLayout.hasPendingBindings() ? true : (this.renewMaterialLayout.hasPendingBindings() ? true : this.renewCummerbundLayout.hasPendingBindings()));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }

        // executeBindingsOn runs each child's own binding pass after this binding's flag is
        // cleared.
        executeBindingsOn(this.renewInterpretLayout);
        executeBindingsOn(this.renewServiceLayout);
        executeBindingsOn(this.renewMaterialLayout);
        executeBindingsOn(this.renewCummerbundLayout);
    }

    public long mDirtyFlags = -1L;
}

/*
 * Turns a layout resource id and its inflated root view into the matching generated binding
 * object. The static table gives each of ten layouts a case number, and getDataBinder() switches
 * on that number. It checks that the root view carries that layout's tag string, then constructs
 * the binding class for it. Ids outside the table give null, and collectDependencies() names the
 * library mapper that the data binding framework can also consult. The view-array overload only
 * checks for a tag and returns null.
 */
package com.calrolio.zhitaixin.user;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.bindings.CummerbundPickerBindingImpl;
import app.bindings.EditMomInfoBindingImpl;
import app.bindings.GoToOrderBindingImpl;
import app.bindings.InterpretPickerBinding;
import app.bindings.MaterialPickerBinding;
import app.bindings.MomInfoFormBindingImpl;
import app.bindings.PriceDetailBindingImpl;
import app.bindings.RenewServiceBindingImpl;
import app.bindings.ServiceRenewBinding;
import app.bindings.TextOnlyBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the case numbers 1 to 10 in getDataBinder(). An id that is
     * not in the table reads as 0, which means this mapper does not handle it.
     */
    public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(10);

    static {
        // Each number here must match the case in getDataBinder() that builds the binding for the
        // same layout. Changing one without the other pairs a layout with the wrong binding class
        // and tag check.
        LAYOUT_IDS.put(R.layout.activity_buy_detail, 1);
        LAYOUT_IDS.put(R.layout.activity_renew, 2);
        LAYOUT_IDS.put(R.layout.dialog_buy_detail, 3);
        LAYOUT_IDS.put(R.layout.dialog_improve_user_info, 4);
        LAYOUT_IDS.put(R.layout.dialog_make_order_success, 5);
        LAYOUT_IDS.put(R.layout.layout_renew_cummerbund, 6);
        LAYOUT_IDS.put(R.layout.layout_renew_interpret, 7);
        LAYOUT_IDS.put(R.layout.layout_renew_material, 8);
        LAYOUT_IDS.put(R.layout.layout_renew_menu_item, 9);
        LAYOUT_IDS.put(R.layout.layout_renew_service, 10);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // There is one dependency, the base adapters mapper, so the framework can also ask that
        // library's mapper about layouts outside these ten.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and no entry maps to 0, so the test
        // below separates known layouts from foreign ones. Example: the id of dialog_buy_detail
        // reads 3, the tag must equal "layout/dialog_buy_detail_0", and a PriceDetailBindingImpl
        // is returned. An id not in the table skips everything and yields null.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is checked before the switch, so a known layout whose root has no tag fails
            // with a RuntimeException rather than returning null.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case  1:
                    // Each case compares the tag with the exact string for its layout. A root with
                    // a different tag throws IllegalArgumentException with the received value
                    // instead of building a binding over the wrong view tree.
                    if (!"layout/activity_buy_detail_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_buy_detail is invalid. Received: " + tag);
                    }
                    return new MomInfoFormBindingImpl(bindingComponent, view);
                case  2:
                    if (!"layout/activity_renew_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_renew is invalid. Received: " + tag);
                    }
                    return new RenewServiceBindingImpl(bindingComponent, view);
                case  3:
                    if (!"layout/dialog_buy_detail_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for dialog_buy_detail is invalid. Received: " + tag);
                    }
                    return new PriceDetailBindingImpl(bindingComponent, view);
                case  4:
                    if (!"layout/dialog_improve_user_info_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for dialog_improve_user_info is invalid. Received: " + tag);
                    }
                    return new EditMomInfoBindingImpl(bindingComponent, view);
                case  5:
                    if (!"layout/dialog_make_order_success_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for dialog_make_order_success is invalid. Received: " + tag);
                    }
                    return new GoToOrderBindingImpl(bindingComponent, view);
                case  6:
                    if (!"layout/layout_renew_cummerbund_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_renew_cummerbund is invalid. Received: " + tag);
                    }
                    return new CummerbundPickerBindingImpl(bindingComponent, view);
                case  7:
                    if (!"layout/layout_renew_interpret_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_renew_interpret is invalid. Received: " + tag);
                    }
                    return new InterpretPickerBinding(bindingComponent, view);
                case  8:
                    if (!"layout/layout_renew_material_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_renew_material is invalid. Received: " + tag);
                    }
                    return new MaterialPickerBinding(bindingComponent, view);
                case  9:
                    if (!"layout/layout_renew_menu_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_renew_menu_item is invalid. Received: " + tag);
                    }
                    return new TextOnlyBinding(bindingComponent, view);
                case  10:
                    if (!"layout/layout_renew_service_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_renew_service is invalid. Received: " + tag);
                    }
                    return new ServiceRenewBinding(bindingComponent, view);
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty array returns null at once, before the table is read, so views[0] below is
        // never read out of range.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        // For a known id only the first view's tag is checked for presence. There is no case
        // switch here, so both known and unknown ids reach the null below unless that tag is
        // missing.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}

/*
 * Binds each circle item to a checkbox chip. The chip's checked state comes from the adapter's set
 * of ids, not from the recycled view. A tap updates that set first and then tells the registered
 * listener, if there is one, the id and the new state. The caller therefore learns of selections
 * through the callback, and scrolling cannot lose or invent a check.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Hot circles as checkable name chips. The checked ids are kept here, so a row keeps its state
 * when it is bound again.
 */
public class HotFollowAdapter extends BaseAdapter<HotFollowAdapter.HotFollowHolder> {
    private Context context;
    /**
     * Ids of checked circles, which outlive view recycling. Adding an id twice has no effect, and
     * an id stays here even if its item leaves the list.
     */
    private Set<Integer> checkedIds = new HashSet<>();
    private OnCheckChangeListener onCheckChangeListener;

    public interface OnCheckChangeListener {
        void onChecked(int id, boolean isCheck);
    }

    public HotFollowAdapter(Context context) {
        this.context = context;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    @NonNull
    @Override
    public HotFollowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HotFollowHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HotFollowHolder holder, int position) {
        // Items are cast to MomentModel, so any other item type in the adapter throws
        // ClassCastException here.
        final MomentModel model = (MomentModel) getItem(position);
        holder.cbName.setText(model.getName());
        // The old listener must be removed before setChecked. Otherwise, restoring a recycled
        // row's state would fire the previous item's listener, change the wrong id in the set and
        // notify the caller of a tap that never happened.
        holder.cbName.setOnCheckedChangeListener(null);
        holder.cbName.setChecked(checkedIds.contains(model.getId()));
        holder.cbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    checkedIds.add(model.getId());
                } else {
                    checkedIds.remove(model.getId());
                }
                // The listener is optional; the set is updated whether or not one is registered.
                if (onCheckChangeListener != null) {
                    onCheckChangeListener.onChecked(model.getId(), isCheck);
                }
            }
        });
    }

    public class HotFollowHolder extends RecyclerView.ViewHolder {
        CheckBox cbName;

        public HotFollowHolder(View view) {
            super(view);
            cbName = view.findViewById(R.id.cbName);
        }
    }
}

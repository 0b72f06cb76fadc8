/*
 * Shows suggested circles, tracks which ones the user has picked, and reports each pick or unpick
 * to a listener. The picks live in checkedIds, keyed by circle id rather than by position. Binding
 * reads the set to show the tick; a tap toggles the set, updates the tick on that holder and then
 * notifies the listener.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Suggested circles as grid cells with image and name; a tap checks or unchecks the cell. The
 * checked ids are kept here, so a new batch shows a circle checked if it was checked before.
 */
public class GuessYouLikeAdapter extends BaseAdapter<GuessYouLikeAdapter.GuessYouLikeHolder> {
    private Context context;
    /**
     * Holds ids, not positions, and no method here removes an id except a second tap on that
     * circle.
     */
    private Set<Integer> checkedIds = new HashSet<>();
    private OnCheckChangeListener onCheckChangeListener;

    public interface OnCheckChangeListener {
        void onChecked(int id, boolean isCheck);
    }

    public GuessYouLikeAdapter(Context context) {
        this.context = context;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    @NonNull
    @Override
    public GuessYouLikeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GuessYouLikeHolder(LayoutInflater.from(context).inflate(R.layout.item_guess_you_like, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GuessYouLikeHolder holder, int position) {
        // Every item must be a MomentModel; the cast fails on anything else.
        final MomentModel model = (MomentModel) getItem(position);
        holder.ivImage.setImageURI(model.getImage());
        holder.tvName.setText(model.getName());
        // The tick is set on every bind, so a recycled cell shows its own circle's state, not the
        // old one's.
        holder.ivCheck.setVisibility(checkedIds.contains(model.getId()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by membership. For a circle with id 7 not yet in the set, a tap adds 7,
                // shows the tick and reports onChecked(7, true); a second tap removes 7, hides the
                // tick and reports onChecked(7, false).
                boolean isCheck = !checkedIds.contains(model.getId());
                if (isCheck) {
                    checkedIds.add(model.getId());
                } else {
                    checkedIds.remove(model.getId());
                }
                // Only this holder's tick changes, with no notify call, so other cells are not
                // rebound.
                holder.ivCheck.setVisibility(isCheck ? View.VISIBLE : View.GONE);
                if (onCheckChangeListener != null) {
                    onCheckChangeListener.onChecked(model.getId(), isCheck);
                }
            }
        });
    }

    public class GuessYouLikeHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvName;
        ImageView ivCheck;

        public GuessYouLikeHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvName = view.findViewById(R.id.tvName);
            ivCheck = view.findViewById(R.id.ivCheck);
        }
    }
}

/*
 * Binds ModuleModel items in the same way as ModuleAdapter but with the item_tool row layout. A
 * tap reports the row position to the inherited listener only when one has been set.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class ToolAdapter extends BaseAdapter<ToolAdapter.ModuleItemHolder> {

    private Context mContext;

    public ToolAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(ModuleItemHolder holder, final int position) {
        // Items must be ModuleModel instances; the name and image go straight into the cached
        // views.
        ModuleModel model = (ModuleModel) getItem(position);
        holder.tvName.setText(model.getName());
        holder.ivImage.setImageURI(model.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap is ignored. The reported position is the one
                // captured at bind time.
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public ModuleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tool, parent, false));
    }

    /**
     * This holder is separate from ModuleAdapter's holder of the same name, although both cache
     * the same two view ids.
     */
    public class ModuleItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;
        TextView tvName;

        public ModuleItemHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

}

package com.calrolio.zhitaixin.user.ui.order;

import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import org.robolectric.shadows.ShadowToast;

/** What the order tests read off the screen. */
final class OrderTestSupport {
    private OrderTestSupport() {
    }

    /** The message of the last DialogUtils toast (its own layout, reused between toasts). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return "";
        }
        return ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out and taps its row. */
    static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}

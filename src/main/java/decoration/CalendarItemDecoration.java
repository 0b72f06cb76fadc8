package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.widget.CalendarView;

/**
 * The grid lines of the calendar: each day cell leaves a 1px gap on its right (except in the
 * last column) and below, through which the calendar's divider-coloured background shows.
 */
public class CalendarItemDecoration extends RecyclerView.ItemDecoration {
    private final int line;

    public CalendarItemDecoration(CalendarView calendarView) {
        line = Math.max(1, (int) calendarView.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.right = position % 7 == 6 ? 0 : line;
        outRect.bottom = line;
    }
}

package util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity, from how much of the window stays
 * visible: a window cut by more than a quarter of its height has the keyboard over it.
 */
public class KeyboardObserver {
    public KeyboardListener listener;
    private boolean isShowing;

    public interface KeyboardListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public KeyboardObserver(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rootView.getHeight() - rect.height();
                boolean show = height > rootView.getHeight() / 4;
                if (show == isShowing) {
                    return;
                }
                isShowing = show;
                if (listener != null) {
                    if (show) {
                        listener.keyBoardShow(height);
                    } else {
                        listener.keyBoardHide(height);
                    }
                }
            }
        });
    }
}

package common;

import android.widget.TextView;

/** Form checks: whether an input holds nothing but blanks. */
public final class EmptyChecker {

    private EmptyChecker() {
    }

    public static boolean isEmpty(TextView view) {
        return view.getText().toString().trim().isEmpty();
    }
}

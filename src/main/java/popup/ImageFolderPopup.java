/*
 * Builds a popup that holds the folder list in a RecyclerView, backed by a FolderAdapter that
 * callers reach through the public adapter field.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import adapter.FolderAdapter;
import entity.ImageFolder;

import java.util.List;

/** The picker's folder list, shown over the lower part of the screen. */
public class ImageFolderPopup extends PopupWindow {
    public final FolderAdapter adapter;

    public ImageFolderPopup(Activity activity, List<ImageFolder> folders) {
        // The height is three fifths of the screen height in whole pixels, multiplied before
        // dividing, so 2400 px gives 1440 px.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_image_folders, null),
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels * 3 / 5);
        RecyclerView list = getContentView().findViewById(R.id.rv_folders);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FolderAdapter(activity, folders);
        list.setAdapter(adapter);
        // Being focusable and touchable outside with a background set, the popup is dismissed by
        // the back key or by a tap outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}

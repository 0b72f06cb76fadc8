/*
 * Runnable that takes the image folders found by a load and shows them in the picker activity,
 * reaching all of that activity's state through the owner callback. If any folder was found, the
 * grid is filled with the first folder's images and the folder-chooser popup is built. The loading
 * dialog is closed either way.
 */
package com.calrolio.zhitaixin.user.imagepicker.activity;

import android.widget.PopupWindow;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import entity.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新图片列表并创建文件夹弹窗
 */
public final class FolderListUpdater implements Runnable {
    public final ImagePickerActivity.LoadCallback owner;
    public final List                    folders;

    public FolderListUpdater(ImagePickerActivity.LoadCallback pickCallback, ArrayList list) {
        this.owner = pickCallback;
        this.folders = list;
    }

    @Override
    public final void run() {
        // With an empty list nothing is shown or built, but the loading dialog below still closes.
        if (!folders.isEmpty()) {
            // Index 0 is the folder whose images fill the grid before the user picks another.
            owner.activity.items.addAll(((ImageFolder)folders.get(0)).images);
            owner.activity.imageAdapter.notifyDataSetChanged();
            // The activity keeps its own list, so later changes to the caller's list don't reach
            // the popup.
            owner.activity.folders = new ArrayList(folders);
            owner.activity.folderPopup = new popup.ImageFolderPopup(owner.activity, owner.activity.folders);
            owner.activity.folderPopup.setAnimationStyle(R.style.imageFolderAnimator);
            owner.activity.folderPopup.adapter.listener = owner.activity;
            owner.activity.folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public final void onDismiss() {
                    // Puts the window back to full opacity when the popup closes.
                    ImagePickerActivity.setWindowAlpha(owner.activity, 1);
                }
            });
            owner.activity.updateConfirmButton();
        }
        DialogUtils.cancelLoadingDialog();
    }
}

/*
 * Lets the user pick images or videos from a four-column grid, or take a new photo or video, and
 * returns the chosen file paths as the "selectItems" string list with RESULT_OK. initConfig copies
 * options from the ConfigManager singleton and pushes maxCount into SelectionManager, which holds
 * the selected paths shared with ImagePreActivity. Once storage permission is granted, loadImages
 * runs a scan task on the TaskExecutor pool, and LoadCallback passes the found folders to the UI
 * thread. Selection is cleared from SelectionManager each time paths are returned.
 */
package com.calrolio.zhitaixin.user.imagepicker.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.imagepicker.provider.ImagePickerProvider;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import adapter.FolderAdapter;
import adapter.ImageAdapter;
import base.BaseActivity;
import entity.ImageFolder;
import executor.TaskExecutor;
import listener.MediaLoadCallback;
import manager.ConfigManager;
import manager.SelectionManager;
import media.MediaItem;
import popup.ImageFolderPopup;
import task.ImageScanTask;
import task.MediaScanTask;
import task.VideoScanTask;
import util.MediaFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ImagePickerActivity extends BaseActivity
  implements ImageAdapter.OnItemClickListener, FolderAdapter.OnFolderClickListener
{
  public static final int DEFAULT_TAG = 0;
  public GridLayoutManager layoutManager;
  public ImageAdapter imageAdapter;
  public RecyclerView imageList;
  public TextView timeView;
  public TextView titleView;
  public TextView folderView;
  public TextView confirmView;
  /**
   * Copied into SelectionManager by initConfig; addPath refusing a path is reported as reaching
   * this limit.
   */
  public int maxCount;
  public List<ImageFolder> folders;
  /**
   * The list the adapter shows; folder changes refill it in place, and the preview receives the
   * same reference.
   */
  public ArrayList items;
  public String title;
  public boolean showCamera;
  public boolean showVideo;
  public boolean showImage;
  public boolean singleType;
  public boolean videoOnly;
  /**
   * Tracks whether the time label is faded in, so each fade runs only on a change of state.
   */
  public boolean isTimeShowing;
  public final Handler handler = new Handler();
  /**
   * Fades the label out; updateTimeHeader reposts it after every scroll event, so it fires 1.5 s
   * after the last one.
   */
  public final Runnable hideTimeRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (ImagePickerActivity.this.isTimeShowing)
      {
        ImagePickerActivity.this.isTimeShowing = false;
        ObjectAnimator.ofFloat(ImagePickerActivity.this.timeView, "alpha", new float[] { 1.0F, 0.0F }).setDuration(300L).start();
      }
    }
  };
  public ImageFolderPopup folderPopup;
  /**
   * Target file of the pending capture, read back in onActivityResult for request 2.
   */
  public String cameraFilePath;

  /**
   * State 0 dims the window to 0.7 behind the folder popup and 1 restores full opacity; any other
   * state writes the attributes back unchanged.
   */
  public static void setWindowAlpha(ImagePickerActivity activity, int state)
  {
    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
    switch (state)
    {
    case 0:
      attributes.alpha = 0.7F;
      break;
    case 1:
      attributes.alpha = 1.0F;
      break;
    default:
      break;
    }
    activity.getWindow().setAttributes(attributes);
  }

  public static void updateTimeHeader(ImagePickerActivity activity)
  {
    // -1 means no item is visible, e.g. an empty grid.
    int i = activity.layoutManager.findFirstVisibleItemPosition();
    if (i == -1)
      return;
    MediaItem item = activity.imageAdapter.getMediaItem(i);
    // A null item, which onMediaClick treats as the camera cell, has no time to show.
    if (item == null)
      return;
    if (activity.timeView.getVisibility() != View.VISIBLE)
      activity.timeView.setVisibility(View.VISIBLE);
    String label;
    long time = item.time;
    Calendar now = Calendar.getInstance();
    now.setTime(new Date());
    Calendar itemCalendar = Calendar.getInstance();
    itemCalendar.setTimeInMillis(time);
    // The checks run day, week, month in that order because an item from today also matches this
    // week and month; the first match wins.
    if ((now.get(Calendar.DAY_OF_YEAR) == itemCalendar.get(Calendar.DAY_OF_YEAR)) && (now.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)))
    {
      label = "今天";
    }
    else if ((now.get(Calendar.WEEK_OF_YEAR) == itemCalendar.get(Calendar.WEEK_OF_YEAR)) && (now.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)))
    {
      label = "本周";
    }
    else if ((now.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)) && (now.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)))
    {
      label = "本月";
    }
    else
    {
      Date date = new Date(time);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM");
      label = formatter.format(date);
    }
    activity.timeView.setText(label);
    if (!activity.isTimeShowing)
    {
      activity.isTimeShowing = true;
      ObjectAnimator.ofFloat(activity.timeView, "alpha", new float[] { 0.0F, 1.0F }).setDuration(300L).start();
    }
    // Removing before posting keeps a single pending hide and restarts the 1.5 s delay.
    activity.handler.removeCallbacks(activity.hideTimeRunnable);
    activity.handler.postDelayed(activity.hideTimeRunnable, 1500L);
  }

  @Override
  public final int getLayoutId()
  {
    return R.layout.activity_imagepicker;
  }

  @Override
  public final void checkPermission()
  {
    // Both storage and camera must already be granted to skip the request; request code 3 is
    // answered in onRequestPermissionsResult.
    boolean granted = (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
    if (!granted)
    {
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" }, 3);
      // The explanation dialog is shown next to the system prompt and cancelled when the result
      // arrives.
      DialogUtils.showPermissionDialog(this, "设备权限使用说明", "我们将使用设备的相机、照片、媒体内容和文件权限，用于在更换个人头像及反馈信息时使用拍照照片、照片文件和媒体内容。");
      return;
    }
    loadImages();
  }

  @Override
  public final void initConfig()
  {
    this.title = ConfigManager.getInstance().title;
    this.showCamera = ConfigManager.getInstance().showCamera;
    this.showVideo = ConfigManager.getInstance().showVideo;
    this.showImage = ConfigManager.getInstance().showImage;
    this.singleType = ConfigManager.getInstance().singleType;
    this.videoOnly = ConfigManager.getInstance().videoOnly;
    this.maxCount = ConfigManager.getInstance().maxCount;
    // SelectionManager enforces the limit, so it must receive maxCount before any path is added.
    SelectionManager.getInstance().maxCount = this.maxCount;
    ConfigManager.getInstance().getClass();
  }

  @Override
  public final void bindListeners()
  {
    View.OnClickListener backListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ImagePickerActivity.this.setResult(RESULT_CANCELED);
        ImagePickerActivity.this.finish();
      }
    };
    findViewById(R.id.iv_actionBar_back).setOnClickListener(backListener);
    this.confirmView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ImagePickerActivity.this.confirmSelection();
      }
    });
    this.folderView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Tapping the folder label does nothing until folderPopup has been set.
        if (ImagePickerActivity.this.folderPopup != null)
        {
          ImagePickerActivity.setWindowAlpha(ImagePickerActivity.this, 0);
          ImagePickerActivity.this.folderPopup.showAtLocation(ImagePickerActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        }
      }
    });
    // Both callbacks refresh the time label, so it tracks the first visible item during drags and
    // after flings settle.
    this.imageList.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        ImagePickerActivity.updateTimeHeader(ImagePickerActivity.this);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        ImagePickerActivity.updateTimeHeader(ImagePickerActivity.this);
      }
    });
  }

  public final void confirmSelection()
  {
    // The copy is put in the Intent because the shared list is cleared right after.
    ArrayList paths = new ArrayList(SelectionManager.getInstance().selectPaths);
    Intent intent = new Intent();
    intent.putStringArrayListExtra("selectItems", paths);
    setResult(RESULT_OK, intent);
    SelectionManager.getInstance().selectPaths.clear();
    finish();
  }

  public final void openCamera()
  {
    // In single-type mode, a selected video, judged by the first selected path, blocks taking a
    // new capture.
    if (this.singleType)
    {
      ArrayList<String> paths = SelectionManager.getInstance().selectPaths;
      if ((!paths.isEmpty()) && (MediaFileUtil.isVideo(paths.get(0))))
      {
        Toast.makeText(this, getString(R.string.single_type_choose), Toast.LENGTH_SHORT).show();
        return;
      }
    }
    File dir;
    if (this.videoOnly)
      dir = new File(Environment.getExternalStorageDirectory(), "Video");
    else
      dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
    // mkdir creates only this one directory under the external storage root.
    if (!dir.exists())
      dir.mkdir();
    Intent intent;
    if (this.videoOnly)
    {
      // Names use the current milliseconds, e.g. VIDEO_<millis>.mp4, so successive captures get
      // distinct names.
      this.cameraFilePath = (dir.getAbsolutePath() + "/VIDEO_" + System.currentTimeMillis() + ".mp4");
      intent = new Intent("android.media.action.VIDEO_CAPTURE");
    }
    else
    {
      this.cameraFilePath = (dir.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg");
      intent = new Intent("android.media.action.IMAGE_CAPTURE");
    }
    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      uri = FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), new File(this.cameraFilePath));
    else
      uri = Uri.fromFile(new File(this.cameraFilePath));
    // The capture app writes to this URI; request code 2 is handled in onActivityResult.
    intent.putExtra("output", uri);
    startActivityForResult(intent, 2);
  }

  public final void loadImages()
  {
    Object scanTask = null;
    // Both flags give the mixed scan, one flag gives the image-only or video-only scan, and
    // neither falls back to the mixed scan.
    if ((this.showVideo) && (this.showImage))
      scanTask = new MediaScanTask(this, new LoadCallback());
    if ((!this.showVideo) && (this.showImage))
      scanTask = new ImageScanTask(this, new LoadCallback());
    if ((this.showVideo) && (!this.showImage))
      scanTask = new VideoScanTask(this, new LoadCallback());
    if (scanTask == null)
      scanTask = new MediaScanTask(this, new LoadCallback());
    // Double-checked lazy creation of the shared TaskExecutor; the second check stops two threads
    // from both creating it.
    if (TaskExecutor.instance == null)
      synchronized (TaskExecutor.class)
      {
        if (TaskExecutor.instance == null)
          TaskExecutor.instance = new TaskExecutor();
      }
    TaskExecutor.instance.executor.execute((Runnable)scanTask);
  }

  @Override
  public final void initView()
  {
    DialogUtils.showLoadingDialog(this, R.string.waiting, false);
    this.titleView = ((TextView)findViewById(R.id.tv_actionBar_title));
    if (TextUtils.isEmpty(this.title))
      this.titleView.setText(getString(R.string.image_picker));
    else
      this.titleView.setText(this.title);
    this.confirmView = ((TextView)findViewById(R.id.tv_actionBar_commit));
    this.timeView = ((TextView)findViewById(R.id.tv_image_time));
    this.folderView = ((TextView)findViewById(R.id.tv_main_imageFolders));
    this.imageList = ((RecyclerView)findViewById(R.id.rv_main_images));
    // Four columns; with fixed size and a cache of 60 views, cells scrolled back into view are
    // reused without rebinding.
    this.layoutManager = new GridLayoutManager(this, 4);
    this.imageList.setLayoutManager(this.layoutManager);
    this.imageList.setHasFixedSize(true);
    this.imageList.setItemViewCacheSize(60);
    // The adapter holds this same list, so later clear/addAll calls plus notify update the grid.
    this.items = new ArrayList();
    this.imageAdapter = new ImageAdapter(this, this.items);
    this.imageAdapter.onItemClickListener = this;
    this.imageList.setAdapter(this.imageAdapter);
  }

  public final void updateConfirmButton()
  {
    // Example with maxCount 9: 0 selected disables the button at half alpha, and 3 shows
    // confirm_msg with 3 and 9. A count above maxCount matches no branch and leaves the button as
    // it was.
    int i = SelectionManager.getInstance().selectPaths.size();
    if (i == 0)
    {
      this.confirmView.setEnabled(false);
      this.confirmView.setText(getString(R.string.confirm));
      this.confirmView.setAlpha(0.5F);
    }
    else if (i < this.maxCount)
    {
      this.confirmView.setEnabled(true);
      this.confirmView.setText(String.format(getString(R.string.confirm_msg), new Object[] { i, this.maxCount }));
      this.confirmView.setAlpha(1.0F);
    }
    else if (i == this.maxCount)
    {
      this.confirmView.setEnabled(true);
      this.confirmView.setText(String.format(getString(R.string.confirm_msg), new Object[] { i, this.maxCount }));
      this.confirmView.setAlpha(1.0F);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK is handled, so a cancelled camera or preview changes nothing.
    if (resultCode == RESULT_OK)
    {
      if (requestCode == 2)
      {
        // The scan broadcast makes the new file visible to media queries, such as the next scan.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + this.cameraFilePath)));
        // addPath fails when maxCount is reached; the activity then stays open and the capture is
        // not selected.
        if (!SelectionManager.getInstance().addPath(this.cameraFilePath))
        {
          Toast.makeText(this, String.format(getString(R.string.select_max), new Object[] { this.maxCount }), Toast.LENGTH_SHORT).show();
          return;
        }
        // Otherwise the picker returns at once with every selected path, the new capture included.
        ArrayList paths = new ArrayList(SelectionManager.getInstance().selectPaths);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectItems", paths);
        setResult(RESULT_OK, intent);
        SelectionManager.getInstance().selectPaths.clear();
        finish();
      }
      // Request 1 is the preview confirming, so the current selection is returned.
      if (requestCode == 1)
        confirmSelection();
    }
  }

  @Override
  public final void onBackPressed()
  {
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    try
    {
      // A null image loader throws here and is caught, which skips the Glide memory clear.
      ConfigManager.getInstance().getImageLoader().getClass();
      Glide glide = Glide.get(this);
      glide.getClass();
      // Glide's clearMemory must run on the main thread; the check throws otherwise, and the catch
      // prints it.
      if (Looper.myLooper() != Looper.getMainLooper())
        throw new IllegalArgumentException("You must call this method on the main thread");
      glide.clearMemory();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 3)
    {
      DialogUtils.cancelPermissionDialog();
      // Only the first result, storage, is checked, so loading proceeds even if the camera was
      // denied; a storage denial closes the picker.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      {
        loadImages();
      }
      else
      {
        Toast.makeText(this, getString(R.string.permission_storage_tip), Toast.LENGTH_SHORT).show();
        finish();
      }
    }
    else if (requestCode == 4)
    {
      // Request 4 comes from the camera cell; a denial only shows a toast and keeps the picker
      // open.
      DialogUtils.cancelPermissionDialog();
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        openCamera();
      else
        Toast.makeText(this, getString(R.string.permission_camera_tip), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // The preview may have changed SelectionManager, so check marks and the button are refreshed
    // on return.
    this.imageAdapter.notifyDataSetChanged();
    updateConfirmButton();
  }

  /**
   * Scan tasks report through this; folders are passed to FolderListUpdater via runOnUiThread,
   * since views may only be touched on the UI thread.
   */
  public final class LoadCallback
    implements MediaLoadCallback
  {
    public final ImagePickerActivity activity = ImagePickerActivity.this;

    @Override
    public void loadMediaSuccess(ArrayList<ImageFolder> folders)
    {
      runOnUiThread(new FolderListUpdater(this, folders));
    }
  }

  @Override
  public final void onMediaClick(View view, int position)
  {
    MediaItem item = this.imageAdapter.getMediaItem(position);
    // The camera cell asks for the camera permission; its result 4 opens the camera.
    if (item == null)
    {
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.CAMERA" }, 4);
      return;
    }
    // Without preview enabled, a tap toggles the selection like the check box.
    if (!ConfigManager.getInstance().preview)
    {
      onMediaCheck(view, position);
      return;
    }
    // The preview answers RESULT_OK to request 1 when its confirm button is pressed.
    ImagePreActivity.items = this.items;
    Intent intent = new Intent(this, ImagePreActivity.class);
    // indexOf maps the item to its place in items, which need not equal the adapter position.
    intent.putExtra(ImagePreActivity.EXTRA_POSITION, this.items.indexOf(item));
    startActivityForResult(intent, 1);
  }

  @Override
  public final void onMediaCheck(View view, int position)
  {
    String path = this.imageAdapter.getMediaItem(position).path;
    // remove returning true means a deselect; otherwise addPath selects, and its false result
    // means maxCount is reached. For example, tapping a selected path removes it and never calls
    // addPath.
    if (!SelectionManager.getInstance().selectPaths.remove(path) && !SelectionManager.getInstance().addPath(path))
      Toast.makeText(this, String.format(getString(R.string.select_max), new Object[] { this.maxCount }), Toast.LENGTH_SHORT).show();
    this.imageAdapter.notifyItemChanged(position);
    updateConfirmButton();
  }

  @Override
  public final void onFolderClick(View view, int position)
  {
    // Entries are swapped in place so the adapter keeps the same list, then the popup is closed.
    ImageFolder folder = this.folders.get(position);
    this.folderView.setText(folder.name);
    this.items.clear();
    this.items.addAll(folder.images);
    this.imageAdapter.notifyDataSetChanged();
    this.folderPopup.dismiss();
  }
}

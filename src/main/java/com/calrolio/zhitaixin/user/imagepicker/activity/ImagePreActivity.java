/*
 * Pages through the static items list, one full-size image per page, and toggles each image's pick
 * in SelectionManager. start must store the list before the activity is created, because every
 * later step reads that field. showPage keeps the counter and the check mark in step with the
 * current page. Confirming only sets RESULT_OK; the picks themselves stay in SelectionManager.
 */
package com.calrolio.zhitaixin.user.imagepicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import manager.ConfigManager;
import manager.SelectionManager;
import media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of images, paged, opened at a position. Opened for a result (from the
 * picker), it also shows the pick mark of the current image and a confirm button that answers
 * RESULT_OK.
 */
public class ImagePreActivity extends BaseActivity {
    public static final String EXTRA_POSITION = "position";
    /** The images previewed; kept here, as a whole folder can be too big for an intent. */
    public static List<MediaItem> items = new ArrayList<MediaItem>();

    private TextView titleView;
    private ImageView checkView;
    private int current;

    public static void start(Context context, List<MediaItem> list, int position) {
        items = list;
        Intent intent = new Intent(context, ImagePreActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pre);
        titleView = findViewById(R.id.tv_pre_title);
        checkView = findViewById(R.id.iv_pre_check);
        TextView commitView = findViewById(R.id.tv_pre_commit);
        findViewById(R.id.iv_pre_back).setOnClickListener(v -> finish());
        // getCallingActivity is null unless the screen was started for a result, so a plain
        // preview hides the pick mark's container and the confirm button.
        if (getCallingActivity() == null) {
            ((View) checkView.getParent()).setVisibility(View.GONE);
            commitView.setVisibility(View.GONE);
        }
        checkView.setOnClickListener(v -> {
            String path = items.get(current).path;
            SelectionManager selection = SelectionManager.getInstance();
            // remove returns false when the path was not picked, so one tap either drops a picked
            // path or adds an unpicked one through addPath.
            if (!selection.selectPaths.remove(path)) {
                selection.addPath(path);
            }
            showPage(current);
        });
        commitView.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        ViewPager pager = findViewById(R.id.vp_pre_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new ImageView filling the pager, loaded by the configured image
                // loader. destroyItem removes it again when the pager drops the page.
                ImageView image = new ImageView(container.getContext());
                ConfigManager.getInstance().getImageLoader().loadImage(image, items.get(position).path);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        pager.setCurrentItem(position, false);
        // When the start position is already the current page (0), the pager reports no page
        // change, so the title and mark are set here directly.
        showPage(position);
    }

    private void showPage(int position) {
        current = position;
        // The counter is one-based: position 2 of 5 images shows 3/5.
        titleView.setText((position + 1) + "/" + items.size());
        // Guards the lookup when the position is past the list, for example an empty list, where
        // the title still shows 1/0.
        if (position < items.size()) {
            checkView.setSelected(SelectionManager.getInstance().selectPaths.contains(items.get(position).path));
        }
    }
}

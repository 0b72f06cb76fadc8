/*
 * Walks the growth diary end to end against ToolsTestServer. It confirms the birth-date dialog and
 * waits, by reflection, for the activity's hasBaby flag. It then captures the editor intent from
 * the camera tap and builds CreateDiaryActivity from it. A photo is added by faking the picker's
 * result with a JPEG written to the cache directory, and the entry is saved. Robolectric records
 * launches instead of performing them, so each later screen is built by hand from a captured
 * intent. Results are fed back with receiveResult in the order a real return would deliver them.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.pregnanttools.growth.CreateDiaryActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.growth.GrowthDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The growth diary: the baby's birth date first, then a diary with a photo, then the list. */
@RunWith(RobolectricTestRunner.class)
public class GrowthDiaryActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void aDiaryWithAPhotoIsWrittenAndListed() throws Exception {
        GrowthDiaryActivity diary = Robolectric.buildActivity(GrowthDiaryActivity.class).setup().get();
        // No baby yet: the birth date comes first; once it is saved, the camera opens the editor.
        ToolsTestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Waiting on the flag rather than on the dialog closing makes sure the save round trip has
        // finished before the camera is tapped.
        Field hasBaby = GrowthDiaryActivity.class.getDeclaredField("hasBaby");
        hasBaby.setAccessible(true);
        ToolsTestServer.waitFor(() -> {
            try {
                // The checked IllegalAccessException cannot escape the lambda, so it becomes an
                // AssertionError.
                return hasBaby.getBoolean(diary);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        diary.findViewById(R.id.ivCamera).performClick();
        // The for-result record keeps the request intent, which receiveResult needs later to route
        // the editor's result back to the diary.
        ShadowActivity.IntentForResult editor = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(CreateDiaryActivity.class.getName(), editor.intent.getComponent().getClassName());

        CreateDiaryActivity create = Robolectric.buildActivity(CreateDiaryActivity.class, editor.intent).setup().get();
        ((EditText) create.findViewById(R.id.etContent)).setText("First kick");
        RecyclerView images = create.findViewById(R.id.rvImage);
        // The image grid starts with a single cell; tapping it opens the picker.
        ToolsTestServer.waitFor(() -> images.getChildCount() == 1);
        images.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // A real 40x30 JPEG is written because the editor is given only a file path and must find
        // a decodable image there.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked paths come back as a string list under "selectItems", as the picker's reply
        // would carry them.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        create.findViewById(R.id.tb_right).performClick();
        // The editor finishes itself once the save succeeds, so isFinishing marks the end of the
        // upload and save.
        ToolsTestServer.waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The data intent is null, which shows the diary reacts to RESULT_OK alone by reloading
        // its list.
        shadowOf(diary).receiveResult(editor.intent, Activity.RESULT_OK, null);
        RecyclerView list = diary.findViewById(R.id.rvMessage);
        ToolsTestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("First kick", ((TextView) list.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // Dated the day it was written.
        assertEquals(DateUtils.format(System.currentTimeMillis(), "dd"), ((TextView) list.getChildAt(0).findViewById(R.id.tvDay)).getText().toString());
        // The pattern "/yyyy/M" gives a month without a leading zero, for example "/2025/3". A run
        // that crosses midnight could see a different day.
        assertEquals(DateUtils.format(System.currentTimeMillis(), "/yyyy/M"), ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.rvImage);
        // The entry's own nested grid shows the one uploaded photo.
        ToolsTestServer.waitFor(() -> grid.getChildCount() == 1);

        // Deleting the only entry brings back the empty page with its camera.
        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        // The more button opens a dialog, and its delete action removes the entry on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // The camera shown again marks the empty page after the last entry is gone.
        ToolsTestServer.waitFor(() -> diary.findViewById(R.id.ivCamera).getVisibility() == View.VISIBLE);
    }
}

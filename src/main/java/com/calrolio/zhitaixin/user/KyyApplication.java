/*
 * Runs process-wide startup in onCreate: it sets push authorization, crash reporting and Fresco,
 * and gives four storage singletons a StorageHelper. It then opens the "kyy_user" shared
 * preferences, creates the app's directory tree and fills static fields that other code reads
 * later. appContext, AppPrefs.prefs and the AppDirs paths are all stored here before any activity
 * starts, so code that reads them afterwards finds them set.
 */
package com.calrolio.zhitaixin.user;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

import common.AppPrefs;

import storage.AppDirs;

import holder.AppHolder;

import java.io.File;

import logging.LogSwitch;

import storage.BabyInfoCache;
import db.DatabaseHelper;
import storage.FormInfoCache;
import storage.StorageHelper;
import store.UserInfoStore;

public final class KyyApplication extends Application {

    public static String versionCodename;

    public static Context appContext;

    public static String environment;

    @Override
    public final void onCreate() {
        super.onCreate();
        PushManager.setAuthorizedState(false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        appContext = getApplicationContext();
        // 初始化Fresco
        Fresco.initialize(getApplicationContext());
        UserInfoStore userInfoStore = UserInfoStore.getInstance();
        // Each singleton gets a helper only if it has none yet, so a helper set earlier is kept
        // and not replaced.
        if (userInfoStore.helper == null) {
            userInfoStore.helper = new StorageHelper(getApplicationContext());
        }
        BabyInfoCache babyInfoCache = BabyInfoCache.getInstance();
        if (babyInfoCache.helper == null) {
            babyInfoCache.helper = new StorageHelper(getApplicationContext());
        }
        FormInfoCache formInfoCache = FormInfoCache.getInstance();
        if (formInfoCache.helper == null) {
            formInfoCache.helper = new StorageHelper(getApplicationContext());
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        if (databaseHelper.helper == null) {
            databaseHelper.helper = new StorageHelper(getApplicationContext());
        }
        AppPrefs.prefs = this.getSharedPreferences("kyy_user", MODE_PRIVATE);

        File applicationDir;
        // External app storage under "kyy" is used when media is mounted, else the internal files
        // directory. The fhr/ and temp/ folders below are created inside whichever root was
        // chosen, and their paths are stored in AppDirs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            applicationDir = getExternalFilesDir("kyy");
        } else {
            applicationDir = getFilesDir();
        }
        AppDirs.ensureDir(applicationDir);
        AppDirs.rootPath = applicationDir.toString();

        applicationDir = new File(AppDirs.rootPath, "fhr/");
        AppDirs.ensureDir(applicationDir);
        AppDirs.fhrPath = applicationDir.toString();

        applicationDir = new File(AppDirs.rootPath, "temp/");
        AppDirs.ensureDir(applicationDir);
        AppDirs.tempPath = applicationDir.toString();
        AppHolder.getInstance().app = this;
        LogSwitch.enabled = false;
        // If the package lookup fails, the exception is only printed and versionCodename stays
        // null.
        try {
            versionCodename = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

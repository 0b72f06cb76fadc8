/*
 * FileProvider subclass plus the authority string it is registered under.
 */
package com.calrolio.zhitaixin.user.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 继承{@link FileProvider}
 */
public class ImagePickerProvider extends FileProvider {
    /**
     * 配置的授权地址：包名 + ".provider"
     */
    public static String getAuthority(Context context) {
        // For package a.b.c the authority is a.b.c.provider.
        return context.getPackageName() + ".provider";
    }
}

/*
 * Turns a Uri into a File. content Uris are looked up through the MediaStore DATA column; other
 * Uris are taken by their path.
 */
package com.torsadex.scwsl.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 由Uri获取文件
     *
     * @param context 上下文
     * @param uri     file或content地址
     * @return 文件，无法获取时为null
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The query may return a null cursor, which leads to null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row's DATA value is used, and only when it is not null. The
                    // finally block closes the cursor even on the early return.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return new File(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            // A content Uri with no usable DATA row gives null.
            return null;
        }
        // Every other scheme, file included, uses the Uri's path; a null path gives null. The uri
        // itself must not be null.
        return uri.getPath() == null ? null : new File(uri.getPath());
    }
}

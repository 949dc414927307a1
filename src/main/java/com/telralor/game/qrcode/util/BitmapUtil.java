/*
 * Resolves a content or file Uri, typically from an image picker, to a filesystem path. It
 * recognises the external-storage, downloads and media document providers, and otherwise queries
 * the provider's data column. decodeFile then loads that path as a bitmap. Any Uri it does not
 * recognise gives null.
 */
package com.telralor.game.qrcode.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path and loads it.
 */
public class BitmapUtil {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A document id has the form "type:rest" and is split on the colon. The authority tells
        // which provider built the id and how to read it.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped, to the external storage directory plus the
                // relative part. A "primary" id with no colon yields the directory with a trailing
                // slash, and other volumes fall through to the null return.
                if ("primary".equalsIgnoreCase(split[0]))
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A downloads id prefixed with "raw:" already holds a path after those four
                // characters.
                if (docId.startsWith("raw:"))
                    return docId.substring(4);
                try {
                    // A numeric id is looked up as a public download. A non-numeric id makes
                    // Long.valueOf throw, and the original Uri is queried instead.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return getDataColumn(context, uri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // For media documents, the part after the colon is the row id in the external
                // images table, matched through the selection argument.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        // Plain content Uris are queried directly, and file Uris already carry their path.
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        return null;
    }

    /**
     * Reads the data column of the first row. It returns null when the provider returns no cursor,
     * returns no rows or throws. Any cursor that was returned is closed in the finally block.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static Bitmap decodeFile(String path) {
        if (path == null)
            return null;
        // BitmapFactory returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(path);
    }
}

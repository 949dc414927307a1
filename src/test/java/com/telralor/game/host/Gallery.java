/*
 * Stands in for the phone's media store during tests: install() mounts external storage, writes
 * two 64x64 PNGs into the camera folder when they are absent and registers this provider under the
 * media store authority, after which query() lists that folder as image rows. newest() separately
 * walks the whole storage, plus the app's external files directory, for the most recently modified
 * picture.
 */
package com.telralor.game.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The phone's gallery for the host: mounted storage with two photos in DCIM/Camera, listed by
 * the media store's image table; the picture picker offers the newest picture on the storage.
 */
public class Gallery extends ContentProvider {

    /**
     * Both install() and query() use this folder, so any file placed here later also shows up as a
     * row.
     */
    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    /** Mounts the storage, puts the photos there and registers the media store. */
    static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = dir();
        dir.mkdirs();
        int[] colors = {0xff3b82f6, 0xffef4444};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "photo" + (i + 1) + ".png");
            // Files already present are kept, so their modification times, and hence newest(),
            // stay as they were.
            if (!file.exists()) {
                Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(colors[i]);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Content resolver calls for the media store authority now reach this class instead of the
        // framework.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * The newest picture anywhere on the storage, the one the phone's picture picker offers first
     * (the app's own external files lie apart from the storage under Robolectric).
     */
    static File newest() {
        // When there is no external files directory, the storage walk starts with no candidate;
        // otherwise its newest picture is the one a storage file must beat.
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        return newest(Environment.getExternalStorageDirectory(), files == null ? null : newest(files, null));
    }

    /**
     * Recursion threads best through every subfolder; the comparison is strict, so of two equally
     * new files the first found stays.
     */
    private static File newest(File dir, File best) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                best = newest(files[i], best);
            } else if (files[i].getName().matches("(?i).*\\.(png|jpe?g)") && (best == null || files[i].lastModified() > best.lastModified())) {
                best = files[i];
            }
        }
        return best;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection, selection and sort order are ignored: every query gets these four columns in
        // directory order.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE});
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // The media store keeps dates in seconds, so 1500 ms becomes 1.
            long seconds = files[i].lastModified() / 1000;
            cursor.addRow(new Object[]{files[i].getAbsolutePath(), seconds, seconds, "image/png"});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

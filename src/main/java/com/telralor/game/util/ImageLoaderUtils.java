/*
 * Sets up the Universal Image Loader singleton with a one-day-expiry disk cache in a "uil-images"
 * folder, named by a URI hash that changes in offline mode. It then displays images with one of
 * two option sets built lazily on first use and shared by all callers. initImageLoader has to run
 * before any display call. displayImageOrResource first tries a bundled drawable whose name
 * matches the URI's file name.
 */
package com.telralor.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telralor.game.GameApp;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtils {

    public static DiskCache createDiskCache(Context context) {
        File cacheDir = getDiskCacheDir(context);
        // The library's general cache directory is passed as the reserve location, next to the
        // chosen primary directory.
        File reservedDir = StorageUtils.getCacheDirectory(context);

        // The max age is in seconds: 60 * 60 * 24 is one day, after which cached files are
        // reloaded.
        return new LimitedAgeDiscCache(cacheDir, reservedDir, new HashFileNameGenerator(), 60 * 60 * 24);
    }

    public static File getDiskCacheDir(Context context) {
        // The false argument asks for the app's internal cache directory rather than external
        // storage.
        File cacheDir = StorageUtils.getCacheDirectory(context, false);

        final String cacheDirName = "uil-images";
        File individualCacheDir = new File(cacheDir,
                cacheDirName);
        // If the subfolder can be neither found nor created, the parent cache directory is used
        // instead.
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        return cacheDir;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested image first, for example the rows just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(createDiskCache(context));

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Both option sets are null until the first displayImageWithListener call builds them, and
     * they are then reused for every later call.
     */
    private static DisplayImageOptions diskOptions;
    private static DisplayImageOptions memoryOptions;

    public static void displayImage2(String uri, ImageView img,boolean isDisk) {
        displayImageWithListener(uri,img,isDisk,null);

    }

    public static void displayImageWithListener(String uri, ImageView img, boolean isDisk,ImageLoadingListener listener) {

        if(diskOptions == null){
            diskOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.pictures_no).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // Caches neither in memory nor on disk, so every display with isDisk false loads from the
        // source again.
        if(memoryOptions == null){
            memoryOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.pictures_no).cacheInMemory(false).cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        if(isDisk) {
            ImageLoader.getInstance().displayImage(uri, img, diskOptions,listener);
        } else {
            ImageLoader.getInstance().displayImage(uri, img, memoryOptions,listener);
        }
    }

    public static void displayImageOrResource(String imageUri, ImageView img){
        // The last path segment minus its extension becomes the drawable name: ".../icon_a.png"
        // gives "icon_a". A name whose only dot comes first keeps it. The fallback uses
        // diskOptions, which stays null until displayImageWithListener has run once.
        String fname = imageUri.substring(imageUri.lastIndexOf("/") + 1);
        int dot_pos = fname.lastIndexOf(".");
        if (dot_pos > 0) {
            fname = fname.substring(0, dot_pos);
        }
        int imgid = getDrawableResourceId(fname);
        if (imgid > 0) {
            img.setImageResource(imgid);
        } else {
            ImageLoader.getInstance().displayImage(imageUri, img, diskOptions);
        }
    }

    static public class HashFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String imageUri) {
            // Files are named by the URI's String hashCode, so two URIs with equal hashes share
            // one file. Offline mode prefixes "Offline_" so entries for the two modes stay
            // separate.
            if(!GameApp.isOfflineMode()) {
                return String.valueOf(imageUri.hashCode());
            }
            return "Offline_" +  String.valueOf(imageUri.hashCode());
        }

    }

    static int getDrawableResourceId(String name) {
        return getResourceIdentifier(GameApp.getInstance(), "drawable", name);
    }

    public static int getResourceIdentifier(Context context, String defType2, String name1) {
        // getIdentifier returns 0 when no match exists. Both that and any exception leave -1, so
        // callers test for a value greater than 0.
        int lResId = -1;
        try {
            lResId = context.getResources().getIdentifier(name1,
                    defType2, context.getPackageName());
            if (lResId <= 0) {
                lResId = -1;
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return lResId;
    }
}

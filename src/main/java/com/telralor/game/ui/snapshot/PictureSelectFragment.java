/*
 * Image picker screen that returns the chosen local image paths to the calling activity.
 * createView reads the selection limit from the activity intent, sets up the title bar, grid and
 * bottom bar, and starts a background scan of MediaStore JPEG and PNG entries. The scan fills
 * pictures with every image, newest first, and dirs with one entry per parent folder with its
 * image count, then signals handler, which on the main thread builds the grid and the folder
 * popup. Selection state lives in selectedMap, keyed by grid position and shared by the title, the
 * adapter and the confirm button; choosing a folder clears it. Confirm joins the selected URLs
 * with ";" into the result; the camera tile at position 0 starts a capture whose result comes back
 * through onActivityResult.
 */
package com.telralor.game.ui.snapshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class PictureSelectFragment extends FragmentRoot {

    public static final String SELECT_PIC_KEY = "SelectPicKey";
    /**
     * Intent extra giving the maximum number of pictures; -1 means no limit.
     */
    public static final String SELECT_PIC_LIMIT_KEY = "SelectPicLimitKey";

    public static final int REQUEST_PICK = 0x1001;

    /**
     * Orders items newest first by their date strings; formatDate writes fixed-width fields from
     * year down to second, so comparing the strings matches comparing the times.
     */
    public class DateComparator implements Comparator {

        public int compare(Object object1, Object object2) { // 实现接口中的方法
            PictureItem piItem1 = (PictureItem) object1; // 强制转换
            PictureItem piItem2 = (PictureItem) object2;
            return compareByDate(piItem1, piItem2);
        }

        public int compareByDate(PictureItem item1, PictureItem item2) {
            // Arguments are swapped (item2 against item1) to get descending order.
            return item2.getDate().compareTo(item1.getDate());
        }

    }

    public class PictureItem {
        private String path;
        private String date;

        public PictureItem(String path, String date) {
            this.path = path;
            this.date = date;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDate() {
            return this.date;
        }

        public void setDate(String date) {
            this.date = date;
        }

    }

    /**
     * Overwritten in createView from the intent; -1 means no limit.
     */
    int limit = 1;
    View rootView;

    TitleBar titleBar;
    private GridView gridView;
    private PictureGridAdapter adapter;
    private TextView chooseDirView;
    private TextView picCountView;
    private LinearLayout bottomBar;
    private DirectoryPopup dirPopup;
    /**
     * Used only to size the folder popup.
     */
    private int screenHeight;
    /**
     * Null while the grid shows all scanned images; set once a folder is picked from the popup.
     */
    private File currentDir; // 当前选中的目录
    /**
     * Filled on the scan thread and read on the main thread only after the handler message
     * arrives.
     */
    private List<PictureItem> pictures = new ArrayList<PictureItem>();
    /**
     * Position 0 is the camera tile only while this is true; picking a folder turns it off.
     */
    boolean showCamera = true; // 全部时显示摄像头
    private List<DirInfo> dirs = new ArrayList<DirInfo>();
    /**
     * Sum of the per-folder image counts gathered during the scan.
     */
    int totalCount = 0;

    /**
     * A no-argument Handler uses the looper of the thread that creates it, so this callback runs
     * on that thread. It returns early if the fragment has been detached while the scan ran.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            showLoading(false, false);
            showGrid();
            initDirPopup();
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.picture_select, null);

        Intent intent = this.getActivity().getIntent();
        if (intent != null) {
            // A missing extra gives -1, i.e. no limit.
            limit = intent.getIntExtra(SELECT_PIC_LIMIT_KEY, -1);
        }

        this.updateTitleBar();
        this.initViews();
        this.setupBottomBar();

        this.loadImages();

        return this.rootView;
    }

    /**
     * For limit 9 with 2 picked, this formats the count and limit into the text as 2/9; -1 and 1
     * get fixed titles without a count.
     */
    String getTitleText() {
        if (limit == -1) {
            return "选择图片";
        } else if (limit == 1) {
            return "选择一张图片";
        }

        return String.format("已选择%d/最多%d张图片", getSelectedCount(), limit);
    }

    void updateTitleBar() {
        // The bar is created once and only its title is refreshed afterwards.
        if (this.titleBar == null) {
            this.titleBar = new TitleBar(this.getActivity());
            this.titleBar.showBackButton();
        }

        this.titleBar.setTitle(this.getTitleText());
    }

    void initViews() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;

        this.gridView = (GridView) rootView.findViewById(R.id.id_gridView);
        this.chooseDirView = (TextView) rootView.findViewById(R.id.choose_pic_dir);
        this.picCountView = (TextView) rootView.findViewById(R.id.pic_count);

        this.bottomBar = (LinearLayout) rootView.findViewById(R.id.id_bottom_bar);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        this.updateTitleBar();
    }

    void setupBottomBar() {

        // Tapping the bottom bar opens the folder list above the dimmed screen.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is created only after the scan finishes, so taps before that are
                // ignored.
                if (dirPopup == null) {
                    return;
                }
                dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                dirPopup.showAsDropDown(bottomBar, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Dims the window to 30% opacity; the popup's dismiss listener sets it back to
                // 1.0.
                lp.alpha = .3f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        Button btn = (Button) this.bottomBar.findViewById(R.id.select_ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    // 确定选择图片
    private void confirmSelection() {

        // The adapter is null until the scan finishes, so confirming earlier gives an empty list
        // and the "no picture" toast.
        Vector<String> vList = new Vector<String>();
        if (this.adapter != null) {
            this.adapter.collectSelected(vList);
        }
        int count = vList.size();
        if (count == 0) {
            ToastUtil.show(this.getActivity(), "没有选择图片");
            return;
        }

        // A limit of -1 skips the upper bound; for example 3 picked with limit 2 is refused with a
        // toast.
        if (limit != -1) {
            if (count > limit) {
                ToastUtil.show(this.getActivity(), "只能选择" + limit + "张图片");
                return;
            }
        }

        Intent resultData = new Intent();
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            param.append(vList.get(i));
            // The separator goes only between entries: ["a", "b"] becomes "a;b".
            if (i != count - 1) {
                param.append(";");
            }
        }

        resultData.putExtra(SELECT_PIC_KEY, param.toString());
        // The result goes to the hosting activity, which then closes.
        this.getActivity().setResult(Activity.RESULT_OK, resultData);
        this.getActivity().finish();
    }

    private void showGrid() {
        // With no folder chosen and nothing scanned there is nothing to show, so no adapter is
        // set.
        if (currentDir == null && pictures.size() == 0) {
            ToastUtil.show(this.getActivity(), "没有发现图片!");
            return;
        }

        // Falls back to listing the chosen folder when no scanned items exist.
        if (pictures.size() == 0) {
            pictures = this.listImages(currentDir);
        }

        // An empty placeholder at index 0 is the camera tile; real images move to positions 1 and
        // up, and selectedMap keys follow these positions.
        pictures.add(0, new PictureItem("", ""));

        adapter = new PictureGridAdapter(this.getActivity(), pictures, R.layout.pic_select_grid_item, currentDir == null ? null : currentDir.getAbsolutePath());
        gridView.setAdapter(adapter);

        this.chooseDirView.setText(Html.fromHtml("<u>所有图片</u>"));
        picCountView.setText(pictures.size() + "张");
    }

    /**
     * 初始化popupWindow
     */
    private void initDirPopup() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pic_list_dir, null);
        // The popup takes the full width and 70% of the screen height; for example 1920 px becomes
        // 1344 px.
        dirPopup = new DirectoryPopup(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7), this.dirs, view);

        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // 恢复背景颜色
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        dirPopup.setListener(new DirectoryPopup.DirSelectListener() {
            @Override
            public void onDirSelected(DirInfo dirInfo) {
                // From here position 0 is a real image, since no placeholder is added for a folder
                // list.
                showCamera = false; // 后续不在显示摄像头
                // Must be cleared because its keys are positions in the old list and would select
                // other pictures in the new one.
                selectedMap.clear(); // 先清除已经选择的
                updateTitleBar();

                currentDir = new File(dirInfo.getDirPath());
                // This list holds bare file names, which the new adapter prefixes with the folder
                // path.
                pictures = listImages(currentDir);
                adapter = new PictureGridAdapter(PictureSelectFragment.this.getActivity(), pictures, R.layout.pic_select_grid_item, currentDir.getAbsolutePath());
                gridView.setAdapter(adapter);

                picCountView.setText(dirInfo.getCount() + "张");
                chooseDirView.setText(Html.fromHtml("<u>" + dirInfo.getName() + "</u>"));

                dirPopup.dismiss();
            }
        });
    }

    void loadImages() {
        // Without mounted external storage no scan runs and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(this.getActivity(), "暂无外部存储!");
            return;
        }

        this.showLoading(true, false);

        // The scan runs off the main thread and hands its results over through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PictureSelectFragment.this.getActivity().getContentResolver();

                // Rows come in ascending DATE_MODIFIED order, but the list is sorted again by date
                // added once the loop ends.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                Set<String> mDirPaths = new HashSet<String>(); // 用于缓存扫描得到的目录
                String lastPath = null; // 第一张图的路径
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The extension check is case-sensitive, so a name ending in ".JPG" is
                    // skipped.
                    if (isImageFile(path) == false) {
                        continue;
                    }

                    // DATE_ADDED is in seconds; formatDate multiplies it by 1000.
                    long uNouse = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    String fullPath = "file://" + path;
                    PictureItem item = new PictureItem(fullPath, formatDate(uNouse));
                    pictures.add(item);

                    if (lastPath == null) {
                        lastPath = path;
                    }

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }

                    // A parent folder that cannot be listed gets no folder entry, but the image
                    // itself stays in pictures.
                    if (parentFile.list() == null) {
                        continue;
                    }

                    String dirPath = parentFile.getAbsolutePath();

                    // 避免多次扫描同一文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                    }

                    // 需要扫描
                    DirInfo dirInfo = new DirInfo();
                    dirInfo.setDirPath(dirPath);
                    dirInfo.setFirstImagePath(path);

                    // The count comes from the folder listing, not from MediaStore rows, so it
                    // covers every file there that passes the name filter.
                    List<PictureItem> pictureList = listImages(parentFile);
                    if (pictureList != null) {
                        int picSize = pictureList.size();
                        totalCount += picSize;
                        dirInfo.setCount(picSize);

                        dirs.add(dirInfo);
                    }
                }

                mCursor.close();

                mCursor.close();

                // 排序
                Collections.sort(pictures, new DateComparator());

                // The handler ignores the message's contents; only its arrival matters.
                handler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    private boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg");
    }

    /**
     * Built on first use by listImages and reused after that.
     */
    private FilenameFilter imageFilter;

    /**
     * 返回一个PictureItem列表
     */
    private List<PictureItem> listImages(File mFolder) {

        if (imageFilter == null) {
            imageFilter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return isImageFile(filename);
                }
            };
        }

        List<PictureItem> imgs = null;
        String[] mImgs = mFolder.list(imageFilter);
        if (mImgs != null) {
            imgs = new ArrayList<PictureItem>();
            for (int i = 0, size = mImgs.length; i < size; i++) {
                imgs.add(new PictureItem(mImgs[i], null));
            }
        }

        return imgs;
    }

    /**
     * Maps grid position to whether it is selected; deselecting keeps the key with false, so
     * counts must check the values.
     */
    public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

    public int getSelectedCount() {
        int iCount = 0;
        Iterator iter = selectedMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            if ((Boolean) entry.getValue() == true) {
                ++iCount;
            }
        }

        return iCount;
    }

    public class PictureGridAdapter extends DirAdapter<PictureItem> {

        DisplayImageOptions displayOptions = null;
        View.OnClickListener itemClickListener = null;
        private String basePath;

        public PictureGridAdapter(Context context, List<PictureItem> dats, int itemLayoutId, String basePath) {
            super(context, dats, itemLayoutId);
            this.basePath = basePath;
        }

        /**
         * Results follow HashMap iteration order, not grid order, so the joined result is not
         * sorted by position.
         */
        public void collectSelected(Vector<String> vOut) {
            Iterator iter = selectedMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer key = (Integer) entry.getKey();
                Boolean val = (Boolean) entry.getValue();

                if (val) {
                    // The key is a position in this adapter's list, so it is only valid until
                    // selectedMap is cleared for a new folder.
                    PictureItem item = (PictureItem) this.getItem(key.intValue());
                    vOut.add(this.resolveUrl(item.getPath()));
                }
            }
        }

        void setImageResourceById(ViewHolder vh, int id, int resId) {
            ImageView iv = (ImageView) vh.findView(id);
            iv.setImageResource(resId);
        }

        void loadImage(ViewHolder vh, int id, String url) {
            ImageView iv = (ImageView) vh.findView(id);

            // The options are built once. They skip the memory cache, decode to RGB_565 (2 bytes
            // per pixel) and downsample by whole-number factors to keep grid memory low.
            if (displayOptions == null) {
                displayOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build();
            }

            ImageLoader.getInstance().displayImage(url, iv, this.displayOptions);
        }

        View.OnClickListener getItemClickListener() {
            // One listener is shared by every tile; it finds the tile's ViewHolder through the
            // clicked image's parent view.
            if (this.itemClickListener == null) {
                this.itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder vh = ViewHolder.fromView((View) v.getParent());
                        int pos = vh.getPosition();
                        if (isItemSelected(pos)) {
                            updateSelection(vh, false);
                        } else {
                            updateSelection(vh, true);
                        }

                        // Refreshes the title so its count shows the new selection.
                        updateTitleBar();
                    }
                };
            }

            return this.itemClickListener;
        }

        boolean isItemSelected(int pos) {
            Boolean b = selectedMap.get(pos);
            return b == null ? false : b.booleanValue();
        }

        void updateSelection(ViewHolder vh, boolean bSelected) {
            int pos = vh.getPosition();
            ImageView ivSelected = (ImageView) vh.findView(R.id.id_item_select);
            ImageView ivPic = (ImageView) vh.findView(R.id.id_item_image);
            // Deselecting only overwrites an existing entry and never adds a new key.
            if (bSelected != true) {
                if (selectedMap.get(pos) != null) {
                    selectedMap.put(pos, false);
                }

                ivSelected.setImageResource(R.drawable.picture_unselected);
                ivPic.setColorFilter(null);
            } else {
                selectedMap.put(pos, true);

                ivSelected.setImageResource(R.drawable.pictures_selected);
                // Selected tiles get a semi-transparent black overlay on top of the picture.
                ivPic.setColorFilter(Color.parseColor("#77000000"));
            }
        }

        @Override
        public void bindItem(int pos, ViewHolder vh, PictureItem item) {
            ImageView image = (ImageView) vh.findView(R.id.id_item_image);
            ImageView ivSelected = (ImageView) vh.findView(R.id.id_item_select);

            // Item views are reused, so each branch resets the image, the selection mark and the
            // click listener.
            if (pos == 0 && showCamera) {
                this.setImageResourceById(vh, R.id.id_item_image, R.drawable.photograph);
                ivSelected.setVisibility(View.GONE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SnapshotFragment.startCapture(PictureSelectFragment.this);
                    }
                });
            } else {
                // A placeholder image shows until the loader draws the real picture.
                this.setImageResourceById(vh, R.id.id_item_image, R.drawable.pictures_no);
                this.setImageResourceById(vh, R.id.id_item_select, R.drawable.picture_unselected);

                this.loadImage(vh, R.id.id_item_image, this.resolveUrl(item.getPath()));
                // Applies the stored selection again, since a reused view may still show another
                // item's state.
                this.updateSelection(vh, this.isItemSelected(vh.getPosition()));

                image.setColorFilter(null);
                image.setOnClickListener(this.getItemClickListener());
            }
        }

        private String resolveUrl(String url) {
            if (this.basePath != null) {
                url = "file://" + this.basePath + "/" + url;
            }

            return url;
        }
    }

    /**
     * Takes a time in seconds. It sets the process-wide default time zone before formatting, and
     * the fixed-width pattern keeps results comparable as strings.
     */
    public static String formatDate(long timestamp) { // 按格式返回数据
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日 HH-mm-ss");
        String date = s.format(new Date(timestamp * 1000L));
        return date;
    }

    // 处理截图事件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 546 is handled; any other code, REQUEST_PICK included, is ignored
        // here.
        if (requestCode == 546) {
            this.handleSnapshotResult(resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * 处理截图结果
     */
    private void handleSnapshotResult(boolean ok) {
        // When the capture reports success and the temp file exists, the file is renamed to a new
        // snapshot path and returned as the only selection. When capture fails, no result is set
        // and the picker stays open.
        String tempPath = SnapshotFragment.getTempPath();
        File f = new File(tempPath);
        boolean bExist = f.exists();
        if (ok) {
            if (!bExist) {
                ToastUtil.show(this.getActivity(), "截图失败了");
            } else {
                String path = SnapshotFragment.buildSnapPath("picshot");
                File file = new File(path);
                f.renameTo(file);

                String selectFullPath = "file://" + path;
                Intent resultData = new Intent();
                resultData.putExtra(SELECT_PIC_KEY, selectFullPath);
                this.getActivity().setResult(Activity.RESULT_OK, resultData);
                this.getActivity().finish();
            }
        }
    }


}

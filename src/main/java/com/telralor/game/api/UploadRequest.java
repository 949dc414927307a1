/*
 * Multipart request built on MallRequest. It keeps a list of [field, path] pairs and, when a size
 * limit is set, recompresses oversized images to JPEG in the cache directory before executing. The
 * result is passed to UploadCallback: the callback's isViewAlive answers the listener's isAlive,
 * and success needs both a parsed response and isSuccessResponse.
 */
package com.telralor.game.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telralor.game.GameApp;
import com.telralor.game.util.ActionListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 带文件的请求（multipart）：参数与 MallRequest 一样签名，默认需要登录。
 */
public class UploadRequest extends MallRequest {

    public static final String DEFAULT_FILE_FIELD = "userfile";

    public interface UploadCallback {
        boolean isViewAlive();

        void onResult(Object tag, boolean success, String result);
    }

    private int maxFileSize = 0;

    public UploadRequest() {
        super();
        // Uploads require a login unless setNeedLogin(false) is called.
        this.loginMode = MODE_LOGIN_REQUIRED;
    }

    public void setUrl(String url) {
        setAction(url);
    }

    public void setNeedLogin(boolean needLogin) {
        this.loginMode = needLogin ? MODE_LOGIN_REQUIRED : MODE_NONE;
    }

    /** 文件总是以 multipart 发送 */
    public void setMultipart(boolean multipart) {
    }

    /** 图片超过该字节数时先压缩再上传，0 表示不限 */
    public void setMaxFileSize(int bytes) {
        this.maxFileSize = bytes;
    }

    public void addFile(String path) {
        addFile(path, DEFAULT_FILE_FIELD);
    }

    public void addFile(String path, String field) {
        files.add(new String[]{field, path});
    }

    public void upload(final UploadCallback callback) {
        if (maxFileSize > 0) {
            for (String[] file : files) {
                // Rewrites each path in place, so the list then points at any compressed copies;
                // this runs on the calling thread before execute.
                file[1] = shrink(file[1]);
            }
        }
        execute(new ActionListener() {
            @Override
            public boolean isAlive() {
                return callback.isViewAlive();
            }

            @Override
            public void onAction(Object sender, String resultStr, boolean parsed) {
                // The raw result string is passed on whether or not the upload succeeded.
                callback.onResult(sender, parsed && isSuccessResponse(resultStr), resultStr);
            }
        });
    }

    private String shrink(String path) {
        File file = localFile(path);
        // A missing file has length 0, so it is passed through unchanged.
        if (file.length() <= maxFileSize) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return path;
        }
        // The output is named after the source file, so a later upload of a file with the same
        // name overwrites the earlier copy.
        File out = new File(GameApp.getCachePath(null), "upload_" + file.getName() + ".jpg");
        try {
            // Tries quality 90, 70, 50, 30 and 10, and stops at the first that fits. If none fits,
            // the quality-10 file is used anyway.
            for (int quality = 90; quality >= 10; quality -= 20) {
                FileOutputStream os = new FileOutputStream(out);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.close();
                if (out.length() <= maxFileSize) {
                    break;
                }
            }
            return out.getPath();
        } catch (Exception e) {
            return path;
        }
    }
}

/*
 * Wraps the Qiniu upload SDK as a singleton that is built on first use. init must run once with a
 * Context before upLoad, because it creates the UploadManager that upLoad uses. Each file is
 * uploaded under the MD5 of its content as its key. Large files go up in chunks, and the chunks
 * already sent are recorded in the cache folder. upLoad starts every file at once and reports
 * progress for each file and each failure; once all files succeed, it reports the full key list in
 * the order the files were picked. One shared flag cancels every running upload.
 */
package com.sm.cust.sj.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class FileUploadManager {

    private static final String TAG = "FileUploadManager";

    private static FileUploadManager mInstance;

    private UploadManager mUploadManager;

    private boolean isCancelled = false;

    private Context mContext;

    /**
     * Builds the single instance on first use and returns the same instance on every later call.
     */
    public static FileUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (FileUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new FileUploadManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {

        mContext = context;

        // Chunk records live in an "upload" folder under the app cache. mkdir creates only the
        // last level, which is enough because the cache directory already exists.
        File dir = new File(mContext.getCacheDir() + "/upload");
        if (!dir.exists()) {
            dir.mkdir();
        }

        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(dir.getAbsolutePath());
        } catch (Exception e) {
            // A failure is only logged. fileRecorder then stays null and is passed into the
            // configuration below as it is.
            Log.e(TAG, "FileUploadManager: " + e);
        }

        KeyGenerator keyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // A record name joins the upload key and the reversed absolute path with "_._".
                // For example, key "ab12" and path /sdcard/a.jpg give "ab12_._gpj.a/dracds/", so
                // the same content picked from two paths gets two separate records.
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                Log.d(TAG, "keyGen: " + path);
                return path;
            }
        };

        // The server setting, when given, takes the uploads too, over http, and the SDK's upload logs stay off.
        String server = System.getProperty(NetworkManager.SERVER);
        com.qiniu.android.collect.Config.isUpload = server == null;

        // Uploads switch to chunks above the 1 MB putThreshhold and use 512 KB pieces: a 3 MB file
        // goes up as 6 chunks, and a 900 KB file goes in one request. With a server setting, the
        // zone is just the host:port authority parsed from that URI.
        Configuration config = new Configuration.Builder().useHttps(server == null) // 是否使用https上传域名
                .chunkSize(512 * 1024) // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024) // 启用分片上传阀值
                .recorder(fileRecorder) // recorder分片上传时，已上传片记录器
                .recorder(fileRecorder, keyGenerator) // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                .responseTimeout(60) // 一次请求的超时时间（秒）
                .zone(server == null ? FixedZone.zone2 : new FixedZone(new String[]{Uri.parse(server).getAuthority()})) //设置区域，指定不同区域的上传域名、备用域名、备用IP
                .build();

        mUploadManager = new UploadManager(config);

    }

    public void upLoad(List<String> files, String token, final OnProgressListener listener) {
        Log.d(TAG, "upLoad Files: " + files);

        // Keeps the order of files, so the keys are handed on in the order the files were picked.
        final HashMap<String, String> keys = new LinkedHashMap<>();
        // Collects the files that have finished; only its size is read, to tell when every file is
        // done.
        final HashMap<String, String> result = new HashMap<>();

        for (String value : files) {
            try {
                // If hashing a file throws, that file gets no entry here, so keys.get(path) below
                // returns null for it.
                keys.put(value, Util.md5(new File(value)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "upLoad Keys: " + keys.values());

        for (final String path : files) {
            // Every file is queued right away without waiting for the others, so the callbacks
            // arrive per file and in any order.
            mUploadManager.put(path, keys.get(path), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    Log.d(TAG, "complete key: " + key);
                    Log.d(TAG, "complete info: " + info);
                    Log.d(TAG, "complete response: " + response);

                    if (info.isOK()) {
                        result.put(path, key);
                        // complete fires only after every path has succeeded. With three files,
                        // the third successful callback brings result.size() to 3 and passes all
                        // three keys in picked order. If any file fails, complete is never called.
                        if (result.size() == files.size()) {
                            listener.complete(new ArrayList<>(keys.values()));
                        }
                    } else if (!info.isCancelled()) {
                        // A cancelled upload reports nothing, so the listener gets neither error
                        // nor complete for it.
                        listener.error(key);
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    Log.i("qiniu", key + ": " + percent);
                    listener.progress(key, percent);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    // The SDK polls this while it uploads. The flag is shared by every upload and
                    // stays set until setCancelled(false) is called.
                    return FileUploadManager.this.isCancelled;
                }
            }));
        }

    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * Every callback has an empty default, so a caller overrides only the ones it needs.
     */
    public static class OnProgressListener {
        public void progress(String key, double percent) {
        }

        public void complete(List<String> files) {

        }

        public void error(String key) {
        }
    }

}

/*
 * Shows content described by three intent extras: the type, comma-separated file keys and a
 * URL-encoded remark. For each key it fetches a URL on an IO thread and downloads the file into
 * internal storage. Once every key has answered, it builds the paths in key order and posts
 * message 0 to mHandler. Message 0 plays the images in an auto-playing banner or plays the first
 * video. When the last image settles or the video ends, message 1 reveals the remark and action
 * rows. Next replays the content by posting message 0 again, and Back finishes.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkResponse;
import com.sm.cust.sj.ui.component.ContentVideoPlayer;
import com.sm.cust.sj.utils.Util;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentShowActivity extends NfcAbsActivity implements View.OnClickListener {
    private static final String TAG = "ContentShowActivity";
    private Context mContext;

    private Banner mBanner;
    private LinearLayout linearLayoutRemark, linearLayoutAction;
    private List<String> mFilePaths;
    private ProgressBar mProgressBar;
    private AppCompatTextView textViewRemark;

    private String mFileType, mRemark;
    /**
     * Index of the page last selected in the banner, compared with the last index when scrolling
     * stops.
     */
    private int mCurrentImageIndex = 0;
    /**
     * Number of keys that have answered, on success or on failure. It is reset in onCreate and
     * changed only under the lock on downloadFiles.
     */
    private int mDownloadFileCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        mFileType = getIntent().getStringExtra("type");
        // The keys come from one comma-separated extra, so "a,b" gives two URL requests, one per
        // key.
        List<String> fileKeys = Arrays.asList(getIntent().getStringExtra("file").split(","));
        try {
            // If decoding fails, the remark stays null and the remark view shows nothing.
            mRemark = URLDecoder.decode(getIntent().getStringExtra("remark"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "mFileType: " + mFileType);
        Log.d(TAG, "fileKeys: " + fileKeys);
        Log.d(TAG, "mRemark: " + mRemark);

        mFilePaths = new ArrayList<>();
        // Maps each key to its local path. IO threads fill it in any order, and it is then read in
        // key order.
        Map<String, String> downloadFiles = new HashMap<>();
        mDownloadFileCount = 0;
        Log.d(TAG, "============================");
        for (String key : fileKeys) {
            // Both the subscription and its results stay on IO threads, so the blocking download
            // in onNext runs off the main thread.
            NetworkManager.getRequest().getUrl(key).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<NetworkResponse<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NetworkResponse<String> response) {
                            Log.d(TAG, response.toString());
                            // downFile blocks until the file is saved. It may return null, which
                            // is then stored as that key's path.
                            String path = downFile(response.getData(), key);
                            Log.d(TAG, key + ">>>>" + path);
                            // Each key answers on its own IO thread, so the count and the map change
                            // under a lock.
                            synchronized (downloadFiles) {
                                mDownloadFileCount += 1;
                                downloadFiles.put(key, path);
                                // Say keys a, b, c answer in the order c, a, b. The third answer
                                // builds mFilePaths from the map as a, b, c, so the display order
                                // follows the intent, not download speed.
                                if (mDownloadFileCount == fileKeys.size()) {
                                    for (int i = 0; i < mDownloadFileCount; i++) {
                                        mFilePaths.add(downloadFiles.get(fileKeys.get(i)));
                                    }

                                    Log.d(TAG, "mFilePaths: " + mFilePaths);
                                    // mHandler belongs to the main looper, and onCreate also runs
                                    // there. So message 0 is handled only after onCreate has set
                                    // the layout and found the views below.
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    Log.d(TAG, "Download " + mDownloadFileCount + "/" + fileKeys.size() + " file Complete.");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A failed lookup counts as a key without a URL, so the other keys still
                            // show.
                            onNext(new NetworkResponse<String>());
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "Get files' URL onComplete.");
                        }
                    });
        }

        Product p = ((SJApplication) getApplication()).getCurrentProduct();
        Log.d(TAG, "onCreate Current Product: " + p);
        // With no current product, as after the process was restarted, the content shows in the
        // CTF layout.
        switch (p != null ? p.getBrand() : "CTF") {
            case "CTF":
                setContentView(R.layout.activity_content_show_ctf);
                break;
            case "SIL":
                setContentView(R.layout.activity_content_show_sil);
                break;
            case "MNG":
                setContentView(R.layout.activity_content_show_mng);
                break;
            default:
                setContentView(R.layout.activity_content_show_ctf);
                break;
        }

        linearLayoutRemark = findViewById(R.id.ll_remark);
        textViewRemark = findViewById(R.id.textViewRemark);
        // The remark is set now but stays hidden until message 1.
        textViewRemark.setText(mRemark);

        mProgressBar = findViewById(R.id.progressBar);
        // The progress bar stays visible while the files download, and message 0 hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        mBanner = findViewById(R.id.banner);

        linearLayoutAction = findViewById(R.id.ll_action);
    }

    /**
     * Loads mFilePaths into the banner with Glide, tracks the selected page and starts auto play.
     * It is called from message 0, so pressing Next runs it again with the same paths.
     */
    private void initBanner() {
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(mContext).load(path)
                        .into(imageView);
            }
        });
        //设置图片集合
        mBanner.setImages(mFilePaths);
        //设置banner样式
        mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                mCurrentImageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the last image has settled, stop and reveal the remark after a pause
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mCurrentImageIndex == (mFilePaths.size() - 1)) {
                        mBanner.stopAutoPlay();
                        mHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                }
            }
        });
        mBanner.start();
        mBanner.startAutoPlay();

        // A single image gives no page change to wait for, so auto play stops at once and the
        // remark follows after the same 2 s delay.
        if (mFilePaths.size() == 1) {
            mBanner.stopAutoPlay();
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Message 0 shows the content in the view chosen by mFileType and hides the remark and action
     * rows, and message 1 reveals those rows. The handler is bound to the main looper, because the
     * activity is constructed on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mProgressBar.setVisibility(View.GONE);
                linearLayoutRemark.setVisibility(View.GONE);
                linearLayoutAction.setVisibility(View.GONE);
                if ("image".equals(mFileType)) {
                    mBanner.setVisibility(View.VISIBLE);
                    initBanner();
                } else if ("video".equals(mFileType)) {
                    // A video uses only the first downloaded path. Its saved progress is cleared
                    // so that playback starts from the beginning every time.
                    ContentVideoPlayer contentVideoPlayer = findViewById(R.id.videoplayer);
                    contentVideoPlayer.setUp(mFilePaths.get(0), "", 0);
                    ContentVideoPlayer.clearSavedProgress(mContext, mFilePaths.get(0));
                    contentVideoPlayer.setShowCompleteUi(false);
                    contentVideoPlayer.setVisibility(View.VISIBLE);
                    contentVideoPlayer.setOnAutoCompletionListener(new ContentVideoPlayer.OnAutoCompletionListener() {
                        @Override
                        public void onAutoCompletion() {
                            // The end of the video reveals the remark at once, without the 2 s
                            // delay used for images.
                            mHandler.sendEmptyMessage(1);
                        }
                    });
                    contentVideoPlayer.startVideo();

                }
            } else if (msg.what == 1) {
                linearLayoutRemark.setVisibility(View.VISIBLE);
                linearLayoutAction.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                // Next replays the content from the start by running message 0 again.
                mHandler.sendEmptyMessage(0);
                break;
            case R.id.buttonBack:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (ContentVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player when the activity leaves the foreground.
        ContentVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops auto play so the banner does not keep turning pages while the activity is not
        // visible.
        mBanner.stopAutoPlay();
    }


    /**
     * Saves the file at url under the name fileName in the "files" folder inside internal storage.
     * Returns its absolute path, or null when the name is rejected or the download fails.
     */
    public String downFile(String url, String fileName) {
        Log.d(TAG, "downFile: " + fileName);
        File fileToSave = null;
        try {
            // Downloads go to a "files" folder under the app's files directory. mkdir creates only
            // this one level.
            File fileFolder = new File(mContext.getFilesDir() + "/files");
            if (!fileFolder.exists())
                fileFolder.mkdir();
            fileToSave = new File(fileFolder.getAbsolutePath() + "/" + fileName);
            // The canonical path must stay inside the folder, so a name such as "../x" that
            // resolves outside it is refused.
            if (!fileToSave.getCanonicalPath().startsWith(fileFolder.getCanonicalPath() + File.separator)) {
                Log.d(TAG, "downFile invalid file name: " + fileName);
                return null;
            }
            // An existing file is reused only when the MD5 of its bytes equals its name. Otherwise
            // it is downloaded again and overwritten.
            if (fileToSave.exists()) {
                String fileMD5 = Util.md5(fileToSave);
                if (fileMD5.equals(fileName)) {
                    Log.d(TAG, "downFile file already exists: " + fileName);
                    return fileToSave.getAbsolutePath();
                }
            }

            Log.d(TAG, "downFile Start Download: " + fileName);
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            int totalLength = connection.getContentLength();
            // A response without a positive Content-Length is not written. The exception is caught
            // below, and null is returned.
            if (totalLength <= 0) {
                throw new RuntimeException("can not know the file`s size");
            }
            if (null == inputStream) {
                throw new RuntimeException("stream is null");
            }

            // The file is written in 1 KB chunks until read returns -1 at the end of the stream.
            FileOutputStream fileOutputStream = new FileOutputStream(fileToSave.getPath());
            byte[] buf = new byte[1024];
            while (true) {
                int numRead = inputStream.read(buf);
                if (numRead == -1) {
                    break;
                }

                fileOutputStream.write(buf, 0, numRead);
            }
            inputStream.close();
            fileOutputStream.close();
            Log.d(TAG, "downFile End Download: " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileToSave.getAbsolutePath();
    }
}

/*
 * Lets the user pick the images or the video for the current product and preview them before
 * adding a remark. The layout comes from the current product's brand, and the content type comes
 * from the application. Tapping add first asks for storage permission, then opens a Matisse
 * picker. The picked paths are stored back on the application and shown in a banner or a video
 * player. Back returns to the empty add state. Next moves on to ContentTextActivity.
 */
package com.sm.cust.sj.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.ui.component.ContentVideoPlayer;
import com.sm.cust.sj.ui.component.Glide4Engine;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class ContentSelectActivity extends NfcAbsActivity implements View.OnClickListener {
    private static final String TAG = "ContentSelectActivity";
    private Context mContext;
    private LinearLayout linearLayoutAdd, linearLayoutAction;
    private TextView textViewAdd;
    private Banner mBanner;
    private ContentVideoPlayer contentVideoPlayer;

    /**
     * Either "image" or "video", read from the application in onCreate. Any other value labels the
     * add button "Unknown" and makes the picker branch only log.
     */
    private String mContentType;
    /**
     * Paths returned by the picker, replaced on each successful pick and handed to the application
     * so later screens read the same selection.
     */
    private ArrayList<String> mFilePaths = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Product p = ((SJApplication) getApplication()).getCurrentProduct();
        Log.d(TAG, "onCreate Current Product: " + p);
        // Without a current product no layout is set, so the activity finishes and returns before
        // any findViewById call.
        if (p != null) {
            switch (p.getBrand()) {
                case "CTF":
                    setContentView(R.layout.activity_content_select_ctf);
                    break;
                case "SIL":
                    setContentView(R.layout.activity_content_select_sil);
                    break;
                case "MNG":
                    setContentView(R.layout.activity_content_select_mng);
                    break;
                // Brands other than the three listed fall back to the CTF layout.
                default:
                    setContentView(R.layout.activity_content_select_ctf);
                    break;
            }
        } else {
            finish();
            return;
        }

        mBanner = findViewById(R.id.banner);

        contentVideoPlayer = findViewById(R.id.videoplayer);

        linearLayoutAdd = findViewById(R.id.ll_add);
        linearLayoutAction = findViewById(R.id.ll_action);

        textViewAdd = findViewById(R.id.textViewAdd);
        mContentType = ((SJApplication) getApplication()).getCurrentSelectFileType();
        if ("image".equals(mContentType)) {
            textViewAdd.setText(R.string.picture_add);
        } else if ("video".equals(mContentType)) {
            textViewAdd.setText(R.string.video_add);
        } else {
            textViewAdd.setText("Unknown");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                // Back returns to the add state: it hides both previews, releases any playing
                // video and swaps the action row for the add row. The selection already stored on
                // the application is left as it is.
                mBanner.setVisibility(View.GONE);
                contentVideoPlayer.setVisibility(View.GONE);
                Jzvd.releaseAllVideos();
                linearLayoutAction.setVisibility(View.GONE);
                linearLayoutAdd.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonNext:
                // The selection was already stored on the application in onActivityResult, so the
                // next screen gets nothing through the intent.
                startActivity(new Intent(mContext, ContentTextActivity.class));
                break;
            case R.id.imageViewAdd:
                RxPermissions permission = new RxPermissions(this);
                // The picker is opened only from inside the permission request's result callback,
                // and only when the permission is granted.
                permission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean granted) {
                                if (!granted) {
                                    Log.d(TAG, "Storage permission denied");
                                } else if ("image".equals(mContentType)) {
                                    // Images: up to 9 with numbered selection, returned with
                                    // request code 0, which onActivityResult uses to show the
                                    // banner.
                                    Matisse.from(ContentSelectActivity.this)
                                            .choose(MimeType.ofImage(), false)
                                            .countable(true)
                                            .maxSelectable(9)
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                            .thumbnailScale(0.85f)
                                            .originalEnable(true)
                                            .imageEngine(new Glide4Engine())
                                            .forResult(0);
                                } else if ("video".equals(mContentType)) {
                                    // Video: a single file, returned with request code 1, which
                                    // onActivityResult uses to show the player instead of the
                                    // banner.
                                    Matisse.from(ContentSelectActivity.this)
                                            .choose(MimeType.ofVideo(), false)
                                            .countable(true)
                                            .maxSelectable(1)
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                            .thumbnailScale(0.85f)
                                            .originalEnable(true)
                                            .imageEngine(new Glide4Engine())
                                            .forResult(1);
                                } else {
                                    Log.d(TAG, "Unknown Type Content");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so whatever preview was shown before stays.
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "OnActivityResult: " + Matisse.obtainResult(data));
            Log.d(TAG, "OnActivityResult: " + Matisse.obtainPathResult(data));
            // The returned list becomes the current selection, both here and on the application,
            // replacing any earlier pick.
            mFilePaths = (ArrayList<String>) Matisse.obtainPathResult(data);
            ((SJApplication) getApplication()).setCurrentSelectFiles(mFilePaths);

            // A null or empty list resets the screen to the add state and skips the preview
            // entirely.
            if (mFilePaths != null && !mFilePaths.isEmpty()) {
                linearLayoutAdd.setVisibility(View.GONE);
                linearLayoutAction.setVisibility(View.VISIBLE);
            } else {
                linearLayoutAdd.setVisibility(View.VISIBLE);
                linearLayoutAction.setVisibility(View.GONE);
                contentVideoPlayer.setVisibility(View.GONE);
                mBanner.setVisibility(View.GONE);
                return;
            }

            switch (requestCode) {
                case 0:
                    // 图片选择完成回调
                    mBanner.setVisibility(View.VISIBLE);
                    // Each path becomes a banner page loaded with Glide. With no indicator and no
                    // auto play, the user swipes through the images by hand.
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
                    mBanner.isAutoPlay(false);
                    mBanner.start();
                    break;
                case 1:
                    // 视频选择完成回调
                    contentVideoPlayer.setUp(mFilePaths.get(0), "", 0);
                    contentVideoPlayer.setVisibility(View.VISIBLE);
                    contentVideoPlayer.startVideo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback once the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
}

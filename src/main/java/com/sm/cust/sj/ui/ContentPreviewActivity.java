/*
 * Plays back the picked content before the confirm step. It sets a per-brand layout, then shows
 * either an auto-scrolling image banner or a single video, taking the files from the application
 * state. A Handler drives two stages: MSG_PLAYER starts playback, and MSG_SKIP_NEXT_PAGE shows the
 * remark and the action buttons once playback ends. Images end two seconds after the last page
 * settles (or two seconds after start when there is only one image), and a video ends when it
 * completes. Next opens ContentConfirmActivity without finishing this screen. Pausing releases the
 * video, and stopping halts the banner.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.bumptech.glide.Glide;
import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.ui.component.ContentVideoPlayer;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import static com.sm.cust.sj.bean.ProductConstant.FILE_TYPE_IMAGE;
import static com.sm.cust.sj.bean.ProductConstant.FILE_TYPE_VIDEO;
import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_CTF;
import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_MNG;
import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_SIL;

public class ContentPreviewActivity extends NfcAbsActivity implements View.OnClickListener {

    private static final String TAG = "ContentPreviewActivity";

    // Start showing the selected images or video
    private static final int MSG_PLAYER = 0;
    // Show the remark and the action buttons
    private static final int MSG_SKIP_NEXT_PAGE = 1;

    private Context mContext;

    private String mFileType;
    private List<String> mFilePaths;
    /**
     * The page the banner is showing. It is updated when a page is selected and compared with the
     * last index to detect the end.
     */
    private int mCurrentImageIndex = 0;
    private LinearLayout linearLayoutRemark;
    private AppCompatTextView textViewRemark;
    private LinearLayout linearLayoutAction;
    private String mRemark;

    private Banner mBanner;

    /**
     * Made with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the activity, which is the main thread, and handles messages there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_PLAYER == msg.what) {
                if (FILE_TYPE_IMAGE.equals(mFileType)) {
                    //显示图片

                    mBanner.setVisibility(View.VISIBLE);

                    mBanner.setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            // Glide loads each path into its banner page, using the activity
                            // context held in mContext.
                            Glide.with(mContext).load(path).into(imageView);
                        }
                    });

                    mBanner.setImages(mFilePaths);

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

                            // Fires only when scrolling settles on the last page. With 3 images,
                            // index 2 at idle stops auto play and shows the actions 2 seconds
                            // later.
                            if (state == ViewPager.SCROLL_STATE_IDLE && mCurrentImageIndex == mFilePaths.size() - 1) {
                                mBanner.stopAutoPlay();
                                mHandler.sendEmptyMessageDelayed(MSG_SKIP_NEXT_PAGE, 2000);
                            }

                        }
                    });

                    mBanner.start();

                    mBanner.startAutoPlay();

                    // A single image never changes page, so the page listener never sees the last
                    // index; the end is scheduled directly instead.
                    if (mFilePaths.size() == 1) {
                        mBanner.stopAutoPlay();
                        mHandler.sendEmptyMessageDelayed(MSG_SKIP_NEXT_PAGE, 2000);
                    }

                } else if (FILE_TYPE_VIDEO.equals(mFileType)) {
                    //播放视频

                    ContentVideoPlayer contentVideoPlayer = findViewById(R.id.videoplayer);
                    // Only the first picked path is played, with an empty title.
                    contentVideoPlayer.setUp(mFilePaths.get(0), "", 0);
                    contentVideoPlayer.setVisibility(View.VISIBLE);
                    // Hides the player's own end screen so that the remark panel takes its place.
                    contentVideoPlayer.setShowCompleteUi(false);
                    contentVideoPlayer.setOnAutoCompletionListener(new ContentVideoPlayer.OnAutoCompletionListener() {
                        @Override
                        public void onAutoCompletion() {
                            // Unlike the image case, the actions appear with no delay once a video
                            // finishes.
                            mHandler.sendEmptyMessage(MSG_SKIP_NEXT_PAGE);
                        }
                    });

                    contentVideoPlayer.startVideo();
                }
            } else if (MSG_SKIP_NEXT_PAGE == msg.what) {
                // The remark and the Next/Back buttons become visible only here, after playback
                // has ended.
                linearLayoutRemark.setVisibility(View.VISIBLE);
                textViewRemark.setText(mRemark);
                linearLayoutAction.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = ContentPreviewActivity.this;

        Product product = ((SJApplication) getApplication()).getCurrentProduct();

        Log.d(TAG, "onCreate Current Product: " + product);

        if (product != null) {
            switch (product.getBrand()) {
                case PRODUCT_BRAND_CTF:
                    setContentView(R.layout.activity_content_preview_ctf);
                    break;
                case PRODUCT_BRAND_SIL:
                    setContentView(R.layout.activity_content_preview_sil);
                    break;
                case PRODUCT_BRAND_MNG:
                    setContentView(R.layout.activity_content_preview_mng);
                    break;
                default:
                    setContentView(R.layout.activity_content_preview_ctf);
                    break;
            }

            linearLayoutRemark = findViewById(R.id.ll_remark);
            textViewRemark = findViewById(R.id.textViewRemark);
            // The remark text is forced to white for every brand layout.
            textViewRemark.setTextColor(Color.parseColor("#FFFFFF"));
            linearLayoutAction = findViewById(R.id.ll_action);

            mFileType = ((SJApplication) getApplication()).getCurrentSelectFileType();
            mFilePaths = ((SJApplication) getApplication()).getCurrentSelectFiles();
            mRemark = ((SJApplication) getApplication()).getCurrentContentRemark();

            mBanner = findViewById(R.id.banner);

            // Playback starts through the handler, so it runs after onCreate returns rather than
            // inside it.
            mHandler.sendEmptyMessage(MSG_PLAYER);
        } else {
            // Without a product there is nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                Intent intent = new Intent(mContext, ContentConfirmActivity.class);
                startActivity(intent);
                // This screen stays on the stack, so pressing back on the confirm screen returns
                // here.
                break;
            case R.id.buttonBack:
                finish();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // When the player handles back itself and returns true, the screen stays open.
        if (ContentVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen leaves the foreground, so the video does not keep
        // playing behind the next screen.
        ContentVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the banner's automatic page turning while the screen is hidden.
        mBanner.stopAutoPlay();
    }
}

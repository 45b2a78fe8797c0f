/*
 * Extends the JzvdStd player with two settings kept per instance. mShowCompleteUi decides whether
 * changeUiToComplete draws the player's finished state, and the listener is called from
 * onAutoCompletion after the player's own handling.
 */
package com.sm.cust.sj.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The video player of the content screens: it can leave out the player's end-of-playback controls,
 * and it tells a listener when playback reaches the end.
 */
public class ContentVideoPlayer extends JzvdStd {

    /**
     * True by default, so the player behaves as plain JzvdStd until setShowCompleteUi(false) is
     * called.
     */
    private boolean mShowCompleteUi = true;
    private OnAutoCompletionListener mOnAutoCompletionListener;

    public ContentVideoPlayer(Context context) {
        super(context);
    }

    public ContentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCompleteUi(boolean showCompleteUi) {
        mShowCompleteUi = showCompleteUi;
    }

    public void setOnAutoCompletionListener(OnAutoCompletionListener listener) {
        mOnAutoCompletionListener = listener;
    }

    @Override
    public void changeUiToComplete() {
        if (mShowCompleteUi) {
            super.changeUiToComplete();
        }
    }

    @Override
    public void onAutoCompletion() {
        // The player's own end handling runs first; a null listener is simply skipped.
        super.onAutoCompletion();
        if (mOnAutoCompletionListener != null) {
            mOnAutoCompletionListener.onAutoCompletion();
        }
    }

    public interface OnAutoCompletionListener {
        void onAutoCompletion();
    }
}

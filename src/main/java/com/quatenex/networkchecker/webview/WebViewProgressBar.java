/*
 * A frame layout used as a horizontal load progress bar. A full-size coloured child stays
 * invisible until the first update. After that, right padding trims it to the given percentage of
 * the width recorded in onSizeChanged.
 */
package com.quatenex.networkchecker.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quatenex.networkchecker.R;

/**
 * 加载进度条
 */

public class WebViewProgressBar extends FrameLayout {

    private int width;
    private View progress;

    public WebViewProgressBar(Context context) {
        super(context);
        initView();
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for updateProgress; it is 0 until the first layout pass, which makes the padding
        // 0 and the bar full.
        width = w;
    }

    private void initView() {
        progress = new View(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(layoutParams);
        progress.setBackgroundColor(getResources().getColor(R.color.msykMainBlue));
        progress.setVisibility(INVISIBLE);
        addView(progress);
    }

    public void updateProgress(int progress){
        if(this.progress.getVisibility() != VISIBLE){
            this.progress.setVisibility(VISIBLE);
        }
        // Values are clamped to 1..100, so 0 still shows a sliver and 150 shows a full bar.
        progress = Math.min(100, Math.max(1, progress));
        // width / 100 truncates first. Example: width 1080 and progress 40 give 10 * 60 = 600 px
        // of padding, leaving 480 px. Widths under 100 give no padding at all.
        setPadding(0,0, width / 100 * (100 - progress), 0);
    }

}

/*
 * Covers an activity's window decor view with a full-screen loading image, a horizontal progress
 * bar and a centred percentage label, all sized from a 1334x750 landscape design.
 * addLoadingBackground builds and attaches the views directly, so it must run on the UI thread;
 * the update, hide, remove and refresh methods post their work through runOnUiThread. Images are
 * decoded from the loading folder under the app's files directory. If the background image is
 * missing, the background falls back to black; if the bar images are missing, the platform's
 * default bar drawable is kept. mIsAdded records whether the views are attached.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 游戏加载过程背景和进度条管理类
 * 用于显示游戏初始化时的背景图片和加载进度
 */
public class GameLoadingBgManager {
    private static final String TAG = "CatDog" + GameLoadingBgManager.class.getSimpleName();

    // 设计基准的宽高
    private static final int DESIGN_BASE_WIDTH = 1334;
    /**
     * Design reference size in pixels; the scale factors are the screen's long and short sides
     * divided by these values.
     */
    private static final int DESIGN_BASE_HEIGHT = 750;

    // 进度条设计尺寸
    private static final int DESIGN_PROGRESS_WIDTH = 659;
    private static final int DESIGN_PROGRESS_HEIGHT = 68;
    /**
     * The bar size is scaled by scaleX and scaleY, but this bottom margin is applied to the
     * container as raw pixels.
     */
    private static final int DESIGN_BOTTOM_MARGIN = 124;

    // 文件名常量
    private static final String LOADING_BG_FILE = "loadingbg.png";
    /**
     * Files are read from files/loading/ in internal storage; Progressbar1 is the track and
     * Progressbar2 the fill that progress reveals.
     */
    private static final String PROGRESS_BG_FILE = "Progressbar1.png";
    private static final String PROGRESS_FG_FILE = "Progressbar2.png";

    private Activity mActivity;
    private ImageView mLoadingBackground;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Read only when the bar and label are created; later changes go through updateProgress.
     */
    private int mStartProgress = 0;
    /**
     * True from a completed addLoadingBackground until the removal task runs; refreshLayout does
     * nothing while it is false.
     */
    private boolean mIsAdded = false;

    /**
     * 构造函数
     */
    public GameLoadingBgManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 主要入口方法，添加加载背景和进度条
     */
    public void addLoadingBackground(int startProgress) {
        // On the UI thread, runOnUiThread runs the removal at once, so the old views are detached
        // before the new ones are built.
        if (mIsAdded) {
            removeLoadingBackground();
        }
        this.mStartProgress = startProgress;
        ViewGroup rootView = getRootView();
        if (rootView == null) {
            return;
        }
        // Runs after getRootView, so its fuller set of system UI flags replaces the layout-only
        // flags that getRootView just set.
        makeActivityFullscreen();
        addBackgroundImage(rootView);
        ScaleInfo scaleInfo = calculateScaleFactors();
        // On a 2400x1080 screen, scaleX is 2400/1334 ≈ 1.799 and scaleY is 1080/750 = 1.44, giving
        // a bar of (int)(659*1.799) = 1185 by (int)(68*1.44) = 97 pixels.
        int progressWidth = calculateProgressWidth(scaleInfo.scaleX);
        int progressHeight = calculateProgressHeight(scaleInfo.scaleY);
        createProgressBar(progressWidth, progressHeight);
        createProgressText(scaleInfo.scaleY);
        addProgressContainer(rootView, progressWidth, progressHeight);
        mIsAdded = true;
    }

    private void makeActivityFullscreen() {
        if (mActivity == null) return;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky hides the status and navigation bars; a swipe shows them only
            // briefly.
            final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            mActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P onward, the window may also draw into the display cutout along the
            // short edges.
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 更新进度条进度值
     */
    public void updateProgress(final int currentProgress) {
        // The posted task checks each view again, because a removal may clear them before it runs.
        if (mProgressBar == null && mProgressText == null) return;
        if (mActivity == null) return;
        mActivity.runOnUiThread(() -> {
            // 更新进度条
            if (mProgressBar != null) {
                mProgressBar.setProgress(currentProgress);
            }
            if (mProgressText != null) {
                mProgressText.setText(currentProgress + "%");
            }
        });
    }

    public void hideLoadingBackground() {
        if (mActivity == null) return;
        // The views are hidden but kept, and mIsAdded stays true, so refreshLayout still acts on
        // them and a later addLoadingBackground removes them first.
        mActivity.runOnUiThread(() -> {
            if (mLoadingBackground != null) {
                mLoadingBackground.setVisibility(View.GONE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mProgressText != null) {
                mProgressText.setVisibility(View.GONE);
            }
        });
    }

    public void removeLoadingBackground() {
        if (mActivity == null) return;
        // Each view is detached from whatever parent holds it and its field is cleared, so
        // updateProgress and hideLoadingBackground do nothing afterwards.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingBackground != null) {
                    ViewGroup parent = (ViewGroup) mLoadingBackground.getParent();
                    if (parent != null) {
                        parent.removeView(mLoadingBackground);
                    }
                    mLoadingBackground = null;
                }
                if (mProgressBar != null) {
                    ViewGroup parent = (ViewGroup) mProgressBar.getParent();
                    if (parent != null) {
                        parent.removeView(mProgressBar);
                    }
                    mProgressBar = null;
                }
                if (mProgressText != null) {
                    ViewGroup parent = (ViewGroup) mProgressText.getParent();
                    if (parent != null) {
                        parent.removeView(mProgressText);
                    }
                    mProgressText = null;
                }
                mIsAdded = false;
            }
        });
    }

    /**
     * 刷新布局
     */
    public void refreshLayout() {
        if (mActivity == null || !mIsAdded) return;
        mActivity.runOnUiThread(() -> {
            // 重新布局背景
            if (mLoadingBackground != null) {
                mLoadingBackground.requestLayout();
            }
            // 重新布局进度条
            if (mProgressBar != null) {
                mProgressBar.requestLayout();
            }
            // The fullscreen flags are applied again because the system bars may have reappeared
            // since the views were added.
            makeActivityFullscreen();
        });
    }
    /**
     * 设置初始进度值
     */
    public void setStartProgress(int startProgress) {
        // Also pushes the value to existing views; before addLoadingBackground, it only sets the
        // value the views will start with.
        this.mStartProgress = startProgress;
        updateProgress(startProgress);
    }

    /**
     * 获取根视图
     */
    private ViewGroup getRootView() {
        if (mActivity == null) {
            return null;
        }
        // The platform's decor view is a FrameLayout, which is why addProgressContainer can place
        // the container with FrameLayout gravity.
        ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
        // 确保根视图全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置系统UI标志，使布局全屏
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            rootView.setSystemUiVisibility(flags);
        }
        return rootView;
    }

    /**
     * 添加背景图片
     */
    private void addBackgroundImage(ViewGroup rootView) {
        mLoadingBackground = new ImageView(mActivity);
        // 加载背景图
        Bitmap backgroundBitmap = loadBitmapFromFile(LOADING_BG_FILE);
        // FIT_XY, set below, stretches the image to the whole window without keeping its aspect
        // ratio.
        if (backgroundBitmap != null) {
            mLoadingBackground.setImageBitmap(backgroundBitmap);
        } else {
            // 如果加载失败，设置一个默认颜色背景
            mLoadingBackground.setBackgroundColor(Color.BLACK);
        }

        // 设置全屏拉伸
        mLoadingBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        // 创建全屏布局参数
        ViewGroup.LayoutParams bgLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 添加到Decor视图
        rootView.addView(mLoadingBackground, bgLayoutParams);

        // 确保设置fullscreen模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stops the image from being padded for the system bars, so it covers the full window.
            mLoadingBackground.setFitsSystemWindows(false);
        }
    }

    /**
     * 从文件加载Bitmap
     */
    private Bitmap loadBitmapFromFile(String fileName) {
        if (mActivity == null) {
            return null;
        }
        // The path is <filesDir>/loading/<fileName>. decodeFile returns null for a missing or
        // undecodable file, and callers treat null as a cue to use their fallback.
        String filePath = mActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/loading/" + fileName;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        if (bitmap == null) {
            Log.e(TAG, "Bitmap解码失败: " + fileName);
        }

        return bitmap;
    }

    /**
     * 计算缩放因子
     */
    private ScaleInfo calculateScaleFactors() {
        ScaleInfo info = new ScaleInfo();
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();

        // 获取显示尺寸，确保宽度大于高度（强制横屏）
        int displayWidth = displayMetrics.widthPixels;
        // Portrait metrics are swapped so that the width is always the long side; for example,
        // 1080x2400 becomes 2400x1080.
        int displayHeight = displayMetrics.heightPixels;

        // 确保width始终大于height（横屏模式）
        if (displayWidth < displayHeight) {
            int temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
        }

        // 尝试获取更精确的显示尺寸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up, the real metrics, which include the system bar areas, replace the
            // earlier values and are swapped the same way.
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            displayWidth = realMetrics.widthPixels;
            displayHeight = realMetrics.heightPixels;

            // 再次确保width > height
            if (displayWidth < displayHeight) {
                int temp = displayWidth;
                displayWidth = displayHeight;
                displayHeight = temp;
            }
        }

        info.widthPixels = displayWidth;
        info.heightPixels = displayHeight;
        // 缩放比例按设计基准尺寸计算
        info.scaleX = (float) displayWidth / DESIGN_BASE_WIDTH;
        // The axes are scaled separately, so the bar stretches unevenly on screens whose aspect
        // ratio differs from 1334:750.
        info.scaleY = (float) displayHeight / DESIGN_BASE_HEIGHT;
        info.density = displayMetrics.density;

        return info;
    }

    /**
     * 创建进度条
     */
    private void createProgressBar(int progressWidth, int progressHeight) {
        // 创建水平进度条
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 makes each progress value a percentage.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mStartProgress);

        // 加载背景和前景图片
        Bitmap bgBitmap = loadBitmapFromFile(PROGRESS_BG_FILE);
        Bitmap fgBitmap = loadBitmapFromFile(PROGRESS_FG_FILE);

        if (bgBitmap != null && fgBitmap != null) {
            BitmapDrawable bgDrawable = new BitmapDrawable(mActivity.getResources(), bgBitmap);
            BitmapDrawable fgDrawable = new BitmapDrawable(mActivity.getResources(), fgBitmap);

            // 创建裁剪Drawable用于显示进度
            ClipDrawable clipDrawable = new ClipDrawable(fgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // ClipDrawable shows the left part of the fill in proportion to its level, and
            // ProgressBar sets that level from progress/max on the layer tagged
            // android.R.id.progress.
            Drawable[] layers = {bgDrawable, clipDrawable};

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // These ids let ProgressBar find the track layer and the fill layer inside the
            // LayerDrawable.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            // Insets the fill layer by 3px left and right and by 1px at the bottom, relative to
            // the track.
            layerDrawable.setLayerInset(1,3, 0,3,1);
            mProgressBar.setProgressDrawable(layerDrawable);
        }

        // A generated id is needed because the label's RelativeLayout rules refer to the bar by
        // its id.
        mProgressBar.setId(View.generateViewId());
    }

    /**
     * 创建进度条文本
     */
    private void createProgressText(float scaleY) {
        mProgressText = new TextView(mActivity);
        mProgressText.setText(mStartProgress + "%");
        mProgressText.setTextColor(Color.WHITE);
        mProgressText.setTypeface(null, Typeface.BOLD);
        // The size is 30 design pixels scaled by scaleY; for example, 43.2px when scaleY is 1.44.
        mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f * scaleY);
        mProgressText.setGravity(Gravity.CENTER);
    }

    /**
     * 添加进度条容器
     */
    private void addProgressContainer(ViewGroup decorView, int progressWidth, int progressHeight) {
        // 使用相对布局组合进度条和文本
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        // 创建进度条容器布局参数
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        containerLayoutParams.setMargins(0, 0, 0, DESIGN_BOTTOM_MARGIN);

        // 设置进度条布局参数
        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
                progressWidth, progressHeight);
        barLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(mProgressBar, barLayoutParams);

        // 如果进度文本创建成功，也添加到容器中
        if (mProgressText != null) {
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligning all four edges with the bar gives the label the bar's bounds, and CENTER
            // gravity places the percentage in the middle of the bar.
            textLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mProgressBar.getId());
            textLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mProgressBar.getId());
            textLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, mProgressBar.getId());
            textLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mProgressBar.getId());
            relativeLayout.addView(mProgressText, textLayoutParams);
        }
        // Added after the background image, so the container is drawn above it.
        decorView.addView(relativeLayout, containerLayoutParams);
    }

    /**
     * 计算进度条高度
     */
    private int calculateProgressHeight(float scaleY) {
        // 按设计高度缩放
        return (int) (DESIGN_PROGRESS_HEIGHT * scaleY);
    }

    /**
     * 计算进度条宽度
     */
    private int calculateProgressWidth(float scaleX) {
        // 按设计宽度缩放
        return (int) (DESIGN_PROGRESS_WIDTH * scaleX);
    }
    /**
     * Carries the screen size and scale factors out of calculateScaleFactors; addLoadingBackground
     * reads scaleX and scaleY from it.
     */
    private static class ScaleInfo {
        public int widthPixels;
        public int heightPixels;
        public float scaleX;
        public float scaleY;
        public float density;
    }
}

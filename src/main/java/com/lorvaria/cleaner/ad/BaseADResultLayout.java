/*
 * Base view for result screens that slide up an ad panel and then load a full-screen ad.
 * setupAdLayout inflates base_ad_layout as an ADLayout, adds it invisible, and turns StickyLayout
 * header height changes into onHeaderCollapse progress. Subclasses set isStarted and isDataReady
 * and then call showAdIfReady, which slides the panel in and calls loadAd half a second after the
 * slide ends. loadAd builds one AdLoader for getADID(), shows it when loaded, and destroys it on
 * close, failure or video end. An ad click clears the CleanResultViewUtils finish flag, which
 * canExit then reports.
 */
package com.lorvaria.cleaner.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.anim.AnimationLauncher;
import com.lorvaria.cleaner.boost.view.BoostResultView;
import com.lorvaria.cleaner.cleanresult.CleanResultViewUtils;
import com.lorvaria.cleaner.junkclean.view.JunkCleanResultView;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.view.StickyLayout;
import com.obraren.sceneadsdk.ad.AdLoader;
import com.obraren.sceneadsdk.ad.SceneAdConfig;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseADResultLayout extends RelativeLayout {
    protected ADLayout adLayout;
    /**
     * Set by subclasses; showAdIfReady does nothing until both this and isDataReady are true.
     */
    protected boolean isStarted = false;
    /**
     * Set when showAdIfReady starts the slide and never cleared here, so the slide and its loadAd
     * run at most once per instance.
     */
    private boolean isAnimating = false;

    protected boolean isDataReady;
    protected long resultTimestamp;
    /**
     * When true, isAdAllowed() is not consulted.
     */
    protected boolean skipCheck;
    protected ArrayList<String> resultPaths;
    Handler handler = new Handler();
    /**
     * The pending or showing ad. It is null before loadAd and again after destroyAd, so a later
     * loadAd can build a new one.
     */
    private AdLoader sceneAd;
    private android.view.View.OnClickListener backClickListener;


    /**
     * Only this constructor calls setupAdLayout. With the other two, adLayout stays null until a
     * subclass calls it, yet showAdIfReady and resetAdLayout dereference it.
     */
    public BaseADResultLayout(Context context) {
        super(context);
        setupAdLayout();
    }

    public BaseADResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseADResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected void setupAdLayout() {
        setFocusableInTouchMode(true);
        setFocusable(true);
        // Inflated with no parent, so its layout params come from the addView call below: full
        // size, shifted down by base_ad_sticky_margin_top.
        adLayout = (ADLayout) LayoutInflater.from(getContext()).inflate(R.layout.base_ad_layout, null);
        adLayout.setResultViewType(getResultType());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.base_ad_sticky_margin_top);
        addView(adLayout, layoutParams);
        // Stays invisible until showAdIfReady starts the slide.
        adLayout.setVisibility(INVISIBLE);
        final int headerHeight = getResources().getDimensionPixelSize(R.dimen.base_ad_sticky_head);
        ((StickyLayout) adLayout.findViewById(R.id.base_ad_sticky_layout))
                .setOnHeaderHeightListener(new StickyLayout.HeaderHeightListener() {
                    @Override
                    public void onHeaderHeightChanged(int currentHeight) {
                        // For example, headerHeight 120 and currentHeight 30 give progress 0.25,
                        // so onHeaderCollapse receives 0.75. A fully shown header gives 0 and a
                        // fully collapsed one gives 1.
                        float progress = currentHeight / (float) headerHeight;
                        BaseADResultLayout.this.onHeaderCollapse(1 - progress);
                    }
                });

        postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 0);
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setResultData(ArrayList<String> deletePaths, long time) {
        // Both values are stored before bindData, so the subclass's bindData reads the new ones.
        resultTimestamp = time;
        resultPaths = deletePaths;
        bindData();
    }

    public CleanResultViewUtils getCleanResultViewUtils() {
        return adLayout.getCleanResultViewUtils();
    }

    protected void showAdIfReady() {
        // The panel shows when ads are allowed (isAdAllowed() defaults to true) or skipCheck is
        // set; isStarted and isDataReady must both be set by the subclass.
        if (isStarted && isDataReady && !isAnimating && (skipCheck || isAdAllowed())) {
            isAnimating = true;
            // Moves the panel from one full own height below its place up to its place. The
            // override passes the interpolated time, 0 to 1, to onAnimationProgress on each frame.
            Animation slideUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f) {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    onAnimationProgress(interpolatedTime);
                }
            };
            slideUpAnim.setDuration(1000);
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onSlideUpStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The ad loads 500 ms after the slide ends.
                    if (adLayout != null) {
                        adLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                        }, 500);
                    } else {
                        loadAd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            adLayout.setVisibility(VISIBLE);
            adLayout.startAnimation(slideUpAnim);
        }
    }

    public void resetAdLayout() {
        adLayout.refresh();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // keyCode = 4 ==> 退出键
        if (keyCode == 4) {
            // Key code 4 is KeyEvent.KEYCODE_BACK. The exit animation plays on every back key-up,
            // and the event still goes to super, so it is not consumed here.
            AnimationLauncher.playExitAnimation(getContext());
            if (!(this instanceof BoostResultView)) {
                boolean isJunkCleanResult = this instanceof JunkCleanResultView;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void loadAd(){
        final Context context = getContext();
        // AdLoader is built with an Activity; with any other context, no ad is requested.
        if(!(context instanceof Activity)){
            return;
        }
        // Prevents a second loader while one is pending or showing.
        if(sceneAd == null){
            SceneAdConfig adConfig = new SceneAdConfig();
            adConfig.setContainer(null);
            sceneAd = new AdLoader((Activity) context, getADID(), adConfig, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    sceneAd.show();
                }

                /**
                 * 点击
                 */
                @Override
                public void onAdClicked() {
                    // After a click, the screen is marked as not finishable, so canExit returns
                    // false until setIsCanFinishActivity sets the flag again.
                    adLayout.getCleanResultViewUtils().setCanFinishActivity(false);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ad_placement", getADID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsUtils.onEvent("ad_click", jsonObject);
                }

                @Override
                public void onAdClosed() {
                    // Each end state (closed, show failed, load failed, video finished) destroys
                    // and clears the loader through destroyAd.
                    super.onAdClosed();
                    destroyAd();
                }

                @Override
                public void onAdShowFailed() {
                    destroyAd();
                }

                @Override
                public void onAdFailed(String s) {
                    destroyAd();
                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                    destroyAd();
                }
            });
            sceneAd.load();
        }
    }

    /**
     * 销毁广告
     */
    private void destroyAd() {
        if(sceneAd != null){
            sceneAd.destroy();
            sceneAd = null;
        }
    }


    public void onSlideUpStart() {

    }

    public void onResultUpdated(int optionType, long deleteSize, int errorCode) {

    }

    public abstract void onResultReady();

    protected abstract void onAnimationProgress(float interpolatedTime);

    protected abstract void bindData();

    protected abstract String getADID();

    protected abstract void onHeaderCollapse(float progress);

    protected abstract int getResultType();

    /**
     * 是否允许显示广告
     */
    protected boolean isAdAllowed() {
        // By default the ad is allowed; an override returning false blocks the slide-up unless
        // skipCheck is set.
        return true;
    }

    public interface VisibilityCallback {
        void onShow();

        void onHide();
    }

    public boolean canExit() {
        // Returns true when adLayout or its CleanResultViewUtils is null; otherwise returns the
        // stored flag.
        if (adLayout != null && adLayout.getCleanResultViewUtils() != null) {
            return adLayout.getCleanResultViewUtils().canFinishActivity();
        }
        return true;
    }

    public void setIsCanFinishActivity(boolean canFinishActivity){
        if (adLayout != null && adLayout.getCleanResultViewUtils() != null) {
            adLayout.getCleanResultViewUtils().setCanFinishActivity(canFinishActivity);
        }
    }
}

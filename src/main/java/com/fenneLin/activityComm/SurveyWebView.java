/*
 * Hosts a WebViewFragment under a custom title bar and changes the bar when the fragment reports
 * events. onCreate inflates the layout, builds the views, adds the fragment with the launching
 * intent's extras as its arguments, then paints the bar in the YmConfig colors. Through
 * WebViewListener the fragment swaps the close and back icons, reveals the coin icon and the 提现
 * button, sets the page title, and starts a coin spin that briefly replaces the title with the
 * coin text. Key presses and the left button go to the fragment first.
 */
package com.fenneLin.activityComm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenneLin.config.ConfigPrefs;
import com.fenneLin.utils.CommonUtils;
import com.fenneLin.utils.StringUtils;
import com.fenneLin.views.YmConfig;
import com.fenneLin.views.Rotate3dAnimation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ymad.sdk.R;

public class SurveyWebView extends FragmentActivity implements View.OnClickListener,
        WebViewFragment.WebViewListener {
    protected View titleContainer;
    protected ImageView leftButton;
    protected TextView rightButton,titleView;
    protected ImageView coinIcon;
    
    protected WebViewFragment webViewFragment;
    /**
     * Used only while the coin text temporarily replaces the title; the normal colors come from
     * YmConfig.
     */
    protected int titleBarBgColor = 0xff000000;
    protected int titleBarTextColor = 0xffff4d4d;
    protected String pageTitle;
    protected FrameLayout customHeaderContainer;
    /**
     * 0 shows the close icon and makes the left button call onBackClick(true); any other value
     * shows the back icon and passes false.
     */
    protected int rightButtonMode = 0;
    /**
     * Holds the running coin spin and stays non-null until it ends; onScoreAward ignores calls
     * while it is set.
     */
    Rotate3dAnimation scoreAnimation = null;
    /**
     * True from the start of the coin-title sequence until restoreTitle's slide-in ends; meanwhile
     * onReceivedTitle only stores new titles.
     */
    boolean isTitleAnimating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ym_webview_layout);
        CommonUtils.setStatusBarMode(this, YmConfig.getTitleBarBgColor());
        initViews();
        UpdateSkin(YmConfig.getTitleBarBgColor(),YmConfig.getTitleBarTextColor(),true);
    }

    /**
     * The title slides out in 200 ms, takes the coin text and fixed colors, slides back in over
     * 300 ms, then stays for 3000 ms before restoreTitle runs. Adding restoreTitle's own 200 ms
     * out and 300 ms in, the sequence lasts about 4000 ms.
     */
    private void animateTitle(final String title){
        final Animator.AnimatorListener slideInListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreTitle();
                    }
                },3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        slideTitle(false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.setText(title);
                UpdateSkin(titleBarBgColor,titleBarTextColor,false);
                slideTitle(true, slideInListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void slideTitle(boolean visible, Animator.AnimatorListener listener){
        // Sliding in moves translationY from the view's height to 0, so the title enters from
        // below; sliding out moves it from 0 to minus the height. For a 48 px title, out goes 0 to
        // -48 in 200 ms and in goes 48 to 0 in 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleView,"translationY",visible ? titleView.getHeight() : 0, visible ? 0 : -titleView.getHeight()).setDuration(visible ? 300 : 200);
        animator.addListener(listener);
        animator.start();
    }
    
    /**
     * Puts back pageTitle, the latest title received during the sequence, with the YmConfig
     * colors, and clears isTitleAnimating only after the slide-in ends.
     */
    private void restoreTitle(){
        final Animator.AnimatorListener slideInListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isTitleAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        slideTitle(false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.setText(pageTitle);
                UpdateSkin(YmConfig.getTitleBarBgColor(),YmConfig.getTitleBarTextColor(),false);
                slideTitle(true, slideInListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    protected void initViews() {
        // The custom header is optional; when YmConfig supplies none, the container is never
        // looked up and customHeaderContainer stays null.
        if (YmConfig.getCustomReadHeader() != null){
            customHeaderContainer = findViewById(R.id.ym_custom_header_container);
            customHeaderContainer.setVisibility(View.VISIBLE);
            customHeaderContainer.addView(YmConfig.getCustomReadHeader(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        titleContainer = findViewById(R.id.ym_title_text_container);
        titleView = findViewById(R.id.ym_title_tv);
        coinIcon = findViewById(R.id.ym_title_coin_iv);
        coinIcon.setVisibility(View.GONE);
        leftButton = findViewById(R.id.ym_toolbar_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.ym_toolbar_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setText("刷新");
        // The right button stays hidden until onCoinRewards reveals it with the 提现 label.
        rightButton.setVisibility(View.INVISIBLE);

        webViewFragment = new WebViewFragment();

        Bundle arguments = new Bundle();
        // Every launching extra goes to the fragment, which reads its own setup from these
        // arguments.
        arguments.putAll(getIntent().getExtras());
        webViewFragment.setArguments(arguments);
        webViewFragment.setOnWebViewListener(this);
        // commitAllowingStateLoss lets the transaction go through even after the state has been
        // saved, without throwing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ym_content_fl, webViewFragment).commitAllowingStateLoss();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the fragment receives results of activities it started through
        // this host.
        webViewFragment.onActivityResult(requestCode,resultCode,data);
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The right button acts only while it shows 提现. The title has a click listener only after
        // onCoinRewards, and that click refreshes only under the same label condition.
        if (v == leftButton){
            webViewFragment.onBackClick(rightButtonMode == 0);
        }else if (v == rightButton){
            if ("提现".equalsIgnoreCase(rightButton.getText().toString())){
                webViewFragment.withDraw();
            }
        }else if (v == titleView){
            if ("提现".equalsIgnoreCase(rightButton.getText().toString())){
                webViewFragment.refresh();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key and stops the default handling by
        // returning true.
        if (webViewFragment.onKeyDown(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void UpdateSkin(int backgroundColor, int textColor, boolean initTitleBar) {
        // At init the whole bar, the title container's parent, is colored; during the coin
        // animation only the text container changes color, so the rest of the bar keeps its color.
        View title = initTitleBar ? (View) titleContainer.getParent() : titleContainer;
        title.setBackgroundColor(backgroundColor);
        leftButton.setImageDrawable(CommonUtils.getDrawable(getResources().getDrawable(rightButtonMode == 0 ? R.drawable.ym_toolbar_close : R.drawable.ym_toolbar_back), textColor));
        rightButton.setTextColor(textColor);
        titleView.setTextColor(textColor);
    }

    @Override
    public void onPageChanged(boolean canGoBack, String title) {

    }

    
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the header when finishing detaches the view YmConfig keeps, so a later instance
        // can add it to its own container without an already-has-parent error.
        if (isFinishing() && customHeaderContainer != null){
            customHeaderContainer.removeAllViews();
        }
    }

    @Override
    public void onContentHeight(int height) {

    }

    @Override
    public void onRightBtn(int mode) {
        // The icon is redrawn only when the mode changes, and it is tinted with the YmConfig text
        // color even while the coin colors are showing.
        if (rightButtonMode != mode){
            rightButtonMode = mode;
            if (mode == 0){
                leftButton.setImageDrawable(CommonUtils.getDrawable(getResources().getDrawable(R.drawable.ym_toolbar_close), YmConfig.getTitleBarTextColor()));
            }else{
                leftButton.setImageDrawable(CommonUtils.getDrawable(getResources().getDrawable(R.drawable.ym_toolbar_back), YmConfig.getTitleBarTextColor()));
            }
        }
    }

    @Override
    public void onCoinRewards(boolean hasCoin) {
        // The coin icon and 提现 button appear when hasCoin is true, or when "project_valid"
        // (default true) is set and "thirdapp_coin_callback" (default false) is not. Nothing here
        // hides them again.
        if (hasCoin || (ConfigPrefs.GetBoolean("project_valid",true) && !ConfigPrefs.GetBoolean("thirdapp_coin_callback",false))){
            coinIcon.setVisibility(View.VISIBLE);
            rightButton.setText("提现");
            rightButton.setVisibility(View.VISIBLE);
        }
        titleView.setOnClickListener(this);
    }

    @Override
    public void onReceivedTitle(String title) {
        // The title is always stored, so restoreTitle can show the newest one after the coin text.
        pageTitle = title;
        if (!isTitleAnimating){
            titleView.setText(title);
        }
    }

    @Override
    public void onClose() {
        webViewFragment.onBackClick(true);
    }

    @Override
    public void onScoreAward(String coins) {
        // A call that arrives during a spin is dropped entirely, including its title text.
        if (scoreAnimation != null){
            return;
        }
        // The icon turns a full 0 to 360 degrees about its own center in 800 ms.
        scoreAnimation = new Rotate3dAnimation(0,360,coinIcon.getWidth()/2,coinIcon.getHeight()/2,0,true);
        scoreAnimation.setDuration(800);
        scoreAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scoreAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coinIcon.startAnimation(scoreAnimation);
        // Blank coin text, or a title sequence already running, still spins the icon but leaves
        // the title alone.
        if (StringUtils.isNotBlank(coins) && !isTitleAnimating) {
            isTitleAnimating = true;
            animateTitle(coins);
        }
    }

}

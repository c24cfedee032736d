/*
 * Hosts the main screen: a ViewPager of fragments tied to a TabLayout whose tabs get custom
 * icon-and-text views, plus a bouncing coin badge and a new-user tips overlay. onCreate builds the
 * tab arrays and the fragment list first, because the pager, the tab setup and the badge logic all
 * read fragments, tabText, tabIcon and showExtraTabs. The activity is registered with EventBus
 * from onCreate to onDestroy and receives tab-switch, install and tips-position events on the main
 * thread. It also starts a token request and an update check whose callbacks store the token or
 * open an update dialog, and it handles back presses in stages before finishing.
 */
package com.lorvaria.cleaner.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fafa.homead.KouPingSdk;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.bean.UpdateBean;
import com.lorvaria.cleaner.bean.UserToken;
import com.lorvaria.cleaner.config.FeatureFlags;
import com.lorvaria.cleaner.main.adapters.HomeFragmentAdapter;
import com.lorvaria.cleaner.main.event.TabSwitchEvent;
import com.lorvaria.cleaner.main.event.TipsInfo;
import com.lorvaria.cleaner.main.fragments.CleanerFragment;
import com.lorvaria.cleaner.main.fragments.HomeFragment;
import com.lorvaria.cleaner.main.fragments.MeFragment;
import com.lorvaria.cleaner.main.view.NewUserRewardDialog;
import com.lorvaria.cleaner.push.PushTagManager;
import com.lorvaria.cleaner.recommend.RecommendManager;
import com.lorvaria.cleaner.update.ApkDownloadEvent;
import com.lorvaria.cleaner.update.UpdateChecker;
import com.lorvaria.cleaner.update.UpdateDialogActivity;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.CacheReleaser;
import com.lorvaria.cleaner.utils.DeviceUtils;
import com.lorvaria.cleaner.utils.Logger;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.UserPrefs;
import com.google.android.material.tabs.TabLayout;
import com.jaeger.library.StatusBarUtil;
import com.obraren.sceneadsdk.core.SceneSdkManager;
import com.obraren.sceneadsdk.news.home.fragment.NewsHomeFragment;
import com.obraren.sceneadsdk.sign_fuli.fragment.SceneSdkSignFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页主Activity
 */

public class HomeActivity extends AppCompatActivity
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * One list, filled once by initFragments, feeds the adapter, the tab setup and the index
     * checks in selectTabFromIntent and onTabSwitchEvent.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Parallel to tabIcon: entry i is the label of tab i, and it is also the name logged when that
     * tab is selected.
     */
    private String [] tabText;
    private int [] tabIcon;
    private Context appContext;
    private HomeFragmentAdapter fragmentAdapter;
    /**
     * Time of the last exit-tip toast. It starts at 0, so the first timed press always shows the
     * toast instead of finishing.
     */
    private long lastBackPressTime;
    private final long exitTipInterval = 2000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean created = false;
    /**
     * The first back press on this instance only shows a recommendation; only later presses go
     * through the timed exit logic.
     */
    private boolean firstBackPress = true;
    private ImageView moneyTabFloat;
    private Context activityContext;
    private ImageView tipsHintIcon;
    private ImageView oldTipsIcon;
    private LinearLayout tipsLayout;
    /**
     * Latest position and style from onTipsInfoEvent; layoutTips reads all of its values from
     * here.
     */
    private TipsInfo tipsInfo;

    /**
     * Read once in initTabs. It decides whether the two SDK pages are added, which tab arrays are
     * loaded and whether the coin badge may appear.
     */
    private boolean showExtraTabs;
    /**
     * True only in page mode between showTipsIfNeeded and the first TipsInfo event, so that only
     * the first event positions the overlay.
     */
    private boolean tipsPending = false;

    public HomeActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();
        created = true;
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_home);
        activityContext = this;

        //设置状态栏
        StatusBarUtil.setTransparentForImageView(this, null);
        //初始化tab数据
        initTabs();
        // initTipViews must run before showTipsIfNeeded, which may make tipsLayout visible right
        // away.
        initTipViews();
        showTipsIfNeeded();
        // Paired with the unregister in onDestroy; every subscriber below runs on the main thread.
        EventBus.getDefault().register(this);

        //初始化并创建tab页
        initViewPager();
        initTabLayout();
        initPageListener();

        moneyTabFloat = findViewById(R.id.money_tab_float);
        // showMoneyFloat both decides and counts a showing; the bounce starts only when it returns
        // true.
        if (showMoneyFloat())
        {
            startFloatAnimation();
        }
        // Runs after the pager and tabs exist, so the "tab" extra can be checked against
        // fragments.size().
        selectTabFromIntent();

        //请求用户token
        requestUserToken();
        checkUpdate();

        // A recommend type of 2 shows a recommendation at launch with argument -1; the first back
        // press uses -2.
        if (SettingsUtils.getRecommendType() == 2)
        {
            RecommendManager.getInstance().showRecommend(-1, false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only after creation.
        PushTagManager.getInstance().initialize();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes the getIntent call in selectTabFromIntent read the new extras instead of
        // the launching intent.
        setIntent(intent);
        selectTabFromIntent();
    }

    private void initTipViews()
    {
        tipsLayout = findViewById(R.id.home_tips_layout);
        tipsHintIcon = findViewById(R.id.home_tips_iv);
        oldTipsIcon = findViewById(R.id.home_old_yjjc_iv);
        tipsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 拦截点击，避免穿透到下层视图
            }
        });
        // Tapping the hint turns the guide off for good, opens the page named by that string,
        // hides the overlay and logs the tap.
        tipsHintIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                SettingsUtils.setNewUserGuideEnabled(activityContext, false);
                PageNavigator.open(activityContext, "垃圾清理");
                tipsLayout.setVisibility(View.GONE);
                StatisticsUtils.trackAction("新手弹框", "点击进入");
            }
        });
    }

    private void selectTabFromIntent()
    {
        // Without the extra, 0 selects the first tab. Values at or past fragments.size() are
        // ignored; e.g. tab=3 with extra tabs off (two pages) changes nothing.
        int tab = getIntent().getIntExtra("tab", 0);
        if (viewPager != null)
        {
            if (tab < fragments.size())
            {
                viewPager.setCurrentItem(tab);
            }
        }
    }

    /** 初始化Tab相关 */
    private void initTabs()
    {
        showExtraTabs = SettingsUtils.isExtraTabsEnabled(appContext);
        fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        // initFragments runs after showExtraTabs is set, because it reads that flag.
        initFragments();  //导航页的数据列表
        TypedArray tabIconArray;
        if (showExtraTabs)
        {
            tabText = getResources().getStringArray(R.array.home_tab_text);
            tabIconArray = getResources().obtainTypedArray(R.array.home_tab_icon);
        } else
        {
            tabText = getResources().getStringArray(R.array.home_tab_text2);
            tabIconArray = getResources().obtainTypedArray(R.array.home_tab_icon2);
        }
        // The text array sets the tab count; icon i is paired with text i, and an icon entry
        // without a resource gives id 0.
        tabIcon = new int[tabText.length];
        //获取图标资源id
        for (int i = 0; i < tabText.length; i++)
        {
            tabIcon[i] = tabIconArray.getResourceId(i, 0);
        }
        // Returns the TypedArray to the framework; it must not be read after this call.
        tabIconArray.recycle();
    }

    private void initViewPager()
    {
        viewPager = findViewById(R.id.content_layout);
        viewPager.setAdapter(fragmentAdapter);
        // With three pages the limit is 2 and with two pages it is 1, so no page is destroyed when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);  //缓存所有页面
        fragmentAdapter.setFragments(fragments);
    }

    /** 初始化并创建指示的tab */
    private void initTabLayout()
    {
        tabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager creates the tabs from the adapter; the loop below then expects one
        // tab per fragment when it calls getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        //监听Tab选中并统计
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The tab position indexes tabText, so every tab needs a text entry.
                    jsonObject.put("ck_name",tabText[tab.getPosition()]);
                    StatisticsUtils.trackEvent("ck_tab", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
        for (int i = 0; i < fragments.size(); i++)
        {
            setupTabItem(tabLayout.getTabAt(i), i);
        }
    }

    /** 设置每个tab的视图 */
    private void setupTabItem(TabLayout.Tab tab, int i)
    {
        //每个标tab的视图
        View tabView = LayoutInflater.from(this).inflate(R.layout.home_tab_item_layout, null);
        ImageView iconView = tabView.findViewById(R.id.tab_item_icon);
        TextView textView = tabView.findViewById(R.id.tab_item_text);
        iconView.setImageResource(tabIcon[i]);
        textView.setText(tabText[i]);
        // The custom view replaces the tab's default content, so the icon and the tabText label
        // are what show.
        tab.setCustomView(tabView);
    }

    /** 初始化fragment */
    private void initFragments()
    {
        // The first page is HomeFragment or CleanerFragment. With FeatureFlags enabled a settings
        // flag chooses; otherwise home type 1 gives CleanerFragment and any other value gives
        // HomeFragment.
        if (FeatureFlags.isEnabled()) {
            if (SettingsUtils.isHomeFragmentEnabled(getApplicationContext())) {
                fragments.add(HomeFragment.newInstance());
            } else {
                fragments.add(CleanerFragment.newInstance());
            }
        } else {
            if (UserPrefs.getHomeType() == 1) {
                fragments.add(CleanerFragment.newInstance());
            } else {
                fragments.add(HomeFragment.newInstance());
            }
        }

        //扩展Tab
        if (showExtraTabs)
        {
            // With extra tabs the order is first page, sign page at 1, news at 2 and MeFragment at
            // 3; without them MeFragment is at 1.
            fragments.add(SceneSdkSignFragment.newInstance());
            fragments.add(NewsHomeFragment.newInstance());
        }
        fragments.add(new MeFragment());
    }

    private void initPageListener()
    {
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout)
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        super.onPageSelected(position);
                        // Position 1 is the sign page only with extra tabs on. showMoneyFloat
                        // checks showExtraTabs itself, so with them off it only hides the badge.
                        // Each visit to position 1 counts as one more showing.
                        if (position == 1)
                        {
                            showMoneyFloat();
                        }
                    }
                }
        );
    }

    /**1-3次显示金币浮标*/
    private boolean showMoneyFloat()
    {
        // The count is read before it is incremented: a stored count of 3 shows the badge once
        // more and raises the count to 4, and from then on the badge stays hidden.
        if (showExtraTabs && (SettingsUtils.getMoneyFloatShowCount(appContext) <= 3))
        {
            moneyTabFloat.setVisibility(View.VISIBLE);
            SettingsUtils.increaseMoneyFloatShowCount(appContext);
            return true;
        }
        // clearAnimation stops the endless bounce from startFloatAnimation before the badge is
        // hidden.
        moneyTabFloat.clearAnimation();
        moneyTabFloat.setVisibility(View.GONE);
        return false;
    }

    private void startFloatAnimation()
    {
        AnimationSet animationSet = new AnimationSet(true);
        // Moves the badge down by 30% of its own height in 450 ms. REVERSE with INFINITE repeats
        // brings it back and keeps it bouncing.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        translateAnimation.setDuration(450);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setRepeatMode(Animation.REVERSE);
        moneyTabFloat.setVisibility(View.VISIBLE);
        animationSet.addAnimation(translateAnimation);
        // setAnimation does not start the animation at once; it runs when the view is next drawn.
        moneyTabFloat.setAnimation(animationSet);
    }

    /** 请求用户token */
    private void requestUserToken()
    {
        HomeApi homeApi = new HomeApi(this);
        // The request is queued and answered asynchronously. On success the token and its distinct
        // id are saved, and the token is then passed on to SceneSdkManager.
        homeApi.fetchIndex(AppInfoUtils.getSourceUrl(this), DeviceUtils.getImei(this), new NetworkHandleListener<UserToken>()
        {
            @Override
            public void onSuccess(BaseNetBean<UserToken> response)
            {
                // A null response or null data skips saving, and any exception thrown while
                // handling the response is swallowed.
                try
                {
                    if (response != null)
                    {
                        if (response.getData() != null)
                        {
                            UserToken userToken = response.getData();
                            String token = userToken.getToken();
                            UserPrefs.saveToken(token, userToken.getDistinctId());
                            //传递token到资讯、签到SDK
                            SceneSdkManager.setToken(token);
                        }
                    }
                } catch (Exception ignored)
                {
                }
            }

            @Override
            public void onError(String message)
            {
                // Errors are only logged; nothing retries the request.
                Logger.log(message);
            }
        });
    }

    private void checkUpdate()
    {
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate(new NetworkHandleListener<UpdateBean>()
        {
            @Override
            public void onSuccess(BaseNetBean<UpdateBean> response)
            {
                UpdateBean updateBean = response.getData();
                if (updateBean != null)
                {
                    // New users never get the update dialog, whatever the config holds.
                    if (updateBean.isIsNewUser())
                    {
                        return;
                    }
                    if (updateBean.getUpdateConfig() != null)
                    {
                        // Only a config with an apk version code above 109 opens
                        // UpdateDialogActivity; 109 or lower does nothing.
                        if (updateBean.getUpdateConfig().getApkVersionCode() > 109)
                        {
                            UpdateDialogActivity.start(HomeActivity.this, updateBean.getUpdateConfig());
                        }
                    }
                }
            }

            // Failures are ignored, and the check is not repeated.
            @Override
            public void onError(String message)
            {

            }
        });
    }

    /** 新手引导：弹窗或页面提示 */
    private void showTipsIfNeeded()
    {
        // In dialog mode, NewUserRewardDialog is shown. In page mode the guide flag is cleared at
        // once, the overlay is shown and marked pending, and onTipsInfoEvent later positions it.
        if (SettingsUtils.shouldShowNewUserGuide(getApplicationContext()))
        {
            if (SettingsUtils.isGuideDialogMode(getApplicationContext()))
            {
                new NewUserRewardDialog(activityContext).setOnButtonClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The button's tag holds a Boolean. Only a tag of false switches to page
                        // 1, and a null tag does nothing.
                        if (view.getTag() != null && !(Boolean) view.getTag())
                        {
                            viewPager.setCurrentItem(1);
                        }
                    }
                }).show();
            } else
            {
                SettingsUtils.setNewUserGuideEnabled(getApplicationContext(), false);
                tipsPending = true;
                tipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSwitchEvent(TabSwitchEvent event)
    {
        int position = event.tabIndex;
        // Indexes outside 0 to fragments.size()-1 are dropped; e.g. 2 is ignored when only two
        // pages exist.
        if (position >= 0 && position < fragments.size())
        {
            viewPager.setCurrentItem(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(ApkDownloadEvent event)
    {
        // Only finished downloads trigger the install, which uses the event's file path.
        if (event.finished)
        {
            Toast.makeText(this, "准备安装", Toast.LENGTH_SHORT).show();
            AppInfoUtils.installApk(this.getApplicationContext(), event.filePath);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTipsInfoEvent(TipsInfo info)
    {
        // The info is stored even when nothing is pending, but only the first event after
        // page-mode setup shows and positions the overlay.
        tipsInfo = info;
        if (tipsPending && tipsLayout != null)
        {
            tipsPending = false;
            tipsLayout.setVisibility(View.VISIBLE);
            layoutTips();
            // Style 2 loads the old-style icon; any other style loads the new one.
            Glide.with(activityContext).asDrawable().load(tipsInfo.getStyle() == 2 ? R.drawable.old_home_tips_icon : R.drawable.new_home_tips_icon).into(tipsHintIcon);
            oldTipsIcon.setVisibility(View.VISIBLE);
        }
    }

    private void layoutTips()
    {
        // The hint icon is placed at the event's x and y. Sizes and margins are raw pixels: a
        // 200x100 target becomes 260x100 with top margin 34 for style 2, and 200x130 with top
        // margin 5 otherwise.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsHintIcon.getLayoutParams();
        tipsHintIcon.setX(tipsInfo.getX());
        tipsHintIcon.setY(tipsInfo.getY());

        if (tipsInfo.getStyle() == 2)
        {
            layoutParams.topMargin = 34;
            layoutParams.height = tipsInfo.getHeight();
            layoutParams.width = tipsInfo.getWidth() + 60;
        } else
        {
            layoutParams.topMargin = 5;
            layoutParams.height = tipsInfo.getHeight() + 30;
            layoutParams.width = tipsInfo.getWidth();
        }
        tipsHintIcon.setLayoutParams(layoutParams);

        if (tipsInfo.getStyle() == 2)
        {
            LinearLayout.LayoutParams oldTipsLayoutParams = (LinearLayout.LayoutParams) oldTipsIcon.getLayoutParams();
            oldTipsLayoutParams.topMargin = 15;
            oldTipsIcon.setLayoutParams(oldTipsLayoutParams);
            oldTipsIcon.setY(tipsInfo.getY());
            // Style 2 puts the old icon one target width to the left: x=300 and width 90 give 210.
            oldTipsIcon.setX(tipsInfo.getX() - tipsInfo.getWidth());
        } else
        {
            LinearLayout.LayoutParams oldTipsLayoutParams = (LinearLayout.LayoutParams) oldTipsIcon.getLayoutParams();
            oldTipsLayoutParams.topMargin = 15;
            oldTipsIcon.setLayoutParams(oldTipsLayoutParams);
            oldTipsIcon.setY(tipsInfo.getY());
            // Other styles shift it right by a third of the width, using integer division, minus
            // 25: x=300 and width 90 give 300+30-25=305.
            oldTipsIcon.setX(tipsInfo.getX() + tipsInfo.getWidth() / 3 - 25);

        }
    }

    private void handleBackPress()
    {
        if (firstBackPress)
        {
            // The first press does nothing but show a recommendation with argument -2.
            RecommendManager.getInstance().showRecommend(-2, false);
            firstBackPress = false;
        } else
        {
            // A press more than 2000 ms after the last toast shows the exit tip and restarts the
            // timer. A press within that window logs the exit, releases KouPingSdk and finishes.
            if (System.currentTimeMillis() - lastBackPressTime > exitTipInterval)
            {
                Toast.makeText(this, R.string.main_activity_exit_tip, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else
            {
                //退出统计
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("last_page_title","首页");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.trackEvent("exit_app_monitor",jsonObject);
                KouPingSdk.release(activityContext);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // While the tips overlay is visible, back presses are swallowed. super.onBackPressed is
        // never called, so the activity leaves only through finish in handleBackPress.
        if (tipsLayout.getVisibility() != View.VISIBLE){
            handleBackPress();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity; CacheReleaser.release
        // runs after it.
        EventBus.getDefault().unregister(this);

        CacheReleaser.release();
    }
}

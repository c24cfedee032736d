/*
 * Shows the user's coin totals, balance, nickname and avatar, along with a banner ad and a
 * clean-result panel, and sends taps to the withdraw, login, exchange and settings pages.
 * onCreateView binds the views, starts the banner load and reads the withdraw-task flag. User data
 * is fetched from HomeApi on every onResume and again whenever the tab becomes visible. Each
 * successful response updates the global login flag before bindUserInfo renders it. The
 * clean-result panel is shown at most once per fragment instance, by onActivityCreated or
 * setUserVisibleHint, whichever first finds the tab visible with views bound.
 */
package com.lorvaria.cleaner.main.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.bean.UserInfoBean;
import com.lorvaria.cleaner.cleanresult.MeAdView;
import com.lorvaria.cleaner.login.LoginActivity;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.main.HomeApi;
import com.lorvaria.cleaner.setting.activity.SettingActivity;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.span.CustomTypefaceSpan;
import com.lorvaria.cleaner.view.SigninView;
import com.lorvaria.cleaner.withdraw.WithdrawActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdConfig;
import com.obraren.sceneadsdk.core.AdLoader;
import com.obraren.sceneadsdk.helper.SdkEntryHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener{

    private HomeApi userInfoLoader;
    /**
     * Holds the last successful response. It stays null until the first fetch succeeds, and
     * onClick treats null as logged out.
     */
    private UserInfoBean userInfo;

    private TextView moneyText;
    private TextView coinText;
    private TextView todayCoinText;
    private SigninView signinView;
    private TextView usernameText;
    private ImageView avatarView;

    /**
     * Set in onCreateView, which runs before either path that calls loadUserInfo, so bindUserInfo
     * always has a typeface to wrap in CustomTypefaceSpan.
     */
    private Typeface typeface;

    //广告
    private AdLoader adManager;
    /**
     * Carries the banner container to AdLoader, so the container must be attached before loadAd
     * builds the loader from this config.
     */
    private AdConfig adHelper;
    private FrameLayout adContainer;

    /**
     * Only ever set to true and never cleared, so the panel's show() runs at most once for this
     * fragment instance, even if its view is recreated.
     */
    private boolean cleanResultShown;
    private MeAdView cleanResultView;

    private TextView withdrawText;

    /**
     * True only from the end of onCreateView until onDestroyView. setUserVisibleHint checks it
     * because the visibility hint can arrive while no views are bound.
     */
    private boolean viewCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        userInfoLoader = new HomeApi(getContext());

        usernameText = view.findViewById(R.id.tv_username);
        usernameText.setOnClickListener(this);
        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);

        withdrawText = view.findViewById(R.id.tv_withdraw);
        withdrawText.setOnClickListener(this);
        view.findViewById(R.id.tv_exchange).setOnClickListener(this);

        moneyText = view.findViewById(R.id.tv_money);
        coinText = view.findViewById(R.id.tv_coin);
        todayCoinText = view.findViewById(R.id.tv_today_coin);

        signinView = view.findViewById(R.id.signin_view);

        adContainer = view.findViewById(R.id.ad_container);

        adHelper = new AdConfig();
        adHelper.setBannerContainer(adContainer);
        loadAd();

        cleanResultView = view.findViewById(R.id.clean_result_layout);
        // initViews and initAd prepare the panel here. show() is left to the visibility checks,
        // and destroy() in onDestroyView is the matching teardown.
        cleanResultView.getCleanResultViewUtils().initViews();
        cleanResultView.getCleanResultViewUtils().initAd();

        viewCreated = true;

        typeface = Typeface.createFromAsset(getActivity().getAssets(),"DIN Alternate Bold.ttf");

        // The same flag both enables withdrawing in the sign-in view and toggles the withdraw
        // link. INVISIBLE rather than GONE keeps the link's layout space.
        boolean existWithdrawTask = SettingsUtils.hasWithdrawTask(getActivity());
        signinView.setWithdrawEnabled(existWithdrawTask);
        withdrawText.setVisibility(!existWithdrawTask ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    private void loadUserInfo(){
        userInfoLoader.fetchMyInfo(new NetworkHandleListener<UserInfoBean>() {
            @Override
            public void onSuccess(BaseNetBean<UserInfoBean> baseNetBean) {
                userInfo = baseNetBean.getData();
                if (userInfo != null) {
                    // The global login flag is updated before bindUserInfo because the nickname
                    // and avatar branches read CleanerApplication.isLogin(), not userInfo.
                    CleanerApplication.setLogin(userInfo.isLogin());
                    bindUserInfo();
                    signinView.setData(userInfo);
                }
            }

            @Override
            public void onError(String msg) {
                // A failed fetch marks the user logged out but does not rebind, so the views keep
                // whatever the last successful bind put there.
                CleanerApplication.setLogin(false);
            }
        });
    }

    private void bindUserInfo() {
        // A null today-coin value gives an empty string, so the typeface span covers 0 to 0 and
        // the field shows nothing. A null total below falls back to "0" instead.
        String todayCoinStr = "";
        if (userInfo.getTodayCoin() == null) {
            todayCoinStr = "";
        } else {
            todayCoinStr = "" + userInfo.getTodayCoin();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(todayCoinStr);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        builder.setSpan(typefaceSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        todayCoinText.setText(builder);

        String totalCoinStr = "";
        if (userInfo.getCoin() == null) {
            totalCoinStr = "0";
        } else {
            totalCoinStr = "" + userInfo.getCoin();
        }
        SpannableStringBuilder builderTotalCoin = new SpannableStringBuilder(totalCoinStr);
        CustomTypefaceSpan typefaceSpanTotalCoin = new CustomTypefaceSpan(typeface);
        builderTotalCoin.setSpan(typefaceSpanTotalCoin, 0, totalCoinStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        coinText.setText(builderTotalCoin);

        // The 2x size span covers only the number, while the typeface span also covers the
        // trailing 元. For example, a value rendered as "12.5" gives "12.5元", with the size span
        // over characters 0-4 and the typeface span over 0-5.
        String moneyStr = "" + userInfo.getRemian();
        SpannableStringBuilder moneyBuild = new SpannableStringBuilder(moneyStr+"元");
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.f);
        moneyBuild.setSpan(sizeSpan, 0, moneyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//大小设置
        CustomTypefaceSpan moneyTypefaceSpan = new CustomTypefaceSpan(typeface);
        moneyBuild.setSpan(moneyTypefaceSpan, 0, moneyBuild.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        moneyText.setText(moneyBuild);

        // The nickname is shown only when it is non-empty and the global flag says logged in.
        // Otherwise the literal login prompt appears, and a tap on it launches LoginActivity
        // through onClick.
        if (!TextUtils.isEmpty(userInfo.getNickName()) && CleanerApplication.isLogin()) {
            usernameText.setText(userInfo.getNickName());
        } else {
            usernameText.setText("请登录");
        }

        // Only onLoadingComplete is overridden, so after a failed load avatarView keeps whatever
        // drawable it already had. The placeholders configured here are given only to the loader.
        final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_default_avatar)
                .showImageOnFail(R.drawable.icon_default_avatar)
                .build();

        if (!TextUtils.isEmpty(userInfo.getAvatarUrl()) && CleanerApplication.isLogin()) {
            ImageLoader.getInstance().loadImage(userInfo.getAvatarUrl(), imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Round drawable with a transparent, zero-width stroke, so the avatar is
                    // clipped to a circle with no visible border.
                    CircleBitmapDisplayer.CircleDrawable avatar = new CircleBitmapDisplayer.CircleDrawable(loadedImage, Color.TRANSPARENT,0);
                    avatarView.setImageDrawable(avatar);
                }
            });
        } else {
            avatarView.setImageResource(R.drawable.icon_default_avatar);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();

        // Refetches on every resume. setUserVisibleHint can also fetch, so becoming visible may
        // issue two requests.
        loadUserInfo();
        StatisticsUtils.trackPageView("我的");
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers a tab that is already visible when its view is first created, before
        // setUserVisibleHint has run with viewCreated true.
        if (getUserVisibleHint() && cleanResultView != null && !cleanResultShown) {
            cleanResultShown = true;
            cleanResultView.getCleanResultViewUtils().show();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without the viewCreated check, a hint delivered before onCreateView would reach null
        // views. Loading and the one-time panel show therefore happen only once views exist.
        if (isVisibleToUser && viewCreated) {
            loadUserInfo();
            if (!cleanResultShown) {
                cleanResultShown = true;
                cleanResultView.getCleanResultViewUtils().show();
            }
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw:
                Intent intent = new Intent();
                intent.setClass(v.getContext(), WithdrawActivity.class);
                AppInfoUtils.startActivitySafely(v.getContext(), intent);
                StatisticsUtils.trackClick("我的","去提现");
                break;

            case R.id.tv_username:
            case R.id.iv_avatar:
                // A null userInfo (no successful fetch yet) counts as logged out. When logged in,
                // these taps do nothing beyond the click tracking at the end.
                if (userInfo == null || !userInfo.isLogin()) {
                    StatisticsUtils.trackClick("我的","点击登录");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;

            case R.id.tv_exchange:
                SdkEntryHelper.openExchangePage(getContext());
                StatisticsUtils.trackClick("我的","兑换现金");
                break;

            case R.id.iv_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                StatisticsUtils.trackClick("我的","设置");
                break;

            default:
                break;
        }
        // Runs for every click, including ids that fall to the default branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadAd() {
        // Children present before the new ad loads are collected here and removed only in
        // onAdLoaded, so an old banner stays up until its replacement is ready. On the first call
        // adManager is null and nothing is collected.
        final List<View> oldViews = new ArrayList<>();
        if (adManager != null) {
            // The previous loader is destroyed before a new one is created with the same config.
            adManager.destroy();
            for (int i=0; i< adContainer.getChildCount(); i++) {
                oldViews.add(adContainer.getChildAt(i));
            }
        }
        adManager = new AdLoader(getActivity(), "70", adHelper, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                for (int i=0; i<oldViews.size(); i++) {
                    adContainer.removeView(oldViews.get(i));
                }
                // show() runs only after load() reports success. A failed load leaves the
                // container as it was.
                adManager.show();
            }

            @Override
            public void onAdFailed(String errorMsg) {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdClicked() {
                JSONObject jsonObject = new JSONObject();
                // put with a non-null key and a string value does not throw; the catch exists only
                // because JSONException is checked.
                try {
                    jsonObject.put("ad_placement", "70");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.trackEvent("ad_click", jsonObject);
            }

            @Override
            public void onVideoFinish() {
                super.onVideoFinish();
            }
        });
        // Loading starts only once the field holds the new loader, which is the loader onAdLoaded
        // calls show() on.
        adManager.load();
    }

    @Override
    public void onDestroyView() {
        // The panel is torn down before super.onDestroyView, while its view is still present.
        // viewCreated is cleared afterwards so later visibility hints skip view work until
        // onCreateView runs again.
        if (cleanResultView != null) {
            cleanResultView.getCleanResultViewUtils().destroy();
        }
        super.onDestroyView();
        viewCreated = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}

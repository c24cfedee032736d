/*
 * Loads native banner ads through TTAdSdk into a queue and shows them one at a time inside a
 * container supplied by the caller. loadBannerAd builds or reuses an AdSlot for the code id and
 * asynchronously appends loaded ads to adList. show inflates the banner layout once. bindAd then
 * takes the oldest queued ad, fills the views, registers click and show tracking, and at once
 * requests a replacement. setContainer must be called before show, and after release every show
 * returns false until a new container is set.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.EventReport;
import com.cmcm.cmgame.utils.AdStatUtil;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd {
    /**
     * Code id of the last load, reused by reload together with the stored game name and id.
     */
    String nativeBannerId;
    View bannerView;
    ImageView imageView;
    TextView descTextView;
    TextView desc2TextView;
    ImageView logoImageView;
    private ViewGroup container;
    private TTAdNative adNative;
    /**
     * Ads delivered by the loader: onNativeAdLoad appends at the end, and bindAd removes from the
     * front.
     */
    private List<TTNativeAd> adList = new ArrayList<>();
    private AdSlot adSlot;
    private String title;
    private String gameId;
    private String gameName;
    /**
     * Set by the first onAdShow of the currently bound ad, so repeated show callbacks are counted
     * once per bound ad.
     */
    private boolean adShown = false;

    // image width used for image mode 3
    public int wideWidth = (int) DensityUtil.dpToPx(AppContext.getContext(), 142.0F);
    // image width used for all other image modes
    public int narrowWidth = (int) DensityUtil.dpToPx(AppContext.getContext(), 121.0F);


    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Repeats the last load. Before any load the stored id is null, so loadBannerAd stops at its
     * empty check.
     */
    public void reload(){
        loadBannerAd(nativeBannerId,gameName,gameId);
    }

    public void loadBannerAd(String nativeBannerId, String gameName,String gameId) {
        if (TextUtils.isEmpty(nativeBannerId)) {
            Log.d("gamesdk_ttBannerAd", "loadBannerAd codeId is empty");
            return;
        }
        Log.d("gamesdk_ttBannerAd","loadBannerAd mNativeBannerId:" + nativeBannerId);
        // The slot is rebuilt only on first use or when the code id changes. When adSlot is null,
        // the equals call on a possibly null nativeBannerId is never reached, and once the slot
        // exists nativeBannerId has been set below.
        if (adSlot == null || !this.nativeBannerId.equals(nativeBannerId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(nativeBannerId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(228, 150)
                    .setNativeAdType(1)
                    .setAdCount(1)
                    .build();
        }
        this.nativeBannerId = nativeBannerId;
        this.gameName = gameName;
        this.gameId = gameId;
        // The loader is created lazily. A failure is printed and leaves adNative null, so the
        // method returns without loading and the next call tries again.
        if(adNative == null){
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(adNative == null){
            return;
        }
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ttBannerAd", "loadBannerAd mNativeBannerId onError code: " + code + " msg: " + message);
                // A failed load reports state 21 and leaves the queue unchanged.
                reportEvent((byte) 21);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {

                if (list.isEmpty()) {
                    return;
                }
                for (TTNativeAd ad : list) {
                    Log.d("gamesdk_ttBannerAd", "loadBannerAd onNativeAdLoad:" + ad.getTitle() + "," + ad.getImageMode());
                }
                // Ads are appended, not replaced, so ads from several loads queue up in arrival
                // order.
                adList.addAll(list);
            }
        });
    }

    public void hide(){
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false without a container. Otherwise it makes the banner and container visible
     * before binding and returns whether an ad was bound; with an empty queue the views still
     * become visible, false is returned and a load starts.
     */
    public boolean show(){
        if(container == null){
            return false;
        }
        if (bannerView == null){
            initViews();
        }
        bannerView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        return bindAd();
    }

    private void initViews(){
        // Inflated without a parent; bindAd is what attaches it to the container.
        bannerView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_banner_layout, null, false);
        imageView = bannerView.findViewById(R.id.image);
        descTextView = bannerView.findViewById(R.id.desc_tx);
        desc2TextView = bannerView.findViewById(R.id.desc_tx2);
        logoImageView = bannerView.findViewById(R.id.ad_logo);
    }

    private void setImageWidth(int w){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = w;
        imageView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        // The logo sits 15dp in from the image's right edge. With the 121dp image width, for
        // example, the left margin equals 106dp in pixels.
        params.leftMargin = (int) (w - DensityUtil.dpToPx(logoImageView.getContext(), 15.0F));
        logoImageView.setLayoutParams(params);
    }

    private boolean bindAd() {
        // With nothing queued, a load starts so that a later show has an ad, and this call reports
        // failure.
        if(adList.isEmpty()){
            reload();
            return false;
        }
        try {
            // Reset for each bound ad, so the first onAdShow of this ad reports.
            adShown = false;
            // The ad leaves the queue before binding, so an exception below discards it instead of
            // retrying it.
            TTNativeAd ad = adList.remove(0);
            // adjust the image width to the ad's image mode
            if(ad.getImageMode() != 3){
                setImageWidth(narrowWidth);
            }else{
                setImageWidth(wideWidth);
            }
            // Only the first image in the ad's list is loaded.
            ImageLoader.load(AppContext.getContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            logoImageView.setImageBitmap(ad.getAdLogo());
            title = ad.getTitle();
            descTextView.setText(title);
            desc2TextView.setText(ad.getDescription());
            List<View> clickList = new ArrayList<>();
            clickList.add(bannerView);
            // Any previously bound banner is removed first, so the container holds only this
            // banner.
            container.removeAllViews();
            container.addView(bannerView);
            // The banner view is both the click target and the creative-click target, and both
            // callbacks send the same click reports.
            ad.registerViewForInteraction(container, clickList, clickList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    Log.d("gamesdk_ttBannerAd", "NativeBanner  onAdClicked");
                    reportEvent((byte) 2);
                    AdStatUtil.report(gameId, 3, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    Log.d("gamesdk_ttBannerAd", "NativeBanner  onAdCreativeClick");
                    reportEvent((byte) 2);
                    AdStatUtil.report(gameId, 3, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    if(adShown==false) {
                        adShown = true;
                        Log.d("gamesdk_ttBannerAd", "NativeBanner onAdShow");
                        reportEvent((byte) 1);
                        AdStatUtil.report(gameId, 3, 1);
                    }else{
                        Log.d("gamesdk_ttBannerAd", "NativeBanner onAdShow and not report");
                    }
                }
            });
            // A replacement is requested right after binding, so the next show can bind without
            // waiting for a load.
            reload();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * imageView and logoImageView keep their old references, but show re-inflates every view
     * because bannerView is null.
     */
    public void release(){
        container = null;
        bannerView = null;
        desc2TextView = null;
        descTextView = null;
        adList.clear();
        adNative = null;
    }

    public void reportEvent(byte state) {
        // Uses the name and code id of the last load and the title of the last bound ad; before
        // any bind, the title is null.
        new EventReport().reportAd(gameName, nativeBannerId, title, state,"原生banner", gameName, "原生banner","今日头条");
    }
}

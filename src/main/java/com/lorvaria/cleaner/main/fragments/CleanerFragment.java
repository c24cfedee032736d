/*
 * Builds the first tab: the junk-clean button, which opens the junk-clean feature, and six home
 * cards added to one container in a fixed order, then reordered when the server's key list
 * arrives. Visibility changes arrive by three paths: onResume and onPause, setUserVisibleHint, and
 * onHiddenChanged. All of them go through showCards and hideCards, and the cardsShown flag makes
 * each change run once. shownOnce makes every showing after the first begin with onReset, and
 * onDestroyView clears the cards and that flag together.
 */
package com.lorvaria.cleaner.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.main.HomeApi;
import com.lorvaria.cleaner.main.event.TipsInfo;
import com.lorvaria.cleaner.main.model.AdContainerViewModel;
import com.lorvaria.cleaner.main.model.AppManagerViewModel;
import com.lorvaria.cleaner.main.model.BaseViewModel;
import com.lorvaria.cleaner.main.model.BoostViewModel;
import com.lorvaria.cleaner.main.model.NotificationManagerViewModel;
import com.lorvaria.cleaner.main.model.PhotoCleanViewModel;
import com.lorvaria.cleaner.main.model.ProtectPrivacyViewModel;
import com.lorvaria.cleaner.utils.Logger;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.StatisticsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The first tab (the cleaner home): the one-tap junk-clean button and the home cards of main/model.
 * It creates each card with its layout and calls its hooks: onShow when the tab is shown, onHide
 * when it is hidden, onReset before a revisit shows it again, and onVisibilityChanged each time.
 * Once laid out it posts the junk-clean button's place (TipsInfo) for the new-user guide.
 */
public class CleanerFragment extends Fragment {
    /** The ad card's placement. */
    static final String HOME_AD_PLACEMENT = "60";

    private final List<BaseViewModel> cards = new ArrayList<>();
    /**
     * True while the cards are shown and not yet hidden; it blocks repeat calls when several
     * lifecycle paths report the same change.
     */
    private boolean cardsShown;
    /**
     * Records whether the current cards were shown before, so later showings reset them first.
     */
    private boolean shownOnce;

    public static CleanerFragment newInstance() {
        return new CleanerFragment();
    }

    /** The guide's look: 2 is the cleaner home's, 1 the new home's. */
    protected int getTipsStyle() {
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final View junkButton = root.findViewById(R.id.home_junk_clean_btn);
        junkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.trackClick("清理", "一键清理");
                PageNavigator.open(v.getContext(), PageNavigator.FEATURE_JUNK_CLEAN);
            }
        });
        // Layout can run before the button has a size, so the listener waits for a non-zero width,
        // then removes itself so that TipsInfo is posted once per view.
        junkButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (junkButton.getWidth() == 0) {
                    return;
                }
                junkButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                junkButton.getLocationInWindow(location);
                // The coordinates are window-relative, and the style comes from getTipsStyle, so
                // HomeFragment's guide differs.
                EventBus.getDefault().post(new TipsInfo(getTipsStyle(), location[0], location[1],
                        junkButton.getWidth(), junkButton.getHeight()));
            }
        });

        LinearLayout cardContainer = root.findViewById(R.id.home_card_container);
        // Cleared so a recreated view does not keep the previous view's cards.
        cards.clear();
        cards.add(new BoostViewModel(inflater, cardContainer, requireActivity()));
        cards.add(new AppManagerViewModel(inflater, cardContainer, requireActivity()));
        cards.add(new NotificationManagerViewModel(inflater, cardContainer, requireActivity()));
        cards.add(new AdContainerViewModel(inflater, cardContainer, requireActivity(), HOME_AD_PLACEMENT));
        cards.add(new PhotoCleanViewModel(inflater, cardContainer, requireActivity()));
        cards.add(new ProtectPrivacyViewModel(inflater, cardContainer, requireActivity()));
        for (BaseViewModel card : cards) {
            // A card without a view stays in the list but is not added to the container.
            if (card.getView() != null) {
                cardContainer.addView(card.getView());
            }
        }
        loadCardOrder(cardContainer);
        return root;
    }

    /** The back end's order of the cards (HomeApi.fetchIndexSort: their keys); unknown keys are skipped. */
    private void loadCardOrder(final LinearLayout cardContainer) {
        new HomeApi(requireContext()).fetchIndexSort(new NetworkHandleListener<List<String>>() {
            @Override
            public void onSuccess(BaseNetBean<List<String>> response) {
                // Cards are cleared when the view is destroyed, so a reply arriving after that is
                // dropped.
                if (response == null || !response.isSuccess() || response.getData() == null || cards.isEmpty()) {
                    return;
                }
                List<BaseViewModel> ordered = new ArrayList<>();
                for (String key : response.getData()) {
                    for (BaseViewModel card : cards) {
                        // The server's key order decides. For example, keys photo, boost, x give
                        // photo, boost, then appManager, notification, ad and appLock; x is
                        // ignored and repeated keys are skipped.
                        if (key.equals(cardKey(card)) && !ordered.contains(card)) {
                            ordered.add(card);
                        }
                    }
                }
                // Cards whose key is not in the reply follow the listed ones, in creation order.
                for (BaseViewModel card : cards) {
                    if (!ordered.contains(card)) {
                        ordered.add(card);
                    }
                }
                // Only the views are removed and re-added in the new order; the cards are not
                // recreated or shown again.
                cardContainer.removeAllViews();
                for (BaseViewModel card : ordered) {
                    if (card.getView() != null) {
                        cardContainer.addView(card.getView());
                    }
                }
            }

            @Override
            public void onError(String message) {
                Logger.log("CleanerFragment", "card order: " + message);
            }
        });
    }

    private static String cardKey(BaseViewModel card) {
        if (card instanceof BoostViewModel) return "boost";
        if (card instanceof AppManagerViewModel) return "appManager";
        if (card instanceof NotificationManagerViewModel) return "notification";
        if (card instanceof AdContainerViewModel) return "ad";
        if (card instanceof PhotoCleanViewModel) return "photo";
        if (card instanceof ProtectPrivacyViewModel) return "appLock";
        return "";
    }

    public List<BaseViewModel> getCards() {
        return cards;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are shown only when the pager marks this page visible and no fragment transaction
        // has hidden it.
        if (getUserVisibleHint() && !isHidden()) {
            showCards();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause hides the cards, even if the page stays selected.
        hideCards();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed the hint is only recorded, and onResume checks it later.
        if (isResumed()) {
            if (isVisibleToUser) {
                showCards();
            } else {
                hideCards();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideCards();
        } else if (isResumed() && getUserVisibleHint()) {
            showCards();
        }
    }

    @Override
    public void onDestroyView() {
        hideCards();
        cards.clear();
        // Cards from a new view must get onShow without an onReset first.
        shownOnce = false;
        super.onDestroyView();
    }

    private void showCards() {
        // Also ignores requests while there are no cards, before onCreateView or after
        // onDestroyView.
        if (cardsShown || cards.isEmpty()) {
            return;
        }
        cardsShown = true;
        for (BaseViewModel card : cards) {
            if (shownOnce) {
                // onReset runs before setVisible and onShow, so a revisited card restarts from a
                // fresh state.
                card.onReset();
            }
            card.setVisible(true);
            card.onShow();
            card.onVisibilityChanged(true);
        }
        shownOnce = true;
    }

    private void hideCards() {
        if (!cardsShown) {
            return;
        }
        cardsShown = false;
        for (BaseViewModel card : cards) {
            card.setVisible(false);
            card.onHide();
            card.onVisibilityChanged(false);
        }
    }
}

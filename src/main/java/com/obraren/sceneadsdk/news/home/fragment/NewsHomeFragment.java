/*
 * A web container fragment whose arguments point it at the news page; create it through
 * newInstance so those arguments are set.
 */
package com.obraren.sceneadsdk.news.home.fragment;

import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.WebViewContainerFragment;

/**
 * The news tab: the news list page in the web container.
 */
public class NewsHomeFragment extends WebViewContainerFragment {

    public static NewsHomeFragment newInstance() {
        NewsHomeFragment fragment = new NewsHomeFragment();
        fragment.setArguments(urlArguments(SceneUrls.NEWS));
        return fragment;
    }
}

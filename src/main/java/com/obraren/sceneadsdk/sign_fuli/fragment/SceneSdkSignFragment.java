/*
 * A web container fragment pointed at the sign-in page that marks the visit as coming from the
 * tab; create it through newInstance so the arguments are set.
 */
package com.obraren.sceneadsdk.sign_fuli.fragment;

import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.WebViewContainerFragment;

/**
 * The sign-in (welfare) tab: the sign-in page in the web container.
 */
public class SceneSdkSignFragment extends WebViewContainerFragment {

    public static SceneSdkSignFragment newInstance() {
        SceneSdkSignFragment fragment = new SceneSdkSignFragment();
        fragment.setArguments(urlArguments(SceneUrls.SIGN + "?start_from=tab"));
        return fragment;
    }
}

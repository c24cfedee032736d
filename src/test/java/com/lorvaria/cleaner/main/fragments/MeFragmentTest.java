/*
 * Drives the profile tab, login page, settings page and withdraw page against a local account
 * server. Each test checks what the screens show and what UserPrefs and CleanerApplication hold
 * afterwards. Accounts are seeded in AccountStore under a fresh WeChat open id. loginWith tells
 * WechatSignIn which identity to return before it taps the login button. Server answers arrive on
 * the main looper, so every check that depends on them goes through waitFor, which keeps draining
 * that looper, and tearDown clears the sign-in identity so no later test inherits it.
 */
package com.lorvaria.cleaner.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.login.AccountManager;
import com.lorvaria.cleaner.login.LoginActivity;
import com.lorvaria.cleaner.login.WechatSignIn;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.cleaner.setting.activity.SettingActivity;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.UserPrefs;
import com.lorvaria.cleaner.withdraw.WithdrawActivity;
import com.lorvaria.stub.AccountStore;
import com.lorvaria.stub.StubServer;
import com.obraren.sceneadsdk.core.SceneAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The profile tab and what it opens: user info, WeChat login and device choice, logout, withdraw, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Random per test, so accounts added by one test are keyed apart from those of any other test
     * in the same process.
     */
    private String openId;

    @Before
    public void setUp() {
        // Must run before any screen is built, since the screens call the server as soon as they
        // are set up.
        StubServer.ensureRunning();
        openId = "wx-" + UUID.randomUUID();
    }

    @After
    public void tearDown() {
        WechatSignIn.clearTestIdentity();
    }

    @Test
    public void loginFromTheTabStoresTokenAndTabShowsTheUsersNumbers() {
        // The last three numbers come back as coin total, today's coins and a balance in
        // hundredths: 250 is shown as "2.50元" at the end of this test.
        String token = AccountStore.addAccount(openId, "小明", "Pixel 7", 1200, 35, 250);
        SceneAdSdk.setAdAllowed(true); // the tab audit status allows ads
        // The "tab" extra 1 opens HomeActivity on the profile tab; setup takes it through create,
        // start and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 1)).setup();
        View tab = meTabView(home.get());
        // The money field ending in 元 marks that the logged-out load has finished, so the username
        // and ad checks below see settled views.
        waitFor(() -> text(tab, R.id.tv_money).endsWith("元"));
        assertEquals("请登录", text(tab, R.id.tv_username));
        ViewGroup ad = tab.findViewById(R.id.ad_container);
        assertEquals("AD", ((TextView) ad.getChildAt(0)).getText().toString()); // the placement "70" banner

        // Tapping the username while logged out must start LoginActivity; that started intent is
        // fed to loginWith, so the login page runs as the tab launched it.
        tab.findViewById(R.id.tv_username).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = loginWith(next, "小明");
        waitFor(login::isFinishing);
        assertEquals(token, UserPrefs.getToken());
        assertTrue(CleanerApplication.isLogin());
        // the permanent notification's sign-in slot follows the login
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The permanent notification's RemoteViews are inflated into a throwaway FrameLayout so
        // its sign-in slot can be read like an ordinary view.
        View slots = shadowOf(notifications).getNotification(com.obraren.sceneadsdk.config.SceneSdkManager.PERMANENT_NOTIFICATION_ID)
                .contentView.apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("签到领金币", text(slots, R.id.tv_content_sign));

        // Pausing and resuming the host makes the tab load the user's numbers again; the waits
        // below rely on that reload.
        home.pause().resume();
        waitFor(() -> "小明".equals(text(tab, R.id.tv_username)));
        assertEquals("1200", text(tab, R.id.tv_coin));
        assertEquals("35", text(tab, R.id.tv_today_coin));
        assertEquals("2.50元", text(tab, R.id.tv_money));
    }

    @Test
    public void multiDeviceUserPicksADevice() {
        // Two accounts under one open id make the login page list devices instead of logging in
        // straight away.
        AccountStore.addAccount(openId, "小红", "Pixel 7", 10, 0, 0);
        String second = AccountStore.addAccount(openId, "小红", "Mate 60", 20, 0, 0);
        LoginActivity login = loginWith(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "小红");
        LinearLayout devices = login.findViewById(R.id.lny_device_list);
        waitFor(() -> devices.getChildCount() == 2);
        // Rows follow the order the accounts were added; the second row shows its device name and
        // its 20 coins.
        assertEquals("Mate 60（20 金币）", ((TextView) devices.getChildAt(1)).getText().toString());

        devices.getChildAt(1).performClick();
        waitFor(login::isFinishing);
        assertEquals(second, UserPrefs.getToken());
    }

    @Test
    public void switchTheServerRejectsFailsAndKeepsTheToken() {
        UserPrefs.setToken("device-token");
        final List<Message> answers = new ArrayList<>();
        // The callback keeps a copy made with Message.obtain because the looper recycles each
        // message after dispatch, which would clear what and obj before the asserts run.
        new AccountManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper(), m -> answers.add(Message.obtain(m))))
                .switchUser("no-such-account", openId);
        waitFor(() -> !answers.isEmpty());
        assertEquals(AccountManager.MSG_SWITCH_USER_FAILED, answers.get(0).what);
        assertEquals("账号不存在", answers.get(0).obj);
        assertEquals("device-token", UserPrefs.getToken());
    }

    @Test
    public void signInFailureShowsOnThePage() {
        // No test identity is provided here, so the WeChat sign-in fails; the page must stay open
        // with its error view shown and the token empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_wechat_login).performClick();
        waitFor(() -> login.findViewById(R.id.tv_login_error).getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());
        assertEquals("", UserPrefs.getToken());
    }

    @Test
    public void logoutOnTheSettingsPageClearsTheToken() {
        AccountStore.addAccount(openId, "小刚", "Pixel 7", 0, 0, 0);
        // Logs in through the login page and waits for it to close, so the settings page opens in
        // the logged-in state with its logout entry visible.
        waitFor(loginWith(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "小刚")::isFinishing);
        assertFalse(UserPrefs.getToken().isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = settings.findViewById(R.id.tv_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        waitFor(() -> logout.getVisibility() == View.GONE);
        assertEquals("", UserPrefs.getToken());
        assertFalse(CleanerApplication.isLogin());
    }

    @Test
    public void withdrawalIsRecordedAgainstTheBalance() {
        String token = AccountStore.addAccount(openId, "小李", "Pixel 7", 0, 0, 250);
        waitFor(loginWith(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "小李")::isFinishing);

        // The seeded balance of 250 shows as 2.50; withdrawing "1.00" is recorded as 100 and
        // leaves 1.50.
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TextView balance = page.findViewById(R.id.tv_balance);
        waitFor(() -> balance.getText().toString().contains("2.50"));
        ((EditText) page.findViewById(R.id.et_amount)).setText("1.00");
        page.findViewById(R.id.tv_withdraw_submit).performClick();
        waitFor(() -> balance.getText().toString().contains("1.50"));
        assertEquals(Arrays.asList(100L), AccountStore.withdrawals(token));

        ((EditText) page.findViewById(R.id.et_amount)).setText("5");
        // The second amount, 5, exceeds the remaining 1.50, so the result line shows the shortage
        // text and the recorded withdrawals stay at the single 100.
        page.findViewById(R.id.tv_withdraw_submit).performClick();
        TextView result = page.findViewById(R.id.tv_withdraw_result);
        waitFor(() -> "余额不足".contentEquals(result.getText()));
        assertEquals(Arrays.asList(100L), AccountStore.withdrawals(token));
    }

    @Test
    public void settingChangedOnTheSettingsPageChangesWhatTheAppReads() {
        Activity app = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Screen-off boost starts disabled and the home fragment switch starts on, so one click
        // each flips both readings.
        assertFalse(SettingsUtils.isScreenOffBoostEnabled(app));
        ((Switch) app.findViewById(R.id.switch_screen_off_boost)).performClick();
        ((Switch) app.findViewById(R.id.switch_home_fragment)).performClick();
        assertTrue(SettingsUtils.isScreenOffBoostEnabled(app));
        assertFalse(SettingsUtils.isHomeFragmentEnabled(app));

        // A second instance reads the stored settings back, showing the switches persist rather
        // than only changing view state.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.switch_screen_off_boost)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.switch_screen_on_boost)).isChecked());
    }

    /** The login page opened by the intent, with WeChat handing back a test identity, after the login tap. */
    private LoginActivity loginWith(Intent intent, String nickname) {
        // Must come before the tap below, because that tap is what asks WechatSignIn for an
        // identity; tearDown clears it after the test.
        WechatSignIn.provideTestIdentity(openId, "union-" + openId, "", nickname);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.tv_wechat_login).performClick();
        return login;
    }

    /**
     * Returns the root view of the MeFragment that has been laid out; fragments without a view are
     * skipped, and no match fails the test.
     */
    private static View meTabView(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run (network answers arrive on it) until the condition holds, at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that becomes true on
        // the last pass still succeeds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Draining the looper before each check delivers queued server callbacks; the 20 ms
            // sleep below gives background threads time to post more.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

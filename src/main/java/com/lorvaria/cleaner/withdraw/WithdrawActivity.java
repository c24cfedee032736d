/*
 * Shows the user's balance and sends withdrawal requests. onCreate loads the user info through
 * HomeApi and fills in the balance. A submit tap builds a JSON body from the entered amount and
 * posts it on the default Volley queue, and a successful answer refreshes the balance from the
 * returned user info. Failures from either call only write their message into the result text.
 */
package com.lorvaria.cleaner.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.bean.UserInfoBean;
import com.lorvaria.cleaner.main.HomeApi;
import com.lorvaria.cleaner.net.ApiRequestHelper;
import com.lorvaria.cleaner.net.CommonJsonRequest;
import com.lorvaria.cleaner.net.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw: shows the user's cash from my/info and sends a withdrawal request, which the service records
 * against the balance; its answer is the user's info with the new balance.
 */
public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String WITHDRAW_PATH = "tool-cleaner-service/api/withdraw";

    private TextView balanceText;
    private EditText amountEdit;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        balanceText = findViewById(R.id.tv_balance);
        amountEdit = findViewById(R.id.et_amount);
        resultText = findViewById(R.id.tv_withdraw_result);
        findViewById(R.id.tv_withdraw_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The balance is fetched once, when the page is created; after that it changes only
        // through a withdrawal answer.
        new HomeApi(this).fetchMyInfo(new NetworkHandleListener<UserInfoBean>() {
            @Override
            public void onSuccess(BaseNetBean<UserInfoBean> bean) {
                showBalance(bean.getData());
            }

            @Override
            public void onError(String msg) {
                resultText.setText(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the submit button have this listener, so every other id that
        // reaches this point is a submit.
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // The text is sent as typed after trimming: " 10 " goes out as "10", and nothing checks
        // that it is a number.
        final String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The body has the form {"data":{"amount":"10"}}.
            params.put("data", new JSONObject().put("amount", amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyManager.getDefaultQueue(this).add(new CommonJsonRequest(ApiRequestHelper.getBaseUrl() + WITHDRAW_PATH,
                params, new NetworkHandleListener<UserInfoBean>() {
            @Override
            public void onSuccess(BaseNetBean<UserInfoBean> bean) {
                // A response can arrive with isSuccess false. Then the service's message is shown
                // and the balance text is left as it was.
                if (bean.isSuccess()) {
                    showBalance(bean.getData());
                    // amount is the value captured at tap time, so the message names the amount
                    // actually sent even if the field has changed since.
                    resultText.setText(getString(R.string.withdraw_success, amount));
                } else {
                    resultText.setText(bean.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                resultText.setText(msg);
            }
        }));
    }

    private void showBalance(UserInfoBean info) {
        // Null data leaves the previous balance text in place.
        if (info != null) {
            balanceText.setText(getString(R.string.withdraw_balance, info.getRemian()));
        }
    }
}

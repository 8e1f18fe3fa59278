/*
 * Shows whether the signed-in user's account is linked to an outside sync service and toggles that
 * link. state holds the server's flag, "1" for linked and "0" for not. It is refreshed on every
 * resume and decides both the button text and what a click does. Linking opens a web page in
 * WebViewActivity, while unlinking is a direct request that resets state to "0" on success.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStravaActivity extends BaseActivity {

    /**
     * Null until the first successful status reply. While it is null or any value other than "1"
     * or "0", clicks on the button do nothing.
     */
    private String state;

    private Button btnConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_strava);

        setStatusBarHeight();

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.sync_to_strava);

        btnConn = (Button) findViewById(R.id.conn_btn);
        btnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(state)) {
                    unBandStrava();
                } else if ("0".equals(state)) {
                    bandStrava();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on resume also picks up a link made in the web page once the user returns to
        // this screen.
        updateStavaStatus();
    }

    private void updateStavaStatus() {
        NetWorkManager.getInstance().checkBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only a string body is parsed. A missing retCode or malformed JSON is caught and
                // printed, leaving state and the button as they were.
                if (response != null && response instanceof String) {

                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            // optString gives an empty string for a missing data field. That value
                            // matches neither branch, so the button text is left unchanged.
                            state = jsonObject.optString("data");
                            if ("1".equals(state)) {
                                btnConn.setText(R.string.disconnect);
                            } else if ("0".equals(state)) {
                                btnConn.setText(R.string.connect);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 is taken as a successful link and only shows a toast.
        if (resultCode == 100) {
            ToastUtils.showShort(getApplicationContext(), R.string.bind_succ);
        }
    }

    private void bandStrava() {
        // Closes any open progress dialog before leaving for the web page, which is opened with
        // startActivity rather than for a result.
        DialogUtil.closeProgress();
        // The link URL comes from NetWorkManager for the current user id and is passed to
        // WebViewActivity together with a title.
        String url = NetWorkManager.getInstance().bandStava(UserBean.getInstance().userid);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.sync_to_strava));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void unBandStrava() {
        // The progress dialog is closed in both callbacks. state and the button change only when
        // retCode is 0.
        DialogUtil.showProgress(this, R.string.loading);
        NetWorkManager.getInstance().unBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                DialogUtil.closeProgress();
                if (response != null && response instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            state = "0";
                            btnConn.setText(R.string.connect);
                            ToastUtils.showSuccShort(getApplicationContext(), R.string.unbind_succ);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {
                DialogUtil.closeProgress();
            }
        });
    }
}

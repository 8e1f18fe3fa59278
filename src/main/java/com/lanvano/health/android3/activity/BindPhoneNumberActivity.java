/*
 * Lets the user bind a new phone number or email: asking for a code calls getVerifyingCode and
 * starts a 60-second countdown on the code button, and submitting checks the code with the server
 * first. Only when the check returns retCode "0" does saveUserInfo send the account to the user
 * update call. After a successful update the local user bean is updated and cached, the session is
 * torn down, and the app restarts at CompleteMaterialActivity. Both buttons do nothing but toast
 * while the network is unavailable. The submit button is enabled only while the account field
 * holds text.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.UserTempData;
import com.lanvano.health.android3.utils.ValidationUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etAccount, etVerCode;
	private Button btnSubmit;
	private TextView btnGetVerCode;
	private ImageView btn_clean;

	/**
	 * mAccount is filled by getVerCode from the account field at the moment a code is requested.
	 */
	private String mAccount, mPwd;

	/**
	 * Seconds left in the resend countdown; it is set back to 60 when a countdown ends, so the
	 * next countdown starts full.
	 */
	private int times = 60;
	/**
	 * One-second tick posted on the code button's handler by setResend.
	 */
	private Runnable reSendRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_number);
		initTitleBar(R.string.bind_new_phone_number);
		initView();
	}

	private void initView() {
		etAccount = (EditText) findViewById(R.id.et_phonenumber);
		etVerCode = (EditText) findViewById(R.id.et_vercode);
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(this);
		btn_clean = (ImageView) findViewById(R.id.btn_clean);
		btnGetVerCode = (TextView) findViewById(R.id.tv_vercode);
		btnGetVerCode.setOnClickListener(this);

		// Every edit of the account field updates the submit button's enabled state and the clear
		// icon's visibility.
		etAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A null sequence counts as length 0, which disables submit.
				changeVercodeButtongState(s != null ? s.length() : 0);

				if (s != null && s.length() > 0) {
					btn_clean.setVisibility(View.VISIBLE);
				} else {
					btn_clean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clearing the text fires onTextChanged with empty text, which also disables submit and
		// hides this icon.
		btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etAccount.setText("");
            }
        });
	}
	
	/**
	 * Enables the submit button for any length above zero and disables it at zero; the code button
	 * is not touched.
	 */
	private void changeVercodeButtongState(int length) {
		if (length > 0) {
				btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// This check comes first, so offline neither the code check nor the code request goes out.
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.toastMessage(getApplication(),
					R.string.network_not_available, R.mipmap.ic_conn_fail);
			return;
		}
		int id = v.getId();
		if (id == R.id.submit_btn) {
			String vercode = etVerCode.getText().toString();
			compareVerifyCode(vercode);

		} else if (id == R.id.tv_vercode) {
			getVerCode();
		}
	}

	/**
	 * Both fields must be non-empty before the progress dialog shows; each callback closes that
	 * dialog.
	 */
	private void compareVerifyCode(final String vercode) {
		final String account = etAccount.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showShort(mContext, R.string.input_new_phone);
			return;
		}
		if (TextUtils.isEmpty(vercode)) {
			ToastUtils.showShort(mContext, R.string.empty_vercode);
			return;
		}

		DialogUtil.showProgress(this, R.string.wait_please);
		NetWorkManager.getInstance().compareVerifyCode(account, vercode, "2",
				new RequestCallback() {

					@Override
					public void onSuccess(Object result) {
						DialogUtil.closeProgress();
						// A non-String result closes the dialog without any message, and a parse
						// failure is only logged.
						if (result instanceof String) {
							try {
								JSONObject jsonObject = new JSONObject(
										(String) result);
								String retCode = jsonObject.optString("retCode");
								String msg = jsonObject.optString("message");
								if ("0".equals(retCode)) {
									saveUserInfo(account);
								} else {
									ToastUtils.showLong(mContext,
											R.string.verifycode_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFail(ServerError error) {
						DialogUtil.closeProgress();
					}
				});
	}
	
	/**
	 * The account is sent either as email with an empty mobileNo, or as mobileNo alone, chosen by
	 * ValidationUtils.isEmail.
	 */
	public void saveUserInfo(final String account) {
		HashMap<String, String> map = new HashMap<>();
		if (ValidationUtils.isEmail(account)) {
			map.put("email", account);
			map.put("mobileNo", "");
		} else {
			map.put("mobileNo", account);
		}
		map.put("userId", String.valueOf(UserBean.getInstance().userid));
		map.put("appPackName", getPackageName());
		NetWorkManager.getInstance().update(map, new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				DialogUtil.closeProgress();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								(String) result);
						String retCode = jsonObject.optString("retCode");
						String msg = jsonObject.optString("message");
						if ("0".equals(retCode)) {
							// The same email-or-phone choice is applied to the local UserBean so
							// the cached copy matches what was sent.
							if (ValidationUtils.isEmail(account)) {
								UserBean.getInstance().email = account;
								UserBean.getInstance().mobileNo = "";
							} else {
								UserBean.getInstance().mobileNo = account;
							}
							ToastUtils.showSuccShort(mContext,
									R.string.save_user_info_success);
							// The bean is cached before destory is called on the singleton, and
							// the IoT client is logged out only if one exists.
							UserTempData.cacheUserBean(mContext);
							UserBean.getInstance().destory();
							if (App.mHoinIOT != null) {
								App.mHoinIOT.logout();
							}
							// The next screen starts first, then the collector's activities are
							// finished, the broadcast reaches receivers of that action, and this
							// screen finishes.
							startActivity(new Intent(mContext, CompleteMaterialActivity.class));
							ActivityCollector.finishAll();
							sendBroadcast(new Intent("ferace_action_finish_all_activity"));
							finish();
						} else {
							// A non-zero retCode shows the server's own message here.
							ToastUtils.showLong(mContext, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(ServerError error) {

			}

		});
	}
	
	/**
	 * The code button stays unclickable while the request runs; only a successful send leaves it
	 * blocked, and there the countdown takes over.
	 */
	private void getVerCode() {
		mAccount = etAccount.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
			return;
		}
		btnGetVerCode.setClickable(false);
		// The boolean from isEmail is passed along with the account, so the request differs for
		// email and phone accounts.
		NetWorkManager.getInstance().getVerifyingCode(
				ValidationUtils.isEmail(mAccount), mAccount, "2",
				new RequestCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result instanceof String) {
							try {
								JSONObject jsonObject = new JSONObject(
										(String) result);
								String retCode = jsonObject.optString("retCode");
								String msg = jsonObject.optString("message");
								if ("0".equals(retCode)) {
									setResend();
									ToastUtils.showSuccShort(mContext,
											R.string.send_succeed);
									// the countdown keeps the button disabled
									return;
								} else {
									ToastUtils.showLong(mContext, msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reached on a non-zero retCode, a parse error or a non-String result, so
						// the user can request again.
						btnGetVerCode.setClickable(true);
					}

					@Override
					public void onFail(ServerError error) {
						btnGetVerCode.setClickable(true);
					}
				});
	}

	/**
	 * Example with times at 60: the button shows 60s; one second later run lowers times to 59,
	 * shows 59s and reposts itself; on the tick that brings times to 0, the text resets, the
	 * button becomes clickable and times goes back to 60.
	 */
	private void setResend() {
		btnGetVerCode.setText(getString(R.string.code_resend,
				String.format("%ds", times)));
		btnGetVerCode.setClickable(false);

		reSendRunnable = new Runnable() {
			@Override
			public void run() {
				times--;
				if (times <= 0) {
					btnGetVerCode.setText(R.string.get_vercode);
					btnGetVerCode.setClickable(true);
					times = 60;
				} else {
					btnGetVerCode.setText(getString(R.string.code_resend,
							String.format("%ds", times)));
					btnGetVerCode.setClickable(false);
					// Posting on the button keeps every tick on the UI thread, where the text can
					// be changed.
					btnGetVerCode.postDelayed(this, 1000);
				}
			}
		};
		btnGetVerCode.postDelayed(reSendRunnable, 1000);
	}
}

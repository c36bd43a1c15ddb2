/*
 * Signs a user in with an account and password, or through QQ authorization, and stores the
 * returned user before closing the screen. Password login goes from the button through checkInputs
 * and beginLogin to DataService.login, whose loginResponse hands the parsed User to onFinishLogin.
 * QQ login runs from qqLoginOnClick to onFinishQQLogin and validateThirdLogin, then through
 * authUserResponse and thirdLoginHdler to getQQUserInfo, and ends in onFinishLogin. Results from
 * the register and forgot-password screens, or user_name/password extras in the launching Intent,
 * fill the fields and start password login automatically.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.activity.HomeActivity;
import com.garvalin.maternalaid.bean.QQUserInfo;
import com.garvalin.maternalaid.bean.ThirdLoginQQResult;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.NetWorkHelper;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.widget.dialog.LoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class LoginActivity extends BaseToolbarRoboActivity {
	// 第三方登录状态
	public static final int VALIDATE_THIRD_QQ = 1;
	public static final int VALIDATE_THIRD_SINA = 2;
	public static final int FINISH_GET_QQ_USERINFO = 3;

	// 注册-修改密码-请求码
	public static final int REQ_CODE_FORGETPSWD = 3;
	public static final int REQ_CODE_REGIST = 4;

	private static String APP_ID = "YOUR_QQ_APP_ID";

	@InjectView(tag = "actv_account_login")
	private AutoCompleteTextView actvAccount;
	@InjectView(tag = "iv_delacctrecord_login")
	private ImageView ivDeluID;
	@InjectView(tag = "etpassword_login")
	private EditText etPassword;

	@InjectView(tag = "btnlogin_login")
	private Button btnLogin;

	@InjectView(tag = "tv_forgetpswd_login")
	private TextView tvForgetPswd;

	@InjectView(tag = "tvregist_login")
	private TextView tvRegist;

	@InjectView(tag = "qqlogin_login")
	private ImageView loginByQQ;

	@InjectView(tag = "sinalogin_login")
	private ImageView loginBySINA;
	/**
	 * Provider name sent to DataService.userThirdPart: "qq" or "weibo" once the matching icon is
	 * tapped, empty before that.
	 */
	private String source = "";

	private InputMethodManager imm;
	private LoadingDialog progressDlg;
	private SharedPreferences appPrefer;

	/**
	 * loginResponse serves password login; authUserResponse serves the third-party check. Each is
	 * created once in preInit and reused for every request.
	 */
	private DataResponse loginResponse, authUserResponse;

	private boolean fromRegist, fromCart;

	private NetWorkHelper check;

	/**
	 * Filled from the QQ authorization result; validateThirdLogin sends nothing while openId is
	 * still null.
	 */
	private String openId;
	private String accessToken;
	private Tencent mTencent;

	private String tag = "LoginActivity";

	/**
	 * Runs the QQ flow in order: VALIDATE_THIRD_QQ fetches the QQ profile, and
	 * FINISH_GET_QQ_USERINFO (or VALIDATE_THIRD_SINA) finishes login with the User carried in
	 * msg.obj.
	 */
	private Handler thirdLoginHdler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VALIDATE_THIRD_QQ) {
				getQQUserInfo((User) msg.obj);
			} else if ((msg.what == VALIDATE_THIRD_SINA)
					|| (msg.what == FINISH_GET_QQ_USERINFO)) {
				onFinishLogin((User) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		setupViewAddListener("");

		// Both extras must be non-empty for auto-login; an Intent with only a user name just sets
		// the flags.
		Intent data = getIntent();
		if (data != null) {
			fromRegist = data.getBooleanExtra("fromRegist", false);
			fromCart = data.getBooleanExtra("fromCart", false);
			String tmpUserName = data.getStringExtra("user_name");
			String tmpPassword = data.getStringExtra("password");
			if (!TextUtils.isEmpty(tmpUserName)
					&& !TextUtils.isEmpty(tmpPassword)) {
				autoLogin(tmpUserName, tmpPassword);
			}
		}

	}

	@Override
	protected void onResume() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void preInit() {
		super.preInit();
		// A reply that is empty or fails to parse leaves user null, which onFinishLogin reports as
		// a network failure.
		loginResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);

				User user = null;

				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();

					try {
						user = gson.fromJson(response, User.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				LoginActivity.this.onFinishLogin(user);
			}

			@Override
			public void onDismissProgressDlg() {
				dismissOnLoading();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}

		};

		authUserResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);

				User user = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();

					try {
						user = gson.fromJson(response, User.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A null user here ends the third-party flow with no message; otherwise user_type
				// is set to 0 and the step stored by validateThirdLogin decides which branch of
				// thirdLoginHdler runs.
				if (null != user) {
					user.user_type = 0;

					Message message = thirdLoginHdler.obtainMessage();
					message.obj = user;
					message.what = getIntArg0();
					thirdLoginHdler.sendMessage(message);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);

			}
		};

		check = new NetWorkHelper(this);
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// One dialog instance is reused for every login attempt.
		progressDlg = new LoadingDialog(this, "正在登录...");

		appPrefer = PreferenceManager.getDefaultSharedPreferences(this);

		check.checkNetworkState();
	}

	@Override
	protected void addListener() {
		super.addListener();

		ivDeluID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actvAccount.setText("");
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation so that a toast from checkInputs is not
				// covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				if (checkInputs()) {
					beginLogin();
				}
			}
		});

		tvForgetPswd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent modifyPswdIntent = new Intent(LoginActivity.this,
						ForgetPswdActivity.class);
				startActivityForResult(modifyPswdIntent, REQ_CODE_FORGETPSWD);
			}
		});

		tvRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registIntent = new Intent(LoginActivity.this,
						RegistActivity.class);

				registIntent.putExtra("fromLogin", true);
				startActivityForResult(registIntent, REQ_CODE_REGIST);
			}
		});

		loginByQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// source is assigned after qqLoginOnClick returns; validateThirdLogin reads it
				// only once the QQ login callback has completed.
				qqLoginOnClick();
				source = "qq";
			}
		});

		loginBySINA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				source = "weibo";
			}
		});

		actvAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the trimmed account text is non-empty; for
				// example "  " hides it.
				String tmpAcct = actvAccount.getText().toString();
				if (tmpAcct != null && !tmpAcct.trim().equals("")) {
					ivDeluID.setVisibility(View.VISIBLE);
				} else {
					ivDeluID.setVisibility(View.GONE);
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

		actvAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String tmpAcct = actvAccount.getText().toString();
					if (tmpAcct != null && !tmpAcct.trim().equals("")) {
						ivDeluID.setVisibility(View.VISIBLE);
					} else {
						ivDeluID.setVisibility(View.GONE);
					}
				} else {
					// Losing focus always hides the clear icon, whatever the text is.
					ivDeluID.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Account is checked before password, so at most one toast is shown. Unlike autoLogin, a
	 * password made only of spaces passes here.
	 */
	private boolean checkInputs() {
		boolean valid = false;
		if (actvAccount.getText() == null || etPassword.getText() == null) {
			return false;
		}

		String account = actvAccount.getText().toString();
		String pwd = etPassword.getText().toString();

		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, "请输入账户", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Copies nickname, small avatar URL and gender from the QQ profile onto the server user.
	 * Gender "男" maps to "1" and any other value, null included, maps to "2". A null qqUser
	 * returns jetUser unchanged; a null jetUser returns null.
	 */
	private User appendJETUserWithQQUser(QQUserInfo qqUser, User jetUser) {

		if (null != qqUser) {
			if (null == jetUser) {
				jetUser = null;
			} else {
				jetUser.nickname = qqUser.nickname;
				jetUser.portrait = qqUser.figureurl_qq_1;
				jetUser.sex = "男".equals(qqUser.gender) ? "1" : "2";
			}
		}
		return jetUser;
	}

	/**
	 * 获取从注册界面返回的登录信息，自动登录.
	 * 
	 * @param data
	 */
	private void autoLogin(Intent data) {
		String tmpUserName = data.getStringExtra("user_name");
		String tmpPassword = data.getStringExtra("password");
		if (tmpUserName != null && !tmpUserName.trim().equals("")
				&& tmpPassword != null && !tmpPassword.trim().equals("")) {
			actvAccount.setText(tmpUserName);
			etPassword.setText(tmpPassword);
			beginLogin();
		}
	}

	/**
	 * Called from onCreate; the null checks on the views let it run even if injection has not
	 * filled them.
	 */
	private void autoLogin(String username, String password) {
		if (username != null && !username.trim().equals("") && password != null
				&& !password.trim().equals("")) {
			if (null != actvAccount) {
				actvAccount.setText(username);
			}

			if (null != etPassword)
				etPassword.setText(password);
			beginLogin();
		}
	}

	/**
	 * When no network is available it returns without feedback. The isLoading flag is set before
	 * the request so repeated taps send only one login until loginResponse clears it.
	 */
	protected void beginLogin() {
		if (!check.isNetworkAvailable()) {
			return;
		}

		String account = actvAccount.getText().toString();
		String pwd = etPassword.getText().toString();

		if (!loginResponse.isLoading()) {
			showOnLoading();
			loginResponse.setIsLoading(true);
			DataService.login(account, pwd, volley, loginResponse);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		JETLog.d(tag, "requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		switch (requestCode) {
		case REQ_CODE_FORGETPSWD:
		case REQ_CODE_REGIST:
			// Any result other than RESULT_OK, such as the user backing out, leaves the screen as
			// it is.
			if (resultCode == RESULT_OK) {
				autoLogin(data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Serializes the JSONObject to text and parses it again with Gson; a parse failure is logged
	 * and returns null, which appendJETUserWithQQUser treats as "keep the server user".
	 */
	private QQUserInfo parseQQUserInfo(JSONObject userJson) {
		QQUserInfo info = null;
		Gson gson = new Gson();
		try {
			info = gson.fromJson(userJson.toString(), QQUserInfo.class);
		} catch (Exception e) {
			JETLog.d(tag, "parseQQUserInfo failed:" + e.getMessage());
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Success needs both uid and area_id to pass StringUtils.checkStrNotNull; a user failing that
	 * shows the server's content message if it has non-blank text, else a generic failure.
	 */
	private void onFinishLogin(User user) {

		if (null == user) {
			AIDApplication.getInstance().showTips(R.mipmap.tips_error,
					"网络异常登录失败");
		} else if (StringUtils.checkStrNotNull(user.uid)
				&& StringUtils.checkStrNotNull(user.area_id)) {
			String newAreaid = user.area_id;
			// The old area is read before setUser stores the new user. With no previous area, or a
			// different one (old "12", new "15"), HomeActivity is started with CLEAR_TOP; with the
			// same area and fromCart set, only the cart reload broadcast is sent.
			String oldArea = AIDApplication.getInstance().getAreaId();

			AIDApplication.getInstance().setUser(user);

			if (TextUtils.isEmpty(oldArea) || !newAreaid.equals(oldArea)) {
				// 地区变化，回到首页重新加载
				Intent intent = new Intent(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (fromCart) {
					notifyLoadCarts();
				}
			}

			// Both success branches return RESULT_OK to the caller and close this screen.
			setResult(RESULT_OK);
			popupCurrActivity();

		} else {
			if (!TextUtils.isEmpty(user.content)
					&& !TextUtils.isEmpty(user.content.trim())) {
				AIDApplication.getInstance().showTips(R.mipmap.tips_error,
						user.content);
			} else {
				AIDApplication.getInstance().showTips(R.mipmap.tips_error,
						"登录失败");
			}
		}

	}

	/**
	 * Sends an implicit broadcast that asks any registered receiver to reload the carts.
	 */
	private void notifyLoadCarts() {
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.LOAD_CARTS");
		sendBroadcast(intent);
	}

	/**
	 * 第三方登录完成后，判断是否获取用户信息
	 * 
	 * @param response
	 */

	private void onFinishQQLogin(JSONObject response) {
		try {
			if (null != response) {
				int ret = response.getInt("ret");

				// Only ret 0 continues to the server check; the other listed values show a toast,
				// and any unlisted value shows nothing.
				if (ret == 0) {
					validateThirdLogin(VALIDATE_THIRD_QQ);
				} else if (ret == -30001) {
					Toast.makeText(this, "用户未对应用进行授权",
							Toast.LENGTH_LONG).show();
					JETLog.d(tag, "qq login error for network shake");
				} else if (ret == 10030) {
					Toast.makeText(this, "用户未对应用进行授权",
							Toast.LENGTH_LONG).show();
				} else if (ret == 100014) {
					Toast.makeText(this, "access_token过期", Toast.LENGTH_LONG)
							.show();
				} else if (ret == 100015) {
					Toast.makeText(this, "access_token失效", Toast.LENGTH_LONG)
							.show();
				} else if (ret == 100016) {
					Toast.makeText(this, "access_token校验失败",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, "登录未知异常", Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取QQ用户资料(昵称、头像、性别)并合并到登录用户，失败时用未合并的用户完成登录
	 */
	private void getQQUserInfo(final User jetUser) {
		UserInfo info = new UserInfo(this, mTencent.getQQToken());
		info.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				QQUserInfo qqUser = parseQQUserInfo((JSONObject) response);
				thirdLoginHdler.obtainMessage(FINISH_GET_QQ_USERINFO,
						appendJETUserWithQQUser(qqUser, jetUser)).sendToTarget();
			}

			@Override
			public void onError(UiError e) {
				JETLog.d(tag, "getQQUserInfo failed:" + e.errorMessage);
				thirdLoginHdler.obtainMessage(FINISH_GET_QQ_USERINFO, jetUser)
						.sendToTarget();
			}

			@Override
			public void onCancel() {
				thirdLoginHdler.obtainMessage(FINISH_GET_QQ_USERINFO, jetUser)
						.sendToTarget();
			}
		});
	}

	/**
	 * The step code is stored on authUserResponse before the request so that its reply can forward
	 * it as Message.what.
	 */
	private void validateThirdLogin(int what) {
		if (openId != null) {
			authUserResponse.setIntArg0(what);
			DataService.userThirdPart(source, openId, accessToken, "1",
					volley, authUserResponse);

		}
	}

	/**
	 * QQ授权登录，授权结果中取出openid、access_token后交给onFinishQQLogin
	 */
	private void qqLoginOnClick() {
		// The Tencent instance is created on first use and kept for later attempts and for
		// getQQUserInfo, which reads its token.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		}
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				// If parsing fails, openId and accessToken keep their previous values, still null
				// on a first attempt, and onFinishQQLogin still runs on the raw JSON.
				try {
					ThirdLoginQQResult result = new Gson().fromJson(
							json.toString(), ThirdLoginQQResult.class);
					openId = result.openid;
					accessToken = result.access_token;
				} catch (Exception e) {
					e.printStackTrace();
				}
				onFinishQQLogin(json);
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(LoginActivity.this, "QQ登录失败:" + e.errorMessage,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消QQ登录",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void doSetAvatar(Uri uri) {
		Bundle params = new Bundle();
		params.putString("picture", uri.toString());
	}
}

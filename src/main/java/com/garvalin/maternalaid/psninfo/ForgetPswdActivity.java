/*
 * Lets a user reset a forgotten password by phone. The get-code button checks the number, reuses
 * or creates a 16-character id for that phone in phone2UIDMap, and runs CodeAsyncTask, which calls
 * DataService. On success that task stores userId and userName and starts a countdown: a Timer
 * runs UpdateTimeTask each second, and handler relabels the button until it can be clicked again.
 * The OK button runs checkValue, then UpdPassowdTask, which calls DataService.forgetPassword. A
 * result code of "205" passes the user name and new password back as RESULT_OK and closes the
 * screen.
 */
package com.garvalin.maternalaid.psninfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.util.UUIDGenerator;
import com.garvalin.maternalaid.widget.dialog.UnLimitProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改/设置密码
 *
 */
public class ForgetPswdActivity extends BaseToolbarRoboActivity {

	private String tag = "ForgetPswdFg";
	/**
	 * What value handleMessage checks in msg.what; arg1 then carries the seconds left.
	 */
	private final int MSG_SEND_TIMELEFT = 3; // 倒计时剩余秒数消息
	/**
	 * Seconds the get-code button stays disabled; it is the starting count given to
	 * UpdateTimeTask.
	 */
	private static final int TIME_GAP = 60;
	private Resources res;

	private String phoneNumber;
	private String code;
	private String newPassword;
	private String newConfirmPswd;
	private String userName;
	private String userId;

	private EditText etPhoneNumber;
	private EditText etCode;
	private Button btnGetCode;
	private EditText etNewPswd;
	private EditText etNewConfirmPswd;
	private Button btnOk;
	private Timer timer;
	private Handler handler;
	private UnLimitProgressDialog progressDlg;
	private CodeAsyncTask codeTask;
	// <电话号码,uuid>
	private Map<String, String> phone2UIDMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = this.getResources();
		setContentView(R.layout.activity_forgetpswd);
		setupViewAddListener("忘记密码");
	}

	@Override
	protected void preInit() {
		super.preInit();
		progressDlg = new UnLimitProgressDialog(this);
		progressDlg.setLucdDlgTip("");
		phone2UIDMap = new HashMap<String, String>();
		timer = new Timer();
		// 更新秒数的Handler
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Ticks are posted from the Timer's own thread, so button changes happen here on
				// the handler's thread. At arg1 == 0 the button is restored and the timer is
				// cancelled. A cancelled Timer cannot schedule again, which is why countDownBegin
				// makes a new one for later countdowns.
				if (msg.what == MSG_SEND_TIMELEFT) {
					btnGetCode.setText(msg.arg1 + "秒后重新获取");
					if (msg.arg1 == 0) {
						// 可以点击
						btnGetCode.setClickable(true);
						btnGetCode.setEnabled(true);
						btnGetCode.setText("获取验证码");
						timer.cancel();
					}
				}
			};
		};
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);

		etPhoneNumber = (EditText) findViewById(R.id.et_phonenumber_forgetpswd);
		etCode = (EditText) findViewById(R.id.et_code_forgetpswd);
		btnGetCode = (Button) findViewById(R.id.btn_getcode_forgetpswd);
		etNewPswd = (EditText) findViewById(R.id.et_newpswd_forgetpswd);
		etNewConfirmPswd = (EditText) findViewById(R.id.et_newpswd_confirm_forgetpswd);
		btnOk = (Button) findViewById(R.id.btn_ok_forgetpswd);
	}

	// 更新验证码计时
	private void countDownBegin() {
		// The tag is set to true in addListener. The first countdown uses the Timer from preInit.
		// Later ones replace it, because the handler cancelled it when the count reached 0.
		boolean isFirst = (boolean) btnGetCode.getTag();
		btnGetCode.setEnabled(false);
		btnGetCode.setClickable(false);
		// Whichever branch runs, a fresh UpdateTimeTask starting at TIME_GAP is scheduled at 0 ms
		// and then every 1000 ms.
		if (isFirst) {
			btnGetCode.setTag(false);
		} else {
			timer = null;
			timer = new Timer();
		}
		// TIME_GAP 秒后才可点击
		timer.scheduleAtFixedRate(new UpdateTimeTask(TIME_GAP), 0, 1000);
	}

	@Override
	protected void onClickBtnBack() {
		// Cancels any running countdown before leaving, so the timer thread stops posting to this
		// screen.
		freeResource();
		super.onClickBtnBack();
	}

	@Override
	protected void addListener() {
		super.addListener();

		btnGetCode.setTag(true);

		// 点击获取验证码
		btnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phoneNumber = etPhoneNumber.getText().toString();
				// 无效手机号
				if (phoneNumber == null || phoneNumber.trim().equals("")) {
					Toast.makeText(ForgetPswdActivity.this,
							res.getString(R.string.phone_number_not_allow_empty),
							Toast.LENGTH_LONG).show();
				} else if (!StringUtils.isPhoneNumber(phoneNumber)) { // 校验手机号码是否合法
					Toast.makeText(ForgetPswdActivity.this,
							res.getString(R.string.phone_number_not_valid),
							Toast.LENGTH_LONG).show();
				} else {
					btnGetCode.setEnabled(false);
					btnGetCode.setClickable(false);
					// Repeated requests for the same phone reuse one id, so the code request and
					// the later reset send the same id for that number.
					String uid = phone2UIDMap.get(phoneNumber);// 获取缓存中的uuid
					if (uid == null) {
						uid = UUIDGenerator.getFixNumUUID(16);
						phone2UIDMap.put(phoneNumber, uid);
					}
					codeTask = new CodeAsyncTask();
					codeTask.execute(phoneNumber, uid);

				}

			}
		});

	

		// 最终确认
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkValue()) {

					// Creates an id if OK is pressed for a number that never had a code requested
					// in this screen.
					String uid = phone2UIDMap.get(phoneNumber);
					if (uid == null) {
						uid = UUIDGenerator.getFixNumUUID(16);
						phone2UIDMap.put(phoneNumber, uid);
					}

					// 重置密码
					UpdPassowdTask pswdTask = new UpdPassowdTask();
					// userId and userName are set only by a successful code request that returned
					// extraContent; otherwise userId is passed as null.
					pswdTask.execute(userId, phoneNumber,
							phone2UIDMap.get(phoneNumber), code, newPassword);
					

				}


			}
		});

	}


	/** 释放资源 */
	private void freeResource() {
		try {
			if (this.timer != null)
				timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result and any code other than "205" count as failure. In both outcomes the server
	 * message is shown when it is not empty, otherwise a default text.
	 */
	private void onFinishUpdPassword(ExeResult result) {

		if (result == null) {
			T.showShort(ForgetPswdActivity.this, "密码修改失败");
		} else {
			if ("205".equals(result.code)) {
				if (TextUtils.isEmpty(result.message)) {
					T.showShort(ForgetPswdActivity.this, "密码修改成功");
				} else {
					T.showShort(ForgetPswdActivity.this, result.message);
				}

				autoLogin();

			} else {
				if (TextUtils.isEmpty(result.message)) {
					T.showShort(ForgetPswdActivity.this, "密码修改失败");
				} else {
					T.showShort(ForgetPswdActivity.this, result.message);
				}

			}

		}

	}

	private void autoLogin() {

		Intent data = new Intent();
		// Hands the user name from the code request and the new password back to the caller, then
		// leaves through onClickBtnBack so the timer is cancelled.
		data.putExtra("user_name", userName);
		data.putExtra("password", newPassword);
		setResult(Activity.RESULT_OK, data);
		onClickBtnBack();

	}

	/**
	 * 检查表单的值是否合规
	 * 
	 * @return
	 */
	private boolean checkValue() {
		// Rereads every field, so the phone used is what is typed now, not what the code was
		// requested for. Password emptiness is checked after trim, but the match check compares
		// the raw strings.
		phoneNumber = etPhoneNumber.getText().toString();
		code = etCode.getText().toString();
		newPassword = etNewPswd.getText().toString();
		newConfirmPswd = etNewConfirmPswd.getText().toString();

		// The phone is not trimmed here, unlike the get-code check, so spaces alone pass this test
		// and fall to isPhoneNumber.
		if (phoneNumber == null || phoneNumber.equals("")) {// 校验手机号
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!StringUtils.isPhoneNumber(phoneNumber)) { // 校验手机号码是否合法
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_LONG).show();
			return false;
		}
		if (code == null || code.equals("")) {// 校验验证码
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (newPassword == null || newPassword.trim().equals("")) {// 校验新密码
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (newConfirmPswd == null || newConfirmPswd.trim().equals("")) {// 校验密码确认
			Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!newPassword.equals(newConfirmPswd)) {// 校验密码一致性
			Toast.makeText(this, "新密码两次输入不一致,请重新输入", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return true;
	}

	/** 倒计时更新任务 */
	private class UpdateTimeTask extends TimerTask {

		private int timeGap;

		public UpdateTimeTask(int timegap) {
			this.timeGap = timegap;
		}

		public void run() {
			Message msg = Message.obtain(handler, MSG_SEND_TIMELEFT);
			// Post-decrement sends the current count and then lowers it. With TIME_GAP 60, the
			// ticks carry 60, 59, … 0, which is 61 messages, and the button re-enables about 60 s
			// after the first tick.
			msg.arg1 = timeGap--; // arg1 is time left
			msg.sendToTarget();
		}

	}

	/**
	 * 获取验证码
	 *
	 */
	class CodeAsyncTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPreExecute() {
			// The dialog is shown for the whole network call and dismissed in onPostExecute.
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(ExeResult result) {

			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			if (result != null) {
				if (result.success) {
					// 从返回参数中取出用户信息
					if (result.extraContent != null) {
						// extraContent is read by position: index 0 is taken as the user id and
						// index 1 as the user name.
						userId = result.extraContent[0];
						userName = result.extraContent[1];
					}

					// 开始倒计时
					countDownBegin();
					Toast.makeText(ForgetPswdActivity.this, "成功发送验证码,请查收手机",
							Toast.LENGTH_LONG).show();

				} else { // 失败则不计时
					// A failed request skips the countdown, so the button is enabled at once for a
					// retry.
					btnGetCode.setEnabled(true);
					btnGetCode.setClickable(true);
					Toast.makeText(ForgetPswdActivity.this, result.detail,
							Toast.LENGTH_LONG).show();
				}
			} else {
				btnGetCode.setEnabled(true);
				btnGetCode.setClickable(true);
				Toast.makeText(ForgetPswdActivity.this, "获取验证码失败",
						Toast.LENGTH_LONG).show();
			}
		}

		// params[0]="手机号", params[1]="uuid"
		@Override
		protected ExeResult doInBackground(String... params) {
			// Runs off the UI thread; a null return is reported as a generic failure in
			// onPostExecute.
			return DataService.getValidCode(params[0], params[1]);
		}

	}

	/** 重置密码 */
	class UpdPassowdTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPostExecute(ExeResult result) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			onFinishUpdPassword(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown only if not already visible, for example when a code request's dialog is still
			// up.
			if (!progressDlg.isShowing()) {
				progressDlg.show();
			}

		}

		// param1: userId, param2: phone, param3: uuid, param4: code, param5:
		// password
		@Override
		protected ExeResult doInBackground(String... param) {
			ExeResult result = null;
			// The call runs only when exactly five parameters arrive. Otherwise it returns an
			// ExeResult with only detail set, and onFinishUpdPassword reports it as a failure.
			if (param != null && param.length == 5) {
				result = DataService.forgetPassword(param[0], param[1],
						param[2], param[3], param[4]);
			} else {
				result = new ExeResult();
				result.detail = "param is not correct";
			}
			return result;
		}

	}

}

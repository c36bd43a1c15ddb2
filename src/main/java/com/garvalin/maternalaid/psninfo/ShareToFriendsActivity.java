/*
 * Offers two ways to share a download link for the app. SMS goes through the Umeng ShareAction
 * with the prompt text and link. WeChat uses the Tencent SDK to send a webpage message, with the
 * app name as title and the launcher icon as thumbnail, into a chat session. preInit builds the
 * shared text and registers the WeChat API before any button can use them. Results from other
 * activities are passed to the WeChat API.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import roboguice.inject.InjectView;

public class ShareToFriendsActivity extends BaseToolbarRoboActivity
		implements IWXAPIEventHandler {

	@InjectView(tag = "btnwxshare_sharetofriends")
	private Button btnWxShare;
	@InjectView(tag = "btnsmsshare_sharetofriends")
	private Button btnSmsShare;
	private String downloadURL;
	private String emsShareContent;
	private String shareTitle;
	private IWXAPI api;
	private UMShareListener mShareListener;
	/**
	 * Used as the SMS text prefix and as the WeChat message description.
	 */
	private String promt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharetofriend);
		shareTitle = getResources().getString(R.string.app_name);
		setupViewAddListener("分享" + shareTitle);
	}

	@Override
	protected void preInit() {
		super.preInit();
		promt = getResources().getString(R.string.sms_share_promt);
		downloadURL = "www.shop.example/download.php?source=12";
		// The SMS text is the prompt, one space, then the download link.
		emsShareContent = promt + " " + downloadURL;
		initSocialSDK();
	}

	@Override
	protected void addListener() {
		super.addListener();
		// Each callback toasts the platform name followed by a success, failure or cancel message.
		mShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Toast.makeText(ShareToFriendsActivity.this,
						platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(ShareToFriendsActivity.this,
						platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(ShareToFriendsActivity.this,
						platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			}
		};
		btnSmsShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 selects SMS and 2 selects WeChat, matching the branches in onClickShare.
				onClickShare(1);
			}
		});
		btnWxShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShare(2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the returned intent to the WeChat API, which reports to onReq or onResp on this
		// activity.
		api.handleIntent(data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// 接收分享
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// 微信发送分享内容启动此方法
	}

	private void initSocialSDK() {
		// The same app id must be used to create and to register the API, or later calls cannot
		// reach the WeChat app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Deprecated
	private void startSMSActivity() {
		Uri smsToUri = Uri.parse("smsto:");

		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

		mIntent.putExtra("sms_body", emsShareContent);
		startActivity(mIntent);
	}

	private void onClickShare(int whatShare) {
		if (whatShare == 1) {
			shareToSms();
		} else if (whatShare == 2) {
			shareToWxFriends();
		}
	}

	private void shareToSms() {
		ShareContent wxShareCnt = new ShareContent();
		wxShareCnt.mTitle = shareTitle;
		wxShareCnt.mText = emsShareContent;
		new ShareAction(this).setPlatform(SHARE_MEDIA.SMS)
				.setCallback(mShareListener).setShareContent(wxShareCnt).share();
	}

	private void shareToWxFriends() {
		// Without the WeChat app installed, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = downloadURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = promt;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as a unique transaction id for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WXSceneSession sends the message to a chat with a friend, not to the timeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}
}

/*
 * Drives the app's home screen. It requests the home configuration once on creation and again on
 * each pull-down, and a single DataResponse with a loading flag keeps two requests from
 * overlapping. A parsed MyHomeData fills the advert banner, notice bar, bundle grid, product grid
 * and article list, and each section is hidden when its list is empty. An empty-data hint appears
 * when parsing yields nothing or the request fails. Taps on bundles, adverts and articles are
 * routed by their project and type codes to feature screens. A left drawer holds the account
 * header and a five-item menu, and login state is re-read on each resume.
 */
package com.garvalin.maternalaid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.HomeBundleAdapter;
import com.garvalin.maternalaid.adapter.MenuDataAdapter;
import com.garvalin.maternalaid.adapter.SimpleImgAdapter;
import com.garvalin.maternalaid.adapter.SimpleStringAdapter;
import com.garvalin.maternalaid.bean.Article;
import com.garvalin.maternalaid.bean.BaseLink;
import com.garvalin.maternalaid.bean.ColorIconLink;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.bean.MenuData;
import com.garvalin.maternalaid.bean.MyHomeData;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.expertsrv.activity.ExpertLstActivity;
import com.garvalin.maternalaid.healthprofile.HealthFileActivity;
import com.garvalin.maternalaid.mall.activity.MallTabActivity;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.nursesrv.activity.NurseLstActivity;
import com.garvalin.maternalaid.parentalknows.activity.KnowsDetailActivity;
import com.garvalin.maternalaid.parentalknows.activity.NurseryKnowsActivity;
import com.garvalin.maternalaid.postnatalsrv.activity.PostnatalSrvActivity;
import com.garvalin.maternalaid.psninfo.AboutUsActivity;
import com.garvalin.maternalaid.psninfo.FeedbackActivity;
import com.garvalin.maternalaid.psninfo.LoginActivity;
import com.garvalin.maternalaid.psninfo.MyCollectActivity;
import com.garvalin.maternalaid.psninfo.MyOrdersActivity;
import com.garvalin.maternalaid.psninfo.PsnInfoActivity;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
import com.garvalin.maternalaid.psninfo.ShareToFriendsActivity;
import com.garvalin.maternalaid.push.MessageReceiver;
import com.garvalin.maternalaid.push.PushSetting;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.AppContext;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.AdvertWidget;
import com.garvalin.maternalaid.widget.ExtRoundImageView;
import com.garvalin.maternalaid.widget.NoScrollGridView;
import com.garvalin.maternalaid.widget.NoScrollListView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Push extras from the launching intent are held in receivePushNotice until the first successful
 * home load. Two broadcast receivers are registered in preInit and unregistered in onDestroy.
 * homeResponse must exist before loadPlatHomeData is called.
 */
public class HomeActivity extends BaseRoboActivity {
	/**
	 * Set to true in onResume and false in onPause; it is public and static so other code can tell
	 * whether this screen is visible.
	 */
	public static boolean isForeground = false;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * registerMessageReceiver filters on this exact action, so only broadcasts carrying this
	 * string reach mMessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.garvalin.neighborenjoys.push.MESSAGE_RECEIVED_ACTION";
	private Resources res;

	@InjectView(tag = "plrscrolv_home")
	private PullToRefreshScrollView mRefreshableView;

	@InjectView(tag = "advw_plathome")
	private AdvertWidget advWidget;

	// 公告信息和关闭
	@InjectView(tag = "btn_closenotice_plathome")
	private ImageButton btnCloseNotice;
	@InjectView(tag = "ll_location_plathome")
	private LinearLayout topLocation;
	@InjectView(tag = "rl_notice_plathome")
	private RelativeLayout rlNoticelayout;
	@InjectView(tag = "tv_notice_plathome")
	private TextView tvNotices;

	// 套餐选择
	@InjectView(tag = "nclgdv_bundles_home")
	private NoScrollGridView nclGdvBundles;

	// 推荐产品
	@InjectView(tag = "nclgdv_adsmain_home")
	private NoScrollGridView nclGdvAdsMain;
	@InjectView(tag = "ll_recommprods_home")
	private LinearLayout llRecommProds;
	// 查看更多推荐产品
	@InjectView(tag = "lltomoreprods_home")
	private LinearLayout llToMoreProds;

	// 推荐文章
	@InjectView(tag = "ncllv_articles_home")
	private NoScrollListView nclLvArticles;
	@InjectView(tag = "ll_recommarticles_home")
	private LinearLayout llRecommArticle;
	@InjectView(tag = "lltomorearticle_home")
	private LinearLayout llToMoreArticle;

	// 空数据提示
	@InjectView(tag = "tvemptydatas_plathome")
	private TextView tvEmptyData;

	// 动画加载
	@InjectView(tag = "pgbloading_plathome")
	private AVLoadingIndicatorView pgbLoading;
	@InjectView(tag = "gif_plathome")
	private GifView gifNotice;
	// 会员信息
	@InjectView(tag = "drawerlayout_home")
	private DrawerLayout mDrawerLayout;
	// 个人中心菜单按钮
	@InjectView(tag = "ivtomy_plathome")
	private ImageView ivToMy;
	// 选择社区
	@InjectView(tag = "tv_curselectarea_plathome")
	private TextView tvCurSelectArea;
	/**
	 * Read from the application in preInit and again after every activity result. It is used as
	 * the push tag and stamped onto each loaded MyHomeData.
	 */
	private String areaid; // 默认区域

	@InjectView(tag = "lvitems_leftmenu")
	private ListView lvMenus;
	@InjectView(tag = "rdimg_leftmenu")
	private ExtRoundImageView rdivHead;
	@InjectView(tag = "tvusername_leftmenu")
	private TextView tvAccount;
	/**
	 * Cached copy of the application's login state, re-read in each onResume.
	 */
	private boolean hasLogin; // 登录状态，true表示已经登录
	/**
	 * Holds the login state from before the onResume re-read, so the drawer header is redrawn only
	 * when the state actually flipped.
	 */
	private boolean oldLoginStatus;
	// 头像选择文件路径
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * These request codes let onActivityResult tell area selection, profile edits and login
	 * results apart.
	 */
	public static final int REQUEST_CODE_AREASELECT = 3; // 区域选择
	public static final int REQUEST_CODE_PSNINFO = 4; // 返回个人信息界面的数据
	public static final int REQUEST_CODE_LOGIN = 5; // 返回登录界面的数据
	public static final String UPLOAD_IMAGE_PATH = AppContext.TEMP_FILE
			+ IMAGE_FILE_NAME; // 图像临时路径

	/**
	 * Used as the push alias, and only when it is non-blank.
	 */
	private String userid;

	// 推送消息处理
	private BaseLink receivePushNotice;
	private MessageReceiver mMessageReceiver;

	/**
	 * Target of the first bundle with project 2 from a successful load, passed to the orders
	 * screen. It is not cleared, so a later load without such a bundle keeps the earlier value.
	 */
	private String maincateid; // 主套餐id

	/**
	 * Parses the JSON stored under the push extras key into an IconLink carrying project, type,
	 * target and title. Missing keys become 0 or an empty string through optInt and optString. A
	 * null bundle, a missing extra or JSON that fails to parse returns null, because ik is only
	 * assigned after the JSONObject is built.
	 */
	private BaseLink readPushNotice(Bundle bundle) {
		BaseLink ik = null;
		if (null != bundle) {
			String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (null != jsonStr) {
				try {
					JSONObject obj = new JSONObject(jsonStr);
					ik = new IconLink();
					ik.project = obj.optInt("project");
					ik.type = obj.optInt("type");
					ik.target = obj.optString("target");
					ik.title = obj.optString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ik;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViewAddListener so the injected views exist when they
		// are sized and wired.
		setContentView(R.layout.activity_home);

		setupViewAddListener();
		MobclickAgent.updateOnlineConfig(this);
		// Tells the analytics agent that a return within 30,000 ms continues the same session.
		MobclickAgent.setSessionContinueMillis(30 * 1000);
		// false marks an automatic load, which shows the spinner instead of the pull-to-refresh
		// indicator.
		loadPlatHomeData(false);
	}

	private int advWidth, advHeight;

	/**
	 * Sizes the banner to full screen width at a 720:315 ratio with integer math. For example, a
	 * width of 1080 gives a height of 1080*315/720 = 472. These sizes are stored because
	 * onFinishLoadHomeData passes them to setAdvertDatas.
	 */
	private void setAdvertWH() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		advWidth = dm.widthPixels;
		advHeight = advWidth * 315 / 720;
		ViewGroup.LayoutParams advParams = advWidget.getLayoutParams();
		advParams.width = advWidth;
		advParams.height = advHeight;
		advWidget.setLayoutParams(advParams);
	}

	@Override
	protected void setupView() {
		super.setupView();
		// The right drawer stays locked closed; only the left drawer is ever opened, through
		// ivToMy.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvMenus
				.getLayoutParams();
		// 菜单图比例为 350 * 450
		int w = ScreenUtils.getScreenWidth(this);
		// Scales the menu list to the 350x450 artwork. For example, a width of 1080 gives w =
		// 1080*275/350 = 848, then a height of 450*848/275 = 1387 after integer truncation.
		w = (w * 275) / 350;
		params.height = 450 * w / 275;
		lvMenus.setLayoutParams(params);
		setAdvertWH();
		initMenuListView();
		// 设置个人头像信息
		AIDApplication app = (AIDApplication) getApplication();
		// Uses the cached hasLogin. A logged-out user sees the login prompt, and the portrait
		// falls back to the default image when the user has no portrait URL.
		if (hasLogin) {
			User user = app.getUser_2();
			if (null != user) {
				tvAccount.setText(user.user_name);
				if (TextUtils.isEmpty(user.portrait)) { // 设置默认头像
					rdivHead.setImageResource(R.mipmap.portrait_default);
				} else {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(user.portrait, rdivHead);
				}
			}
		} else {
			tvAccount.setText("点击登录");
		}
		// An empty area name leaves the layout's default label in place.
		if (!TextUtils.isEmpty(app.getAreaName())) {
			tvCurSelectArea.setText(app.getAreaName());
		}
	}

	/**
	 * Pairs the five icons with the first five entries of menu_titles, so that array needs at
	 * least five items. The order must match the position switch in the lvMenus listener: orders,
	 * favorites, share, feedback, about.
	 */
	private void initMenuListView() {
		ArrayList<MenuData> datas = new ArrayList<MenuData>(5);
		String[] titiles = getResources().getStringArray(R.array.menu_titles);
		int[] resIds = new int[] { R.mipmap.menu_left_order,
				R.mipmap.menu_left_sc, R.mipmap.menu_left_fx,
				R.mipmap.menu_left_fk, R.mipmap.menu_left_gy };
		for (int i = 0; i < 5; i++) {
			datas.add(new MenuData(resIds[i], titiles[i]));
		}
		lvMenus.setAdapter(new MenuDataAdapter(datas, this));
	}

	private void createModuleView() {
		dismissEmptyData();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int displayWidth = dm.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				displayWidth * 60 / 64,
				displayWidth * 300 / 768);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.bottomMargin = DensityUtil.dip2px(this, 8);
	}

	// responsible for all the data to init().
	@Override
	protected void preInit() {
		super.preInit();
		hasLogin = AIDApplication.getInstance().hasLogin();
		JPushInterface.init(getApplicationContext());
		registerMessageReceiver();
		res = getResources();
		// Text of the toast shown on the first back press.
		toastExit = res.getString(R.string.press_more_exit);
		userid = ((AIDApplication) getApplication()).getUserId_2();
		areaid = ((AIDApplication) getApplication()).getAreaId();
		// Binds the push alias and tag using the userid and areaid read just above, so it must
		// follow those reads.
		setJPushAliasTag();
		receivePushNotice = null; // 初始时不处理推送的消息
		// 获取启动时的消息
		Intent intent = getIntent();
		if (intent != null) {
			// A notification that launched the app is parsed here and opened only after home data
			// loads.
			receivePushNotice = readPushNotice(intent.getExtras());
		}
		// Created on the thread running preInit and bound to its looper. Its only job is to end
		// the pull-to-refresh animation, whatever message arrives.
		notifyCompleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mRefreshableView.onRefreshComplete();
			}
		};
		// Shared by the automatic and manual load paths. Its boolArgs records whether the current
		// request came from a pull-down.
		homeResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				MyHomeData homeData = null;
				// An empty body or a Gson parse exception leaves homeData null, which
				// onFinishLoadHomeData shows as the empty state.
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						homeData = gson.fromJson(response, MyHomeData.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFinishLoadHomeData(homeData);
				// Only a manual refresh has a pull indicator to end. The spinner of an automatic
				// load is hidden through onDismissProgressDlg.
				if (getBoolArgs()) {
					notifyCompleteRefresh();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				if (getBoolArgs()) {
					notifyCompleteRefresh();
				}
				// A failed request hides every section, the same as a null result.
				advWidget.setVisibility(View.GONE);
				rlNoticelayout.setVisibility(View.GONE);
				nclGdvBundles.setVisibility(View.GONE);
				llRecommProds.setVisibility(View.GONE);
				llRecommArticle.setVisibility(View.GONE);
				showEmptyData();
			}

			@Override
			public void onNetworkUnavailable() {
				super.onNetworkUnavailable();
				if (getBoolArgs()) {
					notifyCompleteRefresh();
				}
			}

			@Override
			public void onDismissProgressDlg() {
				dismissOnLoading();
			}
		};
		// Connectivity changes are written to the application by ConnectionChangeReceiver.
		registNetworkReceiver();
	}

	// 首页只有下推，无上啦。
	@Override
	protected void addListener() {
		super.addListener();
		ivToMy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlocking after opening lets the left drawer then be swiped closed;
				// onDrawerClosed only relocks the right drawer.
				mDrawerLayout.openDrawer(Gravity.LEFT);
				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
			}
		});
		btnCloseNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rlNoticelayout.setVisibility(View.GONE);
			}
		});
		topLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Area selection is offered only to users who are not logged in.
				if (!((AIDApplication) getApplication()).hasLogin()) {
					toAreaSelect();
				}
			}
		});
		advWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() {
			@Override
			public void onClick(IconLink iconLink) {
				onClickAdvert(iconLink);
			}
		});
		mRefreshableView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The last-updated label shows the date, year and time of this pull.
						String label = "最后更新时间 "
								+ DateUtils.formatDateTime(HomeActivity.this,
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_YEAR);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// While a request is pending, a pull only schedules the end of the
						// indicator, so no second request starts.
						if (homeResponse.isLoading()) {
							notifyCompleteRefresh();
							return;
						}
						loadPlatHomeData(true);
					}

					// Pull-up is left empty because the home screen only refreshes downward.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// slideOffset runs from 0 when closed to 1 when open. The content moves right by
				// offset times the drawer width and shrinks horizontally from 1.0 to 0.8, pivoting
				// on its left edge at mid-height. For example, an offset of 0.5 gives scale 0.5,
				// scaleX 0.9 and a shift of half the drawer width.
				View mContent = mDrawerLayout.getChildAt(0);
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				JETLog.d("HomeActivity", "slideOffset=" + slideOffset + ",drawerView=" + drawerView);
				ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
				ViewHelper.setPivotX(mContent, 0);
				ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				ViewHelper.setScaleX(mContent, rightScale);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing relocks only the right drawer, so it can never be dragged open.
				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
						Gravity.RIGHT);
			}
		});
		rdivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toPersonInfo does nothing unless the user is logged in.
				toPersonInfo();
			}
		});
		tvAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account name opens login only while logged out.
				if (!hasLogin) {
					toLogin();
				}
			}
		});
		lvMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					toMyPreOrders();
					break;
				case 1:
					toMyFavorites();
					break;
				case 2:
					shareToFriends();
					break;
				case 3:
					toFeedbackActivity();
					break;
				case 4:
					toAboutUs();
					break;
				}
			}
		});
		nclGdvBundles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast assumes the adapter was set by onFinishLoadHomeData; items are looked
				// up by position in that adapter.
				ColorIconLink ik = ((HomeBundleAdapter) nclGdvBundles.getAdapter()).getItem(position);
				onClickBundles(ik);
			}
		});
		nclGdvAdsMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IconLink ick = ((SimpleImgAdapter) nclGdvAdsMain.getAdapter()).getItem(position);
				onClickAdvert(ick);
			}
		});
		nclLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article data = ((SimpleStringAdapter) nclLvArticles.getAdapter()).getItem(position);
				toKnowledgeAriticle(data);
			}
		});
		llToMoreProds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2 is the product module code, so this opens the mall through the matching
				// bundle.
				toBundleOfProject(2);
			}
		});
		llToMoreArticle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3 is the knowledge module code, so this opens the article list through the
				// matching bundle.
				toBundleOfProject(3);
			}
		});
	}

	/**
	 * 打开首页中该模块(project)的套餐
	 */
	private void toBundleOfProject(int project) {
		// Scans bundles in order and opens the first one whose project matches. With no adapter
		// yet, or no matching bundle, nothing happens.
		HomeBundleAdapter bundles = (HomeBundleAdapter) nclGdvBundles.getAdapter();
		for (int i = 0; bundles != null && i < bundles.getCount(); i++) {
			if (bundles.getItem(i).project == project) {
				onClickBundles(bundles.getItem(i));
				return;
			}
		}
	}

	private void toPersonInfo() {
		if (hasLogin) {
			Intent intent = new Intent(this, PsnInfoActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_PSNINFO);
		}
	}

	private void toMyPreOrders() {
		if (hasLogin) {
			Intent intent = new Intent(this, MyOrdersActivity.class);
			// The main category is attached only once a load has found a project-2 bundle.
			if (null != maincateid) {
				intent.putExtra("maincateid", maincateid);
			}
			intent.putExtra("title", "我的订单");
			startActivity(intent);
		} else {
			T.showShort(this, "请先登录");
		}
	}

	private void toMyFavorites() {
		if (hasLogin) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("title", "我的收藏");
			startActivity(intent);
		} else {
			T.showShort(this, "请先登录");
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	private void toNurseLstActivity(String title, String store_id) {
		Intent intent = new Intent(this, NurseLstActivity.class);
		intent.putExtra("store_id", store_id);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void toMallHomeActivity(String title, String target) {
		Intent intent = new Intent(this, MallTabActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cate_id", target);
		startActivity(intent);
	}

	private void toNurseryKnowledge(String target, ArrayList<ProductCategory> productCategoryList, String title) {
		Intent intent = new Intent(this, NurseryKnowsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("target", target);
		if (null != productCategoryList && productCategoryList.size() > 0) {
			intent.putParcelableArrayListExtra("cates", productCategoryList);
		}
		startActivity(intent);
	}

	private void toKnowledgeDetail() {
		Intent intent = new Intent(this, KnowsDetailActivity.class);
		startActivity(intent);
	}

	private void toKnowledgeAriticle(Article article) {
		Intent intent = new Intent(this, KnowsDetailActivity.class);
		intent.putExtra("article_id", article.article_id);
		startActivity(intent);
	}

	private void toHealthProfiles(String title) {
		// Opens only when hasLogin() returns true; otherwise it does nothing, without the prompt
		// the other menu actions show.
		if (hasLogin()) {
			Intent intent = new Intent(this, HealthFileActivity.class);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	private void toPostnatalSrv(String target, ArrayList<ProductCategory> productCategoryList, String title) {
		Intent intent = new Intent(this, PostnatalSrvActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("target", target);
		if (null != productCategoryList && productCategoryList.size() > 0) {
			intent.putParcelableArrayListExtra("cates", productCategoryList);
		}
		startActivity(intent);
	}

	private void toExpertService(String target, ArrayList<ProductCategory> productCategoryList, String title) {
		Intent intent = new Intent(this, ExpertLstActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("target", target);
		if (null != productCategoryList && productCategoryList.size() > 0) {
			intent.putParcelableArrayListExtra("cates", productCategoryList);
		}
		startActivity(intent);
	}

	private void toWebViewActivity(String title, String url) {
		// An empty URL opens nothing.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(this, ServiceAfterSaleActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	private void toFeedbackActivity() {
		if (hasLogin) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else {
			T.showShort(this, "请先登录");
		}
	}

	private void shareToFriends() {
		Intent intent = new Intent(this, ShareToFriendsActivity.class);
		startActivity(intent);
	}

	private void toAboutUs() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}

	private DataResponse homeResponse;
	private Handler notifyCompleteHandler;

	private void notifyCompleteRefresh() {
		// The 1000 ms delay keeps the refresh indicator visible for about a second before the
		// handler ends it.
		notifyCompleteHandler.sendEmptyMessageDelayed(0x00, 1000);
	}

	/**
	 * Maps bundle project codes to screens: 1 nurse list with target as store_id, 2 mall with
	 * target as cate_id, 3 knowledge, 4 health profile, 5 postnatal, 6 experts. A null link or any
	 * other code is ignored.
	 */
	protected void onClickBundles(ColorIconLink ik) {
		if (null != ik) {
			switch (ik.project) {
			/* 套餐跳转 */
			case 1:
				toNurseLstActivity(ik.title, ik.target);
				break;
			case 2:
				toMallHomeActivity(ik.title, ik.target);
				break;
			case 3: // 育婴知识
				toNurseryKnowledge(ik.target, ik.cate, ik.title);
				break;
			case 4: // 育儿档案
				toHealthProfiles(ik.title);
				break;
			case 5: // 产后管理
				toPostnatalSrv(ik.target, ik.cate, ik.title);
				break;
			case 6: // 专家预约
				toExpertService(ik.target, ik.cate, ik.title);
				break;
			}
		}
	}

	/**
	 * Type 3 opens target as a web page whatever the project, and type 4 is ignored. Otherwise
	 * only project 2 with type 1 opens the mall, and project 3 with type 2 opens knowledge without
	 * categories. For example, project 2 with type 2 opens nothing.
	 */
	protected void onClickAdvert(IconLink ik) {
		if (null != ik) {
			if (ik.type == 3) { // 直接通过链接访问网页
				// 服务后续活动，可定位到指定网页ik.target
				toWebViewActivity(ik.title, ik.target);
			} else if (ik.type != 4) {
				switch (ik.project) {
				case 2: // 商品模块
					if (ik.type == 1) {
						toMallHomeActivity(ik.title, ik.target);
					}
					break;
				case 3: // 育婴知识模块
					if (ik.type == 2)
						toNurseryKnowledge(ik.target, null, ik.title);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Each unregister is wrapped because unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		if (null != mMessageReceiver) {
			try {
				unregisterReceiver(mMessageReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != networkReceiver) {
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		receivePushNotice = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计相关
		MobclickAgent.onPageEnd("PlatHome");
		MobclickAgent.onPause(this);
		isForeground = false;
	}

	@Override
	protected void onResume() {
		// Banner auto-scroll restarts here and is stopped in onStop.
		advWidget.startAutoScroll();
		isForeground = true;
		super.onResume();
		// Catches login changes made in other screens. For example, if the user was logged out
		// before and logged in elsewhere, old is false and new is true, so the header is filled. A
		// logout done elsewhere resets the header to the prompt and default portrait.
		oldLoginStatus = hasLogin;
		hasLogin = AIDApplication.getInstance().hasLogin();
		if (hasLogin) {
			setJPushAliasTag();
			if (!oldLoginStatus)
				setAccountHeaderIcon();
		} else {
			if (oldLoginStatus) {
				hasLogin = false;
				tvAccount.setText("点击登录");
				rdivHead.setImageResource(R.mipmap.portrait_default);
			}
		}
		MobclickAgent.onPageStart("PlatHome");
		MobclickAgent.onResume(this);
	}

	/**
	 * Fills the drawer header from the stored user. A null user leaves the header unchanged, and
	 * an empty portrait URL shows the default image.
	 */
	private void setAccountHeaderIcon() {
		User user = AIDApplication.getInstance().getUser_2();
		if (null != user) {
			tvAccount.setText(user.user_name);
			if (TextUtils.isEmpty(user.portrait)) { // 设置默认头像
				rdivHead.setImageResource(R.mipmap.portrait_default);
			} else {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(user.portrait, rdivHead);
			}
		}
	}

	@Override
	public void onStop() {
		advWidget.stopScroll();
		super.onStop();
	}

	@Override
	protected void showOnLoading() {
		// Visibility is changed only when the view is in the opposite state.
		if (pgbLoading.getVisibility() == View.GONE) {
			pgbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void dismissOnLoading() {
		if (pgbLoading.getVisibility() == View.VISIBLE) {
			pgbLoading.setVisibility(View.GONE);
		}
	}

	private void showEmptyData() {
		if (tvEmptyData.getVisibility() == View.GONE) {
			tvEmptyData.setVisibility(View.VISIBLE);
		}
	}

	private void dismissEmptyData() {
		if (tvEmptyData.getVisibility() == View.VISIBLE) {
			tvEmptyData.setVisibility(View.GONE);
		}
	}

	private void setJPushAliasTag() {
		// 默认绑定每个社区的每个用户的账号，更新账号时，resume中处理
		PushSetting pushSetting = PushSetting.getInPushSetting();
		// The alias is set only for a non-blank userid, while the tag is always set to areaid even
		// if it is null.
		if (null != userid && !"".equals(userid.trim()))
			pushSetting.setAlias(this, userid);
		pushSetting.setTag(this, areaid);
		pushSetting.setStyleBasic(this);
	}

	private ConnectionChangeReceiver networkReceiver;

	/**
	 * The receiver object is kept in networkReceiver so onDestroy can unregister it.
	 */
	private void registNetworkReceiver() {
		IntentFilter netFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new ConnectionChangeReceiver();
		// 注册网络监听
		registerReceiver(networkReceiver, netFilter);
	}

	/**
	 * Two back presses within 2000 ms exit the app. touchTime starts at 0, so the first press
	 * always shows the toast.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;
	private String toastExit; // 按两次退出应用

	/**
	 * The loading flag is set before the request goes out, so a call made while one is pending is
	 * dropped. Only automatic loads show the spinner.
	 */
	private void loadPlatHomeData(boolean manualRefresh) {
		if (!homeResponse.isLoading()) {
			homeResponse.setIsLoading(true);
			homeResponse.setBoolArgs(manualRefresh);
			if (!manualRefresh) {
				showOnLoading();
			}
			DataService.getAppConfig(volley, homeResponse);
		}
	}

	/**
	 * A null result hides all sections and shows the empty hint. Otherwise each section is shown
	 * only when its list is non-null and non-empty.
	 */
	private void onFinishLoadHomeData(MyHomeData homeData) {
		if (null == homeData) {
			advWidget.setVisibility(View.GONE);
			rlNoticelayout.setVisibility(View.GONE);
			nclGdvBundles.setVisibility(View.GONE);
			llRecommProds.setVisibility(View.GONE);
			llRecommArticle.setVisibility(View.GONE);
			showEmptyData();
		} else {
			dismissEmptyData();
			// Stores the shipping threshold, fee and notice in the application for use outside
			// this screen.
			AIDApplication.getInstance().setShippingLimitFee(
					new ShippingLimitFee(homeData.shipping_limit_amount,
							homeData.shipping_fee,
							homeData.shipping_limit_notice));
			homeData.areaId = areaid;
			if (null != homeData.ads && homeData.ads.size() > 0) {
				advWidget.setVisibility(View.VISIBLE);
				advWidget.setAdvertDatas(homeData.ads, advWidth, advHeight);
			} else {
				advWidget.setVisibility(View.GONE);
			}
			// A notice made only of whitespace hides the notice bar, the same as a missing notice.
			if (TextUtils.isEmpty(homeData.notice)
					|| TextUtils.isEmpty(homeData.notice.trim())) {

				rlNoticelayout.setVisibility(View.GONE);
			} else {
				rlNoticelayout.setVisibility(View.VISIBLE);
				tvNotices.setText(homeData.notice);
				gifNotice.setGifImage(R.mipmap.note_icon);
			}
			// 处理推送数据
			if (null != receivePushNotice) {
				// A stored push notice is opened once home data has loaded, then dropped.
				onClickAdvert((IconLink) receivePushNotice);
				receivePushNotice = null;
			}
			if (null != homeData.bundles && homeData.bundles.size() != 0) {
				nclGdvBundles.setVisibility(View.VISIBLE);
				nclGdvBundles
						.setAdapter(new HomeBundleAdapter(homeData.bundles,
								this));
				// Only the first project-2 bundle sets maincateid.
				int bundleLen = homeData.bundles.size();
				for (int i = 0; i < bundleLen; i++) {
					if (homeData.bundles.get(i).project == 2) {
						maincateid = homeData.bundles.get(i).target;
						break;
					}
				}
			} else {
				nclGdvBundles.setVisibility(View.GONE);
			}
			if (null != homeData.ads_main && homeData.ads_main.size() != 0) {
				llRecommProds.setVisibility(View.VISIBLE);
				nclGdvAdsMain
						.setAdapter(new SimpleImgAdapter(homeData.ads_main,
								this));
			} else {
				llRecommProds.setVisibility(View.GONE);
			}
			if (null != homeData.article && homeData.article.size() != 0) {
				llRecommArticle.setVisibility(View.VISIBLE);
				nclLvArticles.setAdapter(new SimpleStringAdapter(
						homeData.article, this));
			} else {
				llRecommArticle.setVisibility(View.GONE);
			}
		}
	}

	private void toAreaSelect() {
		Intent intent = new Intent(this, AreaSelectActivity.class);
		// The result returns under REQUEST_CODE_AREASELECT.
		intent.putExtra("fromWhere", 4);
		this.startActivityForResult(intent, REQUEST_CODE_AREASELECT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user and area are re-read from the application on every result, whatever the request
		// or result code.
		userid = AIDApplication.getInstance().getUserId_2();
		areaid = AIDApplication.getInstance().getAreaId();
		if (!TextUtils.isEmpty(AIDApplication.getInstance().getAreaName())) {
			tvCurSelectArea.setText(AIDApplication.getInstance().getAreaName());
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_AREASELECT) {
				if (null != data) {
					boolean regionChanged = data.getBooleanExtra(
							"regionChanged", false);
					// A changed region updates the label, rebinds the push tag and runs a fresh
					// automatic load. A region with an empty name clears the label.
					if (regionChanged) { // 区域发生改变
						RegionSite regionSite = data
								.getParcelableExtra("regionSite");
						if (null != regionSite) {
							if (TextUtils.isEmpty(regionSite.name)) {
								tvCurSelectArea.setText("");
							} else {
								tvCurSelectArea.setText(regionSite.name);
							}
						}
						setJPushAliasTag();
						loadPlatHomeData(false);
					}
				}
			} else if (requestCode == REQUEST_CODE_PSNINFO
					|| requestCode == REQUEST_CODE_LOGIN) { // 未登录->登录
															// 或者是个人信息界面的修改
				setAccountHeaderIcon();
			} else
				setJPushAliasTag();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		// Only the ACTION_DOWN of the back key is handled here. For example, a first press at
		// 10,000 ms shows the toast and stores 10,000. A press at 11,500 ms is only 1500 ms later,
		// so the app exits; a press at 12,500 ms would toast again.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, toastExit, Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				MobclickAgent.onKillProcess(this);
				// The current activity is popped before System.exit(0) ends the process.
				popupCurrActivity();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default finish never runs.
			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority puts this receiver ahead of lower-priority receivers of an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Records connectivity in the application as true when either the mobile or the Wi-Fi network
	 * is connected. Other network types are not checked.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean connected = (mobNetInfo != null && mobNetInfo
					.isConnected()) ||
					(wifiNetInfo != null && wifiNetInfo.isConnected());
			AIDApplication.getInstance().setNetworkConnected(connected);
		}
	}

}

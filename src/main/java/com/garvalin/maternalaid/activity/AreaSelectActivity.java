/*
 * Shows a Baidu map on which the user picks one service site, then confirms the choice. onCreate
 * starts a site-list request through DataService; the reply is parsed with Gson into RegionCity
 * lists and stored by onFinishGetAllSites. Site markers are drawn by addInfosOverlay once both the
 * map has loaded and the list is present, whichever comes last. Location fixes update the user's
 * position and CityInfo and trigger filterCurrLocaCitySites. Marker taps and search results both
 * set the shared pair currChoseSite/currChosedMarker, which the confirm button saves to the
 * application before opening HomeActivity or returning a result.
 */
package com.garvalin.maternalaid.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.CityInfo;
import com.garvalin.maternalaid.bean.RegionCity;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.service.MyOrientationListener;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.widget.ZoomControlView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaSelectActivity extends BaseToolbarRoboActivity {

	/**
	 * Action of the broadcast sent by sendCurrSitePosition; the intent is limited to this app's
	 * package.
	 */
	public static final String ACTION_SITES_POS = "com.garvalin.neighborenjoys.ACTION_SITES_POSITION";

	/**
	 * Request code for RunSiteSearchActivity, checked in onActivityResult.
	 */
	public static final int REQ_SITESEARCH = 1;

	/**
	 * Values of the "fromWhere" intent extra. Only SPLASH and GUIDE are tested: they make back
	 * show the exit dialog and confirmation open HomeActivity. Every other value, including the
	 * default 0, returns a result to the caller instead.
	 */
	public static final int FROM_SPLASH = 1;
	public static final int FROM_GUIDE = 2;
	public static final int FROM_REGIST = 3;
	public static final int FROM_PLATHOME = 4;

	@InjectView(tag = "bdmapview_areaselect")
	private MapView mMapView;
	@InjectView(tag = "btn_chosesite_areaselect")
	private Button btnChoseSite;
	@InjectView(tag = "btn_join_areaselect")
	private Button btnJoin;
	@InjectView(tag = "ivloc_areaselect")
	private ImageView ivLocations;
	@InjectView(tag = "zoomctl_areaselect")
	private ZoomControlView mZoomControlView;
	@InjectView(tag = "ll_siteinfo_areaselect")
	private LinearLayout llSiteInfos;
	@InjectView(tag = "tv_siteaddr_areaselect")
	private TextView tvSiteAddress;
	@InjectView(tag = "tv_sitename_areaselect")
	private TextView tvSiteName;
	@InjectView(tag = "tv_sitephone_areaselect")
	private TextView tvSitePhone;

	/**
	 * Built in setupView and shown only by a back press in the splash or guide flows; its message
	 * includes appName, which preInit sets.
	 */
	private AlertDialog.Builder exitbulid;
	private String appName;
	private int fromWhere;

	/**
	 * Null until the first fix that carries a city name, then updated in place on each such fix.
	 */
	private CityInfo mCityInfo;
	/**
	 * Slides the site panel down by its own height and hides it when done; used by
	 * dismissSiteInfo.
	 */
	private TranslateAnimation animUptoDown;
	/**
	 * Slides the site panel up from one panel height below into place; used by showSiteInfo.
	 */
	private TranslateAnimation animDowntoUp;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private BDLocationListener locationListener;
	private String tag = AreaSelectActivity.class.getSimpleName();
	// 当前定位的模式
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	// 是否首次定位
	private volatile boolean isFristLocation = true;
	/**
	 * Last known position, 0 until the first fix; center2myLoc and the orientation callback read
	 * these values.
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	private float mCurrentAccracy;
	private MyOrientationListener myOrientationListener;
	/**
	 * Heading in whole degrees from the orientation sensor, reused by the location callback so the
	 * arrow keeps its direction.
	 */
	private int mXDirection;
	private BitmapDescriptor mIconMaker;
	private BitmapDescriptor mIconMakerChosed;
	/**
	 * Markers in the order they were added. addInfosOverlay clears and rebuilds it, addOneOverlay
	 * appends to it, and findMarkerBySite returns indexes into it.
	 */
	private List<Marker> currCitySiteMarkerLst;
	/**
	 * maploaded and overlayAdded together make sure markers are drawn once, after both the map and
	 * the site list are ready.
	 */
	private boolean maploaded;
	private boolean overlayAdded;
	private DataResponse regionsResponse;
	private BroadcastReceiver networkReceiver;
	/**
	 * Selected site and its marker; every change sets both and swaps the two marker icons.
	 */
	private RegionSite currChoseSite;
	private Marker currChosedMarker;
	/**
	 * Null until a non-empty site list loads; also passed to the search screen.
	 */
	private ArrayList<RegionCity> supportCityRegionLst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView because the layout holds a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_areaselect);

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(true);
		// A return within 30000 ms (30 s) counts as the same analytics session.
		MobclickAgent.setSessionContinueMillis(30000);
		setupViewAddListener("请选择项目点");
		getSupportAreaData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled, and true is returned so it is
		// consumed; other keys go to the superclass.
		boolean isDownKey = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(fromWhere==FROM_SPLASH||fromWhere==FROM_GUIDE){
				exitbulid.show();
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			isDownKey = super.onKeyDown(keyCode, event);
		}
		return isDownKey;
	}

	/**
	 * Builds animations, map callbacks, location and orientation listeners, the network receiver
	 * and regionsResponse. onStart and getSupportAreaData use these objects, so this setup must
	 * come first.
	 */
	@Override
	protected void preInit() {
		super.preInit();
		Intent intentData = getIntent();
		appName = getResources().getString(R.string.app_name);
		fromWhere = intentData.getIntExtra("fromWhere", 0);
		// From-Y 0 to to-Y 1 relative to itself: the panel moves down by its full height.
		animUptoDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		animUptoDown.setDuration(300);
		animUptoDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The panel is hidden only when the animation ends, so it stays visible while sliding
			// out.
			@Override
			public void onAnimationEnd(Animation animation) {
				llSiteInfos.setVisibility(View.GONE);
			}
		});
		animDowntoUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		animDowntoUp.setDuration(300);
		
		mBaiduMap = mMapView.getMap();
		// Zoom is clamped between 7 and 17; the start zoom of 15 set below lies inside this range.
		mBaiduMap.setMaxAndMinZoomLevel(17, 7);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback(){

			@Override
			public void onMapLoaded() {
				// Markers need both a loaded map and the site list. Whichever arrives second adds
				// them. If the list is still empty, addInfosOverlay does nothing and overlayAdded
				// stays false, so onFinishGetAllSites can add them later.
				maploaded=true;
				JETLog.d(tag, "OnMapLoadedCallback,maploaded="+maploaded+",overlayAdded="+overlayAdded +",supportCityRegionLst="+(supportCityRegionLst==null?0:supportCityRegionLst.size()));
				if(!overlayAdded){
					addInfosOverlay();
				}
			}
        	
        });
		// On each status change the zoom buttons are refreshed, so they follow pinch zooms as well
		// as button zooms.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				JETLog.d(tag, "onMapStatusChangeStart");
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {}

			@Override
			public void onMapStatusChange(MapStatus status) {
				JETLog.d(tag, "onMapStatusChange");
				refreshScaleAndZoomControl();
			}
		});
		mZoomControlView.setBaiduMap(mBaiduMap);

		mIconMaker = BitmapDescriptorFactory
				.fromResource(R.mipmap.sites_marker);
		mIconMakerChosed = BitmapDescriptorFactory
				.fromResource(R.mipmap.sites_chosed_marker);
		currCitySiteMarkerLst = new ArrayList<Marker>();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);

		mMapView.showZoomControls(false);
		refreshScaleAndZoomControl();
		// The location client, orientation listener and click handlers are created here; onStart
		// starts the first two.
		initBDLoaction();
		initOritationListener();
		initMarkerClickEvent();
		initMapClickEvent();
		registNetworkReceiver();

		// Gets the raw reply. An empty reply or a Gson failure leaves regionCityLst null, which
		// onFinishGetAllSites reports as a load failure.
		regionsResponse = new DataResponse() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				ArrayList<RegionCity> regionCityLst = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						regionCityLst = gson.fromJson(response,
								new TypeToken<ArrayList<RegionCity>>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFinishGetAllSites(regionCityLst);
			}

			@Override
			public void onDismissProgressDlg() {
				super.onDismissProgressDlg();
				dismissOnLoading();
			}

		};
	}

	/**
	 * Shows the right toolbar button, which opens the site search, and prepares the exit dialog.
	 */
	@Override
	protected void setupView(String title) {
		super.setupView(title);

		showBtnRight1();
		exitbulid = new AlertDialog.Builder(this);
		exitbulid.setTitle("温馨提示");
		exitbulid.setMessage("是否要退出" + appName + "?");
		exitbulid.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming records the process kill for analytics, removes this activity, then
				// System.exit(0) ends the whole process.
				MobclickAgent.onKillProcess( AreaSelectActivity.this ); 
				popupCurrActivity();
				System.exit(0);
			}
		});
		exitbulid.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	@Override
	protected void onClickBtnRight1() {
		super.onClickBtnRight1();
		toSiteMatchActivity();
	}

	@Override
	protected void addListener() {
		super.addListener();
		ivLocations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				center2myLoc();
			}
		});
		
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinUs();
			}
		});
		
		btnChoseSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChoseSiteInfo();
			}
		});
		tvSitePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials only when a site is chosen and has a phone number; otherwise the tap does
				// nothing.
				if(currChoseSite==null||TextUtils.isEmpty(currChoseSite.tel)){
				}else{
					callPhone(currChoseSite.tel);
				}
			}
		});
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, usually a browser.
	 */
	private void joinUs(){
		Uri uri = Uri.parse("http://www.company.example");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * Needs a chosen site with a non-empty id. The old area id is read before setRegionSite so the
	 * comparison uses the value from before this choice. For example, old "12" and chosen "12"
	 * return RESULT_OK with no data; chosen "15" returns regionChanged=true plus the site.
	 */
	private void checkChoseSiteInfo() {
		if(currChoseSite==null||TextUtils.isEmpty(currChoseSite.id)){
			com.garvalin.maternalaid.util.T.showShort(this, "请选择正确的片区");
		}else{
			String currOldAreaId = AIDApplication.getInstance().getAreaId();
			// 保存用户选择到的片区类
			AIDApplication.getInstance().setRegionSite(currChoseSite);
			if (fromWhere == FROM_SPLASH || fromWhere == FROM_GUIDE) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			} else {
				if (currChoseSite.id.equals(currOldAreaId)) {
					setResult(RESULT_OK);
				} else {
					Intent data = new Intent();
					data.putExtra("regionChanged", true);
					data.putExtra("regionSite", currChoseSite);
					setResult(RESULT_OK, data);
				}
			}
			// The activity is popped in both branches, after either starting HomeActivity or
			// setting the result.
			popupCurrActivity();
		}
	}

	/**
	 * Turns on the my-location layer and starts the location client and orientation sensor while
	 * visible; onStop turns them off in reverse.
	 */
	@Override
	protected void onStart() {
		mBaiduMap.setMyLocationEnabled(true);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		myOrientationListener.start();
		super.onStart();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AreaSelect");
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AreaSelect");
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		myOrientationListener.stop();
		super.onStop();
	}

	/**
	 * Icons are recycled after the map is destroyed. Receiver unregistration errors are printed
	 * and ignored so teardown goes on.
	 */
	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mIconMaker.recycle();
		mIconMakerChosed.recycle();
		mMapView = null;
		if (locationListener != null && mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (networkReceiver != null) {
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * A null site leaves the old text but still reveals the panel. The slide-in runs only when the
	 * panel is not already visible, so changing the selection just swaps the text.
	 */
	private void showSiteInfo(RegionSite regionSite) {
		if (regionSite != null) {
			if (TextUtils.isEmpty(regionSite.name)) {
				tvSiteName.setText("");
			} else {
				tvSiteName.setText(regionSite.name);
			}
			if (TextUtils.isEmpty(regionSite.address)) {
				tvSiteAddress.setText("");
			} else {
				tvSiteAddress.setText(regionSite.address);
			}
			if (TextUtils.isEmpty(regionSite.tel)) {
				tvSitePhone.setText("");
			} else {
				tvSitePhone.setText(regionSite.tel);
			}
		}
		if (llSiteInfos.getVisibility() != View.VISIBLE) {
			llSiteInfos.setVisibility(View.VISIBLE);
			llSiteInfos.startAnimation(animDowntoUp);
		}
	}

	/**
	 * Starts the slide-out when the panel is not GONE. Because GONE is set only at animation end,
	 * a tap during the slide restarts it.
	 */
	private void dismissSiteInfo() {
		if (llSiteInfos.getVisibility() != View.GONE) {
			llSiteInfos.startAnimation(animUptoDown);
		}
	}

	/**
	 * On each connectivity broadcast, stores true if either the mobile or the Wi-Fi network is
	 * connected; onDestroy unregisters it.
	 */
	private void registNetworkReceiver() {
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean connected = (((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())))?true:false;
				AIDApplication.getInstance().setNetworkConnected(connected);
			}
		};
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * The isLoading flag on regionsResponse stops a second request while one is running; the
	 * loading indicator is hidden in onDismissProgressDlg.
	 */
	private void getSupportAreaData() {
		if (!regionsResponse.isLoading()) {
			regionsResponse.setIsLoading(true);
			showOnLoading();
			DataService.getAllSupportSites(volley, regionsResponse);
		}
	}

	/**
	 * A null or empty list only shows a toast and keeps any earlier list. Otherwise each city's
	 * sparseChidrenLongLat runs before any marker is built from its children.
	 */
	private void onFinishGetAllSites(ArrayList<RegionCity> regionCityLst) {
		if (regionCityLst == null || regionCityLst.size() == 0) {
			Toast.makeText(this, "加载开通站点数据失败", Toast.LENGTH_SHORT).show();
		} else {
			supportCityRegionLst = regionCityLst;
			int size = supportCityRegionLst.size();
			for (int i = 0; i < size; i++) {
				supportCityRegionLst.get(i).sparseChidrenLongLat();
			}
			filterCurrLocaCitySites(true);
			// 地图先加载完成且定位城市未开通(或未定位)时，也在此添加站点图标
			if (maploaded && !overlayAdded) {
				addInfosOverlay();
			}
		}
	}

	/**
	 * Does anything only when the list is non-empty, a city is known and cityChanged is true. A
	 * region matches when the located city equals its name or contains it, e.g. located "Xcity"
	 * matches region "X". One broadcast goes out per matching region.
	 */
	private synchronized void filterCurrLocaCitySites(boolean cityChanged) {
		if (supportCityRegionLst != null) {
			int size = supportCityRegionLst.size();
			if (size > 0) {
				if (mCityInfo != null) {
					if (cityChanged) {
						for (int i = 0; i < size; i++) {
							RegionCity cityRegion = supportCityRegionLst.get(i);
							if (cityRegion.name != null
									&& (mCityInfo.city.equals(cityRegion.name) || mCityInfo.city
											.indexOf(cityRegion.name) != -1)) {
								sendCurrSitePosition(cityChanged);
								// 找到当前定位的城市所对应的站点信息
								if (maploaded && !overlayAdded) {
									addInfosOverlay();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Broadcasts the current CityInfo with the cityChanged flag; setPackage keeps it inside this
	 * app.
	 */
	private void sendCurrSitePosition(boolean cityChanged) {
		Intent intent = new Intent(ACTION_SITES_POS);
		intent.putExtra("cityChanged", cityChanged);
		intent.putExtra("currLatLngCity", mCityInfo);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Passes the site list, which is null before a successful load, and the current city.
	 */
	private void toSiteMatchActivity() {
		Intent intent = new Intent(this,RunSiteSearchActivity.class);
		intent.putParcelableArrayListExtra("cityRegionLst", supportCityRegionLst);
		intent.putExtra("currLatLngCity", mCityInfo);
		startActivityForResult(intent, REQ_SITESEARCH);
	}

	/**
	 * Linear search comparing site ids held in each marker's extra bundle; returns the first
	 * match's index, or -1 when none.
	 */
	private int findMarkerBySite(RegionSite regionSite) {
		int mkrPos = -1;
		int mkrSize = currCitySiteMarkerLst.size();
		for (int i = 0; i < mkrSize; i++) {
			Marker marker = currCitySiteMarkerLst.get(i);
			RegionSite extrRegSite = marker.getExtraInfo().getParcelable("regionSite");
			if (extrRegSite.id.equals(regionSite.id)) {
				mkrPos = i;
				break;
			}
		}
		return mkrPos;
	}
	
	/**
	 * Adds a marker only when both coordinates are above 0; otherwise returns null and adds
	 * nothing. Added markers are tracked like those from addInfosOverlay.
	 */
	private Marker addOneOverlay(RegionSite regionSite) {
		Marker marker = null;
		if (regionSite != null&&regionSite.latitude > 0
				&& regionSite.longitude > 0) {
			LatLng latLng = new LatLng(regionSite.latitude, regionSite.longitude);
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(5);
			marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			Bundle bundle = new Bundle();
			bundle.putParcelable("regionSite", regionSite);
			marker.setExtraInfo(bundle);
			currCitySiteMarkerLst.add(marker);
		}
		return marker;
	}

	/**
	 * Acts only on RESULT_OK from the site search. Picking the site already chosen changes
	 * nothing; otherwise the matching marker is reused or added, highlighted, and the map pans to
	 * it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// 选中站点后，地图上选中该站点，并显示相关信息
			if (requestCode == REQ_SITESEARCH) {
				RegionSite regionSite = data
						.getParcelableExtra("regionSite");
				if (regionSite != null
						&& (currChoseSite == null
								|| regionSite == null || !currChoseSite.id
									.equals(regionSite.id))) {
					currChoseSite = regionSite;
					showSiteInfo(currChoseSite);
					// 查看之前是否有添加到地图上面
					int mkrPos = findMarkerBySite(currChoseSite);
					if (mkrPos == -1) {
						// 没有添加过站点图标，则添加之
						Marker marker = addOneOverlay(currChoseSite);
						if (marker != null) {
							if (currChosedMarker != null) {
								currChosedMarker.setIcon(mIconMaker);
							}
							currChosedMarker = marker;
							currChosedMarker.setIcon(mIconMakerChosed);
						}
					} else {
						// 已添加过站点图标，则选中该图标
						Marker marker = currCitySiteMarkerLst.get(mkrPos);
						if (currChosedMarker != null) {
							currChosedMarker.setIcon(mIconMaker);
						}
						currChosedMarker = marker;
						currChosedMarker.setIcon(mIconMakerChosed);
					}
					animateNewSite();
				}
			}
		}
	}
	
	/**
	 * overlayAdded is set before drawing so later triggers skip it. The map and marker list are
	 * cleared, then rebuilt from every city's children. Sites need latitude above 0 and longitude
	 * at or above 0; afterwards the map recentres on the user if a fix exists.
	 */
	public synchronized void addInfosOverlay() {
		if (supportCityRegionLst != null
				&& supportCityRegionLst.size() != 0) {
			overlayAdded = true;
			currCitySiteMarkerLst.clear();
			mBaiduMap.clear();
			int size = supportCityRegionLst.size();
			for (int i = 0; i < size; i++) {
				RegionCity regionCity = supportCityRegionLst.get(i);
				if (regionCity.children != null
						&& regionCity.children.size() != 0) {
					for (RegionSite info : regionCity.children) {
						if (info.latitude > 0
								&& info.longitude >= 0) {
							LatLng latLng = new LatLng(info.latitude, info.longitude);
							OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
									.icon(mIconMaker).zIndex(5);
							Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
							Bundle bundle = new Bundle();
							bundle.putParcelable("regionSite", info);
							marker.setExtraInfo(bundle);
							currCitySiteMarkerLst.add(marker);
						}
					}
				}
			}
			center2myLoc();
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	private void callPhone(String tel){
		Uri dialUri = Uri.parse("tel:" + tel);
        Intent dailIntent = new Intent(Intent.ACTION_DIAL,dialUri); 
        startActivity(dailIntent);
	}

	/**
	 * 初始化百度定位模式,定位频率等参数
	 */
	private void initBDLoaction() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(locationListener);
		// A fix every 5000 ms (5 s), in bd09ll coordinates to match the Baidu map, with street
		// address data included.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll"); // 可选，默认gcj02，设置返回的定位结果坐标系
		option.setProdName("neighborenjoys");
		option.setScanSpan(5000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * Pans only when both coordinates are above 0, so before the first fix, while they are still
	 * 0, nothing moves.
	 */
	private void center2myLoc() {
		if (mCurrentLantitude > 0 && mCurrentLongitude > 0) {
			LatLng ll = new LatLng(mCurrentLantitude, mCurrentLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * The zoom is rounded before updating the buttons, e.g. 14.6 becomes 15.
	 */
	private void refreshScaleAndZoomControl() {
		mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap
				.getMapStatus().zoom));
	}

	/**
	 * Pans to the chosen site under the same above-zero coordinate rule as center2myLoc.
	 */
	private void animateNewSite() {
		if(currChoseSite!=null&&(currChoseSite.latitude>0&&currChoseSite.longitude>0)){
			LatLng ll = new LatLng(currChoseSite.latitude, currChoseSite.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	/**
	 * Each marker's bundle holds the site set when it was created. Tapping the already chosen site
	 * changes nothing, and true consumes the tap.
	 */
	private void initMarkerClickEvent() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				RegionSite regionSite = marker.getExtraInfo().getParcelable("regionSite");
				if (currChoseSite == null
						|| regionSite == null || !currChoseSite.id
							.equals(regionSite.id)) {
					if (currChosedMarker != null) {
						currChosedMarker.setIcon(mIconMaker);
					}
					currChosedMarker = marker;
					currChosedMarker.setIcon(mIconMakerChosed);
					currChoseSite = regionSite;
					showSiteInfo(currChoseSite);
				}
				return true;
			}
		});
	}
	
	/**
	 * A plain map tap hides the site panel; POI taps return false and are not handled here.
	 */
	private void initMapClickEvent() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng position) {
				dismissSiteInfo();
			}
		});
	}

	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(getApplicationContext());
		myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				// The float heading is truncated, e.g. 123.8 becomes 123, then sent with the last
				// known position and accuracy.
				mXDirection = (int) x;
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(mCurrentAccracy)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(mXDirection)
						.latitude(mCurrentLantitude)
						.longitude(mCurrentLongitude).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				// 设置自定义图标
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.mipmap.navi_map_gps_locked);
				MyLocationConfiguration config = new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
			}
		});
	}
	
	/**
	 * Each fix updates the my-location layer and the stored position. The mMapView null check
	 * skips fixes that arrive after onDestroy.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(mXDirection).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mCurrentAccracy = location.getRadius();
				mBaiduMap.setMyLocationData(locData);
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				JETLog.d(tag, "BDLocationListener,isFristLocation="
						+ isFristLocation + ",纬度latitude="
						+ mCurrentLantitude + ",经度Longitude="
						+ mCurrentLongitude);
				// 设置自定义图标
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.mipmap.navi_map_gps_locked);
				MyLocationConfiguration config = new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
				// Only the first fix recentres the map, so later fixes do not pull the view away
				// from where the user panned.
				if (isFristLocation) {
					isFristLocation = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
				// The first city seen creates mCityInfo and counts as a change. Later, a change is
				// only a differing city name, e.g. "A" then "B", which makes
				// filterCurrLocaCitySites run again.
				if (location.getCity() != null) {
					boolean cityChanged = false;
					if (mCityInfo == null) {
						mCityInfo = new CityInfo();
						cityChanged = true;
					}
					// 记录更新前的城市，用于判断城市是否变化
					String oldCity = mCityInfo.city;
					mCityInfo.addrStr = location.getAddrStr();
					mCityInfo.province = location.getProvince();
					mCityInfo.city = location.getCity();
					mCityInfo.district = location.getDistrict();
					mCityInfo.street = location.getStreet();
					mCityInfo.longitude = location.getLongitude();
					mCityInfo.latitude = location.getLatitude();
					if (location.getCity().equals(oldCity)) {
					} else {
						cityChanged = true;
					}
					if (cityChanged) {
						filterCurrLocaCitySites(cityChanged);
					}
				}
			}
		}
	}
}

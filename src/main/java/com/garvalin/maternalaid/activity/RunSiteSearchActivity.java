/*
 * Lets the user pick a service site, either from nearby sites or from a district-grouped list of
 * all sites, and returns the choice to the caller as a "regionSite" result extra. preInit reads
 * the current location city and the district list from the launching intent and registers a
 * receiver for position broadcasts. setupView first resolves the current city's sites in
 * filterCurrCitySites and then builds the distance-sorted nearby list from them in
 * onLatLngCityChanged; the second step reads currCitySites, so the order matters. Indicator tab 0
 * shows the nearby list and any other tab shows the expandable list. Typing a search switches to
 * tab 1 and runs the adapter filter, whose listener toggles the empty-result view.
 */
package com.garvalin.maternalaid.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.CitySiteAdapter;
import com.garvalin.maternalaid.adapter.RegSiteDistAdapter;
import com.garvalin.maternalaid.bean.CityInfo;
import com.garvalin.maternalaid.bean.RegionCity;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.RegionSiteDistance;
import com.garvalin.maternalaid.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import roboguice.inject.InjectView;

/**
 * Function: 院点搜索操作类
 */
public class RunSiteSearchActivity extends BaseRoboActivity {

	@InjectView(tag="ivclose_sitematch")
	private ImageView ivClose;

	@InjectView(tag="etaddress_sitesmatch")
	private EditText etAddrSearch;

	@InjectView(tag="idrsorts_keys_sitesmatch")
	private ViewPagerIndicator idrSortKeys;
	
	@InjectView(tag="lv_nearbysites_sitesmatch")
	private ListView lvNearBySites;
	
	@InjectView(tag="expdlv_allsites_sitesmatch")
	private ExpandableListView lvAllSites;
	
	@InjectView(tag="ll_emptysites_sitematch")
	private LinearLayout llEmptySites;
	
	@InjectView(tag="tvjoins_sitematch")
	private TextView tvJoins;

	@InjectView(tag="pgb_sitesmatch")
	private ProgressBar pgbLoading;

	private CityInfo currLatLngCity;//当前地图经纬度城市
	private ArrayList<RegionCity> cityRegionLst;//所有县区列表
	private ArrayList<RegionSite> currCitySites;//当前城市院点列表
	/**
	 * Holds the sites within the search radius, each with its distance, in RegionSiteDistance's
	 * natural order; it is reused and cleared on every recompute.
	 */
	private ArrayList<RegionSiteDistance> nearBySiteLst;
	
	private SitePosReceiver cityChangeReceiver;
	
	private CitySiteAdapter citySiteAdapter;
	/**
	 * Stays null when the intent carried no districts, and search typing is then ignored.
	 */
	private CitySiteAdapter.RegionCitySiteFilter regionCityFilter;
	private Filter.FilterListener filterListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitesmatch);
		setupViewAddListener();
	}

	@Override
	protected void preInit() {
		super.preInit();		
		Intent data = getIntent();
		if (data != null) {
			// Either extra may be missing, which leaves the field null; later steps check for null
			// before using it.
			currLatLngCity = data.getParcelableExtra("currLatLngCity");
			cityRegionLst = data.getParcelableArrayListExtra("cityRegionLst");
		}
		cityChangeReceiver = new SitePosReceiver();
		IntentFilter filter = new IntentFilter("com.garvalin.neighborenjoys.ACTION_SITES_POSITION");
		registerReceiver(cityChangeReceiver, filter);

		filterListener = new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {
				// A count of zero or less means no site matched the query, so the empty
				// placeholder replaces the list.
				if (count <= 0) {
					showEmtpyMatch();
				} else {
					dissmissEmptyMatch();
				}
			}
		};
	}
	
	/**
	 * 视图组件赋值操作
	 */
	@Override
	protected void setupView() {
		super.setupView();
		String[] keys = getResources().getStringArray(R.array.sites_filterkeys);
		idrSortKeys.setTabItemTitles(new ArrayList<String>(Arrays.asList(keys)));
		// Must run before onLatLngCityChanged, which reads the currCitySites this call assigns.
		filterCurrCitySites();
		onLatLngCityChanged();
		
		// With no districts there is no adapter, no filter, and no forced switch to tab 0.
		if (cityRegionLst != null && cityRegionLst.size() > 0) {
			citySiteAdapter = new CitySiteAdapter(cityRegionLst, this);
			lvAllSites.setAdapter(citySiteAdapter);
			regionCityFilter = (CitySiteAdapter.RegionCitySiteFilter) citySiteAdapter.getFilter();
			onIndicatorChange(0);
		}
	}

	/**
	 * 视图组件监听操作
	 */
	@Override
	protected void addListener() {
		super.addListener();
		idrSortKeys.setIndicatorOnItemClickListener(new ViewPagerIndicator.IndicatorOnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				onIndicatorChange(position);
			}
		});
		
		lvNearBySites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is absent if onLatLngCityChanged never had a city and sites to build
				// it from.
				if (lvNearBySites.getAdapter() != null) {
					RegionSiteDistance regSiteDist = ((RegSiteDistAdapter)lvNearBySites.getAdapter()).getItem(position);
					Intent data = new Intent();
					data.putExtra("regionSite", regSiteDist);
					setResult(Activity.RESULT_OK, data);
					popupCurrActivity();
				}
			}
		});
		
		lvAllSites.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				if (citySiteAdapter != null) {
					RegionSite regionSite = citySiteAdapter.getChild(groupPosition, childPosition);
					Intent data = new Intent();
					data.putExtra("regionSite", regionSite);
					setResult(Activity.RESULT_OK, data);
					popupCurrActivity();
				}
				// Returning true consumes the click even when no adapter exists.
				return true;
			}
		});
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupCurrActivity();
			}
		});
		
		etAddrSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing the search field moves to the all-sites tab, because the text
					// filter acts only on the expandable list.
					idrSortKeys.checkIndicatorItem(1);
				}
			}
		});
		
		etAddrSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				idrSortKeys.checkIndicatorItem(1);
				if (regionCityFilter != null) {
					regionCityFilter.filter(s.toString(), filterListener);
				}
			}
		});
		
		tvJoins.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinUs();
			}
		});
	}

	/**
	 * Funtion:页签点击切换显示
	 * @param index
	 */
	private void onIndicatorChange(int index) {
		// Index 0 selects the nearby list; every other index selects the full list.
		if (index == 0) {
			showNearbySites();
		} else {
			showAllSites();
		}
	}

	@Override
	protected void onDestroy() {
		if (cityChangeReceiver != null) {
			try {
				// The catch keeps a failed unregister from aborting onDestroy before
				// super.onDestroy runs.
				unregisterReceiver(cityChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private void showNearbySites() {
		// The two lists swap visibility; INVISIBLE rather than GONE keeps the hidden list's layout
		// space.
		if (lvNearBySites.getVisibility() != View.VISIBLE) {
			lvNearBySites.setVisibility(View.VISIBLE);
		}
		
		if (lvAllSites.getVisibility() == View.VISIBLE) {
			lvAllSites.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showAllSites() {
		if (lvAllSites.getVisibility() != View.VISIBLE) {
			lvAllSites.setVisibility(View.VISIBLE);
		}
		
		if (lvNearBySites.getVisibility() == View.VISIBLE) {
			lvNearBySites.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showEmtpyMatch() {
		if (llEmptySites.getVisibility() != View.VISIBLE) {
			llEmptySites.setVisibility(View.VISIBLE);
		}
	}
	
	private void dissmissEmptyMatch() {
		// GONE removes the placeholder from layout entirely, unlike the INVISIBLE used for the
		// lists.
		if (llEmptySites.getVisibility() != View.GONE) {
			llEmptySites.setVisibility(View.GONE);
		}
	}
	
	private void joinUs() {		
		Uri uri = Uri.parse("http://www.company.example");  
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
	}
	
	/**
	 * Function:当前经纬度切换县区发生切换过滤出当前城市院点
	 */
	private synchronized void onLatLngCityChanged() {
		// Without a location city or with an empty site list this does nothing, so the previous
		// nearby list and adapter stay as they were.
		if (currLatLngCity != null && currCitySites != null 
				&& currCitySites.size() != 0) {
			if (nearBySiteLst == null) {
				nearBySiteLst = new ArrayList<RegionSiteDistance>();
			}
			nearBySiteLst.clear();
			LatLng pCenter = new LatLng(currLatLngCity.latitude, currLatLngCity.longitude);
			// The radius is in metres for the Baidu map utilities, so only sites within 10 km of
			// the city centre are kept.
			int radius = 10000;
			int size = currCitySites.size();
			for (int i = 0; i < size; i++) {
				RegionSite site = currCitySites.get(i);
				LatLng pt = new LatLng(site.latitude, site.longitude);
				if (SpatialRelationUtil.isCircleContainsPoint(pCenter, radius, pt)) {
					RegionSiteDistance siteDist = new RegionSiteDistance();
					copySite2Distance(site, siteDist);
					// The Baidu distance is a double in metres, and the cast truncates it; for
					// example, 3400.8 becomes 3400.
					siteDist.distance = (int) DistanceUtil.getDistance(pCenter, pt);
					nearBySiteLst.add(siteDist);
				}
			}			
			if (nearBySiteLst != null && nearBySiteLst.size() > 0) {
				// Sorting relies on RegionSiteDistance implementing Comparable.
				Collections.sort(nearBySiteLst);
			}	
			// The first call creates the adapter; later calls push the refreshed list into it
			// through setData.
			if (lvNearBySites.getAdapter() == null) {
				lvNearBySites.setAdapter(new RegSiteDistAdapter(nearBySiteLst, this));
			} else {
				((RegSiteDistAdapter)lvNearBySites.getAdapter()).setData(nearBySiteLst);
			}
		}
	}
	
	/**
	 * Copies the site's fields into the distance record; the caller fills in distance afterwards.
	 */
	private void copySite2Distance(RegionSite site, RegionSiteDistance siteDist) {
		if (site != null && siteDist != null) {
			siteDist.id = site.id;
			siteDist.province_name = site.province_name;
			siteDist.name = site.name;
			siteDist.coordinate = site.coordinate;
			siteDist.address = site.address;
			siteDist.tel = site.tel;
			siteDist.city_name = site.city_name;
			siteDist.district_name = site.district_name;			
			siteDist.city_id = site.city_id;
			siteDist.longitude = site.longitude;
			siteDist.latitude = site.latitude;
		}
	}
	
	/**
	 * Function:遍历县区信息获取当前县区下院点列表
	 */
	private void filterCurrCitySites() {
		if (currLatLngCity != null && cityRegionLst != null) {
			int size = cityRegionLst.size();
			for (int i = 0; i < size; i++) {
				RegionCity cityRegion = cityRegionLst.get(i);
				// A district matches on an exact name or when its name is a substring of the city
				// name, so "Hangzhou City" matches "Hangzhou". The loop does not stop early, so
				// the last match wins, and with no match currCitySites keeps its earlier value.
				if (cityRegion.name != null 
						&& (currLatLngCity.city.equals(cityRegion.name) || currLatLngCity.city.indexOf(cityRegion.name) != -1)) {
					currCitySites = (ArrayList<RegionSite>) cityRegion.children;
				}
			}
		}
	}

	@Override
	protected void showOnLoading() {
		if (pgbLoading.getVisibility() != View.VISIBLE) {
			pgbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void dismissOnLoading() {
		if (pgbLoading.getVisibility() == View.VISIBLE) {
			pgbLoading.setVisibility(View.INVISIBLE);
		}
	}

	private class SitePosReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.garvalin.neighborenjoys.ACTION_SITES_POSITION".equals(action)) {
				final CityInfo latLngCity = intent.getParcelableExtra("currLatLngCity");
				// With cityChanged false, only the stored location updates and the nearby list is
				// not recomputed.
				boolean cityChanged = intent.getBooleanExtra("cityChanged", false);
				if (latLngCity != null) {
					currLatLngCity = latLngCity;
				}
				if (cityChanged) {
					filterCurrCitySites();
					onLatLngCityChanged();
				}
			}
		}
		
	}
}

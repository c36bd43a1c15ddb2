/*
 * Runs the mall search screen: a keyword box with live suggestions, a hot-keyword list, a locally
 * stored search history, a dialog for picking voice results and a code scanner that routes to
 * product pages. Three DataResponse callbacks built in preInit carry the network replies. Product
 * search results open ProductListActivity. Keyword replies fill either the hot list or the
 * suggestion dropdown, depending on the keyword they were sent with. Barcode lookups open
 * GoodsDetailActivity. Search history lives in SQLOperateImpl: it is written after each product
 * search and read back on a background task when the history tab is shown, while a Boolean tag on
 * the input box, shared by the text watcher and the suggestion listeners, decides whether a text
 * change asks for new suggestions.
 */
package com.garvalin.maternalaid.mall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.mall.adapter.SearchAdapter;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.SQLOperateImpl;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.util.T;
import com.umeng.analytics.MobclickAgent;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部热门搜索
 */
public class SearchProductActivity extends BaseToolbarRoboActivity {

	/**
	 * Its view tag holds a Boolean flag once setupView has run, and the text watcher casts it
	 * without a null check.
	 */
	protected AutoCompleteTextView etSearchInput;
	private Button btnTwoCodeScan;
	private Button btnSearch;
	/**
	 * The Integer tag on each layout equals its index here, and the click handler passes that
	 * index to checkSearchItem.
	 */
	private RelativeLayout[] rlSearchItems;//RelativeLayout数组，元素对应于热门搜索和历史记录
	private LinearLayout llHistoryKeys;
	private LinearLayout llEmptyHistoryKeys;
	private ListView lvHistoryKeys;
	private ListView lvHotKeys;
	private SQLOperateImpl operater;
	private SearchAdapter historyKeysAdapter;
	private SearchAdapter hotKeysAdapter;
	private Button deleteAll;
	private String searchKey;
	/**
	 * Opaque dark gray in ARGB for the selected tab's label; the unselected label uses opaque
	 * white.
	 */
	private int checkColor = 0xFF333333;

	/**
	 * Backing list handed to hotKeysAdapter; onFinishLoadHotKeys clears and refills it in place
	 * rather than replacing it.
	 */
	private List<Search> hotKeysList;

	private String categoryId;//所属分类
	private String maincateid;//所属主分类(商城)
	private String strTipProdLst;
	private String strUnrecognized;
	private String strScanError;
	private String strPrompResult;

	private DataResponse prodSearchResponse;//搜索商品

    private DataResponse hotkeysResponse;//获取热词
    private DataResponse prodDetailResponse;//查商品详情

	private String tag = SearchProductActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult to tell scanner results from voice results.
     */
    private static final int TO_SCAN = 99;

	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Rebuilt on each non-empty suggestion reply and read by the dropdown click handler, so it
	 * stays null until the first suggestions arrive.
	 */
	private ArrayAdapter<String> autoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database helper must exist before any history task or search callback uses it.
		operater = new SQLOperateImpl(SearchProductActivity.this);

		setContentView(R.layout.activity_bottom_search);

		setupViewAddListener("");

		// An empty keyword shows the loading view and routes the reply to the hot-keyword list,
		// not to suggestions.
		getHotKeys("");
        // Selects the hot tab; it reads rlSearchItems and the list views, so it must run after
        // setupView has assigned them.
        checkSearchItem(0);

	}

	@Override
	protected void preInit() {
		super.preInit();
		
		Resources res = getResources();
		strTipProdLst = res.getString(R.string.product_list);
        strUnrecognized = res.getString(R.string.unrecognized);
        strScanError = res.getString(R.string.scan_error);
        strPrompResult = res.getString(R.string.search_prompt);

		Intent data = getIntent();
        if (data != null) {
			categoryId = data.getStringExtra("categoryId");
			// Falls back when the extra is missing, empty or only whitespace; for example, a
			// categoryId of " " trims to empty, so target is used instead.
			if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(categoryId.trim())) {
				categoryId = data.getStringExtra("target");//没有categoryId时从target参数取分类
			}
			maincateid = data.getStringExtra("maincateid");
		}
		
		// Product search reply is a JSON array of products; a blank or unparseable body leaves
		// products null. The keyword comes back through getStrArgs, which doVocSearch set before
		// sending the request.
		prodSearchResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				
		        List<Product> products = null;
		        if (!TextUtils.isEmpty(response)) {
		            Gson gson = new Gson();
		            try{
		                products = gson.fromJson(response, new TypeToken<List<Product>>() {}.getType());
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		        
		        onFinishSearch(products, getStrArgs());
			}
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		};

		
		// Keyword reply is a JSON array of strings. The keyword stored with the request decides
		// its target: blank means the initial hot-keyword load, and anything else means
		// suggestions for the typed text.
		hotkeysResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				
                List<String> result = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try{
                        result = gson.fromJson(response, new TypeToken<List<String>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } 
                
                if (getStrArgs() == null || "".equals(getStrArgs().trim())) {
                     onFinishLoadHotKeys(result);
                } else {
                    onFinishMatch(result);
                }
			}
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
			@Override
			public void onDismissProgressDlg() {
				dismissOnLoading();
			}
		};
		

		// Barcode lookup reply is a single product object, left null on a blank or unparseable
		// body.
		prodDetailResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				
                Product goodsInfo = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try{
                        goodsInfo = gson.fromJson(response, Product.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } 
                
                onFinishLoadProduct(goodsInfo);
			}
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		};
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);

		showBtnBack();

		etSearchInput = (AutoCompleteTextView) findViewById(R.id.etinput_search);
		btnTwoCodeScan = (Button) findViewById(R.id.btn_twocode_scan);

		//这个tag的作用是标识输入框内容变化是由用户手动触发，还是由选择了下拉联想词触发的。
		etSearchInput.setTag(Boolean.valueOf(true));//用于标识内容变化是否用户手动触发
		// The dropdown spans the full screen width and sits 7 dp below the box, converted to
		// pixels for this device.
		int width = ScreenUtils.getScreenWidth(this);
		etSearchInput.setDropDownWidth(width);
		etSearchInput.setDropDownBackgroundResource(R.drawable.shape_rect_lightgray_border);
		etSearchInput.setDropDownVerticalOffset(DensityUtil.dip2px(this, 7));

		// Suggestions may show after one character, matching the watcher, which requests matches
		// for any non-empty text.
		etSearchInput.setThreshold(1);

		btnSearch = (Button) findViewById(R.id.btn_start_search);


		rlSearchItems = new RelativeLayout[2];
		rlSearchItems[0] = (RelativeLayout) findViewById(R.id.rl_hotsearch_bottomsearch);
		rlSearchItems[0].setTag(Integer.valueOf(0));//热门搜索
		rlSearchItems[1] = (RelativeLayout) findViewById(R.id.rl_historysearch_bottomsearch);
		rlSearchItems[1].setTag(Integer.valueOf(1));//历史记录

		llHistoryKeys = (LinearLayout) findViewById(R.id.ll_historykeys_bottom_search);
		lvHistoryKeys = (ListView) findViewById(R.id.lv_historykeys_searchlist);
		// The history adapter starts with no data; GetHistoryKeysTask fills it when the history
		// tab is opened.
		historyKeysAdapter = new SearchAdapter(null, SearchProductActivity.this);
		lvHistoryKeys.setAdapter(historyKeysAdapter);

		llEmptyHistoryKeys = (LinearLayout) findViewById(R.id.ll_empty_bottom_search);

		lvHotKeys = (ListView) findViewById(R.id.lv_hotkeys_searchlist);
		hotKeysList = new ArrayList<Search>();
		// The adapter shares hotKeysList, so refilling that list in onFinishLoadHotKeys feeds this
		// adapter.
		hotKeysAdapter = new SearchAdapter(hotKeysList, true, 3, SearchProductActivity.this);
		lvHotKeys.setAdapter(hotKeysAdapter);


		deleteAll = (Button) findViewById(R.id.deleteAll);


	}

	@Override
	protected void addListener() {
		super.addListener();

        //扫描按钮
		btnTwoCodeScan.setOnClickListener(new View.OnClickListener() {  
            
            @Override  
            public void onClick(View v) {  
               toTwocodeScan();
            }  
        });
		
		etSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text is already filled in here and the watcher skipped that change, so keep the
				// flag armed for the next keystroke.
				etSearchInput.setTag(Boolean.valueOf(true));


				if (autoAdapter != null) {
					String searchWord = autoAdapter.getItem(position);
					if (searchWord != null && !"".equals(searchWord.trim())) {
						doVocSearch(searchWord);
					}

				}
			}
		});
		
		// Highlighting a dropdown row marks the next text change as not typed by the user, so the
		// watcher skips that change and re-arms the flag.
		etSearchInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				etSearchInput.setTag(Boolean.valueOf(false));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		etSearchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					// The tag is true when the user typed the text and false right after a
					// suggestion was selected; isPerformingCompletion() is true while a picked
					// suggestion rewrites the box. Picking a suggestion rewrites the box, and that one
					// change is skipped here so it does not start another suggestion request. The
					// tag must be set before this watcher runs, or the Boolean cast fails on null.
					boolean changeManual = ((Boolean)etSearchInput.getTag()).booleanValue()
							&& !etSearchInput.isPerformingCompletion();
					// Typed text such as "mi" sends getHotKeys("mi"), and its reply fills the
					// dropdown; blank text sends nothing. A skipped change re-arms the flag for
					// the next keystroke.
					if (changeManual) {
						String content = s.toString();
						if (content != null && !"".equals(content)) {
							getHotKeys(content);

						}
					} else {
						etSearchInput.setTag(Boolean.valueOf(true));
					}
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

		//搜索按钮
		
				
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		

		// The index comes from each view's tag, not from the loop variable, so one handler body
		// serves both tabs.
		for (int i=0; i<rlSearchItems.length; i++) {
			rlSearchItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer)v.getTag();
					checkSearchItem(index.intValue());
				}
			});
		}

		lvHotKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// A null, empty or blank hot entry shows a toast instead of starting a search.
				Search sch = hotKeysAdapter.getItem(arg2);
				if (sch != null && sch.getName() != null && !"".equals(sch.getName().trim())) {
					doVocSearch(sch.getName());
				} else {
					T.showShort(SearchProductActivity.this, "搜索关键字不允许为空");
				}
			}
		});


		lvHistoryKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A name made only of spaces still reaches doVocSearch, which rejects it with its
				// own toast.
				String name = historyKeysAdapter.getItem(arg2).getName();
				if (name != null && !"".equals(name)) {
					doVocSearch(name);
				}
			}
		});
		
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored keywords, then reloads them so onFinishHistoryKeys switches to
				// the empty-history pane.
				operater.deleteAll();
				GetHistoryKeysTask hitoryKeyTask = new GetHistoryKeysTask();
				hitoryKeyTask.execute("");
			}
		});
        
	}
	
	/**
	 * Reads the stored keywords off the main thread, then hands them to onFinishHistoryKeys on the
	 * main thread.
	 */
	private class GetHistoryKeysTask extends AsyncTask<String, String, List<Search>> {

        @Override
        protected void onPostExecute(List<Search> result) {
        	onFinishHistoryKeys(result);
        }

        @Override
        protected void onPreExecute() {
    		
        }

		@Override
		protected List<Search> doInBackground(String... params) {
			return operater.find();
		}
    }
	
	/**
	 * Takes the raw box text; text such as "  " passes this check but is then rejected by
	 * doVocSearch.
	 */
	void doSearch() {
		searchKey = etSearchInput.getText().toString();
		if (searchKey != null && !searchKey.equals("")) {
			etSearchInput.clearFocus();//失去焦点。
			doVocSearch(searchKey);
		} else {
			T.showShort(SearchProductActivity.this, "请输入搜索关键字");
		}
	}
	
	/**
	 * Shared entry for typed, dropdown, hot, history and voice searches. It hides the keyboard,
	 * then starts a product search unless one is already loading, in which case the new request is
	 * dropped, not queued. The keyword is stored on the callback so onFinishSearch receives the
	 * same text.
	 */
	private void doVocSearch(String keyWords) {
		if (keyWords != null && !"".equals(keyWords.trim())) {

			InputMethodManager m = (InputMethodManager) etSearchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
			
			if (!prodSearchResponse.isLoading()) {
				prodSearchResponse.setStrArgs(keyWords);
				prodSearchResponse.setIsLoading(true);
				DataService.searchProducts(categoryId, keyWords, volley, prodSearchResponse);
			}
		} else {
			T.showShort(SearchProductActivity.this, "搜索的商品不能为空");
		}
	}

    /**
     * Sends one keyword request at a time; a keystroke that arrives while a request is loading
     * sends nothing, so suggestions can lag the typed text. The keyword is stored so the reply can
     * be routed.
     */
    private void getHotKeys(String keyword) {
        if (!hotkeysResponse.isLoading()) {
            if (keyword == null || "".equals(keyword.trim())) {
                showOnLoading();
            }

            hotkeysResponse.setIsLoading(true);
            hotkeysResponse.setStrArgs(keyword);
            DataService.getHotSearchKeys(keyword, volley, hotkeysResponse);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For voice results, the recognized phrases are listed in a dialog; tapping one searches
		// for it and closes the dialog.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			ListView listview = new ListView(this);
			ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(strPrompResult);
			listview.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, matches));
			builder.setView(listview);
			final AlertDialog create = builder.create();
			create.show();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					// Rows use the platform's simple list item layout, whose root is a TextView,
					// so this cast holds.
					TextView tv = (TextView) view;
					doVocSearch("" + tv.getText());
					create.cancel();
				}
			});
		} else if (requestCode == TO_SCAN) {
			if (resultCode == RESULT_OK) {
                String scanStr = data.getStringExtra("RESULT");
                JETLog.d("JsonParse", "twocode scan result url=" + scanStr);
                if (StringUtils.checkStrNotNull(scanStr)) {
                    // Scanned text that contains the shop host opens an in-app page when
                    // StringUtils accepts it as a known URL, and opens the browser otherwise. A
                    // purely numeric result is looked up as a product barcode, and anything else
                    // is reported as unrecognized.
                    if (scanStr.indexOf("m.shop.example") != -1) {
                        if (StringUtils.checkValidTwoCodeUrl(scanStr)) {
                            jetTwoCodeUrlJump(scanStr);
                        } else {
                            openBrowser(scanStr);
                        }
                    } else if (StringUtils.checkIsNumber(scanStr)) {
                        getProductDetailByBarCode(scanStr);
                    } else {
                        T.showShort(SearchProductActivity.this, strUnrecognized);
                    }
                } else {
                    T.showShort(SearchProductActivity.this, strUnrecognized);
                }
			} else if (resultCode != RESULT_CANCELED) {
                T.showShort(SearchProductActivity.this, strScanError);
			}
		}
	}
	
	/**
	 * Shows the list pane when the adapter has rows and the empty pane otherwise; checkSearchItem
	 * has already hidden the hot list.
	 */
	private void onFinishHistoryKeys(List<Search> result) {
		if (historyKeysAdapter == null) {
			llHistoryKeys.setVisibility(View.GONE);
			llEmptyHistoryKeys.setVisibility(View.VISIBLE);
		} else {
			historyKeysAdapter.setDatas(result);
			if (historyKeysAdapter.getCount() == 0) {
				llHistoryKeys.setVisibility(View.GONE);
				llEmptyHistoryKeys.setVisibility(View.VISIBLE);
			} else {
				llEmptyHistoryKeys.setVisibility(View.GONE);
				llHistoryKeys.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Ranks entries from 1 in reply order, so ["a","b"] becomes Search(1,"a") and Search(2,"b"). A
	 * null or empty reply keeps the previous list.
	 */
	private void onFinishLoadHotKeys (List<String> result) {
		if (result != null && result.size() != 0) {
			int size = result.size();
			hotKeysList.clear();
			for (int i=0; i<size; i++) {
				Search sch = new Search(i+1, result.get(i));
				hotKeysList.add(sch);
			}

			hotKeysAdapter.setDatas(hotKeysList);
		}
	}
	
	/**
	 * A new adapter is set for each reply, so the dropdown shows only the latest matches; an empty
	 * reply leaves the old suggestions in place.
	 */
	private void onFinishMatch(List<String> result) {
		if (result != null && result.size() != 0) {
			autoAdapter = new ArrayAdapter<String>(this, R.layout.listitem_simple_spinner, R.id.tv_name, result);
			etSearchInput.setAdapter(autoAdapter);
			autoAdapter.notifyDataSetChanged();
		}
	}

	//搜索完成，关键字记录到本地数据库，结果在商品列表中显示
	private void onFinishSearch(List<Product> goodsList, String keyWords) {
		// The keyword is saved once by name, whatever the reply was, so repeated searches do not
		// add duplicate history rows.
		boolean ishas = operater.findByName(keyWords);
		if (!ishas) {
			Search search = new Search(0, keyWords);
			operater.add(search);
		}
		// An unreadable reply opens nothing; an empty result opens the list, which says so.
		if (goodsList != null) {
			Intent intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("keywords", keyWords);
			intent.putExtra("maincateid", maincateid);
			// Copied into an ArrayList because this extra takes that type.
			intent.putParcelableArrayListExtra("products", new ArrayList<Product>(goodsList));
			startActivity(intent);
		}
	}
    
    /**
     * Hands the URL to whichever app handles the VIEW action for it.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        startActivity(intent);
    }
    
    private void jetTwoCodeUrlJump(String url) {
        if (url != null) {
            // Page names are checked in this order, so a URL matching more than one takes the
            // first branch. A URL matching none, or one missing its pid or cid parameter, opens
            // nothing.
            if (url.indexOf("detail.shtml") != -1) {
                String productId = StringUtils.getParamValue(url, "pid");
                if (productId != null) {
                    toGoodsDetail(productId);
                }
                
            } else if (url.indexOf("category.shtml") != -1 || url.indexOf("list.shtml") != -1) {
                String cateId = StringUtils.getParamValue(url, "cid");
                if (cateId != null) {
                    toProdutList(cateId);
                }
                
            } else if (url.indexOf("special.shtml") != -1) {
                //通过浏览器跳转的方式。
                openBrowser(url);
            }
        }
    }
    
    private void toProdutList(String categoryId) {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("maincateid", maincateid);
        startActivity(intent);
    }
    
    private void toGoodsDetail(String productId) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("maincateid", maincateid);
        startActivity(intent);
    }
    
    /**
     * Passes the full product fetched by barcode, so the detail screen receives the object rather
     * than an id.
     */
    private void toGoodsDetail(Product product) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("productDetail", product);
        intent.putExtra("maincateid", maincateid);
        startActivity(intent);
    }

	private void getProductDetailByBarCode(String barCode) {
        // The reply arrives in prodDetailResponse, which passes the parsed product to
        // onFinishLoadProduct.
        DataService.getGoodsInfo(null, barCode, volley, prodDetailResponse);
	}
    
    private void onFinishLoadProduct(Product product) {
        // A product counts as found only when goods_id has some non-whitespace text; otherwise the
        // not-found message is shown.
        if (product != null && !TextUtils.isEmpty(product.goods_id) && !TextUtils.isEmpty(product.goods_id.trim())) {
            toGoodsDetail(product);
        } else {
            Toast.makeText(SearchProductActivity.this, getResources().getString(R.string.goods_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkSearchItem(int index) {
        // Ignores any index other than 0 or 1, the two tabs.
        if (index > 1 || index < 0) {
            return;
        }
        
        for (int i=0; i<rlSearchItems.length; i++) {
            if (index == i) {
                // The first child of each tab layout must be a TextView, because its text color
                // marks which tab is selected.
                rlSearchItems[i].setBackgroundResource(R.mipmap.search_checked);
                ((TextView)rlSearchItems[i].getChildAt(0)).setTextColor(checkColor);
                
                if (i == 0) {//热门搜索
                	llHistoryKeys.setVisibility(View.GONE);
    				llEmptyHistoryKeys.setVisibility(View.GONE);
    				lvHotKeys.setVisibility(View.VISIBLE);
                } else {
                	lvHotKeys.setVisibility(View.GONE);
    				// The history pane's visibility is decided later, in onFinishHistoryKeys, once
    				// the stored keywords have loaded.
    				GetHistoryKeysTask hitoryKeyTask = new GetHistoryKeysTask();
                    hitoryKeyTask.execute("");
                	
                }
            } else {
                rlSearchItems[i].setBackgroundResource(R.mipmap.search_uncheck);
                ((TextView)rlSearchItems[i].getChildAt(0)).setTextColor(0xFFFFFFFF);
            }
        }
    }

    private void toTwocodeScan() {
    	Intent intent = new Intent(SearchProductActivity.this, CaptureActivity.class);
        // The scanner's result returns to onActivityResult under TO_SCAN.
        startActivityForResult(intent, TO_SCAN);
    }
    

    @Override
	public void onResume() {
		// Reports the start of the page visit to the analytics agent; onPause reports its end
		// under the same page name.
		super.onResume();
		//统计用户访问的页面信息
        MobclickAgent.onPageStart("Rycg-BottomSearch");
	}
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Rycg-BottomSearch");
	}
}

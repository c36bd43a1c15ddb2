/*
 * Shows one service product's detail and lets the user order it or add it to favourites. preInit
 * reads the "service_id" extra, sets the inherited orderType to "goods" and builds the response
 * handler. onCreate then copies the id into specId and requests the detail. The reply is parsed
 * into SrvProductDetail, and onFinishGetDetail either fills the views or shows a failure toast.
 * The order row opens the inherited create-order dialog, and addFavorite sends the same id.
 */
package com.garvalin.maternalaid.postnatalsrv.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseCreatOrderCfmActivity;
import com.garvalin.maternalaid.postnatalsrv.bean.SrvProductDetail;
import com.garvalin.maternalaid.postnatalsrv.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * Desc：产后服务详情
 */
public class PostnatalSrvDetailActivity extends BaseCreatOrderCfmActivity {
    /**
     * RoboGuice's InjectView binds these views by tag rather than by id.
     */
    @InjectView(tag="ivicon_postnatalsrvdetail")
    private RecyclingImageView recyclingImageView;
    @InjectView(tag="tvgoodsname_postnatalsrvdetail")
    private TextView tvGoodsName;
    @InjectView(tag="tvrealprice_postnatalsrvdetail")
    private TextView tvRealPrice;
    @InjectView(tag="tvmktprice_postnatalsrvdetail")
    private TextView tvMktPrice;
    @InjectView(tag="tvsummary_postnatalsrvdetail")
    private TextView tvSummary;
    @InjectView(tag="tvcatename_postnatalsrvdetail")
    private TextView tvCateName;
    @InjectView(tag="tvstorename_postnatalsrvdetail")
    private TextView tvStoreName;
    @InjectView(tag="tvstock_postnatalsrvdetail")
    private TextView tvStock;
    @InjectView(tag="tvdescription_postnatalsrvdetail")
    private TextView tvDescription;

    @InjectView(tag="rl_order_postnatalsrvdetail")
    private RelativeLayout rlOrder;

    /**
     * Stays 0 when the intent lacks the extra, which onCreate treats as no product.
     */
    private int service_id;

    private DataResponse srvDetailResponse;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postnatalsrvdetail);
        setupViewAddListener("服务详情");

        // Without a positive "service_id" nothing is requested and specId stays unset.
        if (service_id > 0) {
            // specId is an inherited order field and is filled only when a product id is present.
            specId = Integer.toString(service_id);
            getSrvDetail();
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        Intent data = getIntent();
        if (data != null) {
            // getIntExtra returns the default 0 when the extra is missing.
            service_id = data.getIntExtra("service_id", 0);
        }

        // The inherited orderType is fixed to "goods" for this screen.
        orderType = "goods";
        imageLoader = ImageLoader.getInstance();

        srvDetailResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // An empty or unparsable body leaves detail null, shown as a failure toast.
                SrvProductDetail detail = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        // Gson maps JSON fields onto SrvProductDetail by name; a malformed body is
                        // caught here.
                        detail = gson.fromJson(response, SrvProductDetail.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                onFinishGetDetail(detail);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        showBtnRight1();
        // showBtnRight1 and btnTopRgh1 come from the base class; the right toolbar button shows
        // the collect icon.
        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.collect_normal));

        // 设置中划线
        tvMktPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void addListener() {
        super.addListener();

        rlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and the order it builds live in the base class, which has specId and
                // orderType set earlier.
                showCreateOrderDlg();
            }
        });
    }

    @Override
    protected void addFavorite() {
        // Uses service_id directly, so the favourite request is sent even when specId was never
        // set.
        DataService.addFavorite(Integer.toString(service_id), volley, favoriteResponse);
    }

    private void getSrvDetail() {
        // A request already in flight is not repeated.
        if (!srvDetailResponse.isLoading()) {
            srvDetailResponse.setIsLoading(true);
            showOnLoading();
            DataService.getGoodsInfo(Integer.toString(service_id), volley, srvDetailResponse);
        }
    }

    private void onFinishGetDetail(SrvProductDetail detail) {
        if (detail == null) {
            T.showShort(this, "获取服务详情失败");
        } else {
            // image
            if (TextUtils.isEmpty(detail.default_image)) {
                recyclingImageView.setImageResource(R.mipmap.goods);
            } else {
                // Resuming the shared ImageLoader first keeps a paused loader from holding this
                // image back.
                imageLoader.resume();
                imageLoader.displayImage(detail.default_image, recyclingImageView);
            }

            tvGoodsName.setText(detail.goods_name);

            // prices, as in ServiceProductAdapter
            tvRealPrice.setText(Float.toString(detail.price));
            tvMktPrice.setText("\uffe5" + Float.toString(detail.market_price));

            tvSummary.setText(detail.summary);
            tvCateName.setText(detail.cate_name);
            tvStoreName.setText(detail.store_name);

            tvStock.setText(Integer.toString(detail.stock));

            // The description arrives as HTML.
            if (TextUtils.isEmpty(detail.description)) {
                // An empty description clears any earlier text.
                tvDescription.setText("");
            } else {
                // Html.fromHtml renders the markup as styled text instead of showing raw tags.
                tvDescription.setText(Html.fromHtml(detail.description));
            }
        }
    }
}

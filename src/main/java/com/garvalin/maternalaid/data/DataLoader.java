package com.garvalin.maternalaid.data;

/**
 * Host side of a tab list fragment (BaseTabLayoutFragment): loads the pages of one category and
 * handles taps on its items.
 */
public interface DataLoader {

    /**
     * 请求第一页数据, refresh 为 true 时清掉已有数据
     */
    void requestMerchants(String id, boolean refresh);

    /**
     * 加载下一页数据
     */
    void loadMerchants(String id);

    boolean isLoading();

    void onMerchantClick(int pos, String catId);

    void onGoodsClick(int pos, String catId);
}

/*
 * ListActivity variant that shows a back button, which pops the current activity when pressed.
 */
package com.garvalin.maternalaid.mall.activity;

public class CloneListActivity extends ListActivity {

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        showBtnBack();
    }

    @Override
    protected void onClickBtnBack() {
        popupCurrActivity();
    }
}

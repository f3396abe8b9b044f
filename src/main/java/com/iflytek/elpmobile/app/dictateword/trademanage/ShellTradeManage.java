/*
 * Hosts a screen inflated from trade_manage_layout, with its logic in a SceneTradeManage that
 * onLoadView builds. handleMessage passes message 3004 to the scene's refreshBookList. For message
 * 3005 with an OrderInfo payload, it opens ShellTradeDetail with that object attached as the
 * "OrderInfo" extra. onResume and onPause make paired MobclickAgent page and session calls under
 * "TradeManagePage".
 */
package com.iflytek.elpmobile.app.dictateword.trademanage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.user.trademanage.SceneTradeManage;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.trade.model.OrderInfo;
import com.umeng.analytics.MobclickAgent;

public class ShellTradeManage extends BaseShell {

    /**
     * Set only in onLoadView. Message 3004 dereferences it, so that message must come after the
     * view is loaded.
     */
    private SceneTradeManage mStartScene;

    @Override
    public void onLoadView() {
        View view = this.BindView(false, R.layout.trade_manage_layout);
        mStartScene = new SceneTradeManage(this, view);
    }

    @Override
    public BaseScene getStartScene() {
        return null;
    }

    @Override
    public void OnClosed() {

    }

    @Override
    public boolean handleMessage(Context sender, int what, Object param) {
        switch (what){
            case 3004:
                mStartScene.refreshBookList();
                break;
            case 3005:
                // A null payload or one of another type fails the instanceof check and is ignored.
                if (param instanceof OrderInfo) {
                    goTradeDetail((OrderInfo)param);
                }
                break;
            default:break;
        }
        // Returns false for every message, whether or not it was handled.
        return false;
    }



    public void goTradeDetail(OrderInfo book) {
        Intent intent = new Intent();
        // This compiles only because OrderInfo matches one of Intent's putExtra overloads, such as
        // Serializable or Parcelable.
        intent.putExtra("OrderInfo", book);
        intent.setClass(this.getContext(), ShellTradeDetail.class);
        startActivity(intent);
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TradeManagePage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TradeManagePage");
        MobclickAgent.onPause(this);
    }
}

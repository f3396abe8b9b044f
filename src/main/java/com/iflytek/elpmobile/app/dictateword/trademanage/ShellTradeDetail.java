/*
 * Hosts a screen inflated from trade_book_detail, with its logic in a SceneTradeDetail that
 * onLoadView builds and keeps in mStartScene. Messages arrive through handleMessage. Message 3006
 * with a String payload opens ShellOnlineBookDownload and passes that string as the "bookId"
 * extra. Message 3008 asks the scene to refresh its state. onResume and onPause make paired
 * MobclickAgent page and session calls under "TradeDetailPage".
 */
package com.iflytek.elpmobile.app.dictateword.trademanage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellOnlineBookDownload;
import com.iflytek.elpmobile.app.user.trademanage.SceneTradeDetail;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.umeng.analytics.MobclickAgent;

public class ShellTradeDetail extends BaseShell {

    /**
     * Assigned only in onLoadView. The 3008 branch of handleMessage dereferences it, so that
     * message must arrive after the view is loaded.
     */
    private SceneTradeDetail mStartScene;

    @Override
    public void onLoadView() {
        View view = this.BindView(false, R.layout.trade_book_detail);
        mStartScene = new SceneTradeDetail(this, view);
    }

    @Override
    public BaseScene getStartScene() {
        // Returns null rather than mStartScene, so the scene built in onLoadView is not reported
        // through this method.
        return null;
    }

    @Override
    public void OnClosed() {

    }

    @Override
    public boolean handleMessage(Context sender, int what, Object param) {
        switch (what){
            case 3006:
                // instanceof is false for null and for other payload types, so those payloads are
                // ignored.
                if (param instanceof String) {
                    goBookDetail((String)param);
                }
                break;
            case 3008:
                mStartScene.refreshState();
                break;
            default:
                break;
        }
        // Returns false for every message, including the two it acts on.
        return false;
    }

    public void goBookDetail(String bookId) {
        Intent intent = new Intent();
        // The id is sent as a String extra under the key "bookId". A direct caller may pass null,
        // and it is put into the intent as-is.
        intent.putExtra("bookId", bookId);
        intent.setClass(this.getContext(), ShellOnlineBookDownload.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TradeDetailPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TradeDetailPage");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows the stored message history. initLayoutAfter sets the toolbar, builds the adapter over
 * listMsg, and asks the presenter for the list. The presenter answers through loadListSuccess,
 * which replaces listMsg's contents and refreshes the adapter, and the "暂无记录" empty view covers an
 * empty result.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMsgHistory;
import com.calbenor.ble.mghome.mvp.presenter.atv.MsgHistoryPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.HistoryMsgAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class MsgHistoryAtv extends BaseBleActivity<IMsgHistory, MsgHistoryPresenter> implements IMsgHistory {

    @BindView(R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.mRecycler)
    RecyclerView mRecycler;

    /**
     * The one list handed to the adapter when it is created. Later loads refill it in place.
     */
    private List<MeshMsgBean> listMsg=new ArrayList<>();

    private HistoryMsgAdapter msgAdapter;

    @Override
    protected MsgHistoryPresenter initPresenter() {
        return new MsgHistoryPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_msg_history;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        setToolbarTitle("消息历史");
        initRecycler();
        mPresenter.getHistoryList();
    }

    private void initRecycler() {
        // The first call builds the adapter and empty view. Later calls pass listMsg to
        // replaceData.
        if (msgAdapter == null) {
            msgAdapter = new HistoryMsgAdapter(listMsg);
            EmptyView emptyView=new EmptyView(this);
            emptyView.setHint("暂无记录");
            msgAdapter.setEmptyView(emptyView);
            mRecycler.setAdapter(msgAdapter);
        }else {
            msgAdapter.replaceData(listMsg);
        }
    }

    @Override
    public void loadListSuccess(List<MeshMsgBean> beanList) {
        // Clearing first makes each load a replacement rather than an append.
        listMsg.clear();
        listMsg.addAll(beanList);
        initRecycler();
    }
}

/*
 * Test screen that reads a number from edMs and passes it to ItemTestPresenter to start one of
 * three runs, with a separate handler to stop them. Each start handler falls back to 30 when edMs
 * is empty. Any run is also stopped in onDestroy before the base class tears down.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.atv.IItemTest;
import com.calbenor.ble.mghome.mvp.presenter.atv.ItemTestPresenter;

public class ItemTestAtv extends BaseBleActivity<IItemTest, ItemTestPresenter>
    implements IItemTest {

  TextView tvBack;
  TextView tvTitle;
  EditText edMs;

  @Override
  protected void onResume() {
    super.onResume();
    registerMeshCallBack();
  }

  @Override
  protected ItemTestPresenter initPresenter() {
    return new ItemTestPresenter();
  }

  @Override protected void initLayoutAfter(Bundle savedInstanceState) {
    this.tvTitle.setText("测试界面");

    ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
  }

  @Override protected int setLayoutId() {
    return R.layout.atv_item_test;
  }

  void onClickStopViolence(View view) {
    mPresenter.stopViolence();
  }

  /**
   * Empty text keeps the default of 30; otherwise the text must parse as a long.
   */
  void onClickViolence(View view) {
    long ms = 30;
    if(!TextUtils.isEmpty(edMs.getText())){
      ms = Long.parseLong(edMs.getText().toString());
    }
    mPresenter.startViolenceGroup(ms);
  }

  /**
   * Same input rule as onClickViolence, but the value goes to startViolence.
   */
  void onClickDev(View view) {
    long ms = 30;
    if(!TextUtils.isEmpty(edMs.getText())){
      ms = Long.parseLong(edMs.getText().toString());
    }
    mPresenter.startViolence(ms);
  }

  /**
   * Same input rule again, with the value going to startGroup.
   */
  void onClickGroup(View view) {
    long ms = 30;
    if(!TextUtils.isEmpty(edMs.getText())){
      ms = Long.parseLong(edMs.getText().toString());
    }
    mPresenter.startGroup(ms);
  }

  @Override
  protected void onDestroy() {
    // Stops the run before the base class's own teardown runs.
    mPresenter.stopViolence();
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binds this activity's views once super.onCreate has returned.
    ButterKnife.bind(this);
  }
}

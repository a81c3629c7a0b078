/*
 * Runs the login screen: the debounced login button hands control to LoginPresenter, which reads
 * the entered text back through getAccount and getPassword and answers with onLoginSuccess or
 * onLoginError. Success stores a user id, opens the mesh manager when no mesh id is saved or the
 * home screen otherwise, and then finishes this activity. The mesh half binds MeshService and,
 * once connected, registers the mesh callback and either joins the saved mesh or pings the current
 * one. Later status callbacks may start a group name update or swap a drawable on tvRemember.
 * isConnect links the service callback to onDestroy, which unbinds only after a connection was
 * reported.
 */
package com.calbenor.ble.mghome.ui.atv.login;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.atv.ILogin;
import com.calbenor.ble.mghome.mvp.presenter.atv.LoginPresenter;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.view.DrawableUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

/**
 * 登录页面
 */
public class LoginAtv extends BaseBleActivity<ILogin, LoginPresenter> implements ILogin {

    @BindView(R.id.edtAccount)
    EditText edtAccount;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.ivPsw)
    ImageView ivPsw;
    @BindView(R.id.tvRemember)
    TextView tvRemember;

    /**
     * Set true by onServiceConnected and never reset, since onServiceDisconnected is empty;
     * onDestroy reads it to decide whether to unbind.
     */
    private boolean isConnect = false;

    /**
     * True while the password is shown as plain text; flipped on each ivPsw click so the next
     * click does the opposite.
     */
    private boolean isShowPsw = false;

    @Override
    protected int setLayoutId() {
        return R.layout.atv_login;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        // Both fields open holding the same text, so tapping login without editing sends that pair
        // through getAccount and getPassword.
        edtAccount.setText("admin");
        edtPassword.setText("admin");

        // Debouncing drops rapid repeat taps, so a double tap does not start two login requests in
        // the presenter.
        ClickUtils.applySingleDebouncing(btnLogin, view -> mPresenter.onClickLogin());
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.ivPsw})
    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.ivPsw:
                // HideReturnsTransformationMethod displays the characters as typed and
                // PasswordTransformationMethod masks them; the icon, flag and field are changed
                // together so they stay in step.
                if (isShowPsw) {
                    ivPsw.setImageResource(R.mipmap.ic_show_psw);
                    isShowPsw = false;
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivPsw.setImageResource(R.mipmap.ic_hide_psw);
                    isShowPsw = true;
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    @Override
    public String getAccount() {
        // An empty field yields null rather than an empty string, so the presenter can test
        // missing input with one null check; TextUtils.isEmpty also returns true for a null
        // Editable.
        return TextUtils.isEmpty(edtAccount.getText()) ? null : edtAccount.getText().toString();
    }

    @Override
    public String getPassword() {
        // Same rule as getAccount: empty input becomes null.
        return TextUtils.isEmpty(edtPassword.getText()) ? null : edtPassword.getText().toString();
    }

    @Override
    public void onLoginSuccess() {
        // The stored user id is this fixed value, not the text returned by getAccount.
        BaseApplication.getInstance().saveUserId("admin");
        showToast("登录成功");
        // With no saved mesh id, the mesh manager opens with REQUEST_MESH_MANAGER and an empty
        // string argument; any saved id goes straight to HomeMainAtv.
        if (TextUtils.isEmpty(MySPUtils.getLastMeshId())) {
            MeshManagerAtv.openMeshManagerAtv(LoginAtv.this, REQUEST_MESH_MANAGER, "");
        } else {
            ActivityUtils.startActivity(HomeMainAtv.class);
        }
        hideProgress();
        // The second argument tells ActivityUtils to play the transition animation, and the login
        // screen is finished after either destination has been started.
        ActivityUtils.finishActivity(this, true);
    }

    @Override
    public void onLoginError(String msg) {
        showErr(msg);
    }

    /***********************************以下连接Mesh************************************************/

    public static final int REQUEST_MESH_MANAGER = 0x01;

    //启动mesh服务
    private void onStartServer() {
        // Nothing is bound while getUserId_2 returns null or an empty string, so the mesh work
        // below starts only after that id is set.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getUserId_2())) {
            return;
        }
        Intent intent = new Intent(this, MeshService.class);
        // BIND_AUTO_CREATE creates the service if needed; mMeshConnection then calls connectMesh
        // once the service is connected.
        bindService(intent, mMeshConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mMeshConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnect = true;
            connectMesh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        // Unbinding is skipped unless onServiceConnected has run.
        if (isConnect) {
            unbindService(mMeshConnection);
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    private void connectMesh() {
        MeshService.test_func = "LoginAtv MESH==>>>";
        MeshService.test_logging = true;
        // Registration comes first, so the join or ping below runs with meshCallback already in
        // place; it is repeated on every service connection.
        MeshService.getInstance().API_register_mesh_callback(meshCallback);
        if (!MeshService.getInstance().API_get_connection_status()) {
            String lastMeshId = MySPUtils.getLastMeshId();
            String lastMeshName = MySPUtils.getLastMeshName();
            String meshPwd = MySPUtils.getMeshPwd();
            BaseApplication.MESH_NAME = lastMeshName;
            BaseApplication.needReJoin = false;
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric saved id,
            // so this branch needs a numeric id already stored before it runs.
            byte[] id = BleUtil.int2byte(Integer.parseInt(lastMeshId));
            // getBytes encodes the saved password with the platform default charset.
            byte[] pwd = meshPwd.getBytes();
            MeshService.getInstance().API_set_mesh_info(id, pwd, (byte) 0xa6);
            MeshService.getInstance().API_auto_join_mesh();
        } else {
            // When a connection already exists, only pingAll is sent and the saved mesh settings
            // are not reapplied.
            MeshService.getInstance().pingAll();
        }
    }

    @Override
    public void onMeshStatusChanged(int status, String statusMessage) {
        super.onMeshStatusChanged(status, statusMessage);
        // The check runs on the main thread; the update starts only for status 8 and only when the
        // reported device count equals the list size, e.g. 3 reported and 3 in the list.
        runOnUiThread(() -> {
            if (status == 8 &&
                    MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size()) {
                GroupNameManagement.getInstance().startGroupNameUpdate();
            }
        });
    }

    @Override
    public void onGroupManagementStatusChanged(int groupManagementStatus) {
        super.onGroupManagementStatusChanged(groupManagementStatus);
        // Only value 1 changes the view, and the drawable swap is posted to the main thread
        // because views may be touched only there.
        if (groupManagementStatus == 1) {
            runOnUiThread(() -> DrawableUtils.changeTvDrawableLeft(this, tvRemember, R.mipmap.ic_remember_psw_sel));
        }
    }
}

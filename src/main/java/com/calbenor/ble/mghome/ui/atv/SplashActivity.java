/*
 * Launch screen that starts the mesh service, makes entry wait until the protocol dialog is
 * accepted, then routes to login, mesh management or home. onResume either registers the mesh
 * callback or shows the dialog. onBleOn starts a short countdown whose end, like the skip button,
 * calls onSkipLogin. onSkipLogin leaves only once Bluetooth is on and permission is held, and
 * otherwise asks for whatever is missing. The skip button and onDestroy share the timer field and
 * cancel it, so its completion cannot navigate again.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.IEmpty;
import com.calbenor.ble.mghome.mvp.presenter.EmptyPresenter;
import com.calbenor.ble.mghome.ui.atv.login.LoginAtv;
import com.calbenor.ble.mghome.ui.dialog.ProtocolDialog;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.ProductUtils;
import com.calbenor.ble.mghome.utils.system.MyFileUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseBleActivity<IEmpty, EmptyPresenter> implements IEmpty {

    /**
     * Countdown length in seconds: the number of ticks emitted and the source of the label values,
     * so with 2 the button reads 1, then 0.
     */
    private static final long MAX_TIME = 2;

    @BindView(R.id.btnSkip)
    Button btnSkip;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;

    /**
     * Null until onBleOn first starts the countdown and reset only by the skip button, so a
     * countdown that ran to its end is not restarted by a later onBleOn.
     */
    private Disposable timer;

    @Override
    protected EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_splash;
    }


    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation; starting an already running service redelivers the intent
        // instead of creating a second instance.
        startService(new Intent(this, MeshService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the protocol dialog comes back each time the screen returns
        // until it is accepted.
        if (MySPUtils.isLookProtocol()) {
            registerMeshCallBack();
        } else {
            onShowProtocolDialog();
        }
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        ClickUtils.applyGlobalDebouncing(btnSkip, v -> {
            // Cancelling first stops the completion handler from calling onSkipLogin again after
            // this click has already navigated.
            if (timer != null && !timer.isDisposed()) {
                timer.dispose();
                timer = null;
            }

            LogUtils.e("点击跳过");
            onSkipLogin();
        });

        ProductUtils.getInstance().initProductInfo();
    }

    @Override
    protected void onBleOn() {
        super.onBleOn();

        MyFileUtils.getInstance().initFolder();

        // The null check keeps repeated onBleOn calls from stacking countdowns.
        if (timer == null) {
            // Countdown on the skip button, then leave the splash screen
            timer = Flowable.intervalRange(0, MAX_TIME, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // intervalRange(0, 2, 0, 1, SECONDS) emits 0 at once and 1 a second
                            // later, so the label shows 1 then 0, and completion follows the last
                            // tick about one second after start.
                            btnSkip.setText(String.format("跳过 %s", MAX_TIME - aLong - 1));
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtils.e("计时结束");
                            onSkipLogin();
                        }
                    })
                    .subscribe();
        }
    }

    private void onSkipLogin() {
        // Only the skip click and the countdown's completion call this method, so if a flag is
        // missing when the countdown ends, only the skip button retries the routing.
        if (bluetoothIsOpen && hasPermission) {
            // With no user id, login comes first. A signed-in user with no remembered mesh goes to
            // mesh management, and anyone else goes to home.
            if (TextUtils.isEmpty(BaseApplication.getInstance().getUserId_2())) {
                ActivityUtils.startActivity(LoginAtv.class);
            } else if (TextUtils.isEmpty(MySPUtils.getLastMeshId())){
                ActivityUtils.startActivity(MeshManagerAtv.class);
            } else {
                ActivityUtils.startActivity(HomeMainAtv.class);
            }

            // Finishing the splash keeps Back on the next screen from returning here.
            ActivityUtils.finishActivity(this, true);
        } else {
            if (!bluetoothIsOpen) {
                openBluetooth();
            }

            if (!hasPermission) {
                requestPermission();
            }
        }
    }

    private void onStartServer() {
        bindService(new Intent(this, MeshService.class), mMeshConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connect, registers the mesh callback with the service singleton and sets the service's
     * static test_func and test_logging fields.
     */
    private final ServiceConnection mMeshConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MeshService.getInstance().API_register_mesh_callback(meshCallback);
            MeshService.test_func = "ota";
            MeshService.test_logging = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        // Disposing here keeps the completion handler from starting another activity after this
        // one is destroyed.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
        super.onDestroy();
    }

    private void onShowProtocolDialog() {
        ProtocolDialog dialog = new ProtocolDialog(this);
        dialog.show();
        // Accepting stores the flag so later resumes skip the dialog, then clears hasPermission
        // and requests permissions again.
        dialog.setListener(() -> {
            MySPUtils.saveLookProtocol(true);

            hasPermission = false;
            requestPermission();
        });
    }
}

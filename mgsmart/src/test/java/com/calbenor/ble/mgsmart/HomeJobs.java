package com.calbenor.ble.mgsmart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;

/** Shared steps of the HomeAtv jobs: the start as MgsmartStart goes, up to HomeAtv connected to m_Home. */
final class HomeJobs {
    private HomeJobs() {}

    static HomeAtv home(SmartUser u) {
        return loaded(u, u.home("13800000001", "123456"));
    }

    /** HomeAtv, laid out, once the home has come from the server: the room button names a room (m_Home's first on a first start). */
    static HomeAtv loaded(SmartUser u, HomeAtv home) {
        TextView room = u.view(home, R.id.btnSelRoom);
        u.sure(() -> !java.util.List.of("Sel Room", "全屋所有区域").contains(room.getText().toString()));
        layout(home);
        return home;
    }

    /** The page of HomeAtv's pager showing this fragment class. */
    static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentActivity home, Class<T> c) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName() + " in HomeAtv");
    }

    /** The tab that many ivNext taps further on (light 1, curtain 2, comfort 3 from the scenes): its page, laid out. */
    static View nextTab(SmartUser u, HomeAtv home, int taps, Class<? extends androidx.fragment.app.Fragment> page) {
        for (int k = 0; k < taps; k++) u.tap(u.view(home, R.id.ivNext));
        androidx.fragment.app.Fragment shown = fragment(home, page);
        // the light and curtain pages reload their lists as they resume and keep what their own thread reads as chosen:
        // the user chooses once the reload has landed
        u.sure(() -> reloaded(shown));
        layout(home);
        return shown.getView();
    }

    /** The page's last reload of its list on a thread of its own has landed (a page that loads in place has none). */
    private static boolean reloaded(androidx.fragment.app.Fragment page) {
        Object presenter = ((com.calbenor.ble.mgsmart.base.BaseFragment<?, ?>) page).getMPresenter();
        if (!(presenter instanceof com.calbenor.ble.mgsmart.mvp.presenter.fgm.LightFgmPresenter
                || presenter instanceof com.calbenor.ble.mgsmart.mvp.presenter.fgm.CurtainFgmPresenter)) return true;
        try {
            Object reload = SmartUser.field(presenter.getClass(), "refreshDataDisposable").get(presenter);
            return reload != null && ((io.reactivex.disposables.Disposable) reload).isDisposed();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The simulated mesh node with this MAC (its live state). */
    static com.ralrirex.connectedmesh.lib.util.DeviceBean node(String mac) {
        for (com.ralrirex.connectedmesh.lib.util.DeviceBean d : com.ralrirex.connectedmesh.lib.MeshService.getInstance().API_get_list())
            if (mac.equals(d.btAddrStr)) return d;
        throw new AssertionError("no node " + mac);
    }

    /** The list rows of a fragment's list view (laid out at a phone's width). */
    static androidx.recyclerview.widget.RecyclerView list(View root, int id) {
        androidx.recyclerview.widget.RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The text of the row's view id in the row of the list that shows these words. */
    static String rowText(androidx.recyclerview.widget.RecyclerView rv, String words, int id) {
        list((View) rv.getParent(), rv.getId());
        for (int k = 0; k < rv.getChildCount(); k++)
            if (SmartUser.text(rv.getChildAt(k), words) != null) return ((TextView) rv.getChildAt(k).findViewById(id)).getText().toString();
        return null;
    }

    /** A finger's tap at the middle of a view. */
    static void touch(SmartUser u, View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        u.idle();
    }

    /** Lays the screen out at a phone's size (lists bind their rows on layout). */
    static void layout(android.app.Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
    }


}

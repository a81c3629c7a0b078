/*
 * Provides one process-wide event stream: a lazily built singleton, created when Holder is first
 * loaded, whose post pushes BusBean events to every subscriber of toFlowable.
 */
package com.calbenor.ble.mghome.entity.bus;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus: whatever is posted goes to every current subscriber of toFlowable().
 */
public class RxBus {

    /**
     * PublishProcessor hands each event only to subscribers present when it is posted, with no
     * replay; toSerialized lets post be called from several threads.
     */
    private final FlowableProcessor<BusBean> bus = PublishProcessor.<BusBean>create().toSerialized();

    private RxBus() {
    }

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus get() {
        return Holder.INSTANCE;
    }

    public void post(BusBean busBean) {
        bus.onNext(busBean);
    }

    public Flowable<BusBean> toFlowable() {
        return bus;
    }
}

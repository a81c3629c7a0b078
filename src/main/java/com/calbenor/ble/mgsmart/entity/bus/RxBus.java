package com.calbenor.ble.mgsmart.entity.bus;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus. Every subscriber of toFlowable() receives each BusBean posted after it
 * subscribed; nothing is replayed.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final FlowableProcessor<BusBean> bus = PublishProcessor.<BusBean>create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(BusBean event) {
        bus.onNext(event);
    }

    public Flowable<BusBean> toFlowable() {
        return bus.onBackpressureBuffer();
    }
}

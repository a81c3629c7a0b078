/*
 * Process-wide registry that maps a caller tag to the Rx Disposable of a request, so requests can
 * be disposed by tag or all at once.
 */
package com.calbenor.ble.mghome.base;

import android.util.ArrayMap;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class BaseRxApiManager {

    /**
     * One Disposable per tag: adding under an existing tag replaces the old entry without
     * disposing it.
     */
    private ArrayMap<Object, Disposable> requestTag = new ArrayMap<>();

    private BaseRxApiManager() {
        requestTag.clear();
    }

    public static BaseRxApiManager getInstance() {
        return BaseRxApiManagerHolder.instance;
    }

    public void add(Object tag, Disposable disposable) {
        requestTag.put(tag, disposable);
    }

    public void removeTag(Object tag) {
        if (!requestTag.isEmpty()) {
            requestTag.remove(tag);
        }
    }

    public void removeAll() {
        if (!requestTag.isEmpty()) {
            requestTag.clear();
        }
    }

    public void cancel(Object tag) {
        if (requestTag.isEmpty()) {
            return;
        }
        Disposable disposable = requestTag.get(tag);
        if (disposable == null) {
            return;
        }
        // Only a live disposable is disposed and removed; an entry already disposed stays until
        // removeTag or removeAll.
        if (!disposable.isDisposed()) {
            disposable.dispose();
            requestTag.remove(tag);
        }
    }

    public void cancelAll() {
        if (requestTag.isEmpty()) {
            return;
        }
        // iterate over a copy, cancel() removes entries from the map
        for (Object obj : new ArrayList<>(requestTag.keySet())) {
            cancel(obj);
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and once.
     */
    private static class BaseRxApiManagerHolder {
        private static BaseRxApiManager instance = new BaseRxApiManager();
    }
}

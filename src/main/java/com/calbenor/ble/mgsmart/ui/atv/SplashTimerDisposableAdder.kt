/*
 * Consumer given to doOnSubscribe on the splash timer; when the timer is subscribed, it passes the
 * timer's Disposable to the activity's addDisposable.
 */
package com.calbenor.ble.mgsmart.ui.atv

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SplashTimerDisposableAdder constructor(outer: Splash2Activity) : Consumer<Disposable> {

    private val outer: Splash2Activity

    init {
        this.outer = outer
    }

    @Throws(Exception::class)
    override fun accept(disposable: Disposable) {
        outer.addDisposable(disposable)
    }

}

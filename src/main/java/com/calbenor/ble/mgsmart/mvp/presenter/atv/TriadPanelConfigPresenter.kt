/*
 * Runs the triad panel settings screen. Lightness and duration go to the server through
 * ComfortModel, with no progress dialog or cache change. Compensation temperature goes straight to
 * the device as a mesh command. Panel and relay mode changes go through ComfortModel with a
 * progress dialog, and on a 200 result they are copied into the device's cached triadPanelConfig,
 * which is then pushed whole to the view through updateConfig. The changing counter rises in each
 * mode request's requestBefore and falls in its requestComplete, so it is above zero while such a
 * request is open.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.ComfortModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ITriadPanelConfig
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.brivirix.device.mg.serialport.MGSerialPort

import io.reactivex.disposables.Disposable

class TriadPanelConfigPresenter : BasePresenter<ITriadPanelConfig>() {
    private val comfortModel = ComfortModel()

    /**
     * Mode and relay changes still running: saved, sent, and their cached config not yet updated
     * (1 s and 200 ms after sending). The panel answers each frame with its new value meanwhile.
     */
    var changing = 0

    /**
     * Sends the key and background lightness together as one server update. The result code is
     * read, but neither triadPanelConfig nor the view is changed, so whatever the screen shows is
     * left to the caller.
     */
    fun changeBgLightness(device: MGDeviceBean, keyLightness: Int, bgLightness: Int) {
        comfortModel.updateLightnessConfig(device, keyLightness, bgLightness, mView.mContext(), object : MyRequestBack<ResultBean<Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
            }

            override fun requestComplete() {
                super.requestComplete()
            }

            override fun requestSuccess(result: ResultBean<ResultBean<Any>>) {
                val code = result.code
            }
        })
    }

    /**
     * Works the same way as changeBgLightness, for the duration value: no progress dialog, no
     * counter and no cache update.
     */
    fun changeDuration(duration: Int, device: MGDeviceBean) {
        comfortModel.updateDurationConfig(device, duration, mView.mContext(), object : MyRequestBack<ResultBean<Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
            }

            override fun requestComplete() {
                super.requestComplete()
            }

            override fun requestSuccess(result: ResultBean<ResultBean<Any>>) {
                val code = result.code
            }
        })
    }

    /**
     * Skips the server: the command comes from the panel3Or1 builder on forick and is sent over
     * the mesh to this device with no callback, so neither changing nor triadPanelConfig is
     * touched.
     */
    fun changeCompTemp(device: MGDeviceBean, comptemp: Int) {
        val cmd = MGSerialPort.instance.forick.panel3Or1().setCompTemperature(comptemp)
        MeshUtil.instance.sendPanel3Or1(cmd, device)
    }

    fun setPanelModel(panelMode: Int, device: MGDeviceBean) {
        comfortModel.updateTriadPanelMode(
            device,
            panelMode,
            mView.mContext(),
            object : MyRequestBack<ResultBean<Any>>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    // Counted before the progress dialog opens and undone in requestComplete, so
                    // the count balances only when both callbacks run for this request.
                    changing++
                    mView.showProgress("正在修改...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    changing--
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<ResultBean<Any>>) {
                    if (result.code == 200) {
                        device.triadPanelConfig?.apply {
                            this.panelMode = panelMode
                        }
                        // A successful panel-mode change also forces the cached relayMode to 1,
                        // whatever relay mode was set before.
                        device.triadPanelConfig?.relayMode = 1
                        // Nothing is refreshed when the device has no cached config, even though
                        // the server answered 200.
                        device.triadPanelConfig?.let { mView.updateConfig(it) }
                    }
                }
            })
    }

    /**
     * Follows the same steps as setPanelModel, but on success only relayMode is cached and
     * panelMode is left as it was.
     */
    fun setRelayModel(relayMode: Int, device: MGDeviceBean) {
        comfortModel.updateTriadPanelRelayMode(device, relayMode, mView.mContext(), object : MyRequestBack<ResultBean<Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                changing++
                mView.showProgress("正在修改...")
            }

            override fun requestComplete() {
                super.requestComplete()
                changing--
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<ResultBean<Any>>) {
                if (result.code == 200) {
                    device.triadPanelConfig?.apply {
                        this.relayMode = relayMode
                    }
                    device.triadPanelConfig?.let { mView.updateConfig(it) }
                }
            }
        })
    }

}

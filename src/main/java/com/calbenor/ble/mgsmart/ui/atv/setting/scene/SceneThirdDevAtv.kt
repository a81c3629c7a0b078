/*
 * Lets the user edit which third-party devices belong to a scene and test them before saving. The
 * starting devices come from the intent extra "data", or from the picker screen when that extra is
 * empty. Both sources go to the presenter, which answers through initProductTypes to build the
 * product tabs and through setList to fill the device rows. Tapping a row flips its check flag,
 * and getCtlDevList gathers the checked rows for the control layout and the config screen. Saving
 * goes through the presenter, which calls saveSuccess to hand the final list back to the caller.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.tabs.TabLayout
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneThirdDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneThirdDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.ThirdDevConfigAtv
import com.calbenor.ble.mgsmart.ui.custom.TabItemView
import com.calbenor.ble.mgsmart.ui.custom.thirdview.IThirdViewListener
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import kotlinx.android.synthetic.main.activity_scene_third_dev.*

class SceneThirdDevAtv : BaseBleActivity<ISceneThirdDev, SceneThirdDevPresenter>(), ISceneThirdDev, IThirdViewListener {
    // The list given to the adapter; setList refills this same instance instead of swapping in a
    // new one.
    private var mList: MutableList<BaseNode> = mutableListOf()
    val mAdapter = HomeDevAdapter()
    private var mProducts: MutableList<ThirdProductBean.ProductBean> = mutableListOf()
    // initProductTypes reads this id to keep the same product tab selected when the tabs are
    // rebuilt.
    private var mSelProduct: ThirdProductBean.ProductBean? = null
    // Registered inside initLayoutAfter, before any launch, because the automatic picker launch at
    // the end of that method needs it.
    private lateinit var startActivityLauncher: ActivityResultLauncher<Intent>

    override fun setLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.activity_scene_third_dev
    }

    override fun initPresenter(): SceneThirdDevPresenter {
        return SceneThirdDevPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "编辑第三方设备"
        tvMenu.text = "保存"
        rvDevice.adapter = mAdapter
        mAdapter.needDelBtn = true
        // The safe cast skips rows that are not ThirdDeviceBean. Flipping check changes what
        // getCtlDevList returns.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var data = mAdapter.data[position] as? ThirdDeviceBean ?: return@setOnItemClickListener
            data.check = !data.check
            mAdapter.notifyItemChanged(position)

        }
        mAdapter.addChildClickViewIds(R.id.btnDel)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            var bean = mAdapter.getItem(position) as ThirdDeviceBean
            when (view.id) {
                R.id.btnDel -> {
                    // The presenter and the adapter are changed only after the user confirms;
                    // cancelling leaves both as they were.
                    HintDialog(this).setMessage("是否将该设备从场景中移除？").setRightBtnText("移除").setLeftBtnText("取消").setSureCallback {
                        mPresenter.removeDev(bean)
                        mAdapter.remove(bean)
                    }.show()
                }
            }
        }
        mAdapter.setNewInstance(mList)

        controlLayout.setListener(this)
        // Acts only when the returned intent carries "data"; that list goes to the presenter the
        // same way as the starting list.
        startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            result.data?.getSerializableExtra("data")?.let {
                var list = it as ArrayList<ThirdDeviceBean>
                mPresenter.setData(list)
            }
        }
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                tvBack,
                tvMenu,
                tvAdd,
                tvCommons,
            )
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvAdd -> {
                    var intent = Intent(this, SceneChoiceThirdDevAct::class.java)
                    startActivityLauncher.launch(intent)
                }
                R.id.tvCommons -> {
                    var list = getCtlDevList()
                    // The config screen takes exactly one device, so zero or two or more checked
                    // rows show a toast instead.
                    if (list.size != 1) {
                        showToast("请选择一个设备！")
                        return@applyGlobalDebouncing
                    }
                    var intent = Intent(this, ThirdDevConfigAtv::class.java)
                    intent.putExtra("data", list[0])
                    ActivityUtils.startActivity(intent)
                }
                R.id.tvMenu -> {
                    mPresenter.save()
                }
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab counts as position 0. The size check stops an index past the end of
                // mProducts, for example position 3 with only 2 products.
                if (mProducts.size > (tab?.position ?: 0)) {
                    mSelProduct = mProducts[tab?.position ?: 0]
                    controlLayout.setProductType(mSelProduct!!)
                    mSelProduct?.apply {
                        mPresenter.refreshDevList(this)
                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}

        })
        // A missing extra gives an empty list, which also opens the picker below.
        val list =
            if (intent.hasExtra("data"))
                intent.getSerializableExtra("data") as ArrayList<ThirdDeviceBean>
            else
                mutableListOf()
        mPresenter.setData(list)
        // No devices passed in: open the device picker right away
        if (list.isNullOrEmpty()) {
            var intent = Intent(this, SceneChoiceThirdDevAct::class.java)
            startActivityLauncher.launch(intent)
        }
    }

    override fun initProductTypes(productList: List<ThirdProductBean.ProductBean>) {
        val oldSelId = mSelProduct?.id
        tabLayout.removeAllTabs()
        mProducts.clear()
        mProducts.addAll(productList)
        for (bean in productList) {
            var item = TabItemView(this)
            item.setText(bean.devName)
            tabLayout.addTab(tabLayout.newTab().setCustomView(item))
        }
        if (mProducts.isNotEmpty()) {
            // If the old selected id is still present, for example id 5 at index 2, tab 2 is
            // selected again; otherwise the first tab is used. Selecting a tab runs onTabSelected,
            // which sets the control layout's product and asks the presenter for that product's
            // devices.
            mSelProduct = mProducts.firstOrNull { it.id == oldSelId } ?: mProducts[0]
            var position = mProducts.indexOf(mSelProduct)
            tabLayout.selectTab(tabLayout.getTabAt(position))
        }
    }

    override fun setList(notes: MutableList<BaseNode>) {
        mList.clear()
        mList.addAll(notes)
        mAdapter.setNewInstance(mList)
        // setNewInstance gets the same list object as before, so a full refresh is forced here.
        mAdapter.notifyDataSetChanged()
    }

    override fun saveSuccess(list: ArrayList<ThirdDeviceBean>) {
        var intent = Intent()
        intent.putExtra("data", list)
        // The saved list goes back under the same "data" key this screen reads its input from.
        this.setResult(RESULT_OK, intent)
        finish()
    }

    override fun onSendCtlData(deviceBean: ThirdDeviceBean, data: ByteArray) {
        // Control bytes from the control layout are sent through the gateway for the given device.
        GatewayUtil.INSTANCE.sendControl(deviceBean, data)
    }

    override fun getCtlDevList(): MutableList<ThirdDeviceBean> {
        var list: MutableList<ThirdDeviceBean> = mutableListOf()
        // Keeps the adapter's row order and leaves out any row that is not a ThirdDeviceBean.
        mAdapter.data.forEach {
            if (it is ThirdDeviceBean && it.check) {
                list.add(it)
            }
        }
        return list
    }
}

/*
 * Runs a voice-assistant chat panel as a custom layout: it drives the AIManager singleton through
 * recording, speech recognition, language understanding and text-to-speech, and shows the exchange
 * in a chat list with an animated ball and wave view. startTalk opens a session. It checks
 * permissions, clears the chat, registers mAIListener once, shows the panel and starts recording.
 * The callbacks in mAIListener move mState between the AIState values. onNlpResult either hands
 * the raw result to the TalkToolsListener or speaks an answer through setTTS. When playback
 * finishes, recording starts again, or the panel closes if setEnd(true) was called. exitView tears
 * everything down and sets mState to END.
 */
package com.calbenor.ble.mgsmart.ui.custom.ai

import android.Manifest
import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.iflytek.aiui.AIUIEvent
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.aiui.AIChatBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AINlpResult
import com.calbenor.ble.mgsmart.ui.adapter.pop.AIChatAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FunctionSettingAtv
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.aiui_layout.view.*
import java.util.concurrent.TimeUnit
import org.json.JSONException

class AIUILayout : BaseRelativeLayout {


    /**
     * Backs the adapter directly, so every change is followed by notifyDataSetChanged. Entries
     * made with 0 by addStartRecordMessage are user lines; onIATResult and onNlpResult overwrite
     * them while they are last. setTTS appends replies made with 1.
     */
    private lateinit var mChatList: MutableList<AIChatBean>
    private lateinit var mAdapter: AIChatAdapter
    /**
     * END marks a closed session. setTTS, the delayed restart and onError check for it so nothing
     * restarts after exitView.
     */
    var mState =
        AIState.END
    /**
     * When true, the end of TTS playback closes the panel instead of recording again. startTalk
     * clears it.
     */
    private var mIsEnd = false
    /**
     * Holds the pending 200 ms restart after an interruption. Each ball tap and exitView dispose
     * it, so a stale restart cannot fire.
     */
    var mStopDisposable: Disposable? = null

    /**
     * Ensures mAIListener is registered with AIManager only once per view instance.
     */
    private var mIsInitAIUI = false

    private var mListener: TalkToolsListener? = null
    fun setListener(listener: TalkToolsListener) {
        mListener = listener
    }

    /**
     * START_PLAY is set when speech is requested and PLAYING when TTS reports state 1. RESET marks
     * an interruption waiting for AIManager to come back.
     */
    enum class AIState {
        NONE, START_RECORD, END, RECORDING, PLAYING,START_PLAY,RESET
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun getLayoutId(): Int {
        return R.layout.aiui_layout
    }


    /**
     * Builds the list and adapter that other methods use; they are lateinit, so this must run
     * before startTalk or any callback.
     */
    override fun initAfter() {
        mAdapter = AIChatAdapter()
        mChatList = ArrayList()
        mAdapter.setNewInstance(mChatList)
        rvChat.adapter = mAdapter
        ivClose.setOnClickListener {
            exitView()
        }


        voiceBall.setBackgroundColor(Color.TRANSPARENT)


        tvSetting.setOnClickListener {
            ActivityUtils.startActivity(FunctionSettingAtv::class.java)
        }

        imgBall.setOnClickListener{
            // Any earlier delayed restart is cancelled before the tap is handled, so rapid taps
            // leave at most one pending.
            mStopDisposable?.dispose()
            when(mState){
                // Interrupting playback stops TTS and waits 200 ms on the main thread before
                // recording, unless exitView has set END in between.
                AIState.PLAYING->{
                    tvVoiceBall.text = "请稍候"
                    mState = AIState.RESET
                    AIManager.getInstance().stopTTS()
                    mStopDisposable = Observable.just(0).delay(200,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            if (mState!=AIState.END){
                                AIManager.getInstance().startRecord()
                            }
                        }
                }
                // Interrupting recording only resets. onStateEvent sees arg1 2 while RESET and
                // restarts recording. Taps in any other state do nothing.
                AIState.RECORDING->{
                    tvVoiceBall.text = "请稍候"
                    mState = AIState.RESET
                    AIManager.getInstance().reset()
                }
                else -> {}
            }
        }
    }

    private fun initAIUI() {
        if (mIsInitAIUI) return
        mIsInitAIUI = true
        AIManager.getInstance().setListener(mAIListener)
    }

    /**
     * 开始对话
     */
    fun startTalk() {
         // The hint line follows the stored continuous-dialog setting each time a session opens.
         if (MySPUtils.getAiContinuous()){
             tvSetting.text = "若需要关闭连续对话，请前往设置中开启>>"
        }else{
            tvSetting.text = "若需要开启连续对话，请前往设置中开启>>"
        }


        // The greeting and START_RECORD state are set before the permission check, so they also
        // apply when permissions are still missing.
        showHello()
        mState =
            AIState.START_RECORD
        /**
         * 权限确认后，去初始化AIUI
         */
        if (checkPermission()) {
            // The previous session's chat is dropped and mIsEnd cleared before recording starts
            // again.
            mIsEnd = false
            mChatList.clear()
                mAdapter.notifyDataSetChanged()
            initAIUI()
            showLayout()

                tvVoiceBall.text = "智能语音系统正在启动中..."
                AIManager.getInstance().startRecord()

        } else {
            // Without permission nothing is recorded. onGranted below is empty, so a session only
            // starts when startTalk is called again.
            openPermission()
        }
        voiceBall.playAnimation()
    }

    /**
     * 播报tts
     * @param text
     */
    fun setTTS(text: String) {
        // The greeting is hidden and AIManager reset even when the session has already ended; only
        // the speech and chat entry are skipped.
        hideHello()
        AIManager.getInstance().reset()
        if (mState == AIState.END){
            return
        }
        // Empty text starts no speech and leaves mState unchanged, yet an entry is still appended
        // below.
        if (!TextUtils.isEmpty(text)) {
            mState = AIState.START_PLAY
            AIManager.getInstance().startTTs(text)
        }

        mChatList.add(AIChatBean(1, text))
        mAdapter.notifyDataSetChanged()
        rvChat.scrollToPosition(mChatList.size - 1)
    }

    /**
     * Passing false only clears the flag; mState is left as it is.
     */
    fun setEnd(isEnd: Boolean) {
        mIsEnd = isEnd
        if (isEnd) {
            mState =
                AIState.END
        }
    }

    fun exitView() {
        // END is set first so callbacks arriving during teardown, such as onError or setTTS, treat
        // the session as closed.
        mState =
            AIState.END
        mStopDisposable?.dispose()
        AIManager.getInstance().stopRecord()
        AIManager.getInstance().stopTTS()
        AIManager.getInstance().reset()
        voiceBall.cancelAnimation()
        hideLayout()
    }

    /**
     * All three permissions must be granted. The check stops at the first one that is missing.
     */
    private fun checkPermission(): Boolean {
        val pm = context.packageManager
        var permission =
            PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.RECORD_AUDIO,
                AppUtils.getAppPackageName()
            )
        if (!permission) {
            return false
        }
        permission =
            PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                AppUtils.getAppPackageName()
            )
        if (!permission) {
            return false
        }
        permission =
            PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                AppUtils.getAppPackageName()
            )
        return permission
    }

    private fun openPermission() {
        // Requests the microphone and storage groups. The rationale dialog either asks again or
        // closes the panel.
        PermissionUtils.permission("MICROPHONE", "STORAGE")
            .rationale { activity: UtilsTransActivity?, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                AlertDialog.Builder(context)
                    .setTitle("系统提示")
                    .setIcon(R.mipmap.ic_wrong_red)
                    .setMessage("智能语音需要获取语音和文件权限，请同意权限请求")
                    .setPositiveButton("好的") { _, _ ->
                        shouldRequest.again(true)
                    }.setNegativeButton("暂时是不用") { _, _ ->
                        exitView()
                    }.setCancelable(false)
                    .create().show()
            }.callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    // Only permanently denied permissions get a dialog, which opens the app
                    // settings or closes the panel.
                    if (!permissionsDeniedForever.isEmpty()) {
                        AlertDialog.Builder(
                            context,
                            android.R.style.Theme_Material_Light_Dialog_Alert
                        )
                            .setIcon(R.mipmap.ic_wrong_red)
                            .setMessage("权限已被禁止，请手动打开.")
                            .setPositiveButton("好的") { _, _ ->
                                PermissionUtils.launchAppDetailsSettings()
                            }.setNegativeButton("暂时是不用") { _, _ ->
                                exitView()
                            }.setCancelable(false)
                            .create().show()
                    }
                }
            }).request()
    }

    /**
     * Receives every AIManager callback and maps each one to a state change and UI update for this
     * panel.
     */
    private val mAIListener: AIManager.AIListener = object : AIManager.AIListener {
        override fun onVADEvent(event: AIUIEvent) {
            when (event.arg1) {
                // The first placeholder of a session is added here because the chat is still
                // empty. Later rounds get theirs from onStartRecord, which adds one only when the
                // list is non-empty.
                0 -> {
                    //检测到开始说话
                    tvVoiceBall.text = "您也可以点击浮球，重新说"
                    mState = AIState.RECORDING
                    hideHello()
                    if (mChatList.isEmpty()) addStartRecordMessage()
                }
                // arg2 is passed straight to the wave view as the volume level.
                1 -> {
                    //说话音量
                    val volume = event.arg2
                    waveView.setVolume(volume)
                }
            }
        }

        override fun onTTSEvent(state: Int) {
            // The hint is updated on every TTS event; only states 1 and 5 change mState.
            tvVoiceBall.text = "点击浮球，可以打断我说话哦"
            when (state) {
                1 -> {
                    mState =
                        AIState.PLAYING
                    // State 1: playback has begun. mState becomes PLAYING so a ball tap interrupts
                    // it.
                    AIManager.getInstance().reset()
                }
                5 -> {
                    // State 5: playback finished. The panel closes if mIsEnd is set, otherwise
                    // recording restarts, in both cases only while the panel is visible.
                    mState =
                        AIState.NONE
                    if (mIsEnd && visibility==VISIBLE) {
                        exitView()
                    } else if(visibility==VISIBLE){
                        AIManager.getInstance().startRecord()
                    }
                }
            }
        }

        override fun onInvalid() {
            // mIsEnd is set first so that a later TTS completion also closes rather than records.
            setEnd(true)
            exitView()
        }

        override fun onStateEvent(event: AIUIEvent) {
            // Completes an interruption from a RECORDING tap. onStartRecord is called directly to
            // refresh the ball, wave and placeholder.
            if (event.arg1 == 2 && mState == AIState.RESET) {
                LogUtils.e("onStateEvent>>>重置")
                AIManager.getInstance().startRecord()
                onStartRecord()
            }
        }

        override fun onStartRecord() {
            AIManager.getInstance().stopTTS()
            tvVoiceBall.text = "请您说，我在听"
            // Speed 0.7 while listening against 0.2 in onStopRecord makes the ball show whether
            // the microphone is open.
            voiceBall.speed = 0.7f
            waveView.startRecord()
            if (mChatList.isNotEmpty()) addStartRecordMessage()
        }

        override fun onStopRecord() {
            mState =
                AIState.NONE
            voiceBall.speed = 0.2f
            waveView.stopRecord()
        }

        override fun onError(info: String) {
            // In END the teardown is repeated; otherwise the error text is only shown as a toast
            // and the session goes on.
            if (mState == AIState.END) {
                exitView()
            }else{
                ToastUtils.showShort(info)
            }
        }

        override fun onIATResult(result: String) {
            // Partial text only replaces a user placeholder at the end of the list; otherwise it
            // is dropped.
            if (mChatList.size > 0 && mChatList.last().chatFrom == 0) {
                mChatList.last().message = result
                mAdapter.notifyDataSetChanged()
            }
        }

        override fun onNlpResult(result: String) {
            try {


                // A result arriving after an interruption is discarded and recording starts again.
                if (mState == AIState.RESET) {
                    AIManager.getInstance().startRecord()
                    return
                }
                val bean = GsonUtils.fromJson(
                    result,
                    AINlpResult::class.java
                )
                val intent = bean.intent
                // Results without an intent, or arriving while the panel is hidden, are ignored
                // after parsing.
                if (intent == null || visibility != VISIBLE) return
                if (mChatList.size > 0 && mChatList.last().chatFrom == 0) {
                    mChatList.last().message = intent.text
                    mAdapter.notifyDataSetChanged()
                }
                // For the fixed service id, the listener gets isHit true unless the first semantic
                // intent is mg_ai_chat.
                if ("OS12377605525.mg_dev_control" == intent.service) {
                    if (intent.semantic.size > 0) {
                        val scheme = intent.semantic[0]
                        if ("mg_ai_chat" == scheme.intent) {
                            mListener?.onExecuteTalkCommand(result, false)
                            // setTTS runs before setEnd: with END already set, setTTS would return
                            // before speaking. After the goodbye plays, state 5 sees mIsEnd and
                            // closes the panel.
                            setTTS("好的，下次见")
                            setEnd(true)
                            return
                        }
                    }
                    mListener?.onExecuteTalkCommand(result, true)
                } else {
                    mListener?.onExecuteTalkCommand(result, false)
                    // Other services are passed on with isHit false. Their answer text is spoken,
                    // or the panel closes if there is none.
                    val message = intent.answer?.text ?: ""
                    if (!TextUtils.isEmpty(message)) {
                        setTTS(message)
                    } else {
                        exitView()
                    }
                }
            } catch (e: Exception) {
                // Parse failures and exceptions thrown by the listener, including its declared
                // JSONException, all close the panel.
                e.printStackTrace()
                exitView()
            }
        }
    }

    private fun executeTalkCommand() {
    }


    /**
     * visibility becomes VISIBLE at once while the show animation runs; a second call while
     * visible does nothing.
     */
    private fun showLayout() {
        if (visibility == VISIBLE) return
        MyAnimUtils.showAIUILayout(this).start()

        visibility = VISIBLE
    }

    /**
     * GONE is set only when the hide animation ends, so checks on VISIBLE still pass during the
     * fade.
     */
    private fun hideLayout() {
        if (visibility == GONE)
            return
        val hintAIUILayout = MyAnimUtils.hintAIUILayout(this)
        hintAIUILayout.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        hintAIUILayout.start()
    }

    private fun showHello() {
        llLaunch.visibility = VISIBLE
        val animation = AnimationUtils.loadAnimation(
            context, R.anim.ai_launch_alpha_enter
        )
        // fillAfter keeps the greeting at its final animation frame once the animation completes.
        animation.fillAfter = true
        llLaunch.startAnimation(animation)
    }

    /**
     * Returns when the greeting is already GONE; otherwise it fades out and is set GONE when the
     * animation ends.
     */
    internal fun hideHello() {
        if (llLaunch.visibility == GONE)
            return
        val animation = AnimationUtils.loadAnimation(
            context, R.anim.ai_launch_alpha_outer
        )
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                llLaunch.visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        llLaunch.startAnimation(animation)
    }

    /**
     * Appends the "..." user line that recognition and NLP text later overwrite, and scrolls to
     * it.
     */
    internal fun addStartRecordMessage() {
        mChatList.add(AIChatBean(0, "..."))
        mAdapter.notifyDataSetChanged()
        rvChat.scrollToPosition((mChatList.size - 1))
    }

    /**
     * Receives the raw NLP JSON. isHit is true only for results of the fixed service id that are
     * not the mg_ai_chat intent.
     */
    interface TalkToolsListener {
        @Throws(JSONException::class)
        fun onExecuteTalkCommand(result: String?, isHit: Boolean)
    }
}

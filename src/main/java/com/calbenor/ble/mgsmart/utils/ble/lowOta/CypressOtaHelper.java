/*
 * Uploads a firmware image over a transport supplied by the caller, driven as a message-based
 * state machine. The caller sets the file path, then calls start with the block size and
 * size-field width. Each state sends one command or data block through Callback.cbSendCommand or
 * cbSendData, and the caller reports each write's completion through onCommandSent or onDataSent,
 * which post events to the machine. The run goes prepare, announce size, stream blocks while
 * accumulating a CRC32, send the CRC, optionally send a 16-byte security record, then report the
 * outcome through onFinish. All state changes run on one HandlerThread, and a 10-second timer per
 * state turns silence into STATUS_TIMEOUT.
 */
package com.calbenor.ble.mgsmart.utils.ble.lowOta;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralrirex.ble.lib.AppUtil;
import com.ralrirex.ble.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CypressOtaHelper
{


    public static final byte COMMAND_SET_SIGN = (byte)0xFF;
    public static final byte COMMAND_GET_ID = (byte)0xFE;
    public static final byte COMMAND_GET_SIGN_STATUS = (byte)0xFD;

    public static final int COMMAND_PREPARE_DOWNLOAD = 0x01;
    public static final int COMMAND_DOWNLOAD = 0x02;
    public static final int COMMAND_VERIFY = 0x03;
    public static final int COMMAND_SECURITY_VERIFY = 0x09;
    /**
     * Codes 0x00 to 0x0C are compared against the statuses the caller returns from the callback or
     * passes to onCommandSent and onDataSent. Here only STATUS_OK and
     * STATUS_WAITING_FOR_SECURITY_INFO change the flow; every other non-OK value ends the run with
     * that code.
     */
    public static final int STATUS_OK = 0x00;
    public static final int STATUS_UNSUPPORTED_COMMAND = 0x01;
    public static final int STATUS_ILLEGAL_STATE = 0x02;
    public static final int STATUS_VERIFICATION_FAILED = 0x03;
    public static final int STATUS_INVALID_IMAGE = 0x04;
    public static final int STATUS_INVALID_IMAGE_SIZE = 0x05;
    public static final int STATUS_MORE_DATA = 0x06;
    public static final int STATUS_INVALID_APPID = 0x07;
    public static final int STATUS_INVALID_VERSION = 0x08;
    public static final int STATUS_DISCONNECT = 0x09;
    public static final int STATUS_BAD_PARAM = 0x0A;
    public static final int STATUS_WAITING_FOR_SECURITY_INFO = 0x0B;
    public static final int STATUS_VERIFY_SECURITY_INFO_FAILED = 0x0C;

    /**
     * These codes are produced locally: an invalid path from initDataTransfer, an I/O error from
     * transferDataBlock, a timeout from the state timer, an abort from stop, and unknown when no
     * callback is set. They reach onFinish exactly like transport codes.
     */
    public static final int STATUS_INVALID_FILE_PATH = 0xFD;
    public static final int STATUS_IO_ERROR = 0xFE;
    public static final int STATUS_TIMEOUT = 0xFC;
    public static final int STATUS_ABORT = 0xFB;
    public static final int STATUS_UNKNOWN = 0xFF;

    /**
     * Largest data block per cbSendData call, overwritten by start. With a 50-byte patch and a
     * value of 20, the blocks are 20, 20 and 10 bytes.
     */
    public int mtu_size = 20;
    /**
     * Width in bytes of the patch-size field in the download command: 2 when start receives
     * len_size_type 2, otherwise 4.
     */
    public int patch_len_size = 2;


    private static final boolean debug_enable = false;
    private static final String TAG = CypressOtaHelper.class.getSimpleName();

    private static final int EVENT_DISCONNECTED = 2;
    private static final int EVENT_NOTIFY_SENT = 3;
    private static final int EVENT_DATA_SENT = 4;
    private static final int EVENT_COMMAND_SENT = 5;
    private static final int EVENT_ABORT = 6;
    private static final int EVENT_TIMEOUT = 7;

    private Callback mCallback;
    private StateMachine mStateMachine;

    /**
     * Open only while DataTransferState is current; it is opened by initDataTransfer and closed by
     * deinitDataTransfer.
     */
    private BufferedInputStream mInputStream;
    /**
     * Number of bytes to stream, set by setPatchFilePath. It excludes the 40-byte tail when the
     * security marker is found.
     */
    private int mPatchSize;
    private AppUtil.CRC32 mCrc32;
    private String mPatchFilePath;
    /**
     * Bytes already read and handed to the transport; the CRC covers exactly these bytes.
     */
    private int mOffset;

    /**
     * Last 40 bytes of the patch file, filled by setPatchFilePath. Bytes 24 to 39 become the
     * payload of the security-verify command.
     */
    private byte[] securityData = new byte[40];

    private boolean isSecurityOta =false;
    /**
     * Eight-byte marker checked against the file tail to choose between the plain and the secure
     * layout.
     */
    private final byte[] securityPre = new byte[]{26,-122,42,-37, 35,-123,-63,-17};

    /**
     * Starts a dedicated HandlerThread so that every state callback and timer runs on one looper,
     * serialised and off the caller's thread.
     */
    public CypressOtaHelper(Context context, Callback callback)
    {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        Looper looper = thread.getLooper();
        mStateMachine = new StateMachine(looper);
        mCallback = callback;
    }

    /**
     * Only posts an event, so it may be called from any thread; the state current when the message
     * is handled decides what the status means.
     */
    public void onCommandSent(int status)
    {
        ota_dbg("onCommandSent: " + status);
        mStateMachine.postEvent(EVENT_COMMAND_SENT, status);
    }

    public void onDataSent(int status)
    {
        ota_dbg("onDataSent: " + status);
        mStateMachine.postEvent(EVENT_DATA_SENT, status);
    }

    /**
     * Must be called before start, because the later states read mPatchSize and securityData from
     * here. Open and read failures are printed rather than thrown, so the size and flag are still
     * derived from the file length and whatever securityData holds.
     */
    public void setPatchFilePath(String value)
    {
        mPatchFilePath = value;
        File file = new File(mPatchFilePath);
        if (!file.exists())
            ota_dbg("file not exist " + value);

        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            bufferedInputStream.skip((int)(file.length() - securityData.length));
            bufferedInputStream.read(securityData,0,securityData.length);
            bufferedInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Util.byte_equal receives the marker, the tail, 16 and 8. On a match the file is treated
        // as image plus 40-byte trailer, so only the leading bytes are streamed: a 10040-byte file
        // gives an mPatchSize of 10000.
        if(Util.byte_equal(securityPre,securityData,16,8)) {
            isSecurityOta = true;
            mPatchSize = (int) (file.length() - securityData.length);
        }else{
            isSecurityOta = false;
            mPatchSize =(int)file.length();
        }
        Log.w(TAG, ""+isSecurityOta+" "+ "read tail " + Util.byte2HexStr(securityData) + "   "+Util.byte2HexStr(securityData).length());
        Log.w(TAG, ""+isSecurityOta+" "+ "read tail " + securityData[0]);
        ota_dbg("file size: " + mPatchSize);
    }

    /**
     * A start while a run is active updates mtu_size and patch_len_size, which later blocks then
     * use, but does not restart the machine.
     */
    public void start(int mtu,int len_size_type)
    {
        ota_dbg("start: " + mtu+ " " + len_size_type);
        if (len_size_type == 2)
            patch_len_size = 2;
        else
            patch_len_size = 4;

        mtu_size = mtu;
        if (null != mStateMachine)
            mStateMachine.start();
    }

    /**
     * Posts an abort event. Every state except IdleState moves to FinishState with STATUS_ABORT;
     * IdleState ignores it.
     */
    public void stop()
    {
        ota_dbg("stop");
        if (null != mStateMachine)
            mStateMachine.stop();
    }

    /**
     * Returns the callback's immediate status. Any non-OK value makes the calling state finish at
     * once, while OK means waiting for onCommandSent.
     */
    private int sendCommand(byte[] data)
    {
        ota_dbg("sendCommand " + Util.byte2HexStr(data));
        if (null != mCallback)
            return mCallback.cbSendCommand(data);
        return STATUS_UNKNOWN; 
    }

    private int sendUpgradeData(byte[] data)
    {
        ota_dbg("sendUpgradeData   "+data.length+"   "+Util.byte2HexStr(data));
        if (null != mCallback)
            return mCallback.cbSendData(data);
        return STATUS_UNKNOWN;
    }

    /**
     * Opens a fresh stream from the start of the file each time DataTransferState is entered, and
     * always resets mOffset and the CRC. A null path, or an open that throws, leaves the status at
     * STATUS_INVALID_FILE_PATH, because OK is set only after the stream exists.
     */
    private int initDataTransfer()
    {
        ota_dbg("initDataTransfer ");
        int status = STATUS_INVALID_FILE_PATH;
        try
        {
            if (null != mPatchFilePath)
            {
                File file = new File(mPatchFilePath);

                FileInputStream inputStream = new FileInputStream(file);
                mInputStream = new BufferedInputStream(inputStream);
                status = STATUS_OK;
            }
        } catch (Exception e)
        {
            ota_dbg("initDataTransfer(), e = " + e);
        }

        mOffset = 0;
        mCrc32 = new AppUtil.CRC32();
        return status;
    }

    /**
     * Runs from DataTransferState.exit on every way out. Close errors are swallowed, and the field
     * is cleared regardless.
     */
    private void deinitDataTransfer()
    {
        ota_dbg("deinitDataTransfer ");
        try
        {
            if (null != mInputStream)
            {
                mInputStream.close();
            }
        } catch (IOException e)
        {

        } finally
        {
            mInputStream = null;
        }
    }

    /**
     * Sends the smaller of the remaining bytes and mtu_size. mOffset and the CRC advance before
     * the send result is known, so a failed send still counts, and the caller ends the run on it.
     */
    private int transferDataBlock()
    {
        ota_dbg("transferDataBlock ");
        int status = STATUS_OK;
        try
        {
            int blockSize = mPatchSize - mOffset;
            if (blockSize > mtu_size)
                blockSize = mtu_size;

            byte[] dataBlock = new byte[blockSize];
            mInputStream.read(dataBlock, 0, blockSize);
            mCrc32.update(dataBlock, 0, blockSize);
            mOffset = mOffset + blockSize;
            status = sendUpgradeData(dataBlock);
        } catch (IOException e)
        {
            ota_dbg("transferDataBlock, e = " + e);
            status = STATUS_IO_ERROR;
        }
        return status;
    }

    /**
     * The percentage uses integer division: 45 of 60 bytes gives 4500/60 = 75.
     */
    private void handleProgress()
    {
        ota_dbg("handleProgress(), mOffset = " + mOffset + ", mPatchSize = " + mPatchSize);
        if (null != mCallback)
        {
            mCallback.onProgress(mOffset, mOffset * 100 / mPatchSize);
        }
    }

    private void handleFinish(int status)
    {
        ota_dbg("handleFinish " + status);
        if (null != mCallback)
        {
            mCallback.onFinish(status);
        }
    }

    /**
     * The two cb methods must return STATUS_OK once a write is queued; the real outcome comes back
     * later through onCommandSent or onDataSent. onProgress and onFinish are called on the
     * helper's HandlerThread.
     */
    public interface Callback
    {
        int cbSendCommand(byte[] data);

        int cbSendData(byte[] data);

        void onProgress(int finished, int percent);

        void onFinish(int status);
    }

    /**
     * Every transition, event and timeout arrives as a message on the helper's looper, so state
     * code never runs concurrently with itself.
     */
    private final class StateMachine extends Handler
    {
        private static final int MSG_TRANSITION_TO = 0x01;
        private static final int MSG_PROCESS_EVENT = 0x02;
        private static final int MSG_TIMEOUT = 0x03;
        private static final int MSG_QUIT = 0x04;

        /**
         * Per-state inactivity limit in milliseconds.
         */
        private static final int STATE_TIMEOUT = 10000;

        private final State STATE_IDLE = new IdleState();
        private final State STATE_PREPRARE_DOWNLOAD = new PrepareDownloadState();
        private final State STATE_READY_FOR_DOWNLOAD = new ReadyForDownloadState();
        private final State STATE_DATA_TRANSFER = new DataTransferState();
        private final State STATE_VERIFICATION = new VerificationState();
        private final State STATE_SECURITY_VERIFICATION =  new SecurityVerificationState();
        private final State STATE_FINISH = new FinishState();


        /**
         * Starts as IdleState, whose empty exit makes the first transition harmless.
         */
        private State mCurrState;
        /**
         * True from start until quit runs or a verification step clears it. It gates start and
         * EVENT_DISCONNECTED handling.
         */
        private boolean mIsRunning;

        public StateMachine(Looper looper)
        {
            super(looper);
            mIsRunning = false;
            mCurrState = STATE_IDLE;
        }

        public void start()
        {
            if (!mIsRunning)
            {
                mIsRunning = true;
                transitionTo(STATE_PREPRARE_DOWNLOAD, STATUS_OK);
            }
        }

        public void stop()
        {
            ota_dbg("###stop");
            postEvent(EVENT_ABORT, STATUS_ABORT);
        }

        public void quit()
        {
            ota_dbg("###quit");
            sendMessage(obtainMessage(StateMachine.MSG_QUIT));
        }

        public void postEvent(int event, int status)
        {
            sendMessage(obtainMessage(StateMachine.MSG_PROCESS_EVENT, event, status));
        }

        /**
         * Event messages carry the event in arg1 and the status in arg2; transition messages carry
         * the status in arg1 and the target state in obj.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_TRANSITION_TO:
                    handleTransitionTo((State) msg.obj, msg.arg1);
                    break;
                case MSG_PROCESS_EVENT:
                    handleProcessEvent(msg.arg1, msg.arg2);
                    break;
                case MSG_QUIT:
                    handleQuit();
                    break;
                case MSG_TIMEOUT:
                    handleProcessEvent(EVENT_TIMEOUT, STATUS_TIMEOUT);
                    break;
            }
        }

        /**
         * Transitions are queued 200 ms ahead rather than applied at once, so an event handled
         * before then still goes to the old state. Because enter can itself call transitionTo
         * (FinishState, or a failed send), queueing also keeps enter and exit calls from nesting.
         */
        private void transitionTo(State state, int status)
        {
            ota_dbg("transitionTo state = " + state);
            Message message = obtainMessage(StateMachine.MSG_TRANSITION_TO);
            message.arg1 = status;
            message.obj = state;
            sendMessageDelayed(message, 200);
        }

        /**
         * Schedules a single MSG_TIMEOUT 10 s ahead; stopTimeout removes every pending one.
         */
        private void startTimeout()
        {
            Message message = obtainMessage(StateMachine.MSG_TIMEOUT);
            sendMessageDelayed(message, STATE_TIMEOUT);
        }

        private void stopTimeout()
        {
            removeMessages(StateMachine.MSG_TIMEOUT);
        }

        /**
         * The old state's exit runs first, clearing its timer or, for FinishState, delivering
         * onFinish. Only then is the status stored on the new state and enter called.
         */
        private void handleTransitionTo(State state, int status)
        {
            ota_dbg("handleTransitionTo mCurrState = " + mCurrState + ", state = " + state);
            mCurrState.exit();
            mCurrState = state;
            mCurrState.setStatus(status);
            mCurrState.enter();
        }

        private void handleProcessEvent(int event, int status)
        {
            ota_dbg("handleProcessEvent mCurrState = " + mCurrState + ", event = " + event + ", status = " + status);

            if (null != mCurrState)
                mCurrState.processEvent(event, status);
        }

        private void handleQuit()
        {
            ota_dbg("handleQuit");
            mIsRunning = false;
        }

        /**
         * Shared behaviour of the working states: enter arms the timeout, exit disarms it, and an
         * abort or timeout sends the machine to FinishState carrying the event's status.
         */
        private class State
        {
            private int mStatus;

            protected State()
            {

            }

            public void setStatus(int status)
            {
                mStatus = status;
            }

            public int getStatus()
            {
                return mStatus;
            }

            public void enter()
            {
                startTimeout();
            }

            public void exit()
            {
                stopTimeout();
            }

            public void processEvent(int event, int status)
            {
                switch (event)
                {
                    // A disconnect finishes the run only while mIsRunning is set, so it is ignored
                    // after a verification step has cleared the flag.
                    case EVENT_DISCONNECTED:
                        if (mIsRunning)
                            transitionTo(STATE_FINISH, status);
                        break;
                    case EVENT_ABORT:
                    case EVENT_TIMEOUT:
                        transitionTo(STATE_FINISH, status);
                        break;
                }
            }
        }

        /**
         * Resting state before start and after finish. It overrides enter and exit so no timer is
         * armed, and it ignores every event.
         */
        private final class IdleState extends State
        {
            @Override
            public void enter()
            {
                // MSG_QUIT only clears mIsRunning, which lets start begin a new run.
                quit();
            }

            @Override
            public void exit()
            {

            }

            @Override
            public void processEvent(int event, int status)
            {

            }

            @Override
            public String toString()
            {
                return "IdleState";
            }
        }

        private final class PrepareDownloadState extends State
        {
            @Override
            public void enter()
            {
                super.enter();
                ota_dbg("enter PrepareDownloadState");
                // One-byte prepare command. The state then waits for onCommandSent and advances
                // only on STATUS_OK.
                byte[] command = new byte[]{
                        COMMAND_PREPARE_DOWNLOAD
                };

                int status = sendCommand(command);
                if (status != STATUS_OK)
                    transitionTo(STATE_FINISH, status);
            }

            @Override
            public void processEvent(int event, int status)
            {
                switch (event)
                {
                    case EVENT_COMMAND_SENT:
                        if (status == STATUS_OK)
                            transitionTo(STATE_READY_FOR_DOWNLOAD, status);
                        else
                            transitionTo(STATE_FINISH, status);
                        break;
                    default:
                        super.processEvent(event, status);
                        break;
                }
            }

            @Override
            public String toString()
            {
                return "PrepareDownloadState";
            }
        }

        private final class ReadyForDownloadState extends State
        {
            @Override
            public void enter()
            {
                super.enter();
                ota_dbg("enter ReadyForDownloadState " + patch_len_size);
                byte[] command = null;
                // The size is written from index 1 in 4 bytes by Util.int2byte or in 2 bytes by
                // Util.short2byte. The short cast keeps only the low 16 bits, so a 70000-byte
                // patch is sent as 4464.
                if (patch_len_size == 4)
                {
                    command = new byte[5];
                    command[0] = COMMAND_DOWNLOAD;
                    Util.int2byte(mPatchSize, command, 1);
                } else
                {
                    command = new byte[3];
                    command[0] = COMMAND_DOWNLOAD;
                    Util.short2byte((short) mPatchSize, command, 1);
                }

                int status = sendCommand(command);
                if (status != STATUS_OK)
                    transitionTo(STATE_FINISH, status);
            }

            @Override
            public void processEvent(int event, int status)
            {
                switch (event)
                {
                    case EVENT_COMMAND_SENT:
                        if (status == STATUS_OK)
                            transitionTo(STATE_DATA_TRANSFER, status);
                        else
                            transitionTo(STATE_FINISH, status);
                        break;
                    default:
                        super.processEvent(event, status);
                        break;
                }
            }

            @Override
            public String toString()
            {
                return "ReadyForDownloadState";
            }
        }

        private final class DataTransferState extends State
        {
            @Override
            public void enter()
            {
                super.enter();
                ota_dbg("enter DataTransferState");

                // Opens the file and sends only the first block. Later blocks go out from
                // processEvent, one per EVENT_DATA_SENT, so only one block is outstanding at a
                // time.
                int status = initDataTransfer();
                if (status == STATUS_OK)
                    status = transferDataBlock();

                if (status != STATUS_OK)
                    transitionTo(STATE_FINISH, status);
            }

            @Override
            public void processEvent(int event, int status)
            {
                switch (event)
                {
                    case EVENT_DATA_SENT:
                        // The timer is re-armed per block, stopped on each acknowledgement and
                        // restarted before the next send, so each block gets its own 10 s window.
                        stopTimeout();
                        if (status == STATUS_OK)
                        {
                            handleProgress();
                            // Exact equality works because the last block is trimmed to the
                            // remaining byte count.
                            if (mPatchSize == mOffset)
                                transitionTo(STATE_VERIFICATION, status);
                            else
                            {
                                startTimeout();
                                status = transferDataBlock();
                            }
                        }

                        // Covers both a failed acknowledgement and a failed send of the next
                        // block.
                        if (status != STATUS_OK)
                            transitionTo(STATE_FINISH, status);

                        break;
                    default:
                        super.processEvent(event, status);
                        break;
                }
            }

            @Override
            public void exit()
            {
                super.exit();
                // Closing here covers success, error, abort and timeout alike, since each of them
                // leaves through a transition.
                deinitDataTransfer();
            }

            @Override
            public String toString()
            {
                return "DataTransferState";
            }
        }

        private final class VerificationState extends State
        {
            @Override
            public void enter()
            {
                super.enter();
                ota_dbg("enter VerificationState");

                // Command 0x03 followed by the CRC32 of every streamed byte, written from index 1
                // by Util.int2byte.
                byte[] command = new byte[5];
                command[0] = COMMAND_VERIFY;
                ota_dbg("enter VerificationState"+mCrc32.getValue());
                Util.int2byte(mCrc32.getValue(), command, 1);

                int status = sendCommand(command);
                if (status != STATUS_OK)
                    transitionTo(STATE_FINISH, status);
            }

            @Override
            public void processEvent(int event, int status)
            {
                switch (event)
                {
                    case EVENT_COMMAND_SENT:
                        // STATUS_WAITING_FOR_SECURITY_INFO leads to the security step. Any other
                        // status, STATUS_OK included, ends the run with that status, and
                        // mIsRunning is cleared first so that start will accept a new run.
                        if(status == STATUS_WAITING_FOR_SECURITY_INFO)
                            transitionTo(STATE_SECURITY_VERIFICATION,status);
                        else
                        {
                            mIsRunning=false;
                            transitionTo(STATE_FINISH, status);
                        }
                        break;
                    default:
                        super.processEvent(event, status);
                        break;
                }
            }

            @Override
            public String toString()
            {
                return "VerificationState";
            }
        }

        private final class SecurityVerificationState extends State{

            @Override
            public void enter() {
                super.enter();

                ota_dbg("enter SecurityVerificationState");

                // Command 0x09 followed by 16 bytes copied from offset 24 of the file tail read in
                // setPatchFilePath.
                int length = 1 + 16;
                byte[] command = new byte[length];
                command[0] = COMMAND_SECURITY_VERIFY;

                System.arraycopy(securityData,24,command,1,16);

                int status = sendCommand(command);
                if (status != STATUS_OK)
                    transitionTo(STATE_FINISH, status);
            }

            @Override
            public void processEvent(int event, int status) {
                switch (event)
                {
                    case EVENT_COMMAND_SENT:
                        // Whatever status the security command reports becomes the final result of
                        // the run.
                        mIsRunning=false;
                        transitionTo(STATE_FINISH, status);
                        break;
                    default:
                        super.processEvent(event, status);
                        break;
                }
            }

            @Override
            public String toString() {
                return "SecurityVerificationState";
            }
        }

        /**
         * Transient state: enter arms no timer and immediately queues IdleState. The status stored
         * on entry is handed to onFinish from exit, about 200 ms later.
         */
        private final class FinishState extends State
        {
            @Override
            public void enter()
            {
                ota_dbg("enter FinishState");
                transitionTo(STATE_IDLE, STATUS_OK);
            }

            @Override
            public void exit()
            {
                int status = getStatus();
                handleFinish(status);
            }

            @Override
            public String toString()
            {
                return "FinishState";
            }
        }
    }

    /**
     * The body is empty, so every debug message in this class is discarded; only the Log.w lines
     * in setPatchFilePath produce output.
     */
    void ota_dbg(String dbg)
    {
    }
}

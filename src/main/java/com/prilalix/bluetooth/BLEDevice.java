/*
 * Runs a framed command and reply protocol with a Bluetooth LE terminal that handles cards, PINs,
 * signatures and firmware updates. It connects over GATT, writes each command in 20-byte chunks,
 * reassembles replies from a shared receive buffer, and moves one TransactionState through version
 * query, transaction type, display, PIN, issuer response, signature, receipt phone number, update
 * and G2 clearing steps. connect repeats connectAndTransact, which blocks in receiveLoop while a
 * TimeoutThread re-sends or gives up on commands that get no answer; each frame with a valid CRC
 * goes to parseResponse, whose branch on step and statusFlag picks the next send method. The
 * application steers the flow through startTransaction, handleMessage, resumeTransaction and
 * startUpdate, and hears back only through notifyUi. init must run first to get the adapter and
 * create state, and shutdown or destroy clear the shared fields through resetState.
 */
package com.prilalix.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * The fields are shared by several threads: connect's caller runs the session and receiveLoop, a
 * TimeoutThread runs beside it, and the application calls handleMessage, startTransaction and
 * startUpdate from its own threads. rxBuffer is filled outside the methods here and drained by
 * receiveLoop under rxLock. pendingCount together with waiting decides whether sendTrackType
 * starts another transaction or ends the run. trackType, transAmount, transAmountBack, displayText
 * and runTimes are pending parameters that reach state only when resultPending is set. updating,
 * changed under signLock, is the flag startUpdate waits on.
 */
@SuppressLint("NewApi")
public abstract class BLEDevice extends BleBase {
    // 蓝牙设备适配器
    private BluetoothAdapter adapter = null;
    // 设备搜索结果
    List<Map<String, String>> scanResults = new ArrayList<>();
    // 接收缓冲区
    ByteBuffer rxBuffer = ByteBuffer.allocate(1024);
    // 正在搜索蓝牙设备
    private boolean scanning = false;
    // 连接流程是否正在运行
    private boolean trackRunning = false;
    // 当前连接的交易状态
    TransactionState state = null;

    // 待处理交易笔数
    private int pendingCount = 0;
    // 等待交易中(为0笔时)
    private boolean waiting = false;
    // 连接会话进行中
    volatile boolean busy = false;
    // 签名错误次数
    private int signErrorCount = 0;
    // 签名数据接收缓冲区
    private ByteArrayOutputStream signBuffer =
            new ByteArrayOutputStream(20480);
    // 签名数据数据包计数
    private byte signPackageNum = 0;
    // 升级进行中
    private boolean updating = false;
    // 重发指令后正在等待来自硬件的回复
    private boolean awaitingReply = false;

    // 交易日期(yyMMdd)
    private String date = null;
    // 交易类型
    private int trackType = 0;
    // 交易金额
    private String transAmount = null;
    /**
     * Second amount given with the transaction parameters; sendTrackType turns it into 6 bytes
     * only when it is exactly 12 hex characters long, and resetState clears it with the other
     * pending parameters.
     */
    private String transAmountBack = null;
    // 显示文字
    private String displayText = null;
    // 本次交易重复执行次数
    private int runTimes = 0;
    // 有待生效的交易参数
    private boolean resultPending = false;

    // 广播接收器注册标志
    private final Semaphore receiverRegistered = new Semaphore(1);
    // 数据接收互斥锁
    final Semaphore rxLock = new Semaphore(1);
    // 更新过程信号量
    private final Semaphore updateLock = new Semaphore(1);
    // 升级标志互斥锁
    private final Semaphore signLock = new Semaphore(1);

    // 写入
    final Semaphore writeLock = new Semaphore(1);

    // 外部存储
    private File storageDir = Environment.getExternalStorageDirectory();
    // 待升级数据缓冲区
    private ByteBuffer fileBuffer = ByteBuffer.allocate(2048);
    // 升级回读数据缓冲区
    private ByteBuffer updateBuffer = ByteBuffer.allocate(2048);
    // 最后发送的升级数据(用于重发)
    private byte[] pendingData = null;
    // 需要升级的更新类型
    private byte updateType = 0;
    // 升级文件读取器
    private BufferedReader updateReader = null;
    // 升级的路径
    private String updatePath = null;
    // 升级文件行数
    private int updateLineCount = 0;
    // 升级文件当前行索引
    private int updateIndex = 0;
    // 重试升级
    private int updateRetryCount = 0;
    // 是否支持G2增强型指令
    private boolean g2Flag = true;
    // 是否已搜到设备
    private boolean deviceFound = false;
    // 设备版本信息
    Map<String, String> versionInfo = new HashMap<>();

    /**
     * Native method from the library loaded in the static block below; parseResponse passes it the
     * first 8 bytes of the device's 10-byte reply as hex at update sub-step 8 and copies the first
     * 8 bytes of the hex it returns into the verify frame, so the result must hold at least 16 hex
     * digits.
     */
    private static native String GetKeys(String data);

    static {
        // 加载so库
        System.loadLibrary("myLib");
    }

    // 设备状态广播接收
    private final BroadcastReceiver stateReceiver = new StateReceiver(this);

    // 搜索回调
    private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    // GATT 回调
    private final BluetoothGattCallback gattCallback = new GattCallback(this);

    /**
     * @Description: 响应解析
     * @param transaction
     * @param data
     * @return: 0 成功，1 数据错误
     **/
    @SuppressLint("DefaultLocale")
    private int parseResponse(TransactionState transaction, byte[] data) {
        // Checks that data is one whole frame: 5A 5A, a length byte len, len bytes of TLV data,
        // then the CRC high byte and low byte, so a frame is always len + 5 bytes; a length byte
        // of 6 gives an 11-byte frame. On a bad frame it asks the device to resend and returns 1.
        // On a good frame it collects the known tags and, from transaction.step and statusFlag,
        // sends the next command and posts results through notifyUi. receiveLoop only pulses
        // TimeoutThread when this returns 0.
        int error = 0;
        // Without a state there is no gatt to resend on, so this case returns before the resend
        // path below.
        if (transaction == null) {
            return 1;
        }
        if (data == null) {
            error = 1;
            log("Data buf is null");
        } else if (data.length > 3 && data.length == (data[2] & 0xff) + 5) {
            if (data[0] == 0x5a && data[1] == 0x5a) {
                // The CRC covers the whole frame before its last two bytes, header and length
                // included, and is compared high byte first.
                short crc = calcCrc(data, 0, data.length - 2);
                if (data[data.length - 2] != (byte) ((crc >> 8) & 0xff) ||
                        data[data.length - 1] != (byte) (crc & 0xff)) {
                    error = 1;
                    Log.e("BLETooth", "CRC验证失败");
                    log("CRC is ERROR");
                }
            } else {
                error = 1;
                Log.e("BLETooth", "数据头不正确");
                log("Incorrect data head");
            }
        } else {
            error = 1;
            Log.e("BLETooth", "数据长度不足");
            log("Data shortage of length");
        }
        // Error path: only the transaction-type, issuer-response, signature, phone-number and PIN
        // steps get an immediate resend request here; frames for version, display, update and
        // clear steps get none from this method.
        if (error == 1) {
            // 数据异常，请求重发
            switch (transaction.step) {
                case 2: // 交易类型
                case 3: // 发卡方验证结果
                case 4: // 签名
                case 5: // 手机号
                case 6: // pin数据
                    resendCommand(transaction);
                    break;
                default:
                    break;
            }
            return 1;
        }
        // TLV data runs from index 3 up to, but not including, index tlvLen + 3, which is where
        // the CRC begins.
        int tlvLen = data[2] & 0xff;

        // Bit n - 1 records that tag n was seen: TAG_02 sets 2, TAG_03 4, TAG_05 16, TAG_06 32,
        // TAG_08 128 and TAG_0B 1024. A later test such as (tags & 255) == 134 is true only when
        // TAG_02, TAG_03 and TAG_08 are present and no other tag from 1 to 8.
        int tags = 0;

        // Each buffer stays null unless its tag arrives, so every use below is guarded by the
        // matching bit in tags.
        byte[] bufTag_02 = null;
        byte[] bufTag_03 = null;
        byte[] bufTag_05 = null;
        byte[] bufTag_06 = null;
        byte[] bufTag_08 = null;
        byte[] bufTag_0B = null;

        String recvTags = "ReceTag: ";

        // Each element is one tag byte, one length byte and that many value bytes. Example: bytes
        // 03 01 09 starting at index 3 store TAG_03 = {09} and leave index at 6, the start of the
        // next element.
        int index = 3;
        while (index < tlvLen + 3) {
            // Rejects an element whose header or value would run past the TLV area, so the copy
            // loop below never reads the CRC bytes or beyond the array; the whole frame then
            // returns 1 without a resend request.
            if (index + 2 > tlvLen + 3 ||
                    index + 2 + (data[index + 1] & 0xff) > tlvLen + 3) {
                Log.e("BLETooth", "TLV长度不正确");
                log("TLV length is ERROR");
                return 1;
            }
            byte tag = data[index];
            // The length byte is read unsigned, so a value byte count of up to 255 is possible.
            int cnt = data[++index] & 0xff;
            byte[] buf = new byte[cnt];
            for (int i = 0; i < cnt; i++) {
                buf[i] = data[++index];
            }
            // Moves index past the last value byte onto the next element's tag.
            index++;
            // A repeated tag overwrites the earlier value and sets the same bit again; tags other
            // than 2, 3, 5, 6, 8 and 11 are read past and dropped.
            switch (tag) {
                case 2: // TAG_02
                    bufTag_02 = buf;
                    tags |= 2;
                    break;
                case 3: // TAG_03
                    bufTag_03 = buf;
                    tags |= 4;
                    break;
                case 5: // TAG_05
                    bufTag_05 = buf;
                    tags |= 16;
                    break;
                case 6: // TAG_06
                    bufTag_06 = buf;
                    tags |= 32;
                    break;
                case 8: // TAG_08
                    bufTag_08 = buf;
                    tags |= 128;
                    break;
                case 11:
                    bufTag_0B = buf;
                    tags |= 1024;
                    break;
                default:
                    break;
            }
        }
        // Only bits 0 to 7 are named in the log text, so TAG_0B is never listed even when it
        // arrived; e.g. tags 134 logs TAG_02, TAG_03 and TAG_08.
        for (int i = 0; i < 8; i++) {
            if ((tags & (1 << i)) > 0) {
                recvTags = recvTags + "TAG_0" + (i + 1);
            }
        }
        log(recvTags);
        // TAG_03's first byte is the command code, the same value each send method writes into
        // commandTag[2], and each step below compares it with the code it sent. A frame without
        // TAG_03 returns 1 but gets no resend.
        if ((tags & 4) == 0) {
            error = 1;
            // 缺少关键域
            Log.e("BLETooth", "缺少关键域TAG_03");
            log("There is no TAG_03");
        } else {
            // 电量
            if ((tags & 128) == 128) {
                // The battery value arrives in tens of percent: a TAG_08 value of 7 is shown as
                // "70%" through message 4.
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = "电量：" + bufTag_08[0] + "0%";
                notifyUi(msg);
            }
            // 上报 TAG_0B 数据
            if ((tags & 65280) == 1024) {
                // (tags & 65280) == 1024 masks bits 8 to 15; since only TAG_0B sets a bit in that
                // range, the test is true exactly when TAG_0B arrived. Its bytes are posted as hex
                // with message 43534, arg1 0.
                byte[] buf = new byte[bufTag_0B.length];
                for (int i = 0; i < bufTag_0B.length; i++) {
                    buf[i] = bufTag_0B[i];
                }
                Message msg = Message.obtain();
                msg.what = 43534;
                msg.arg1 = 0;
                msg.obj = bytesToHex(buf);
                notifyUi(msg);
            }
            // Any frame carrying TAG_03 counts as the answer to a resend, which ends
            // TimeoutThread's separate resend schedule.
            awaitingReply = false;
            // TAG_05 value 4 produces a 5-second timeout screen in any step except while the field
            // trackType is 4; the text depends on whether trackType is 1. statusFlag 3 makes the
            // device's acknowledgement of that screen finish the transaction through
            // sendTrackType.
            if ((tags & 16) == 16) {
                if (bufTag_05[0] == 4) {
                    if (trackType != 4) {
                        log("setDisPlay: TimeOut 3s after restart");
                        Message msg = Message.obtain();
                        msg.what = 43523;
                        notifyUi(msg);
                        if (trackType == 1) {
                            transaction.message = "    操作超时      请重新刷/插卡";
                        } else {
                            transaction.message = "    操作超时     请重新输入金额";
                        }
                        transaction.displayTimeout = 5;
                        transaction.statusFlag = 3;
                        sendDisplay(transaction);
                    }
                }
            }
            // Dispatch on the command still outstanding; each send method sets step when it sends,
            // so a reply is judged against the most recent command.
            switch (transaction.step) {
                case 0:
                    // 9 is the code sendGetVersion sends, and 134 requires TAG_02 carrying the
                    // version text; a code-9 reply with any other tag set falls to the else branch
                    // below.
                    if (bufTag_03[0] == 9) {
                        if ((tags & 255) == 134) {
                            // Only the first reply after a version request is used; a repeated
                            // reply finds expectingReply already 0 and is ignored.
                            if (transaction.expectingReply == 0) {
                                break;
                            }
                            transaction.expectingReply = 0;
                            // TAG_02 holds comma-separated fields stored as HV, SV, GV, SN and BT.
                            // Fields other than the fourth are taken as characters; the fourth is
                            // packed digits, where a byte whose low nibble is F adds only its high
                            // nibble and any other byte adds two hex digits, so bytes 12 3F give
                            // "123".
                            int i = 0, j = 0;
                            String verTemp = "";
                            String version[] = new String[5];
                            for (i = 0, j = 0; i < bufTag_02.length && j < 5; i++) {
                                if (bufTag_02[i] == 0x2C) {
                                    version[j++] = verTemp;
                                    verTemp = "";
                                } else if (j == 3) {
                                    byte sntemp = bufTag_02[i];
                                    // While g2Flag is still true, each byte of the fourth field is
                                    // checked and the byte FF turns it off; the result is saved in
                                    // the BTdeviceConfig preferences under the device address.
                                    if (g2Flag) {
                                        if (bufTag_02[i] == (byte) 0xFF) {
                                            g2Flag = false;
                                            log("there is no G2");
                                        } else {
                                            g2Flag = true;
                                        }
                                        SharedPreferences preferences =
                                                context.getSharedPreferences("BTdeviceConfig", Context.MODE_PRIVATE);
                                        BluetoothDevice device =
                                                transaction.gatt.getDevice();
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean(device.getAddress(), g2Flag);
                                        editor.commit();
                                    }
                                    // Low nibble F marks a half-filled last byte, so only the high
                                    // nibble is kept; e.g. 3F contributes "3".
                                    if ((bufTag_02[i] & 0xF) == 0xF) {
                                        verTemp += (int) ((bufTag_02[i] & 0xF0) >> 4);
                                    } else {
                                        // Adding 0x100 before formatting and dropping the first
                                        // character always yields two hex digits: 0x05 gives
                                        // "105", kept as "05".
                                        verTemp += Integer.toString((sntemp & 0xFF) + 0x100, 16).substring(1);
                                    }
                                } else {
                                    verTemp += (char) bufTag_02[i];
                                }
                            }
                            // The last field has no trailing comma, so it is stored after the
                            // loop; with fewer than five fields the remaining array entries stay
                            // null and are put into versionInfo as null.
                            if (j < 5) {
                                version[j] = verTemp;
                            }
                            // versionInfo is also read by sendUpdate (SV) and startUpdate (GV and
                            // SN), and sent to the application as message 43520.
                            versionInfo.put("HV", version[0]);
                            versionInfo.put("SV", version[1]);
                            versionInfo.put("GV", version[2]);
                            versionInfo.put("SN", version[3]);
                            // 蓝牙版本
                            versionInfo.put("BT", version[4]);
                            // DV is a fixed string set here, not read from the device.
                            versionInfo.put("DV", "V2.8.0");

                            log("Get Version Ok");
                            Message msg = Message.obtain();
                            msg.what = 43520;
                            msg.obj = versionInfo;
                            notifyUi(msg);

                            // If a type 3 update is flagged as running when a version reply
                            // arrives, the update starts again from its first packet: the
                            // key-exchange command when g2Flag is true (sub-step 8), otherwise the
                            // third line of the file after its two header lines (sub-step 10).
                            if (updating && updateType == 3) {
                                pendingData = null;
                                // g2Flag chooses between the two type 3 paths, exactly as
                                // startUpdate does for the first attempt.
                                if (g2Flag) {
                                    state.statusFlag = 8;
                                    pendingData = updateStartCommand;
                                } else {
                                    state.statusFlag = 10;
                                    // 读入文件流
                                    FileInputStream inputStream = null;
                                    try {
                                        inputStream = new FileInputStream(updatePath);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (inputStream != null) {
                                        closeUpdateReader();
                                        updateReader = new BufferedReader(
                                                new InputStreamReader(inputStream));
                                        if (updateReader != null) {
                                            String content = null;
                                            try {
                                                for (int i1 = 0; i1 < 2; i1++) {
                                                    if (updateReader.readLine() == null) {
                                                        break;
                                                    }
                                                }
                                                content = updateReader.readLine();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (verTemp != null) {
                                                pendingData = hexToBytes(content);
                                            }
                                        }
                                    }
                                }
                                // If the first packet cannot be sent, updating is cleared so
                                // startUpdate stops waiting, and sendTrackType with pendingCount 0
                                // and waiting false ends the session by asking for the version,
                                // unless new parameters from handleMessage 47878 are pending.
                                if (pendingData != null) {
                                    state.step = 7;
                                    // Restarting also restarts the progress bar that sendUpdate
                                    // draws from updateIndex.
                                    updateIndex = 0;
                                    if (!sendUpdate(state, pendingData)) {
                                        try {
                                            signLock.acquire();
                                            if (updating) {
                                                updating = false;
                                            }
                                            signLock.release();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        pendingCount = 0;
                                        waiting = false;
                                        sendTrackType(state);
                                    }
                                }
                            }
                        } else {
                            // A code-9 reply without exactly the version tag set marks the frame
                            // as failed, so TimeoutThread is not pulsed.
                            error = 1;
                            Log.e("BLETooth", "缺少关键域");
                        }
                    }
                    break;
                // Reply to a display command. A card-removed notice (TAG_05 value 5) is handled
                // first for statusFlag 1, 2, 4 and 12 by showing a cancel screen; then a display
                // acknowledgement with code 6 uses statusFlag, which records what the screen was
                // for, to choose the next command.
                case 1:
                    if ((tags & 16) == 16) {
                        if (bufTag_05[0] == 5) {
                            // These flags cover the online wait (1), verification shown (2 and 12)
                            // and waiting for the result after the PIN (4); in other flags a value
                            // of 5 is ignored here.
                            switch (transaction.statusFlag) {
                                case 1:
                                case 2:
                                case 4:
                                case 12: {
                                    // 银行卡已拔出
                                    Message msg = Message.obtain();
                                    msg.what = 43523;
                                    notifyUi(msg);

                                    transaction.statusFlag = 3;

                                    transaction.message = " 银行卡已经拔出    交易已取消";
                                    transaction.displayTimeout = 5;
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    sendDisplay(transaction);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    // 6 is the display command code; 148 means TAG_03, TAG_05 and TAG_08 with no
                    // TAG_02, and the TAG_05 value selects the branch below.
                    if (bufTag_03[0] == 6) {
                        transaction.expectingReply = 0;
                        // A code-6 reply with a different tag set is still treated as answered,
                        // because expectingReply is cleared before this test.
                        if ((tags & 255) == 148) {
                            log("step = 1,statusFlag = " + transaction.statusFlag + ",Tag_05 = " + bufTag_05[0]);
                            // While binding (trackType 4) no screen flow follows: the TAG_05 value
                            // is reported with message 43529 as arg1 1 when it is 1 and 0
                            // otherwise, and the run moves on to the next transaction.
                            if (transaction.trackType == 4) {
                                Message msg = Message.obtain();
                                msg.what = 43529;
                                if (bufTag_05[0] == 1) {
                                    msg.arg1 = 1;
                                } else {
                                    msg.arg1 = 0;
                                }
                                notifyUi(msg);

                                if (pendingCount > 0) {
                                    --pendingCount;
                                }
                                sendTrackType(transaction);

                            } else if (bufTag_05[0] == 1) {
                                // TAG_05 value 1: flags 2 and 12 continue to PIN entry; 3 and 6
                                // finish this transaction; 5 asks for a signature except for
                                // trackType 1 and 5; 8 asks for the signature again; 9 and 11 ask
                                // for the receipt phone number. Flags 1, 4, 7 and 10 wait for a
                                // later application message or device frame instead.
                                switch (transaction.statusFlag) {
                                    case 1:
                                        break;
                                    case 2:
                                    case 12:
                                        transaction.message = null;
                                        sendGetPin(transaction);
                                        break;
                                    case 3:
                                        // Each finished transaction lowers pendingCount, but never
                                        // below 0, before sendTrackType decides whether another
                                        // one starts.
                                        if (pendingCount > 0) {
                                            --pendingCount;
                                        }
                                        sendTrackType(transaction);
                                        break;
                                    case 4:
                                        break;
                                    case 5:
                                        if (transaction.trackType != 1 && transaction.trackType != 5) {
                                            transaction.message = "  请使用手写笔    在此清晰签名  ";
                                            sendSign(transaction);
                                        } else {
                                            if (pendingCount > 0) {
                                                --pendingCount;
                                            }
                                            sendTrackType(transaction);
                                        }
                                        break;
                                    case 6:
                                        if (pendingCount > 0) {
                                            --pendingCount;
                                        }
                                        sendTrackType(transaction);
                                        break;
                                    case 7:
                                        break;
                                    case 8:
                                        transaction.message = "  请使用手写笔    在此清晰签名  ";
                                        sendSign(transaction);
                                        break;
                                    case 9:
                                    case 11:
                                        transaction.message = " 输手机号获小票:  ";
                                        sendTelNum(transaction);
                                        break;
                                    case 10:
                                        break;
                                    default:
                                        break;
                                }
                            } else if (bufTag_05[0] == 2) {
                                switch (transaction.statusFlag) {
                                    case 2:
                                    case 12: {
                                        Message msg = Message.obtain();
                                        msg.what = 43523;
                                        notifyUi(msg);

                                        transaction.statusFlag = 3;
                                        transaction.message = "   交易已取消";
                                        transaction.displayTimeout = 5;
                                        sendDisplay(transaction);
                                        break;
                                    }
                                    case 3:
                                        if (pendingCount > 0) {
                                            --pendingCount;
                                        }
                                        sendTrackType(transaction);
                                        break;
                                    case 8:
                                        transaction.message = "  请使用手写笔    在此清晰签名  ";
                                        sendSign(transaction);
                                        break;
                                    case 9:
                                    case 11:
                                        transaction.message = " 输手机号获小票:";
                                        sendTelNum(transaction);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (bufTag_05[0] == 3) {
                                switch (transaction.statusFlag) {
                                    case 2:
                                    case 12: {
                                        transaction.message = "   交易已取消";
                                        Message msg = Message.obtain();
                                        msg.what = 43523;
                                        notifyUi(msg);

                                        transaction.statusFlag = 3;
                                        transaction.displayTimeout = 5;
                                        sendDisplay(transaction);
                                        break;
                                    }
                                    case 3:
                                        if (pendingCount > 0) {
                                            --pendingCount;
                                        }
                                        sendTrackType(transaction);
                                        break;
                                    case 5:
                                        // Transaction types 1 and 5 skip the signature and finish
                                        // directly, the same rule as in the value-1 branch.
                                        if (transaction.trackType != 1 && transaction.trackType != 5) {
                                            transaction.message = "  请使用手写笔    在此清晰签名  ";
                                            sendSign(transaction);
                                        } else {
                                            if (pendingCount > 0) {
                                                --pendingCount;
                                            }
                                            sendTrackType(transaction);
                                        }
                                        break;
                                    case 6:
                                        if (pendingCount > 0) {
                                            --pendingCount;
                                        }
                                        sendTrackType(transaction);
                                        break;
                                    case 7: {
                                        log("setDisPlay: Sign Updata timeOut");
                                        Message message1 = Message.obtain();
                                        message1.what = 43523;
                                        notifyUi(message1);

                                        transaction.statusFlag = 3;
                                        transaction.message = "  签名处理超时    取消当前交易";
                                        transaction.displayTimeout = 5;
                                        sendDisplay(transaction);
                                        break;
                                    }
                                    case 8:
                                        transaction.message = "  请使用手写笔    在此清晰签名  ";
                                        sendSign(transaction);
                                        break;
                                    case 9:
                                    case 11:
                                        transaction.message = " 输手机号获小票:";
                                        sendTelNum(transaction);
                                        break;
                                    case 10:
                                        log("setDisPlay: Tel Updata timeOut");
                                        transaction.statusFlag = 11;
                                        transaction.message = "  小票发送超时       请重试";
                                        transaction.displayTimeout = 5;
                                        sendDisplay(transaction);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                // Reply to the transaction-type command, which sendTrackType sent as code 4, 3 or
                // 5 depending on trackType; any of the three is accepted here.
                case 2:
                    if ((bufTag_03[0] == 3) ||
                            (bufTag_03[0] == 4) ||
                            (bufTag_03[0] == 5)) {
                        transaction.expectingReply = 0;
                        if ((tags & 255) == 134) {
                            // TAG_02 layout: two bytes, a two-byte big-endian data length dataLen,
                            // dataLen data bytes, one length byte, that many verify bytes, then
                            // any trailing bytes. At least 5 bytes are needed to read the length.
                            if (bufTag_02.length < 5) {
                                error = 1;
                                log("Track data length is ERROR");
                                break;
                            }
                            // Big-endian: bytes 00 0A give a dataLen of 10.
                            int dataLen = ((bufTag_02[2] & 0xff) << 8) |
                                    (bufTag_02[3] & 0xff);
                            // The verify length byte must exist, must not be negative as a signed
                            // byte, and its bytes must fit inside TAG_02; otherwise the frame
                            // fails without a resend.
                            if (4 + dataLen >= bufTag_02.length ||
                                    bufTag_02[4 + dataLen] < 0 ||
                                    5 + dataLen + bufTag_02[4 + dataLen] > bufTag_02.length) {
                                error = 1;
                                log("Track data length is ERROR");
                                break;
                            }
                            // The verify bytes are only used when the data starts with ffff and
                            // trackType is not 1.
                            byte verifyCodeLen = bufTag_02[4 + dataLen];
                            byte[] dataBuff = new byte[4 + dataLen];
                            for (int i = 0; i < (4 + dataLen); i++) {
                                dataBuff[i] = bufTag_02[i];
                            }
                            String dataStr = bytesToHex(dataBuff);
                            byte[] verifyCodeBuff = new byte[verifyCodeLen];
                            for (int i = 0; i < verifyCodeLen; i++) {
                                verifyCodeBuff[i] = bufTag_02[4 + dataLen + 1 + i];
                            }
                            String verifyCodeStr = bytesToHex(verifyCodeBuff);
                            // Data whose hex starts with ffff gets a fixed hex block appended that
                            // embeds the date kept by sendTrackType; for trackType other than 1
                            // the verify bytes are embedded in it as well.
                            if (dataStr.substring(0, 4).equals("ffff")) {
                                if (transaction.trackType == 1) {
                                    dataStr += "5F2A0201569F1A0201569F02060000000000009F03060000000000009A03" + date +
                                            "9C01319F34030203009F3501229F09020000";
                                } else {
                                    dataStr += "5F2A0201569F1A020156" + verifyCodeStr +
                                            "9A03" + date +
                                            "9C01009F34030203009F3501229F09020000";
                                }
                            }
                            // tempBuff is the data part again, now possibly extended by the
                            // appended block.
                            byte[] tempBuff = hexToBytes(dataStr);
                            // Rebuilt record: the data part from tempBuff, then TAG_02 from the
                            // verify length byte onward, then 2 bytes for a new CRC. Example: a
                            // 20-byte TAG_02 with dataLen 10 and no extension gives tempBuff of 14
                            // bytes, a 6-byte tail and a 22-byte record with the CRC in bytes 20
                            // and 21.
                            byte[] trackData = new byte[bufTag_02.length - dataLen - 4 + tempBuff.length + 2];
                            trackData[0] = tempBuff[0];
                            trackData[1] = tempBuff[1];
                            // Bytes 2 and 3 get the new data length as quotient and remainder by
                            // 255: a length of 10 gives 00 and 0A, a length of 300 gives 01 and
                            // 2D.
                            trackData[2] = (byte) ((tempBuff.length - 4) / 255);
                            trackData[3] = (byte) ((tempBuff.length - 4) % 255);
                            int j = 4;
                            for (int i = 4; i < tempBuff.length; i++) {
                                trackData[j++] = tempBuff[i];
                            }
                            // Starts at the verify length byte, so the verify length, verify bytes
                            // and any trailing bytes are kept unchanged.
                            for (int i = dataLen + 4; i < bufTag_02.length; i++) {
                                trackData[j++] = bufTag_02[i];
                            }
                            // The CRC is computed over everything before the two slots it fills,
                            // high byte first, the same layout parseResponse checks on incoming
                            // frames.
                            short temcrc = calcCrc(trackData, 0, trackData.length - 2);
                            trackData[trackData.length - 2] =
                                    (byte) ((temcrc >> 8) & 0xff);
                            trackData[trackData.length - 1] = (byte) (temcrc & 0xff);
                            log("Get Track Data Ok");
                            log("setDisPlay: Online verification");
                            // statusFlag 1 marks the online wait: handleMessage 47875 is accepted
                            // only under it, and the rebuilt record goes to the application as hex
                            // in message 43521.
                            transaction.statusFlag = 1;
                            transaction.message = "  联网中,请稍候";
                            transaction.displayTimeout = 0;
                            sendDisplay(transaction);
                            Message msg = Message.obtain();
                            msg.what = 43521;
                            msg.obj = bytesToHex(trackData);
                            notifyUi(msg);
                        } else {
                            // Without the card data, TAG_05 value 2 shows a cancel screen and 6 a
                            // card-read failure screen, both under statusFlag 3 so their
                            // acknowledgement finishes the transaction.
                            if ((tags & 16) == 16) {
                                if (bufTag_05[0] == 2) {
                                    log("setDisPlay: Track Exit the current transaction");
                                    transaction.statusFlag = 3;
                                    transaction.message = "   交易已取消";
                                    transaction.displayTimeout = 5;
                                    sendDisplay(transaction);
                                } else if (bufTag_05[0] == 6) {
                                    transaction.message = "获取磁卡数据失败     请重试";
                                    transaction.displayTimeout = 5;
                                    transaction.statusFlag = 3;
                                    sendDisplay(transaction);
                                }
                            }
                        }
                    }
                    break;
                // Reply to the issuer response (code 7): with the data tag set, TAG_02 goes to the
                // application as hex in message 43522; otherwise TAG_05 value 6 reports a write
                // failure both as message 43525 and on screen, and 5 reports card removal.
                case 3:
                    if (bufTag_03[0] == 7) {
                        transaction.expectingReply = 0;
                        if ((tags & 255) == 134) {
                            log("Gets the second ciphertext");
                            Message msg = Message.obtain();
                            msg.what = 43522;
                            msg.obj = bytesToHex(bufTag_02);
                            notifyUi(msg);
                        } else {
                            if ((tags & 16) == 16) {
                                if (bufTag_05[0] == 6) {
                                    log("setDisPlay: SetResponse Error,Cancel Track");
                                    Message msg = Message.obtain();
                                    msg.what = 43525;
                                    msg.obj = "写入发卡方验证结果失败!";
                                    notifyUi(msg);

                                    transaction.message = "写入验证结果失败    交易取消";
                                    transaction.displayTimeout = 5;
                                    transaction.statusFlag = 3;
                                    sendDisplay(transaction);
                                } else if (bufTag_05[0] == 5) {
                                    Message msg = Message.obtain();
                                    msg.what = 43523;
                                    notifyUi(msg);

                                    transaction.statusFlag = 3;

                                    transaction.message = " 银行卡已经拔出    交易已取消";
                                    transaction.displayTimeout = 5;
                                    sendDisplay(transaction);
                                }
                            }
                        }
                    }
                    break;
                // Signature data arrives as numbered packets with code 1: TAG_06 byte 0 marks the
                // last packet with 01 and byte 1 carries the packet number, which must equal
                // signPackageNum. Each TAG_02 is appended to signBuffer; a non-final packet
                // advances the counter and asks for the next with a null message, which makes
                // sendSign include the packet-number tag.
                case 4:
                    if (bufTag_03[0] == 1) {
                        // 166 means TAG_02, TAG_03, TAG_06 and TAG_08 together, i.e. a data packet
                        // rather than a screen acknowledgement.
                        if ((tags & 255) == 166) {
                            if (bufTag_06.length >= 2 && signPackageNum == bufTag_06[1]) {
                                // The buffer is kept under 20 KB; a packet that would reach that
                                // size marks the frame as failed and is not appended.
                                if ((signBuffer.size() + bufTag_02.length) < (1024 * 20)) {
                                    signBuffer.write(bufTag_02, 0, bufTag_02.length);
                                    if (bufTag_06[0] == 0x01) {
                                        transaction.expectingReply = 0;

                                        signPackageNum = 0;
                                        byte[] signData = signBuffer.toByteArray();
                                        // After the last packet, non-empty data goes to the
                                        // application as message 43528 with arg1 1 and arg2 1 and
                                        // the screen changes to processing under statusFlag 7,
                                        // where handleMessage 47876 is expected next.
                                        if (signData != null && signData.length > 0) {
                                            log("setDisPlay: Sign Data updata Ok");
                                            signErrorCount = 0;
                                            transaction.message = "   签名处理中       请稍候...";
                                            transaction.statusFlag = 7;
                                            transaction.displayTimeout = 60;
                                            sendDisplay(transaction);
                                            Message msg = Message.obtain();
                                            msg.what = 43528;
                                            msg.arg1 = 1;
                                            msg.arg2 = 1;
                                            msg.obj = signData;
                                            notifyUi(msg);
                                            signBuffer.reset();
                                        } else {
                                            // Empty data asks for the signature again up to 3
                                            // times; after that the processing screen is shown
                                            // anyway and message 43528 reports arg2 0 with no
                                            // data.
                                            if (signErrorCount >= 3) {
                                                signErrorCount = 0;
                                                log("setDisPlay: Sign Error");
                                                transaction.message = "   签名处理中       请稍候...";
                                                transaction.statusFlag = 7;
                                                transaction.displayTimeout = 60;
                                                sendDisplay(transaction);

                                                Message msg = Message.obtain();
                                                msg.what = 43528;
                                                msg.arg1 = 1;
                                                msg.arg2 = 0;
                                                notifyUi(msg);

                                            } else {
                                                signErrorCount += 1;
                                                log("setDisPlay: Sign Data ResolveData is Error");
                                                transaction.message = "    识别失败     请重新在此签名";
                                                sendSign(transaction);
                                                signBuffer.reset();
                                            }
                                        }
                                    } else {
                                        // Non-final packet: signPackageNum becomes the number of
                                        // the packet asked for next.
                                        signPackageNum += 1;
                                        transaction.message = null;
                                        sendSign(transaction);
                                    }
                                } else {
                                    Log.e("BLETooth", "数据超出缓冲区大小");
                                    error = 1;
                                }
                            } else {
                                error = 1;
                                Log.e("BLETooth", "包号错误");
                                log("packageNum is Error");
                            }
                        } else {
                            // 请求签名界面指令
                            if ((tags & 255) == 132) {
                                // A reply with only TAG_03 and TAG_08 acknowledges the
                                // signature-screen request. Any other tag set clears the message
                                // while expectingReply stays 1, so the re-send from TimeoutThread
                                // calls sendSign with a null message, which asks for a data
                                // packet.
                                transaction.expectingReply = 0;
                            } else {
                                transaction.message = null;
                            }
                        }
                    }
                    break;
                // Reply to the phone-number request (code 2); the number arrives packed in TAG_02.
                case 5:
                    if (bufTag_03[0] == 2) {
                        transaction.expectingReply = 0;
                        if ((tags & 255) == 134) {
                            // Leading zero bytes are skipped; the first non-zero byte adds one
                            // digit if its high nibble is 0, otherwise two hex digits, and every
                            // later byte adds two. Example: 00 01 38 12 gives "13812".
                            boolean zeroFlag = true;
                            String telNumber = "";
                            for (int i = 0; i < bufTag_02.length; i++) {
                                if (bufTag_02[i] == 0x00 && zeroFlag == true) {
                                    continue;
                                } else {
                                    if (zeroFlag) {
                                        zeroFlag = false;
                                        if ((bufTag_02[i] & 0xF0) == 0) {
                                            telNumber += (int) bufTag_02[i];
                                        } else {
                                            telNumber += Integer.toString((bufTag_02[i] & 0xFF) + 0x100, 16).substring(1);
                                        }
                                    } else {
                                        telNumber += Integer.toString((bufTag_02[i] & 0xFF) + 0x100, 16).substring(1);
                                    }
                                }
                            }
                            // 判断手机号格式的合法性
                            boolean telCheck = isPhoneNumber(telNumber);
                            // A number accepted by isPhoneNumber goes to the application as
                            // message 43528 with arg1 2 and statusFlag 10, waiting for
                            // handleMessage 47877; an invalid one shows an error under statusFlag
                            // 11, whose acknowledgement asks for the number again.
                            if (telCheck) {
                                transaction.message = "   小票发送中        请稍候";
                                transaction.statusFlag = 10;
                                transaction.displayTimeout = 60;
                                sendDisplay(transaction);

                                log("setDisPlay: upData TelNum is Ok");
                                Message msg = Message.obtain();
                                msg.what = 43528;
                                msg.arg1 = 2;
                                msg.arg2 = 1;
                                msg.obj = telNumber;
                                notifyUi(msg);

                            } else {
                                log("setDisPlay: upData TelNum is ERROR");
                                transaction.statusFlag = 11;
                                transaction.message = "手机号格式不正确 确认后重新输入";
                                transaction.displayTimeout = 5;
                                sendDisplay(transaction);
                            }
                        } else {
                            // Without a number, TAG_05 value 2 means the receipt was cancelled;
                            // statusFlag 3 lets the acknowledgement finish the transaction.
                            if ((tags & 16) == 16) {
                                if (bufTag_05[0] == 2) {
                                    log("setDisPlay: Cancel TelNum");
                                    transaction.statusFlag = 3;
                                    transaction.message = " 电子凭条被取消";
                                    transaction.displayTimeout = 5;
                                    sendDisplay(transaction);
                                }
                            }
                        }
                    }
                    break;
                // Reply to the PIN request (code 10): success posts TAG_02 as hex in message 43530
                // and sets statusFlag 4, the only flag under which handleMessage accepts 47873 and
                // 47874.
                case 6:
                    if (bufTag_03[0] == 10) {
                        transaction.expectingReply = 0;
                        if ((tags & 255) == 134) {
                            log("Get Pin Ok");
                            log("setDisPlay: Online trading");
                            transaction.statusFlag = 4;
                            transaction.message = "  联网中,请稍候";
                            transaction.displayTimeout = 0;
                            sendDisplay(transaction);
                            Message msg = Message.obtain();
                            msg.what = 43530;
                            msg.obj = bytesToHex(bufTag_02);
                            notifyUi(msg);
                        } else {
                            // Failure branch: TAG_05 value 2 is a cancel, 6 a PIN failure and 5
                            // card removal, each shown for 5 seconds under statusFlag 3.
                            if ((tags & 16) == 16) {
                                if (bufTag_05[0] == 2) {
                                    log("setDisPlay: Pin Exit the current transaction");
                                    transaction.statusFlag = 3;
                                    transaction.message = "   交易已取消";
                                    transaction.displayTimeout = 5;
                                    sendDisplay(transaction);
                                } else if (bufTag_05[0] == 6) {
                                    transaction.message = "获取PIN数据失败     交易取消";
                                    transaction.displayTimeout = 5;
                                    transaction.statusFlag = 3;
                                    sendDisplay(transaction);
                                } else if (bufTag_05[0] == 5) {
                                    transaction.statusFlag = 3;
                                    transaction.message = " 银行卡已经拔出    交易已取消";
                                    transaction.displayTimeout = 5;
                                    sendDisplay(transaction);
                                }
                                // Message 43523 is posted whenever TAG_05 is present, even for a
                                // value that produced no screen above.
                                Message msg = Message.obtain();
                                msg.what = 43523;
                                notifyUi(msg);
                            }
                        }
                    }
                    break;
                // Firmware update replies (code 11); statusFlag is the update sub-step. Types 1
                // and 2 run through 0 to 7: authenticate, download, check the CRC, restart,
                // authenticate again, read back and compare. Type 3 uses 8 to 10. An unexpected
                // reply sets expectingReply back to 1 so TimeoutThread sends pendingData again.
                case 7:
                    if (bufTag_03[0] == 11) {
                        // Both TAG_02 and TAG_03 are required; other tags may come along without
                        // changing the outcome.
                        if ((tags & (2 + 4)) == (2 + 4)) {
                            transaction.expectingReply = 0;
                            switch (transaction.statusFlag) {
                                // The device sends 10 bytes; the first 8 go through computeAuth
                                // and the result is sent right after authCommand, moving to the
                                // download sub-step.
                                case 0: {
                                    if (bufTag_02.length != 10) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    byte[] key8 = new byte[8];
                                    int i = 0;
                                    for (i = 0; i < 8; i++) {
                                        key8[i] = bufTag_02[i];
                                    }
                                    byte[] lk = computeAuth(key8);
                                    byte[] buf = new byte[authCommand.length + lk.length];
                                    for (i = 0; i < authCommand.length; i++) {
                                        buf[i] = authCommand[i];
                                    }
                                    for (i = authCommand.length; i < lk.length + authCommand.length; i++) {
                                        buf[i] = lk[i - authCommand.length];
                                    }
                                    transaction.statusFlag = 1;
                                    pendingData = buf;
                                    if (!sendUpdate(transaction, buf)) {
                                        transaction.expectingReply = 1;
                                    }
                                    break;
                                }
                                // 90 00 acknowledges the previous frame. The next chunk's offset
                                // is written big-endian into downloadCommand bytes 2 and 3 and its
                                // size into byte 4. For a 450-byte image the chunks are 200 at
                                // offset 0, 200 at 200 and 50 at 400; the last one switches
                                // statusFlag to 2.
                                case 1: {
                                    if (bufTag_02.length != 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    if ((bufTag_02[0] != (byte) 0x90) || (bufTag_02[1] != 0)) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }

                                    // fileBuffer's position is the offset of the next chunk,
                                    // because each get below advances it.
                                    int curpos = fileBuffer.position();
                                    byte[] buf = null;
                                    int i = 0;
                                    // 判断剩余数据是否超过200字节
                                    if (fileBuffer.limit() - curpos > 200) {
                                        downloadCommand[2] = (byte) ((curpos >> 8) & 0xff);
                                        downloadCommand[3] = (byte) (curpos & 0xff);
                                        downloadCommand[4] = (byte) (200 & 0xff);
                                        buf = new byte[downloadCommand.length + 200];
                                        for (i = 0; i < downloadCommand.length; i++) {
                                            buf[i] = downloadCommand[i];
                                        }
                                        int start = downloadCommand.length;
                                        fileBuffer.get(buf, start, 200);
                                        transaction.statusFlag = 1;
                                    } else {
                                        int len = fileBuffer.limit() - curpos;
                                        downloadCommand[2] = (byte) ((curpos >> 8) & 0xff);
                                        downloadCommand[3] = (byte) (curpos & 0xff);
                                        downloadCommand[4] = (byte) (len & 0xff);
                                        buf = new byte[downloadCommand.length + len & 0xff];
                                        for (i = 0; i < downloadCommand.length; i++) {
                                            buf[i] = downloadCommand[i];
                                        }
                                        int start = downloadCommand.length;
                                        fileBuffer.get(buf, start, len & 0xff);
                                        transaction.statusFlag = 2;
                                    }
                                    pendingData = buf;
                                    if (!sendUpdate(transaction, buf)) {
                                        transaction.expectingReply = 1;
                                    }
                                    break;
                                }
                                // After the last chunk, the whole image is read again from
                                // position 0 up to its limit, its CRC and updateType are written
                                // into bytes 5 to 7 of an 8-byte check frame after the
                                // checkCommand bytes, and statusFlag 3 waits for the device's
                                // verdict.
                                case 2: {
                                    if (bufTag_02.length != 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    byte[] buf = null;
                                    if ((bufTag_02[0] != (byte) 0x90) || (bufTag_02[1] != 0)) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        fileBuffer.position(0);
                                        buf = new byte[fileBuffer.limit()];
                                        fileBuffer.get(buf);
                                        short fullCrc = calcCrc(buf, 0, buf.length);
                                        byte[] checkBuf = new byte[8];

                                        for (int i1 = 0; i1 < checkCommand.length; i1++) {
                                            checkBuf[i1] = checkCommand[i1];
                                        }

                                        // The first bytes of checkBuf come from checkCommand, so
                                        // that template must not be longer than 5 bytes or these
                                        // writes would overwrite it.
                                        checkBuf[5] = updateType;
                                        checkBuf[6] = (byte) ((fullCrc >> 8) & 0xff);
                                        checkBuf[7] = (byte) (fullCrc & 0xff);
                                        transaction.statusFlag = 3;
                                        pendingData = checkBuf;

                                        if (!sendUpdate(transaction, checkBuf)) {
                                            transaction.expectingReply = 1;
                                        }
                                    }
                                    break;
                                }
                                // Check accepted: updateStartCommand is sent again, and its
                                // 10-byte reply starts the second authentication under statusFlag
                                // 4.
                                case 3:
                                    if (bufTag_02.length != 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    if ((bufTag_02[0] != (byte) 0x90) || (bufTag_02[1] != 0)) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        transaction.statusFlag = 4;
                                        pendingData = updateStartCommand;
                                        if (!sendUpdate(state, updateStartCommand)) {
                                            transaction.expectingReply = 1;
                                        }
                                    }
                                    break;
                                // Same authentication as sub-step 0, but success leads to the
                                // read-back instead of the download.
                                case 4: {
                                    if (bufTag_02.length != 10) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    byte[] key8 = new byte[8];
                                    int i1 = 0;
                                    for (i1 = 0; i1 < 8; i1++) {
                                        key8[i1] = bufTag_02[i1];
                                    }
                                    byte[] lk = computeAuth(key8);
                                    byte[] buf = new byte[authCommand.length + lk.length];
                                    for (i1 = 0; i1 < authCommand.length; i1++) {
                                        buf[i1] = authCommand[i1];
                                    }
                                    for (i1 = authCommand.length; i1 < lk.length + authCommand.length; i1++) {
                                        buf[i1] = lk[i1 - authCommand.length];
                                    }
                                    transaction.statusFlag = 5;
                                    pendingData = buf;
                                    if (!sendUpdate(transaction, buf)) {
                                        transaction.expectingReply = 1;
                                    }
                                    break;
                                }
                                // Read-back starts at offset 2648 for type 1 and 600 for type 2,
                                // 200 bytes per request, written into readBackCommand bytes 2 to 4
                                // like the download offsets.
                                case 5: {
                                    if (bufTag_02.length != 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    }
                                    if ((bufTag_02[0] == (byte) 0x90) && (bufTag_02[1] == 0)) {
                                        int updataLen = 2648;
                                        if (updateType == 2) {
                                            updataLen = 600;
                                        }
                                        transaction.statusFlag = 6;
                                        readBackCommand[2] = (byte) ((updataLen >> 8) & 0xff);
                                        readBackCommand[3] = (byte) (updataLen & 0xff);
                                        readBackCommand[4] = (byte) (200 & 0xff);
                                        pendingData = readBackCommand;
                                        if (!sendUpdate(transaction, readBackCommand)) {
                                            transaction.expectingReply = 1;
                                        }
                                    }
                                    break;
                                }
                                // Each read-back reply ends with 90 00 and the bytes before it are
                                // appended to updateBuffer; the next offset is the start plus what
                                // has been read. With a 450-byte type 1 image the requests are 200
                                // at 2648, 200 at 2848 and 50 at 3048, the last switching
                                // statusFlag to 7.
                                case 6: {
                                    int len = bufTag_02.length;
                                    if (len < 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        if ((bufTag_02[len - 2] != (byte) 0x90) || (bufTag_02[len - 1] != 0)) {
                                            transaction.expectingReply = 1;
                                            break;
                                        } else {
                                            Log.e("BLETooth", "pos: " + updateBuffer.position() + "data:" + bytesToHex(bufTag_02));
                                            updateBuffer.put(bufTag_02, 0, len - 2);
                                            int updataLen = 2648 + updateBuffer.position();
                                            int totalLen = fileBuffer.limit();
                                            if (updateType == 2) {
                                                updataLen = 600 + updateBuffer.position();
                                            }
                                            readBackCommand[2] = (byte) ((updataLen >> 8) & 0xff);
                                            readBackCommand[3] = (byte) (updataLen & 0xff);
                                            readBackCommand[4] = (byte) (200 & 0xff);
                                            // When fewer than 200 bytes remain, the request
                                            // shrinks to the remainder and statusFlag 7 marks it
                                            // as the final read.
                                            if ((totalLen - updateBuffer.position()) < 200) {
                                                readBackCommand[4] = (byte) ((totalLen - updateBuffer.position()) & 0xff);
                                                transaction.statusFlag = 7;
                                            }
                                            pendingData = readBackCommand;
                                            if (!sendUpdate(transaction, readBackCommand)) {
                                                transaction.expectingReply = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Final read-back: updateBuffer is flipped and its first bytes
                                // compared as hex with the whole of fileBuffer; only an exact
                                // match sets statusFlag 11, which startUpdate reports as 0.
                                case 7: {
                                    int l = bufTag_02.length;
                                    if (l < 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        if ((bufTag_02[l - 2] != (byte) 0x90) || (bufTag_02[l - 1] != 0)) {
                                            transaction.expectingReply = 1;
                                            break;
                                        } else {
                                            Log.e("BLETooth", "pos: " + updateBuffer.position() + "data:" + bytesToHex(bufTag_02));
                                            updateBuffer.put(bufTag_02, 0, l - 2);
                                            fileBuffer.position(0);
                                            updateBuffer.flip();
                                            if (updateBuffer.limit() >= fileBuffer.limit()) {
                                                byte[] first = new byte[fileBuffer.limit()];
                                                byte[] second = new byte[fileBuffer.limit()];
                                                fileBuffer.get(first, 0, fileBuffer.limit());
                                                updateBuffer.get(second, 0, fileBuffer.limit());
                                                String firstHe = bytesToHex(first);
                                                String SeHe = bytesToHex(second);
                                                if (firstHe.equals(SeHe)) {
                                                    transaction.statusFlag = 11;
                                                }
                                            }
                                            // In every case the update ends here: the updateLock
                                            // permit is returned if it is held and updating is
                                            // cleared, which ends startUpdate's wait loop.
                                            if (updateLock.availablePermits() == 0) {
                                                updateLock.release();
                                            }
                                            try {
                                                signLock.acquire();
                                                if (updating) {
                                                    updating = false;
                                                }
                                                signLock.release();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Type 3 with g2Flag: the 10-byte reply must end in 90 00. Its
                                // first 8 bytes go to GetKeys as hex, and the first 8 bytes of the
                                // returned key follow g2VerifyCommand in the verify frame.
                                case 8: {
                                    if ((bufTag_02.length != 10)
                                            || (bufTag_02[bufTag_02.length - 2] != (byte) 0x90)
                                            || (bufTag_02[bufTag_02.length - 1] != 0)) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        byte[] key8 = new byte[8];
                                        int i2 = 0;
                                        for (i2 = 0; i2 < 8; i2++) {
                                            key8[i2] = bufTag_02[i2];
                                        }
                                        String keyHec = bytesToHex(key8);
                                        String keyHex = GetKeys(keyHec);
                                        byte[] key = hexToBytes(keyHex);
                                        byte[] verify = new byte[g2VerifyCommand.length + 8];
                                        for (i2 = 0; i2 < g2VerifyCommand.length; i2++) {
                                            verify[i2] = g2VerifyCommand[i2];
                                        }
                                        for (i2 = g2VerifyCommand.length; i2 < g2VerifyCommand.length + 8; i2++) {
                                            verify[i2] = key[i2 - g2VerifyCommand.length];
                                        }
                                        transaction.statusFlag = 9;
                                        pendingData = verify;
                                        if (!sendUpdate(transaction, verify)) {
                                            transaction.expectingReply = 1;
                                        }
                                    }
                                    break;
                                }
                                // Verify accepted: g2Flag becomes false and is saved for this
                                // device, then the first data line of the file, after its two
                                // header lines, is sent as sub-step 10.
                                case 9:
                                    if (bufTag_02.length != 2) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        if ((bufTag_02[0] != (byte) 0x90) || (bufTag_02[1] != 0)) {
                                            transaction.expectingReply = 1;
                                            break;
                                        } else {
                                            g2Flag = false;
                                            SharedPreferences preferences =
                                                    context.getSharedPreferences("BTdeviceConfig", Context.MODE_PRIVATE);
                                            BluetoothDevice device = transaction.gatt.getDevice();
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putBoolean(device.getAddress(), g2Flag);
                                            editor.commit();

                                            try {
                                                // startUpdate reopens the file without skipping the
                                                // header lines on the g2Flag path, so they are
                                                // skipped here.
                                                int linen = 0;
                                                for (linen = 0; linen < 2; linen++) {
                                                    String ln = updateReader.readLine();
                                                    if (ln == null) {
                                                        break;
                                                    }
                                                }
                                                // A file with no data line ends the update without a
                                                // result and marks the frame as failed.
                                                String line = updateReader.readLine();
                                                if (line == null) {
                                                    try {
                                                        signLock.acquire();
                                                        if (updating) {
                                                            updating = false;
                                                        }
                                                        signLock.release();
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    error = 1;
                                                } else {
                                                    transaction.statusFlag = 10;
                                                    pendingData = hexToBytes(line);
                                                    if (!sendUpdate(transaction, pendingData)) {
                                                        transaction.expectingReply = 1;
                                                    }
                                                }
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                // Per-line acknowledgement: at least 4 bytes, the last two holding
                                // the checksum of the bytes before them, low byte first. Example:
                                // EF 01 00 00 sums to 0x00F0, so the reply must end F0 00.
                                case 10:
                                    if (bufTag_02.length < 4) {
                                        transaction.expectingReply = 1;
                                        break;
                                    } else {
                                        int checkSumLen = bufTag_02.length - 2;
                                        short crcNum = checksum(bufTag_02, 0, checkSumLen);
                                        byte crch = (byte) ((crcNum >> 8) & 0xFF);
                                        byte crcl = (byte) (crcNum & 0xFF);
                                        byte[] crc = new byte[2];
                                        crc[0] = crch;
                                        crc[1] = crcl;
                                        if ((crc[0] != bufTag_02[bufTag_02.length - 1]) || (crc[1] != bufTag_02[bufTag_02.length - 2])) {
                                            transaction.expectingReply = 1;
                                            log("UpdataIndexG2: " + updateIndex);
                                            error = 1;
                                            break;
                                        } else {
                                            // A correct checksum that does not start EF 01 with
                                            // byte 3 equal to 0 ends the update without statusFlag
                                            // 11, so startUpdate returns -9.
                                            if ((bufTag_02[0] != (byte) 0xEF) || (bufTag_02[1] != 1) || (bufTag_02[3] != 0)) {
                                                try {
                                                    signLock.acquire();
                                                    if (updating) {
                                                        updating = false;
                                                    }
                                                    signLock.release();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // updateIndex counts acknowledged lines and feeds
                                                // the progress bar drawn by sendUpdate.
                                                updateIndex++;
                                                Log.e("BLETooth", "UpdataIndex = " + updateIndex);
                                                try {
                                                    String line = updateReader.readLine();
                                                    // End of file after the last acknowledged line is
                                                    // the type 3 success condition: statusFlag 11 and
                                                    // updating cleared.
                                                    if (line == null) {
                                                        transaction.statusFlag = 11;
                                                        try {
                                                            signLock.acquire();
                                                            if (updating) {
                                                                updating = false;
                                                            }
                                                            signLock.release();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        pendingData = hexToBytes(line);
                                                        if (!sendUpdate(state, pendingData)) {
                                                            transaction.expectingReply = 1;
                                                        }
                                                    }
                                                } catch (IOException e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Reply to the clear command (code 12). Message 43534 is always posted: arg1 stays
                // 1 unless the tag set is exactly 134, in which case a first TAG_02 byte of 01
                // gives 2, anything else 4, and step returns to 0.
                case 8:
                    if (bufTag_03[0] == 12) {
                        Message msg = new Message();
                        msg.what = 43534;
                        msg.arg1 = 1;
                        if ((tags & 255) == 134) {
                            transaction.expectingReply = 0;
                            if (bufTag_02[0] == 1) {
                                msg.arg1 = 2;
                            } else {
                                msg.arg1 = 4;
                            }
                            transaction.step = 0;
                        }
                        notifyUi(msg);
                    }
                    break;
                default:
                    break;
            }
        }
        // error may also have been set inside a step, e.g. by a track-length check, which keeps
        // TimeoutThread from being pulsed for that frame.
        return error;
    }

    /**
     * 发送数据到盒子
     *
     * @param gatt
     * @param characteristic
     * @param buff
     */
    private void sendData(BluetoothGatt gatt,
                          BluetoothGattCharacteristic characteristic,
                          byte[] buff) {
        // Writes nothing while Bluetooth is off or any argument is missing, so callers can pass
        // state fields without checking them first.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (gatt == null || characteristic == null || buff == null) {
            return;
        }
        // Each frame is echoed to the log, to the application as message 4 text and to writeTrace
        // before it is split.
        Log.d("BLETooth", "S> " + bytesToHex(buff));
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = "S> " + bytesToHex(buff);
        notifyUi(msg);
        writeTrace("SendMsg:: " + bytesToHex(buff) + "\n\n");
        boolean flag = true;
        int j = 0;
        while (flag) {
            // Each chunk needs a writeLock permit; without one the loop sleeps 10 ms and tries
            // again, so the next chunk waits until a permit is available again.
            if (writeLock.tryAcquire()) {
                // 每次最多写入20字节
                int MTU = buff.length - j;
                // Chunks are at most 20 bytes: a 45-byte frame goes out as 20, 20 and 5 bytes.
                MTU = MTU > 20 ? 20 : MTU;
                byte[] _buff = new byte[MTU];
                {
                    for (int i1 = 0; i1 < MTU; i1++) {
                        _buff[i1] = buff[j++];
                    }
                }
                characteristic.setValue(_buff);
                gatt.writeCharacteristic(characteristic);
                // The loop ends once j has passed the last byte of the frame.
                flag = j >= buff.length ? false : true;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A permit still held after the last chunk is returned; if one is already free nothing is
        // released, so the semaphore never holds more than one permit from here.
        if (writeLock.availablePermits() == 0) {
            writeLock.release();
        }
    }

    /**
     * 获取版本信息（硬件、软件、固件、序列号、蓝牙版本）
     *
     * @param transaction
     */
    private void sendGetVersion(TransactionState transaction) {
        // Frame: packetHead, commandTag with code 9, versionTag, then a 2-byte CRC. buf[2] is set
        // to the count of bytes after the 3-byte header, which makes the frame length buf[2] + 5,
        // the rule parseResponse checks.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        byte[] buf = new byte[512];
        int i = 0;
        int start = i;
        for (i = 0; i < packetHead.length; i++) {
            buf[i] = packetHead[i];
        }
        // commandTag is a shared template: every sender overwrites byte 2 before copying it, and
        // that byte is the code parseResponse later expects back in TAG_03.
        commandTag[2] = 9;
        start = i;
        for (i = start; i < commandTag.length + start; i++) {
            buf[i] = commandTag[i - start];
        }
        start = i;
        versionTag[2] = 0x20;
        versionTag[3] = 0x20;
        // 发送的数据内容
        for (i = start; i < versionTag.length + start; i++) {
            buf[i] = versionTag[i - start];
        }
        // 数据域长度
        start = i;
        // Example: a 3-byte head followed by 12 bytes of tags gives start 15 and a length byte of
        // 12, and a 17-byte frame after the CRC.
        buf[2] = (byte) ((start - 3) & 0xff);

        byte[] _buf = new byte[start + 2];
        for (i = 0; i < start; i++) {
            _buf[i] = buf[i];
        }
        short crc = calcCrc(_buf, 0, _buf.length - 2);
        _buf[_buf.length - 2] = (byte) ((crc >> 8) & 0xff);
        _buf[_buf.length - 1] = (byte) (crc & 0xff);

        // step 0 with expectingReply 1: if no version reply arrives within TimeoutThread's 300
        // ticks, that thread disconnects instead of retrying.
        transaction.step = 0;
        transaction.expectingReply = 1;
        writeTrace(">-------------get version\n");
        sendData(transaction.gatt, transaction.characteristic, _buf);
    }

    /**
     * Sends changeTimePacket with the time in bytes 8 and 9, high byte first; 300 becomes 01 2C.
     * expectingReply is set to 0, so no reply is waited for or re-sent.
     */
    private void sendChangeTime(TransactionState transaction, int time) {
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        byte[] buf = new byte[512];
        int i = 0;
        int start = i;
        // The template's bytes 8 and 9 keep this value until the next call overwrites them.
        changeTimePacket[8] = (byte) ((time >> 8) & 0xff);
        changeTimePacket[9] = (byte) (time & 0xff);
        // 数据域内容
        for (i = 0; i < changeTimePacket.length; i++) {
            buf[i] = changeTimePacket[i - start];
        }
        // 数据域长度
        start = i;
        // The whole packet, header included, is copied first, so its own length byte is replaced
        // with the count after the first 3 bytes.
        buf[2] = (byte) ((start - 3) & 0xff);
        // 拼接好的数据包
        byte[] _buf = new byte[start + 2];
        for (i = 0; i < start; i++) {
            _buf[i] = buf[i];
        }
        short crc = calcCrc(_buf, 0, _buf.length - 2);
        _buf[_buf.length - 2] = (byte) ((crc >> 8) & 0xff);
        _buf[_buf.length - 1] = (byte) (crc & 0xff);

        transaction.step = 0;
        transaction.expectingReply = 0;
        sendData(transaction.gatt, transaction.characteristic, _buf);
        log("setChangeTime: time: " + time);
    }

    /**
     * @Description: 下发发卡方验证结果(TLV组包)
     * @param resStr
     **/
    private void sendResponse(TransactionState transaction, String resStr) {
        // Takes the issuer response as hex TLV and keeps only tags 91, 71 and 72 (9F36 is stepped
        // over); without 91, the last two bytes of the input are sent as an 8A02 element. The
        // result goes out as tag 02 of a code-7 command.
        byte[] buf91 = null;
        byte[] buf71 = null;
        byte[] buf72 = null;
        byte t8A02[] = new byte[2];
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        byte[] buf = new byte[512];
        int i = 0;
        int start = i;
        for (i = 0; i < packetHead.length; i++) {
            buf[i] = packetHead[i];
        }
        commandTag[2] = 7;
        start = i;
        for (i = start; i < commandTag.length + start; i++) {
            buf[i] = commandTag[i - start];
        }
        start = i;

        byte tagFlags = 0x00;
        byte[] tlv = hexToBytes(resStr);
        int len = tlv.length;
        // Input shorter than 2 bytes cannot hold the final 8A value, so nothing is sent and step
        // is unchanged.
        if (len < 2) {
            return;
        }
        // The scan stops two bytes early so the last two bytes are not read as a tag. A matched
        // element is copied with its header and i is left on its last byte, so the loop step lands
        // on the next tag. A length byte of 0x80 or more is negative as a Java byte, which makes
        // cnt too small and stops the scan.
        for (i = 0; i < (len - 2); i++) {
            if (tlv[i] == (byte) 0x91) {
                int cnt = tlv[i + 1] + 2;
                if (cnt < 2 || i + cnt > len) {
                    break;
                }
                tagFlags |= 0x01;
                byte[] temp = new byte[cnt];
                for (int i1 = 0; i1 < cnt; i1++) {
                    temp[i1] = tlv[i++];
                }
                buf91 = temp;
                --i;
            } else if (tlv[i] == (byte) 0x9F && tlv[i + 1] == (byte) 0x36) {
                int cnt = tlv[i + 2] + 3;
                if (cnt < 3 || i + cnt > len) {
                    break;
                }
                byte[] temp = new byte[cnt];
                for (int i1 = 0; i1 < cnt; i1++) {
                    temp[i1] = tlv[i++];
                }
                --i;
            } else if (tlv[i] == 0x71) {
                int cnt = tlv[i + 1] + 2;
                if (cnt < 2 || i + cnt > len) {
                    break;
                }
                tagFlags |= 0x02;
                byte[] temp = new byte[cnt];
                for (int i1 = 0; i1 < cnt; i1++) {
                    temp[i1] = tlv[i++];
                }
                buf71 = temp;
                --i;
            } else if (tlv[i] == 0x72) {
                int cnt = tlv[i + 1] + 2;
                if (cnt < 2 || i + cnt > len) {
                    break;
                }
                tagFlags |= 0x04;
                byte[] temp = new byte[cnt];
                for (int i1 = 0; i1 < cnt; i1++) {
                    temp[i1] = tlv[i++];
                }
                buf72 = temp;
                --i;
            }
        }

        // 8A02 的值（最后两个字节）
        t8A02[0] = tlv[len - 2];
        t8A02[1] = tlv[len - 1];

        // Example: input holding 91 0A plus 10 bytes, then 71 and 72 elements, is re-sent as 91,
        // 71 and 72 in that order, whatever the order in the input.
        if ((tagFlags & 0x01) == 0x01) {
            resStr = bytesToHex(buf91);
        } else {
            resStr = "8A02" + bytesToHex(t8A02);
        }

        if ((tagFlags & 0x02) == 0x02) {
            resStr += bytesToHex(buf71);
        }

        if ((tagFlags & 0x04) == 0x04) {
            resStr += bytesToHex(buf72);
        }

        byte[] tempBuf = hexToBytes(resStr);
        // Tag 02 gets the length of the kept elements plus 5; responseHead byte 4 carries the
        // length of the kept elements alone.
        buf[start++] = 0x02;
        buf[start++] = (byte) ((tempBuf.length + 5) & 0xff);
        responseHead[4] = (byte) (tempBuf.length & 0xff);
        for (i = start; i < responseHead.length + start; i++) {
            buf[i] = responseHead[i - start];
        }
        start = i;
        for (i = start; i < tempBuf.length + start; i++) {
            buf[i] = tempBuf[i - start];
        }
        start = i;
        buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (i = 0; i < start; i++) {
            temp[i] = buf[i];
        }
        short tcrc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((tcrc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (tcrc & 0xff);
        // step 3 with expectingReply 1 enables both resend paths: parseResponse on a bad frame and
        // TimeoutThread, which re-sends from state.signData.
        state.step = 3;
        state.expectingReply = 1;
        log("sendResponse");
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 版本号比较
     */
    private static int compareVersion(String version1, String version2) {
        // Compares byte by byte and then by length, returning only -1, 0 or 1, or -2 when either
        // side is null or empty. For ASCII text, "SV1.5" against "SV1.4" gives 1 and against
        // "SV1.5.2" gives -1.
        if (version1 == null || version1.length() == 0 ||
                version2 == null || version2.length() == 0) {
            return -2;
        }
        byte first[] = version1.getBytes();
        byte second[] = version2.getBytes();
        int i = 0;
        while (i < version1.length() && i < version2.length()) {
            if (first[i] != second[i]) {
                return (first[i] > second[i] ? 1 : -1);
            }
            i += 1;
        }
        if (version1.length() > version2.length()) {
            return 1;
        }
        return (version2.length() > version1.length() ? -1 : 0);
    }

    /**
     * 累加和校验
     *
     * @param data  数据
     * @param begin 起始位置
     * @param len   结束位置(不含)
     * @return 校验和
     */
    private static short checksum(byte[] data, int begin, int len) {
        // Sums the unsigned bytes from begin up to but not including index len, wrapping within 16
        // bits; with begin 0, as at its only caller, len is just the byte count. EF 01 sums to
        // 0x00F0.
        short checkSum = 0;
        int i = begin;
        while (i < len) {
            checkSum += ((short) data[i]) & 0xff;
            ++i;
        }
        return checkSum;
    }

    /**
     * 交易类型下发
     *
     * @param transaction
     */
    private void sendTrackType(TransactionState transaction) {
        // Starts the next transaction or ends the run. Pending parameters are applied first; with
        // nothing left to do it asks for the version instead. Binding (trackType 4) only shows a
        // confirm screen; types 1, 2, 3 and 5 send a command with code 4, 3, 5 and 5; any other
        // type is logged and nothing is sent.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }

        // resultPending is set only by handleMessage 47878; applying it here means new parameters
        // take effect between transactions, pendingCount restarts at runTimes, and message 43531
        // reports the new type.
        if (resultPending) {
            resultPending = false;
            // runTimes of 0 or less turns on waiting, which keeps transactions coming until
            // resumeTransaction or another parameter change.
            if (runTimes <= 0) {
                waiting = true;
            } else {
                waiting = false;
            }
            pendingCount = runTimes;
            transaction.transAmount = transAmount;
            transaction.transAmountBack = transAmountBack;
            transaction.displayText = displayText;
            transaction.trackType = trackType;
            Message msg = Message.obtain();
            msg.what = 43531;
            msg.arg1 = transaction.trackType;
            notifyUi(msg);
        }
        // Nothing pending and not waiting: step goes back to 0 through the version query,
        // trackType is cleared and message 43532 is posted.
        if ((pendingCount <= 0) && (waiting == false)) {
            sendGetVersion(transaction);
            transaction.trackType = 0;
            Message msg = Message.obtain();
            msg.what = 43532;
            notifyUi(msg);
        } else {
            // Binding only puts a confirm screen up for 60; the device's acknowledgement reaches
            // parseResponse step 1, which reports the choice.
            if (transaction.trackType == 4) {
                if (transaction.displayText != null) {
                    try {
                        transaction.message = transaction.displayText;
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    transaction.message = " 该设备将被绑定     确认/取消";
                }
                transaction.displayTimeout = 60;
                sendDisplay(transaction);
            } else {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyMMdd");
                SimpleDateFormat simpleDateFormat_time =
                        new SimpleDateFormat("HHmmss");
                // date is kept for parseResponse step 2. Both strings are digit pairs read as hex,
                // so each pair becomes one byte holding two decimal digits; "12" becomes 0x12.
                date = simpleDateFormat.format(new Date());
                String tranDate = simpleDateFormat_time.format(new Date());
                byte[] dateval = hexToBytes(date);
                byte[] dateBcd_time = hexToBytes(tranDate);
                int _index = 0, start = 0;
                byte[] buf = new byte[512];
                for (_index = 0; _index < packetHead.length; _index++) {
                    buf[_index] = packetHead[_index];
                }
                // A type outside 1, 2, 3 and 5 returns here after the date was refreshed, with
                // step and expectingReply left as they were.
                if (transaction.trackType == 1) {
                    commandTag[2] = 4;
                } else if (transaction.trackType == 2) {
                    commandTag[2] = 3;
                    writeTrace(">------------consume\n");
                } else if (transaction.trackType == 3 ||
                        transaction.trackType == 5) {
                    commandTag[2] = 5;
                } else {
                    Log.e("BLETooth", "交易类型错误");
                    log("TrackType is Error");
                    return;
                }
                start = _index;
                for (_index = start; _index < commandTag.length + start; _index++) {
                    buf[_index] = commandTag[_index - start];
                }
                start = _index;

                // Types 3 and 5 also send a display line as tag 01, GBK-encoded and cut to 32
                // bytes; without displayText a fixed amount label is used.
                if (transaction.trackType == 5 ||
                        transaction.trackType == 3) {
                    String muMBers = "消费金额：";
                    if (transaction.displayText != null) {
                        muMBers = transaction.displayText;
                    }
                    byte[] bufstr;
                    try {
                        bufstr = muMBers.getBytes("GBK");
                        if (bufstr == null) {
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The 32-byte cap counts encoded bytes, so a long Chinese text may be cut
                    // inside a character.
                    int len = bufstr.length;
                    if (len > 32) {
                        len = 32;
                    }
                    buf[_index++] = (byte) 0x01;
                    buf[_index++] = (byte) (len & 0xff);
                    for (_index = start + 2; _index < start + 2 + len; _index++) {
                        buf[_index] = bufstr[_index - start - 2];
                    }
                    start = _index;
                }
                // 数据包中的当前位置
                int bufPos = _index;

                // Bufmid is an inner record: tradeHead, dateTag, timeTag, for types 3 and 5 the
                // amount and second amount, then tradeTypeTag. It is wrapped into the outer frame
                // as tag 02.
                byte[] Bufmid;
                Bufmid = new byte[100];
                writeTrace(">-------------first message 00BB\n");
                for (_index = 0; _index < tradeHead.length; _index++) {
                    Bufmid[_index] = tradeHead[_index];
                }
                start = _index;
                // Only a 3-byte result overwrites the template; otherwise dateTag, and below
                // timeTag, keep their previous bytes.
                if (dateval.length == 3) {
                    // 指令日期
                    dateTag[2] = dateval[0];
                    dateTag[3] = dateval[1];
                    dateTag[4] = dateval[2];
                }
                for (_index = start; _index < dateTag.length + start; _index++) {
                    Bufmid[_index] = dateTag[_index - start];
                }
                start = _index;
                if (dateBcd_time.length == 3) {
                    // 指令时间
                    timeTag[3] = dateBcd_time[0];
                    timeTag[4] = dateBcd_time[1];
                    timeTag[5] = dateBcd_time[2];
                }
                for (_index = start; _index < timeTag.length + start; _index++) {
                    Bufmid[_index] = timeTag[_index - start];
                }
                start = _index;
                // trackType 1 stores the character '1' in tradeTypeTag; all others store 0 and,
                // for types 3 and 5, add both amounts before it.
                if (transaction.trackType == 1) {
                    tradeTypeTag[2] = '1';
                } else {
                    tradeTypeTag[2] = 0;
                    if (transaction.trackType == 3 ||
                            transaction.trackType == 5) {
                        byte[] transAmountByte;
                        // An amount that is not exactly 12 characters is sent as zero;
                        // "000000001000" becomes 00 00 00 00 10 00 in amountTag bytes 3 to 8.
                        if ((transaction.transAmount != null) && (transaction.transAmount.length() == 12)) {
                            transAmountByte = hexToBytes(transaction.transAmount);
                        } else {
                            transAmountByte = hexToBytes("000000000000");
                        }
                        // 消费金额
                        for (_index = 0; _index < 6; _index++) {
                            amountTag[_index + 3] = transAmountByte[_index];
                        }
                        for (_index = start; _index < amountTag.length + start; _index++) {
                            Bufmid[_index] = amountTag[_index - start];
                        }
                        start = _index;
                        byte[] transAmountBackByte;
                        // The second amount is copied into amountOtherTag only when it is exactly
                        // 12 characters; the tag itself is always included for types 3 and 5.
                        if ((transaction.transAmountBack != null) && (transaction.transAmountBack.length() == 12)) {
                            transAmountBackByte = hexToBytes(transaction.transAmountBack);
                            for (_index = 0; _index < 6; _index++) {
                                amountOtherTag[_index + 3] = transAmountBackByte[_index];
                            }
                        }
                        for (_index = start; _index < amountOtherTag.length + start; _index++) {
                            Bufmid[_index] = amountOtherTag[_index - start];
                        }
                        start = _index;
                    }
                }
                for (_index = start; _index < tradeTypeTag.length + start; _index++) {
                    Bufmid[_index] = tradeTypeTag[_index - start];
                }
                // midLen is the number of bytes used in Bufmid, and byte 4 stores it minus 5; e.g.
                // 40 used bytes store 35.
                int midLen = _index;
                Bufmid[4] = (byte) (midLen - 5);

                // The outer frame continues where the optional display line ended, or right after
                // commandTag when there was none.
                _index = bufPos;
                buf[_index++] = 2;
                buf[_index++] = (byte) (midLen & 0xff);
                start = _index;
                for (_index = start; _index < start + midLen; _index++) {
                    buf[_index] = Bufmid[_index - start];
                }
                start = _index;
                // As in every sender, buf[2] counts the bytes after the 3-byte header so the frame
                // length equals buf[2] + 5.
                buf[2] = (byte) ((start - 3) & 0xff);

                byte[] temp = new byte[start + 2];
                for (_index = 0; _index < start; _index++) {
                    temp[_index] = buf[_index];
                }
                short tcrc = calcCrc(temp, 0, temp.length - 2);

                temp[temp.length - 2] = (byte) ((tcrc >> 8) & 0xff);
                temp[temp.length - 1] = (byte) (tcrc & 0xff);

                // step 2 with expectingReply 1: the card data or a TAG_05 result arrives in
                // parseResponse step 2, and silence makes TimeoutThread call this method again.
                transaction.step = 2;
                transaction.expectingReply = 1;
                log("SetTrackType");
                sendData(transaction.gatt, transaction.characteristic, temp);
            }
        }
    }

    /**
     * 发送升级数据
     */
    private boolean sendUpdate(TransactionState transaction, byte[] buf) {
        // Wraps one update payload in a code-11 frame: a progress text as tag 01, an optional
        // xorKeyTag, and the payload as tag 02. It returns false without sending when Bluetooth is
        // off, nothing is attached, step is neither 0 nor 7, or the text cannot be encoded;
        // otherwise it sends and returns true.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        if (transaction == null) {
            return false;
        }
        if (transaction.gatt == null || transaction.characteristic == null) {
            return false;
        }
        // Update frames can only start from idle (step 0) or continue an update (step 7), so they
        // never cut into a transaction step.
        if (transaction.step != 0 && transaction.step != 7) {
            return false;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 11;
        start = _index;
        for (_index = start; _index < (start + commandTag.length); _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;

        byte[] disBuf = null;
        try {
            String display = "   系统更新中   ";
            // Type 3 adds a 14-cell bar filled in proportion to updateIndex over updateLineCount:
            // 50 of 100 lines fills 7 cells with * and leaves 7 as -.
            if (updateType == 3) {
                // 进度条
                int index = updateIndex * 14 / updateLineCount;
                display += "[";
                for (int i = 0; i < 14; i++) {
                    if (i < index) {
                        display += "*";
                    } else {
                        display += "-";
                    }
                }
                display += "]";
            }
            disBuf = display.getBytes("GBK");
            if (disBuf == null) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // The screen text is cut to 32 encoded bytes, like every display text in this class.
        int len = disBuf.length;
        if (len > 32) {
            len = 32;
        }
        _buf[_index++] = (byte) 0x01;
        _buf[_index++] = (byte) (len & 0xff);
        for (_index = start + 2; _index < start + 2 + len; _index++) {
            _buf[_index] = disBuf[_index - start - 2];
        }
        start = _index;

        int version = compareVersion("SV1.5",
                versionInfo.get("SV"));
        // For type 3, when versionInfo's SV compares as "SV1.5" or later, a random byte from 0 to
        // 255 goes into xorKeyTag byte 2 and the tag is placed before the payload; an unknown SV
        // (result -2) leaves it out.
        if ((updateType == 3) &&
                ((version <= 0) &&
                        (version != -2))) {
            // 随机异或字节
            int random = (int) ((Math.random() * 255) + 0.5);
            xorKeyTag[2] = (byte) (random & 0xff);
            for (_index = start; _index < start + xorKeyTag.length; _index++) {
                _buf[_index] = xorKeyTag[_index - start];
            }
            start += xorKeyTag.length;
        }
        _index = start;
        // The payload length goes into a single byte, so only its low 8 bits are sent.
        _buf[_index++] = (byte) 0x02;
        _buf[_index++] = (byte) (buf.length & 0xff);
        for (_index = start + 2; _index < start + 2 + buf.length; _index++) {
            // Each payload byte is XORed with xorKeyTag byte 2. Once any call has finished that
            // byte is 0 unless this call set a key, so payloads sent without the tag go out
            // unchanged.
            int b = buf[_index - start - 2] ^ xorKeyTag[2] & 0xff;
            _buf[_index] = (byte) b;
        }
        start = _index;
        // buf[2] counts the bytes after the 3-byte header, giving the len + 5 frame parseResponse
        // expects.
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);

        // step 7 routes the reply to parseResponse's update branch and lets TimeoutThread re-send
        // pendingData.
        state.step = 7;
        state.expectingReply = 1;
        sendData(transaction.gatt, transaction.characteristic, temp);
        log("setUpdate");
        // Clearing the key after sending keeps a later frame without the tag from being XORed.
        xorKeyTag[2] = (byte) 0x00;
        return true;
    }

    /**
     * 获取PIN密文
     *
     * @param transaction
     */
    private void sendGetPin(TransactionState transaction) {
        // Code-10 command with no payload; step 6 sends the reply to parseResponse's PIN branch.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];
        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 10;
        start = _index;
        for (_index = start; _index < commandTag.length + start; _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // step 6 with expectingReply 1; silence makes TimeoutThread send the request again, and
        // repeated failure disconnects.
        transaction.step = 6;
        transaction.expectingReply = 1;
        log("setGetPin");
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 重置所有状态
     */
    private void resetState() {
        // 设备搜索结果
        scanResults.clear();

        // 待处理交易笔数
        pendingCount = 0;

        // 等待交易中(为0笔时)
        waiting = false;

        // 连接流程是否正在运行
        trackRunning = false;

        // 连接会话进行中
        busy = false;

        // 签名错误次数
        signErrorCount = 0;

        // 签名数据接收缓冲区重置
        signBuffer.reset();

        // 签名数据数据包计数
        signPackageNum = 0;

        // 重发指令后正在等待来自硬件的回复
        awaitingReply = false;

        // 交易日期
        date = null;

        // 交易类型
        trackType = 0;

        // 交易金额
        transAmount = null;

        // The second amount is cleared with the other pending parameters so a later sendTrackType
        // cannot reuse it.
        transAmountBack = null;

        // 显示文字
        displayText = null;

        // 本次交易重复执行次数
        runTimes = 0;

        // 有待生效的交易参数
        resultPending = false;

        // 正在搜索蓝牙设备
        scanning = false;

        // 待升级数据缓冲区
        fileBuffer.clear();

        // 升级回读数据缓冲区
        updateBuffer.clear();

        // 最后发送的升级数据
        pendingData = null;

        // 需要升级的更新类型
        updateType = 0;

        // 升级文件读取器
        closeUpdateReader();

        // 升级的路径
        updatePath = null;

        // 升级文件行数
        updateLineCount = 0;

        // 升级文件当前行索引
        updateIndex = 0;

        updateRetryCount = 0; // 重试升级

        // Semaphores are topped up only when empty, so each is left with exactly one permit
        // whichever thread held it.
        if (updateLock.availablePermits() == 0) {
            updateLock.release();
        }

        if (writeLock.availablePermits() == 0) {
            writeLock.release();
        }

        // Clearing updating ends startUpdate's wait loop if an update was running.
        try {
            signLock.acquire();
            if (updating) {
                updating = false;
            }
            signLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送显示指令，只显示文字信息
     *
     * @param transaction
     */
    private void sendDisplay(TransactionState transaction) {
        // Code-6 display command: an optional alert tag, the text as tag 01 (GBK, at most 32
        // bytes), then timeoutTag with the display time.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        // A null message sends nothing and leaves step unchanged, which callers rely on when they
        // set message to null before another command.
        if (transaction.message == null) {
            return;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 6;
        start = _index;
        for (_index = start; _index < commandTag.length + start; _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;

        // alertTag is set by handleMessage from AlerTimes and used once: it is included here and
        // byte 2 is then reset to 0.
        if (alertTag[2] > 0) {
            for (_index = start; _index < start + alertTag.length; _index++) {
                _buf[_index] = alertTag[_index - start];
            }
            start += alertTag.length;
            alertTag[2] = 0;
        }

        // The message is encoded each time, so the byte limit below applies to the encoded form.
        byte[] disBuf;
        try {
            disBuf = transaction.message.getBytes("GBK");
            if (disBuf == null) {
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        int len = disBuf.length;
        if (len > 32) {
            len = 32;
        }
        _index = start;
        _buf[_index++] = (byte) 0x01;
        _buf[_index++] = (byte) (len & 0xff);
        for (_index = start + 2; _index < start + 2 + len; _index++) {
            _buf[_index] = disBuf[_index - start - 2];
        }
        start = _index;

        // Only the low byte of displayTimeout is used; values from 60 to 127 are lowered to 59,
        // e.g. 60 becomes 59.
        timeoutTag[2] = (byte) (transaction.displayTimeout & 0xff);
        if (timeoutTag[2] >= 60) {
            timeoutTag[2] = 59;
        }
        for (_index = start; _index < start + timeoutTag.length; _index++) {
            _buf[_index] = timeoutTag[_index - start];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // step 1: the device's acknowledgement goes to parseResponse step 1, where statusFlag
        // decides what follows.
        transaction.step = 1;
        transaction.expectingReply = 1;
        writeTrace("command display\n\n");
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 接收循环
     *
     */
    private void receiveLoop() {
        // 缓存接收缓冲区
        ByteBuffer cache = ByteBuffer.allocate(1024);
        // Runs on the connect thread until state.connected becomes false, with a TimeoutThread
        // started beside it. Every 10 ms it moves new bytes from rxBuffer into a private 1024-byte
        // cache, then takes at most one frame from the front of the cache.
        if (state == null || state.gatt == null ||
                state.characteristic == null) {
            return;
        }
        cache.clear();
        // The timeout thread checks the same state.connected condition, so both loops end
        // together.
        TimeoutThread timeout = new TimeoutThread();
        timeout.start();
        int reSend = 0;
        byte[] temp = null;
        while ((state != null) && state.connected) {
            // tryAcquire skips this pass if rxLock is busy; bytes are moved only when the total
            // stays under 1024, otherwise they wait in rxBuffer until the cache has room.
            if (rxLock.tryAcquire()) {
                if ((rxBuffer.position() > 0) &&
                        (rxBuffer.position() + cache.position() < 1024)) {
                    rxBuffer.flip();
                    temp = new byte[rxBuffer.limit()];
                    rxBuffer.get(temp);
                    // compact followed by clear leaves rxBuffer empty with position 0, ready for
                    // further writes.
                    rxBuffer.compact();
                    rxBuffer.clear();
                    cache.put(temp, 0, temp.length);
                }
                temp = null;
                rxLock.release();
            }
            // More than 3 cached bytes are needed to read the two header bytes and the length;
            // flip and position(0) peek at them without consuming them.
            if (cache.position() > 3) {
                byte head[] = new byte[3];
                cache.flip();
                cache.get(head);
                cache.position(0);
                if ((head[0] == 0x5a) && (head[1] == 0x5a)) {
                    // reSend counts passes spent waiting for the rest of a frame whose header is
                    // already here; it is reset once a complete frame is taken.
                    reSend += 1;
                    // Example: header 5A 5A 06 needs 11 bytes; with fewer cached, the frame waits
                    // for the next pass.
                    int len = (head[2] & 0xff) + 5;
                    if (len <= cache.limit()) {
                        byte[] data_buf = new byte[len];
                        cache.get(data_buf);
                        short crc = calcCrc(data_buf, 0, len - 2);
                        if ((data_buf[len - 2] == (byte) ((crc >> 8) & 0xff)) &&
                                data_buf[len - 1] == (byte) (crc & 0xff)) {
                            Log.d("BLETooth", "R>: " + bytesToHex(data_buf));
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = "R>: " + bytesToHex(data_buf);
                            notifyUi(msg);
                            int ret = parseResponse(state, data_buf);
                            // Only a frame parseResponse fully accepts pulses TimeoutThread,
                            // resetting its global and reply timers.
                            if (ret == 0) {
                                timeout.pulse = true;
                            }
                        } else {
                            // 查找下一个数据头
                            int inx = 1;
                            // On a CRC mismatch the cache resynchronises on the next 5A 5A inside
                            // the bad frame; with none found, inx ends at len - 1 and all but the
                            // frame's last byte are dropped.
                            for (inx = 1; inx < (len - 1); inx++) {
                                if ((data_buf[inx] == 0x5a) && (data_buf[inx + 1] == 0x5a)) {
                                    break;
                                }
                            }
                            cache.position(inx);
                        }
                        reSend = 0;
                    } else if (reSend >= 50) {
                        cache.position(1);
                        switch (state.step) {
                            // 以下情况需要重发
                            case 2: // 交易类型
                            case 3: // 发卡方验证结果
                            case 4: // 签名
                            case 5: // 手机号
                            case 6: // pin数据
                                resendCommand(state);
                                break;
                            default:
                                break;
                        }
                        log("Recv timeOut resend");
                        reSend = 0;
                    }
                } else {
                    // Not a header: one byte is dropped and the next pass tries again.
                    cache.position(1);
                    reSend = 0;
                }
                // compact discards the consumed bytes and leaves the cache ready to receive more.
                cache.compact();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cache.clear();
        // Message 43532 tells the application the session loop has ended.
        Message msg = Message.obtain();
        msg.what = 43532;
        notifyUi(msg);
    }

    // 接收超时检测线程
    private class TimeoutThread extends Thread {
        /**
         * Set by receiveLoop after each frame parseResponse accepts; the thread takes it as
         * progress and clears its counters.
         */
        boolean pulse = false;

        /**
         * Ticks are passes of this loop, each with a 20 ms sleep: the reply timeout of 300 ticks
         * is about 6 seconds, and the session ends after 30 * 50 * 11 * 2 = 33000 ticks without a
         * pulse.
         */
        @Override
        public void run() {
            int second = 0;     // 执行交易总时间
            int timeout = 0;    // 等待回复超时时间
            int errCount = 0;   // 重传重试计数
            // state.connected is cleared by this thread on failure, by receiveLoop's owner through
            // reset, or by shutdown; any of these stops both loops.
            while ((state != null) && (state.connected)) {
                if (pulse) {
                    pulse = false;
                    second = 0;
                    timeout = 0;
                    errCount = 0;
                } else {
                    ++second;
                }
                // 全局超时
                if (second >= (30 * 50 * 11 * 2)) {
                    // Disconnecting here ends receiveLoop, which lets connectAndTransact close the
                    // GATT.
                    state.connected = false;
                    log("Global TimeOut 4min");
                    break;
                }
                // After a resend, up to 3 more resends at 300-tick intervals are tried; the fourth
                // timeout shows a receive-failure screen and disconnects. parseResponse clears
                // awaitingReply when a frame with TAG_03 arrives.
                if (awaitingReply) {
                    if (timeout >= 300) {
                        if (errCount >= 3) {
                            awaitingReply = false;
                            log("setDisPlay: Receive data Error");
                            state.message = "  接收数据失败  ";
                            state.displayTimeout = 5;
                            sendDisplay(state);
                            state.connected = false;
                            break;
                        }
                        errCount += 1;
                        resendCommand(state);
                        timeout = 0;
                    } else {
                        ++timeout;
                    }
                } else if (state.expectingReply == 1) {
                    ++timeout;
                    if (timeout >= 300) {
                        if (errCount >= 3) {
                            switch (state.step) {
                                // A display that is never acknowledged disconnects and posts
                                // message 43524.
                                case 1: { // 显示指令
                                    Log.e("BLETooth", "显示页面确认失败!");
                                    log("disPlay timeOut");
                                    state.connected = false;
                                    Message msg = Message.obtain();
                                    msg.what = 43524;
                                    notifyUi(msg);
                                    break;
                                }
                                case 2: // 交易类型
                                    Log.e("BLETooth", "数据发送失败，断开连接!");
                                    log("trackType timeOut");
                                    state.connected = false;
                                    break;
                                // Failing to deliver the issuer response is reported as message
                                // 43525 and shown on screen under statusFlag 3.
                                case 3: { // 发卡方验证结果
                                    Log.e("BLETooth", "写入发卡方验证结果失败!");
                                    Message msg1 = Message.obtain();
                                    msg1.what = 43525;
                                    msg1.obj = "写入发卡方验证结果失败!";
                                    notifyUi(msg1);

                                    state.message = "写入验证结果失败    交易取消";
                                    state.displayTimeout = 5;
                                    state.statusFlag = 3;
                                    log("Write test results timeOut");
                                    sendDisplay(state);
                                    break;
                                }
                                // The signature screen gets 3 retries, counted in signErrorCount
                                // together with empty signature results; after that the processing
                                // screen appears and message 43528 reports arg2 0.
                                case 4: // 签名
                                    signPackageNum = 0;
                                    if (signErrorCount >= 3) {
                                        log("setDisPlay: Sign Error");
                                        signErrorCount = 0;
                                        state.message = "   签名处理中       请稍候...";
                                        state.statusFlag = 7;
                                        state.displayTimeout = 60;
                                        sendDisplay(state);

                                        Message msg2 = Message.obtain();
                                        msg2.what = 43528;
                                        msg2.arg1 = 1;
                                        msg2.arg2 = 0;
                                        notifyUi(msg2);
                                        break;
                                    }
                                    signErrorCount += 1;
                                    Log.e("BLETooth", "请求签名页失败!");
                                    log("setDisPlay: Sign Error please ReTry");
                                    state.statusFlag = 8;
                                    state.message = "  界面加载失败       请重试";
                                    state.displayTimeout = 5;
                                    sendDisplay(state);
                                    break;
                                // Phone-number screen failure shows a retry screen under
                                // statusFlag 11, whose acknowledgement asks for the number again.
                                case 5: // 手机号
                                    log("setDisPlay: upData TelNum Error ,please ReTry");
                                    state.statusFlag = 11;
                                    state.message = "  界面加载失败       请重试";
                                    state.displayTimeout = 5;
                                    sendDisplay(state);
                                    break;
                                case 6: // pin数据
                                    log("setGetPin timeOut Error");
                                    state.connected = false;
                                    break;
                                // Type 3 updates restart at most twice: a transaction-type command
                                // for trackType 1 is sent, a retry notice shown, and the first
                                // packet sent again exactly as in startUpdate. Otherwise, or when
                                // no first packet can be built, the update is ended and
                                // sendTrackType closes the run.
                                case 7: // 升级数据
                                    if ((updateType == 3) && (updateRetryCount < 2)) {
                                        ++updateRetryCount;
                                        // 升级失败，最多重试2次
                                        log("setDisPlay: Updata Error");
                                        state.trackType = 1;
                                        state.transAmount = null;
                                        state.transAmountBack = null;
                                        pendingCount = 1;
                                        sendTrackType(state);
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        state.message = "  升级失败" + updateRetryCount + "次      2s后重试";
                                        state.displayTimeout = 5;
                                        sendDisplay(state);
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // The restart resets progress and picks the first packet
                                        // by g2Flag: the key-exchange command under statusFlag 8,
                                        // or the third file line under statusFlag 10.
                                        pendingData = null;
                                        updateIndex = 0;
                                        if (g2Flag) {
                                            state.statusFlag = 8;
                                            pendingData = updateStartCommand;
                                        } else {
                                            state.statusFlag = 10;
                                            // 读入文件流
                                            FileInputStream inputStream = null;
                                            try {
                                                inputStream = new FileInputStream(updatePath);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            if (inputStream != null) {
                                                closeUpdateReader();
                                                updateReader = new BufferedReader(
                                                        new InputStreamReader(inputStream));
                                                if (updateReader != null) {
                                                    String content = null;
                                                    try {
                                                        for (int i1 = 0; i1 < 2; i1++) {
                                                            if (updateReader.readLine() == null) {
                                                                break;
                                                            }
                                                        }
                                                        content = updateReader.readLine();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (content != null) {
                                                        pendingData = hexToBytes(content);
                                                    }
                                                }
                                            }
                                        }
                                        // A failed send ends the update at once; a successful one
                                        // leaves this case through break, skipping the
                                        // end-of-update code below.
                                        if (pendingData != null) {
                                            state.step = 7;
                                            if (!sendUpdate(state, pendingData)) {
                                                try {
                                                    signLock.acquire();
                                                    if (updating) {
                                                        updating = false;
                                                    }
                                                    signLock.release();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                pendingCount = 0;
                                                waiting = false;
                                                sendTrackType(state);
                                            }
                                            break;
                                        }
                                    }
                                    // End of update after failure: the retry count, updating and
                                    // updateLock are reset, so startUpdate stops waiting and
                                    // returns -9.
                                    updateRetryCount = 0;
                                    try {
                                        signLock.acquire();
                                        if (updating) {
                                            updating = false;
                                        }
                                        signLock.release();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (updateLock.availablePermits() == 0) {
                                        updateLock.release();
                                    }
                                    pendingCount = 0;
                                    waiting = false;
                                    sendTrackType(state);
                                    break;
                                // Silence after the clear command is reported as message 43534
                                // with arg1 3, and the run ends.
                                case 8: { // 清空G2
                                    Message msg2 = Message.obtain();
                                    msg2.what = 43534;
                                    msg2.arg1 = 3;
                                    notifyUi(msg2);
                                    state.step = 0;
                                    pendingCount = 0;
                                    waiting = false;
                                    sendTrackType(state);
                                    break;
                                }
                                default:
                                    break;
                            }
                            errCount = 0;
                        }
                        errCount += 1;
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = "数据异常，重发：" + state.step;
                        notifyUi(msg);
                        writeTrace("数据异常，重发：" + state.step + "\n\n");
                        log("data ERROR resend:" + state.step);
                        timeout = 0;
                        // Re-send by step; a silent version query (step 0) is not retried but
                        // disconnects straight away.
                        switch (state.step) {
                            case 0: // 获取版本号
                                log("timeOut disConnected");
                                state.connected = false;
                                break;
                            case 1: // 显示指令
                                log("disPlay timeOut reSend");
                                sendDisplay(state);
                                break;
                            case 2: // 交易类型
                                sendTrackType(state);
                                break;
                            case 3: // 发卡方验证结果
                                // state.signData holds the issuer response saved by handleMessage
                                // 47874, so the same data is sent again.
                                sendResponse(state, state.signData);
                                break;
                            case 4: // 签名
                                sendSign(state);
                                break;
                            case 5: // 手机号
                                sendTelNum(state);
                                break;
                            case 6: // pin数据
                                sendGetPin(state);
                                break;
                            // pendingData is the frame last sent by the update flow; without one
                            // nothing is re-sent and the next timeout counts again.
                            case 7: // 升级数据
                                if (pendingData != null) {
                                    sendUpdate(state, pendingData);
                                }
                                break;
                            case 8: // 清空G2
                                sendClearG2(state);
                                break;
                            default:
                                break;
                        }
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            log("TimeThread is Out");
        }
    }

    /**
     * 请求签名界面/签名数据
     *
     * @param transaction
     */
    private void sendSign(TransactionState transaction) {
        // Code-1 command. With a message it shows that text, which is the signature-screen
        // request; with a null message it shows a fixed processing text and adds signPackageTag
        // carrying signPackageNum, which asks for a signature data packet.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 1;
        start = _index;
        for (_index = start; _index < commandTag.length + start; _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;

        byte[] disBuf;
        if (transaction.message != null) {
            try {
                disBuf = transaction.message.getBytes("GBK");
                if (disBuf == null) {
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                disBuf = "   签名处理中       请稍候...".getBytes("GBK");
                if (disBuf == null) {
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            // Only the low byte of the packet counter fits in the tag, which parseResponse
            // compares with TAG_06 byte 1.
            signPackageTag[3] = (byte) (signPackageNum & 0xff);
            for (_index = start; _index < start + signPackageTag.length; _index++) {
                _buf[_index] = signPackageTag[_index - start];
            }
            start += signPackageTag.length;
        }

        int len = disBuf.length;
        if (len > 32) {
            len = 32;
        }
        _index = start;
        _buf[_index++] = (byte) 0x01;
        _buf[_index++] = (byte) (len & 0xff);
        for (_index = start + 2; _index < start + 2 + len; _index++) {
            _buf[_index] = disBuf[_index - start - 2];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // step 4 with expectingReply 1; the reply goes to parseResponse step 4, and silence
        // re-sends through TimeoutThread.
        state.step = 4;
        state.expectingReply = 1;
        log("setSign packageNum: " + signPackageNum);
        Log.e("BLETooth", "setSign packageNum: " + signPackageNum);
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 接收输入手机号
     *
     * @param transaction
     */
    private void sendTelNum(TransactionState transaction) {
        // Code-2 command showing the message or a default phone prompt; step 5 sends the typed
        // number to parseResponse.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 2;
        start = _index;
        for (_index = start; _index < commandTag.length + start; _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;

        byte[] disBuf;
        try {
            if (transaction.message != null) {
                disBuf = transaction.message.getBytes("GBK");
                if (disBuf == null) {
                    return;
                }
            } else {
                disBuf = " 输手机号获小票:".getBytes("GBK");
                if (disBuf == null) {
                    return;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        int len = disBuf.length;
        if (len > 32) {
            len = 32;
        }
        _buf[_index++] = (byte) 0x01;
        _buf[_index++] = (byte) (len & 0xff);
        for (_index = start + 2; _index < start + 2 + len; _index++) {
            _buf[_index] = disBuf[_index - start - 2];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // As in the other senders, step is written on state, the same object every caller here
        // passes in.
        state.step = 5;
        state.expectingReply = 1;
        log("setTelNum");
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 连接蓝牙设备&&数据交易流程
     * @param btMac 蓝牙Mac地址
     * @return boolean
     */
    private boolean connectAndTransact(String btMac) {
        // Runs one whole connection on the calling thread. Returns false when it cannot connect,
        // and true otherwise, including when stopped before a session began.
        if (adapter == null || !adapter.isEnabled() ||
                btMac == null || state == null) {
            log("BlueTooth is not Ready");
            return false;
        }
        // item names the device in every message 43527 this method posts.
        BluetoothDevice remote = adapter.getRemoteDevice(btMac);
        if (remote == null) {
            return false;
        }
        Map<String, String> item = new HashMap<>();
        item.put("Name", remote.getName());
        item.put("Mac", remote.getAddress());
        // 重置交易状态
        state.reset();
        // 以异步的方式连接到GATT服务
        final BluetoothGatt gatt =
                remote.connectGatt(context, false, gattCallback);
        // A null GATT is reported as message 43527 with arg1 2, the same code connect uses for a
        // final failure.
        if (gatt == null) {
            Message msg = Message.obtain();
            msg.what = 43527;
            msg.arg1 = 2;
            msg.obj = item;
            notifyUi(msg);
            log("socket connect failed");
            return false;
        }
        // The GATT is stored before waiting so state.characteristic can be filled in for this
        // connection.
        state.gatt = gatt;
        int wait = 0;
        // Waits up to 1000 passes of 10 ms, about 10 seconds, for state.characteristic to be set;
        // clearing trackRunning ends the wait early with false.
        while ((state != null) && (state.characteristic == null)) {
            if (++wait > (10 * 100) || !trackRunning) {
                if (gatt != null) {
                    if (state != null && state.characteristic != null) {
                        sendData(gatt, state.characteristic, disconnectCommand);
                    }
                    gatt.disconnect();
                    gatt.close();
                }
                if (state != null) {
                    state.reset();
                }
                return false;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        BluetoothGattCharacteristic characteristic = null;
        if (state != null) {
            characteristic = state.characteristic;
        }

        // Stopped after connecting but before the session: disconnect and close, and return true
        // so connect does not count it as a failure.
        if (!trackRunning || state == null) {
            if (state != null) {
                state.reset();
            }
            if (gatt != null) {
                if (characteristic != null) {
                    // 断开设备
                    sendData(gatt, characteristic, disconnectCommand);
                }
                gatt.disconnect();
                gatt.close();
            }
            return true;
        }
        {
            // busy marks a live session; after the session this method waits for it to be cleared
            // again.
            busy = true;
            // 连接建立成功
            Message msg = Message.obtain();
            msg.what = 43527;
            msg.arg1 = 1;
            msg.arg2 = 1;
            msg.obj = item;
            notifyUi(msg);

            // connected must be true before receiveLoop, whose loop and TimeoutThread both run
            // only while it stays true; statusFlag 0 starts the run fresh.
            state.connected = true;
            state.statusFlag = 0;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 获取版本号
            sendGetVersion(state);
            // 循环接收数据
            receiveLoop();
            // After receiveLoop returns, the device is sent the disconnect command, notifications
            // are turned off and the GATT is closed.
            if ((gatt != null) && (characteristic != null)) {
                // 断开设备
                sendData(gatt, characteristic, disconnectCommand);
                gatt.setCharacteristicNotification(characteristic, false);
                gatt.disconnect();
                gatt.close();
            }
            if (state != null) {
                state.reset();
            }
            // Waits up to 30 passes of 100 ms for busy to be cleared (resetState does so), then 2
            // seconds more before posting 43527 with arg1 0.
            int count = 0;
            while (busy) {
                if (count >= 30) {
                    break;
                }
                ++count;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            msg = Message.obtain();
            msg.what = 43527;
            msg.arg1 = 0;
            msg.obj = item;
            notifyUi(msg);
        }

        return true;
    }

    /**
     * @param filePath
     * @return md5
     * @Description: 计算文件首行之后内容的 MD5 值
     */
    private static String fileMd5(String filePath) {
        // Hashes the file from just after its first line feed to its end, so the first line can
        // hold the MD5 of the rest; startUpdate compares both case-insensitively. Any exception
        // gives null.
        File file = new File(filePath);
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is mapped read-only; the digest below covers the buffer from its
            // current position to its limit.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // 跳过首行
            while (byteBuffer.limit() > 0) {
                // Reads bytes until the first 0x0A, leaving the position just after it.
                int i = byteBuffer.get();
                if (i == 0x0A) {
                    break;
                }
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            value = bytesToHex(md5.digest());
            value = new String(value);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    private void closeUpdateReader() {
        if (updateReader != null) {
            try {
                updateReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            updateReader = null;
        }
    }

    /**
     * Ends an update that fails inside startUpdate: clears updating, closes the reader, zeroes the
     * line count, returns the updateLock permit and passes code back so callers can write return
     * abortUpdate(-4).
     */
    private int abortUpdate(int code) {
        try {
            signLock.acquire();
            updating = false;
            signLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        closeUpdateReader();
        updateLineCount = 0;
        // Released without checking the permit count, so this must only follow a successful
        // tryAcquire of updateLock.
        updateLock.release();
        return code;
    }

    /**
     * 重发未收到响应的命令
     *
     * @param transaction
     */
    private void resendCommand(TransactionState transaction) {
        // Sends the command code of the outstanding step with resendTag (byte 2 = 1) and no other
        // payload. Step 1 maps to 6, step 2 to the code of the field trackType, steps 3 to 6 to 7,
        // 1, 2 and 10, and anything else to 0.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (transaction == null || transaction.gatt == null ||
                transaction.characteristic == null) {
            return;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        int commandCode = 3;
        if (transaction.step == 1) {
            // 上次是显示指令
            commandCode = 6;
        } else {
            switch (transaction.step) {
                case 2: // 交易类型
                    // Step 2 copies the field trackType into state first, so the code sent matches
                    // the latest parameters from handleMessage 47878.
                    transaction.trackType = trackType;
                    if (transaction.trackType == 1) {
                        commandCode = 4;
                    } else if (transaction.trackType == 2) {
                        commandCode = 3;
                    } else if ((transaction.trackType == 3) ||
                            (transaction.trackType == 5)) {
                        commandCode = 5;
                    } else {
                        commandCode = 0;
                    }
                    break;
                case 3: // 发卡方验证结果
                    commandCode = 7;
                    break;
                case 4: // 请求签名
                    commandCode = 1;
                    break;
                case 5: // 请求手机号
                    commandCode = 2;
                    break;
                case 6: // 请求输入密码
                    commandCode = 10;
                    break;
                default:
                    commandCode = 0;
                    break;
            }
        }
        commandTag[2] = (byte) commandCode;
        start = _index;
        for (_index = start; _index < commandTag.length + start; _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;
        // resendTag byte 2 is set to 1 on every call.
        resendTag[2] = 1;
        for (_index = start; _index < resendTag.length + start; _index++) {
            _buf[_index] = resendTag[_index - start];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // awaitingReply switches TimeoutThread to its resend schedule until a frame with TAG_03
        // arrives.
        awaitingReply = true;
        writeTrace("command resend");
        sendData(transaction.gatt, transaction.characteristic, temp);
    }

    /**
     * 下发设备控制指令清空G2
     *
     * @param transaction
     */
    private boolean sendClearG2(TransactionState transaction) {
        // Code-12 command with no payload; step 8 sends the reply to parseResponse, and silence
        // makes TimeoutThread post 43534 with arg1 3.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        if (transaction == null) {
            return false;
        }
        if (transaction.gatt == null ||
                transaction.characteristic == null) {
            return false;
        }
        int _index = 0, start = 0;
        byte[] _buf = new byte[512];

        for (_index = 0; _index < packetHead.length; _index++) {
            _buf[_index] = packetHead[_index];
        }
        commandTag[2] = 12;
        start = _index;
        for (_index = start; _index < (start + commandTag.length); _index++) {
            _buf[_index] = commandTag[_index - start];
        }
        start = _index;
        _buf[2] = (byte) ((start - 3) & 0xff);
        byte[] temp = new byte[start + 2];
        for (_index = 0; _index < start; _index++) {
            temp[_index] = _buf[_index];
        }
        short crc = calcCrc(temp, 0, temp.length - 2);
        temp[temp.length - 2] = (byte) ((crc >> 8) & 0xff);
        temp[temp.length - 1] = (byte) (crc & 0xff);
        // Returns true once the frame is handed to sendData, which itself may still write nothing.
        state.step = 8;
        state.expectingReply = 1;
        sendData(transaction.gatt, transaction.characteristic, temp);
        log("setClearG2");
        return true;
    }

    /**
     * 固件升级
     *
     * @param type   升级类型(1~3，3 为升级文件)
     * @param path   升级文件路径(type 3)或十六进制升级数据
     * @param serial 设备序列号
     * @return 0 成功，负数为错误码
     */
    protected int startUpdate(byte type, String path, String serial) {
        // Blocks the caller for the whole update. Needs a connected device at step 0 and type 1 to
        // 3. Type 3 reads a file whose first line is the MD5 of the rest and second line a
        // version; types 1 and 2 take the image as hex in path. Returns 0 verified, -1 not ready,
        // busy or type 0, -3 bad arguments, -4 file or data trouble, -5 bad MD5 or under 5 data
        // lines, -6 same version, -7 serial mismatch, -8 first packet not sent, -9 no
        // verification.
        int ret = -1;
        if (adapter != null && adapter.isEnabled() &&
                state != null && state.gatt != null &&
                state.characteristic != null &&
                state.step == 0 && type != 0) {
            // type 0 was already turned away by the outer test with -1.
            if (type < 1 || type > 3) {
                return -3;
            } else {
                if (path == null || path.length() == 0) {
                    return -3;
                } else if (serial == null || serial.length() == 0) {
                    return -3;
                } else {
                    // updateLock is held for the whole update, so a second concurrent call returns
                    // -1 here.
                    if (updateLock.tryAcquire()) {
                        log("Update Type:" + type);
                        // updateType also chooses the read-back offset in parseResponse and
                        // whether sendUpdate draws a progress bar.
                        updateType = type;
                        try {
                            signLock.acquire();
                            if (!updating) {
                                updating = true;
                            }
                            signLock.release();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Type 3: path names a text file of hex lines, read with updateReader.
                        if (3 == type) {
                            updatePath = path;
                            // 读入文件流
                            FileInputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // A missing file ends the update with -4 and gives back the lock.
                            if (inputStream == null) {
                                return abortUpdate(-4);
                            } else {
                                updateReader = new BufferedReader(
                                        new InputStreamReader(inputStream));
                                if (updateReader == null) {
                                    updateLock.release();
                                    return -4;
                                }
                                String fileHead = null;
                                String vHead = null;
                                try {
                                    // First line: expected MD5 of the rest of the file; second
                                    // line: version text compared with GV.
                                    fileHead = updateReader.readLine();
                                    if (fileHead == null) {
                                        return abortUpdate(-4);
                                    }

                                    vHead = updateReader.readLine();
                                    if (vHead == null) {
                                        return abortUpdate(-4);
                                    }

                                    String temp = null;
                                    // Counts the data lines after the two header lines; the count
                                    // feeds the progress bar.
                                    while ((temp = updateReader.readLine()) != null) {
                                        ++updateLineCount;
                                    }

                                    // Fewer than 5 data lines or an MD5 that differs from the
                                    // first line returns -5.
                                    if (updateLineCount < 5 ||
                                            !fileHead.toLowerCase().equals(
                                                    fileMd5(path).toLowerCase())) {
                                        return abortUpdate(-5);
                                    }

                                    // With g2Flag, a file version equal to the device's GV means
                                    // there is nothing to update, returning -6.
                                    if (g2Flag &&
                                            vHead.toLowerCase().equals(
                                                    versionInfo.get("GV").toLowerCase())) {
                                        return abortUpdate(-6);
                                    } else {
                                        // With g2Flag, the serial must match the device's SN
                                        // unless SN is the fixed value tested here.
                                        if (g2Flag) {
                                            String sn = versionInfo.get("SN");
                                            if (!sn.toLowerCase().equals(
                                                    "151515151515") &&
                                                    !sn.toLowerCase().equals(
                                                            serial.toLowerCase())) {
                                                return abortUpdate(-7);
                                            }
                                        }
                                    }

                                    // 重新读入文件流
                                    FileInputStream fis = null;
                                    // Counting consumed the reader, so the file is opened again
                                    // from the start.
                                    try {
                                        fis = new FileInputStream(path);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (fis == null) {
                                        return abortUpdate(-4);
                                    }
                                    closeUpdateReader();
                                    updateReader = new BufferedReader(
                                            new InputStreamReader(fis));
                                    if (updateReader == null) {
                                        updateLock.release();
                                        return -4;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    updateLineCount = 0;
                                    return abortUpdate(-4);
                                }
                                // g2Flag starts with the key exchange at sub-step 8; otherwise the
                                // two header lines are skipped and the first data line is sent at
                                // sub-step 10.
                                if (g2Flag) {
                                    state.statusFlag = 8;
                                    pendingData = updateStartCommand;
                                } else {
                                    state.statusFlag = 10;
                                    int linen = 0;
                                    String content = null;
                                    try {
                                        for (linen = 0; linen < 2; linen++) {
                                            if (updateReader.readLine() == null) {
                                                break;
                                            }
                                        }
                                        content = updateReader.readLine();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (content == null) {
                                        return abortUpdate(-4);
                                    } else {
                                        pendingData = hexToBytes(content);
                                    }
                                }
                                // A packet that cannot be sent ends the update with -8.
                                if (!sendUpdate(state, pendingData)) {
                                    fileBuffer.clear();
                                    return abortUpdate(-8);
                                }
                            }
                        } else {
                            // Types 1 and 2 carry the image directly as hex in path: at most 936
                            // bytes for type 1 and 2048 for type 2, the capacity of fileBuffer.
                            byte[] data = hexToBytes(path);
                            if (data == null) {
                                updateLock.release();
                                return -4;
                            } else {
                                if (type == 1 &&
                                        data.length > 936) {
                                    updateLock.release();
                                    return -3;
                                } else if (type == 2 &&
                                        data.length > 2048) {
                                    updateLock.release();
                                    return -3;
                                } else {
                                    updateBuffer.clear();
                                    // put then flip leaves position 0 and limit at the image
                                    // length, which parseResponse uses as download offset and
                                    // total.
                                    fileBuffer.put(data, 0, data.length);
                                    fileBuffer.flip();
                                    if (fileBuffer == null) {
                                        updateLock.release();
                                        fileBuffer.clear();
                                        return -4;
                                    } else {
                                        // statusFlag 0 makes the reply to updateStartCommand start
                                        // the authentication sub-step.
                                        state.statusFlag = 0;
                                        pendingData = updateStartCommand;
                                        if (!sendUpdate(state, updateStartCommand)) {
                                            updateLock.release();
                                            fileBuffer.clear();
                                            return -8;
                                        }
                                    }
                                }
                            }
                        }

                        // Blocks here, polling every 50 ms, until parseResponse, TimeoutThread or
                        // resetState clears updating.
                        while (updating) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Buffers and reader are cleared whatever the outcome so a later update
                        // starts empty.
                        fileBuffer.clear();
                        updateBuffer.clear();
                        closeUpdateReader();

                        // statusFlag 11 is set only by a matching read-back or by the end of the
                        // type 3 file; a successful type 3 update stores g2Flag true for this
                        // device again.
                        if (state != null && (state.statusFlag == 11)) {
                            if (updateType == 3) {
                                g2Flag = true;
                                SharedPreferences preferences =
                                        context.getSharedPreferences("BTdeviceConfig", Context.MODE_PRIVATE);
                                BluetoothDevice device = state.gatt.getDevice();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(device.getAddress(), g2Flag);
                                editor.commit();
                            }
                            ret = 0;
                        } else {
                            ret = -9;
                        }
                        // pendingCount 0 and waiting false make sendTrackType end the session with
                        // a version query.
                        pendingCount = 0;
                        waiting = false;
                        sendTrackType(state);
                        if (updateLock.availablePermits() == 0) {
                            updateLock.release();
                        }
                    } else {
                        // -1 here means another update already holds updateLock.
                        ret = -1;
                    }
                    log("Update result:" + ret);
                    updateLineCount = 0;
                    updateIndex = 0;
                }
            }
        }
        return ret;
    }

    /**
     * 销毁实例
     *
     */
    protected void destroy() {
        // shutdown runs first so the session and shared fields are reset before the receiver goes
        // away; the receiver is unregistered only if init registered it, shown by
        // receiverRegistered having no permit.
        shutdown(false);
        if (receiverRegistered.availablePermits() == 0) {
            context.unregisterReceiver(stateReceiver);
            log("unregisterReceiver Broadcast");
            receiverRegistered.release();
        }
        // With state and adapter null, every send method and public entry point returns at its
        // first check.
        state = null;
        adapter = null;
        log("BLEDestory");
    }

    /**
     * 通知应用层方法
     *
     * @param message 消息
     */
    protected abstract void notifyUi(Message message);

    /**
     * 断开连接并重置状态，可选关闭蓝牙
     * @param close
     */
    protected void shutdown(boolean close) {
        // state.reset runs only when a GATT is attached; clearing connected ends receiveLoop and
        // TimeoutThread on their next pass.
        if (state != null) {
            if (state.gatt != null) {
                state.reset();
            }
        }
        // resetState also clears trackRunning, which stops connect's reconnect loop, and busy,
        // which connectAndTransact waits on.
        resetState();
        // close additionally turns Bluetooth off through the adapter.
        if (close) {
            if (adapter != null) {
                adapter.disable();
            }
        }
    }

    /**
     * 开始交易
     *
     * @param runTimes        交易次数
     * @param trackType       交易类型
     * @param transAmount     交易金额
     * @param transAmountBack 第二金额
     * @param displayText     屏幕显示文字
     * @return boolean
     */
    protected boolean startTransaction(int runTimes, int trackType,
                                       String transAmount,
                                       String transAmountBack,
                                       String displayText) {
        // Accepted only with a connected device at step 0, i.e. between transactions or at the
        // version step.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        if (state == null || state.gatt == null ||
                state.characteristic == null) {
            return false;
        }
        if (state.step != 0) {
            return false;
        }
        // Parameters go both into the fields, used by resendCommand and resultPending, and into
        // state, used by sendTrackType.
        this.trackType = trackType;
        this.transAmount = transAmount;
        this.transAmountBack = transAmountBack;
        this.runTimes = runTimes;
        this.displayText = displayText;
        // runTimes of 0 or less sets waiting, so transactions continue until resumeTransaction
        // ends the run.
        pendingCount = this.runTimes;
        if (pendingCount <= 0) {
            waiting = true;
        }
        state.trackType = trackType;
        state.transAmount = transAmount;
        state.transAmountBack = transAmountBack;
        state.displayText = displayText;
        // Starts the first transaction right away; returns true even if sendTrackType sent
        // nothing.
        sendTrackType(state);
        return true;
    }

    /**
     * 搜索蓝牙设备使用
     *
     * @param timeout   超时时间(秒)
     * @param scanItems 搜索结果
     * @return boolean
     */
    protected boolean scanDevices(int timeout,
                                  List<Map<String, String>> scanItems) {
        // Blocks for the scan: at least 5 seconds, with smaller values raised to 5, ending early
        // if scanning is cleared by resetState. Messages 43526 with arg1 1 and 0 mark start and
        // stop.
        if (context == null) {
            return false;
        }
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        scanResults.clear();
        if (timeout <= 5) {
            timeout = 5;
        }
        // The scan is started only if none is already running; the wait loop below runs either
        // way.
        if (!scanning) {
            adapter.startLeScan(scanCallback);
            scanning = true;
            log("Start scan Device..");
        }
        // 开始搜索蓝牙设备
        Message msg = Message.obtain();
        msg.what = 43526;
        msg.arg1 = 1;
        notifyUi(msg);
        try {
            while (scanning && timeout > 0) {
                Thread.sleep(1000);
                --timeout;
            }
        } catch (Exception e) {
            log("BTStart Sleep Exception:" + e.getMessage());
        }
        // The scan is stopped even when it was started by an earlier call.
        if (scanCallback != null) {
            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
            }
        }
        scanning = false;
        // 停止搜索蓝牙设备
        msg = Message.obtain();
        msg.what = 43526;
        msg.arg1 = 0;
        notifyUi(msg);
        log("stop Scan Device,Device number " + scanResults.size());
        // Results are appended to the caller's list and then cleared here, so each call reports
        // only what it saw.
        if (scanItems != null) {
            scanItems.addAll(scanResults);
        }
        scanResults.clear();
        return true;
    }

    /**
     * 初始化蓝牙
     *
     * @param context 当前上下文信息
     * @return boolean
     */
    protected boolean init(Context context) {
        // Stores context in the static field before the null check. Only the call that takes
        // receiverRegistered's permit fetches the adapter, tries to turn Bluetooth on, registers
        // stateReceiver and creates state; later calls go straight to onInit.
        BLEDevice.context = context;
        if (context == null) {
            return false;
        }
        if (receiverRegistered.tryAcquire()) {
            BluetoothManager manager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager.getAdapter();
            // No adapter: the permit is given back so a later init can try again.
            if (adapter == null) {
                log("Bluetooth is not available");
                receiverRegistered.release();
                return false;
            }

            // Waits for Bluetooth to come on through up to 20 sleeps of 500 ms, then carries on
            // even if it is still off.
            if ((adapter != null) && !adapter.isEnabled()) {
                adapter.enable();
                int wait = 0;
                while (true) {
                    if (adapter.isEnabled()) {
                        break;
                    }
                    ++wait;
                    if (wait > 20) {
                        log("BlueTooth is not Enable");
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            log("BLEinitavailable acquire");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver, intentFilter);
            // A new TransactionState is created only with the first registration, so repeated init
            // calls keep the current state.
            state = new TransactionState();
        }
        onInit();
        return true;
    }

    /**
     * 连接设备并执行交易流程
     *
     * @param macAddress 蓝牙Mac地址
     * @return boolean
     */
    protected boolean connect(String macAddress) {
        // Blocks the caller for the whole run. trackLock is tried 50 times 10 ms apart, and
        // connect returns false if it stays taken. Once held, connectAndTransact repeats while
        // trackRunning is true, so a new connection follows each finished session until resetState
        // clears trackRunning.
        if (adapter == null || macAddress == null) {
            return false;
        }
        int wait = 0;
        do {
            if (trackLock.tryAcquire()) {
                log("BLETrackAvailable acquire");
                trackRunning = true;
                int errCount = 0;
                boolean status = false;
                while (trackRunning) {
                    status = connectAndTransact(macAddress);
                    // The first failure in a run is retried at once; the second ends the run: the
                    // lock is released, failure is posted as 43527 with arg1 2, and if the run had
                    // not been stopped, a 5-second scan checks whether the address is still
                    // visible.
                    if (!status) {
                        ++errCount;
                        Message msg = Message.obtain();
                        msg.what = 43535;
                        msg.arg1 = 2;
                        notifyUi(msg);
                        if (errCount < 2) {
                            continue;
                        }
                        // rescan remembers whether the run was still wanted before trackRunning is
                        // cleared below.
                        boolean rescan = trackRunning;
                        trackRunning = false;
                        if (trackLock.availablePermits() == 0) {
                            trackLock.release();
                        }
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("Name", null);
                        item.put("Mac", macAddress);
                        msg = Message.obtain();
                        msg.what = 43527;
                        msg.arg1 = 2;
                        msg.obj = item;
                        notifyUi(msg);
                        try {
                            if (rescan) {
                                scanResults.clear();
                                adapter.startLeScan(scanCallback);
                                Thread.sleep(5000);
                                if ((adapter != null) &&
                                        adapter.isEnabled()) {
                                    adapter.stopLeScan(scanCallback);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A match against the scanned Mac entries sets deviceFound, which is then
                        // reported as message 39169.
                        if (scanResults != null && scanResults.size() > 0) {
                            for (int i1 = 0; i1 < scanResults.size(); i1++) {
                                Map<String, String> device = scanResults.get(i1);
                                String mac = device.get("Mac");
                                if (macAddress.equals("" + mac)) {
                                    deviceFound = true;
                                    String name = device.get("Name");
                                    break;
                                }
                            }
                            scanResults.clear();
                        }
                        if (deviceFound) {
                            msg = Message.obtain();
                            msg.what = 39169;
                            notifyUi(msg);
                        }
                        return false;
                    }
                }
                // Normal end of the loop: trackRunning was cleared, and the last session's result
                // is returned.
                if (trackLock.availablePermits() == 0) {
                    trackLock.release();
                }
                return status;
            }
            ++wait;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (wait < 50);

        return false;
    }

    /**
     * 继续下一笔交易
     *
     */
    protected void resumeTransaction() {
        // Ends the run: with pendingCount 0 and waiting false, sendTrackType asks for the version,
        // unless parameters from 47878 are pending.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (state == null || state.gatt == null ||
                state.characteristic == null) {
            return;
        }
        pendingCount = 0;
        waiting = false;
        sendTrackType(state);
    }

    /**
     * 处理应用层下发的消息
     *
     * @param msg
     */
    protected void handleMessage(Message msg) {
        // Handles the application's replies by message.what. Each case checks statusFlag first, so
        // a late or repeated message is ignored. obj may be a map with Title and AlerTimes; a
        // non-numeric AlerTimes or RunTimes throws NumberFormatException out of this method.
        if (state == null || state.gatt == null ||
                state.characteristic == null) {
            return;
        }
        String display = null;
        Map<String, String> map = null;
        switch (msg.what) {
            // Transaction result, accepted only at statusFlag 4. arg1 1 sets 5, otherwise 6; the
            // acknowledgement of the screen then asks for a signature or finishes the transaction.
            // arg2 is the display time.
            case 47873: // 交易结果
                if (state.statusFlag == 4) {
                    if (msg.arg1 == 1) {
                        state.statusFlag = 5;
                    } else {
                        state.statusFlag = 6;
                    }
                    if (msg.obj != null) {
                        map = (Map<String, String>) msg.obj;
                        display = map.get("Title");
                        String alword = map.get("AlerTimes");
                        int alertTime = 0;
                        if (alword != null) {
                            alertTime = Integer.parseInt(alword);
                        }
                        if (alertTime > 0) {
                            alertTag[2] = (byte) (alertTime & 0xff);
                        } else {
                            alertTag[2] = 0;
                        }
                        map = null;
                    }
                    if (display == null) {
                        display = "  交易结果未知  ";
                    }
                    log("setDisPlay: Track result " + msg.arg1);
                    state.displayTimeout = msg.arg2;
                    state.message = display;
                    display = null;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDisplay(state);
                }
                break;
            // Issuer response, accepted only at statusFlag 4; it is kept in state.signData so a
            // timeout can send it again. A null obj shows a write failure under statusFlag 3.
            case 47874: // 发卡方验证结果
                if (state.statusFlag == 4) {
                    if (msg.obj != null) {
                        String temp = (String) msg.obj;
                        state.signData = temp;
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendResponse(state, temp);
                        temp = null;
                    } else {
                        Message msg1 = Message.obtain();
                        msg1.what = 43525;
                        msg1.obj = "写入发卡方验证结果为空!";
                        notifyUi(msg1);

                        state.message = "写入验证结果失败    交易取消";
                        state.displayTimeout = 5;
                        state.statusFlag = 3;
                        sendDisplay(state);
                    }
                }
                break;
            // Online verification, accepted only at statusFlag 1. Success without a Title goes
            // straight to PIN entry; with a Title the text is shown first under statusFlag 2,
            // whose acknowledgement asks for the PIN. Failure shows Title or a default chosen by
            // trackType under statusFlag 3.
            case 47875: // 联网验证结果
                if (state.statusFlag == 1) {
                    if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            state.message = null;
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendGetPin(state);
                            break;
                        }
                        state.statusFlag = 2;
                    } else {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            display = "    验证失败     稍后请重新查询";
                            if (trackType != 1) {
                                display = "    验证失败     稍后请重新交易";
                            }
                        }
                        state.statusFlag = 3;
                    }
                    log("setDisPlay: Validation results " + msg.arg1);
                    state.message = display;
                    state.displayTimeout = msg.arg2;
                    display = null;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 展示信息
                    sendDisplay(state);
                }
                break;
            // Signature upload result, accepted only at statusFlag 7. arg1 0 finishes the
            // transaction or shows Title under 3; arg1 1 asks for the phone number or shows Title
            // under 9; anything else asks for the signature again or shows Title under 8. Each
            // flag decides what the screen's acknowledgement does.
            case 47876: // 签名上传结果
                if (state.statusFlag == 7) {
                    log("send Sign Updata result: " + msg.arg1);
                    if (msg.arg1 == 0) {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            if (pendingCount > 0) {
                                --pendingCount;
                            }
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendTrackType(state);
                            break;
                        }
                        state.statusFlag = 3;
                        state.message = display;
                    } else if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            state.message = " 输手机号获小票:";
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendTelNum(state);
                            break;
                        }
                        state.statusFlag = 9;
                        state.message = display;
                    } else {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            state.message = "  请使用手写笔    在此清晰签名  ";
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendSign(state);
                            break;
                        }
                        state.statusFlag = 8;
                        state.message = display;
                    }
                    state.displayTimeout = msg.arg2;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDisplay(state);
                }
                break;
            // Receipt result, accepted only at statusFlag 10. arg1 1 finishes the transaction or
            // shows Title under 3; otherwise it asks for the phone number again or shows Title
            // under 11.
            case 47877: // 小票发送结果
                if (state.statusFlag == 10) {
                    log("send Tel Updata result: " + msg.arg1);
                    if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            if (pendingCount > 0) {
                                --pendingCount;
                            }
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendTrackType(state);
                            break;
                        }
                        state.message = display;
                        state.statusFlag = 3;
                    } else {
                        if (msg.obj != null) {
                            map = (Map<String, String>) msg.obj;
                            display = map.get("Title");
                            String alword = map.get("AlerTimes");
                            int alertTime = 0;
                            if (alword != null) {
                                alertTime = Integer.parseInt(alword);
                            }
                            if (alertTime > 0) {
                                alertTag[2] = (byte) (alertTime & 0xff);
                            } else {
                                alertTag[2] = 0;
                            }
                            map = null;
                        }
                        if (display == null) {
                            state.message = " 输手机号获小票:";
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendTelNum(state);
                            break;
                        }
                        state.message = display;
                        state.statusFlag = 11;
                    }
                    state.displayTimeout = msg.arg2;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDisplay(state);
                }
                break;
            // Parameter switch, ignored for arg1 4 or a null obj. Values go into the fields and
            // take effect in the next sendTrackType through resultPending. At step 2 a screen
            // under statusFlag 3 interrupts the wait, and its acknowledgement starts the new type.
            case 47878: // 切换交易参数
                if (msg.arg1 != 4 && msg.obj != null) {
                    map = (Map<String, String>) msg.obj;
                    String title = map.get("Title");
                    transAmount = map.get("TransAmount");
                    transAmountBack = map.get("TransAmountBack");
                    displayText = map.get("Display");
                    String runTimesStr = map.get("RunTimes");
                    String aler = map.get("AlerTimes");
                    int alertTime = 0;
                    if (aler != null) {
                        alertTime = Integer.parseInt(aler);
                    }
                    // A RunTimes entry also adds one to pendingCount; sendTrackType then sets
                    // pendingCount to runTimes when it applies the change.
                    if (runTimesStr != null) {
                        runTimes = Integer.parseInt(runTimesStr);
                        ++pendingCount;
                    }
                    if (alertTime > 0) {
                        alertTag[2] = (byte) (alertTime & 0xff);
                    } else {
                        alertTag[2] = 0;
                    }
                    trackType = msg.arg1;
                    if (state.step == 2) {
                        if (title == null) {
                            state.message = " 交易类型切换中     请稍候...";
                        } else {
                            state.message = title;
                        }
                        state.statusFlag = 3;
                        state.displayTimeout = msg.arg2;
                        sendDisplay(state);
                    }
                    resultPending = true;
                }
                break;
            // Only outside a transaction (state.trackType 0); the time is capped at 300, so 600
            // becomes 300.
            case 47879: // 设置显示时间
                if (state.trackType == 0) {
                    int time = msg.arg1;
                    if (time > (5 * 60)) {
                        time = 5 * 60;
                    }
                    sendChangeTime(state, time);
                }
                break;
            // Sent regardless of step or statusFlag.
            case 47880: // 清空G2
                sendClearG2(state);
                break;
            default:
                break;
        }
        display = null;
    }

    /**
     * 蓝牙交易状态
     */
    class TransactionState {
        /**
         * The command still outstanding: 0 version or idle, 1 display, 2 transaction type, 3
         * issuer response, 4 signature, 5 phone number, 6 PIN, 7 update, 8 clear; each send method
         * sets it.
         */
        public int step = 0;    // 交易链条当前步骤
        /**
         * Meaning depends on step: during a transaction it records what the last screen was for,
         * and so what its acknowledgement triggers; at step 7 it is the update sub-step, where 11
         * means success.
         */
        public int statusFlag = 0; // 状态值
        /**
         * Read and written by receiveLoop, TimeoutThread and whoever calls shutdown; false ends
         * both loops.
         */
        public volatile boolean connected = false; // 连接状态
        /**
         * 1 while a reply is outstanding; TimeoutThread counts towards a resend only then, and
         * parseResponse sets it to 0 when the matching reply is handled.
         */
        public int expectingReply = 0; // 是否正期待数据回复
        public int trackType = 0;    // 交易类型
        public String transAmount = null;
        public String transAmountBack = null;
        public String displayText = null;
        /**
         * Placed in timeoutTag by sendDisplay, capped at 59; 0 is used for the online-wait
         * screens.
         */
        public int displayTimeout = 0;  // 显示超时时间
        public String message = null; // 显示在设备屏幕上的消息
        /**
         * Holds the issuer response hex last given by handleMessage 47874, so TimeoutThread can
         * call sendResponse with the same data.
         */
        public String signData = null; // 待写入的发卡方验证结果
        /**
         * connectAndTransact waits until characteristic is non-null before it starts a session on
         * this GATT.
         */
        public BluetoothGatt gatt = null; // 当前设备
        public BluetoothGattCharacteristic characteristic = null; // 当前特征

        /**
         * 重置标志
         */
        public void reset() {
            // gatt and characteristic are cleared too, so the null checks in every send method
            // stop further writes after a reset.
            step = 0;
            statusFlag = 0;
            connected = false;
            expectingReply = 0;
            trackType = 0;
            transAmount = null;
            transAmountBack = null;
            displayText = null;
            message = null;
            displayTimeout = 0;
            signData = null;
            gatt = null;
            characteristic = null;
        }
    }
}

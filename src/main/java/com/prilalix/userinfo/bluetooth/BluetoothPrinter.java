/*
 * Keeps one process-wide Bluetooth connection to a printer and streams raw bytes to it over an
 * RFCOMM socket. Callers choose a device with setDeviceAddress or open. connect then builds the
 * socket and its output stream. printText and sendBitmapData write only while the connected flag
 * is true. Results go to the current handler as numbered messages: 0 connected, 1 connect failed,
 * 2 not connected when printing, 3 write failed, and 4 when an address is accepted or rejected
 * (arg1 1 or 0). Screens follow the printer by installing their own handler with setHandler.
 */
package com.prilalix.userinfo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.prilalix.common.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 *
 * 蓝牙设备连接管理类
 *
 */
public class BluetoothPrinter {

    private String deviceAddress = null;
    /**
     * Captured once when the singleton is built; getDefaultAdapter returns null on hardware
     * without Bluetooth.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device = null;

    public BluetoothSocket socket = null;
    public OutputStream outputStream = null;
    /**
     * Set true only after socket.connect succeeds, and back to false on a write error or in
     * disconnect; the print paths test this flag, while isConnected tests the socket and stream
     * instead.
     */
    public boolean connected = false;


    /**
     * A Handler built with no argument is tied to the Looper of the thread that creates the
     * singleton; setHandler replaces it, and every status message goes to whichever one is
     * current.
     */
    Handler handler = new Handler();
    final byte[][] commandBytes = {};
    private  boolean handlerSet;
    private Context context;

    private BluetoothPrinter(){}
    private BroadcastReceiver receiver = new PrinterStateReceiver(this);
    /**
     * Built eagerly when the class loads, so all callers share one socket, stream, flag and
     * handler.
     */
    private static BluetoothPrinter instance = new BluetoothPrinter();

    public static BluetoothPrinter getInstance(){
        return instance;
    }

    /**
     * unregisterReceiver must later be given this same context for the registration to be found.
     */
    public void registerReceiver(Context context) {
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(receiver, intent);
    }

    /** A screen that prints: from then on the printer follows the phone's Bluetooth in the app. */
    public void setContext(Context context) {
        // Only the first context is kept and registered; later calls do nothing, and storing the
        // application context lets the singleton outlive the screen that passed it.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            registerReceiver(this.context);
        }
    }

    /** Connects to the printer at this address; false when none is given or it can't be reached. */
    public boolean open(String address) {
        // Short-circuits, so connect runs only when the address was accepted; a null or empty
        // address returns false after posting message 4 with arg1 0, with no connection attempt.
        return setDeviceAddress(address) && connect();
    }

    public boolean isOpen() {
        return connected;
    }

    public void close() {
        disconnect();
    }

    /** The slip's lines, each format an index into commandBytes (see printText). */
    public void printAlignedText(String msg, int format1, int format2, int format3) {
        printText(msg, format1, format2, format3);
    }

    public void printStyledText(String msg, int format1, int format2, int format3, int format4, int format5) {
        printText(msg, format1, format2, format3, format4, format5);
    }

    public void printFormattedText(String msg, int format1, int format2, int format3, int format4, int format5,
            int format6) {
        printText(msg, format1, format2, format3, format4, format5, format6);
    }

    public void printImage(Bitmap bitmap) {
        printBitmap(bitmap);
    }

    /**
     * 打印图片
     * @param bitmap
     */
    public synchronized void printBitmap(Bitmap bitmap) {
        // Synchronized so two images cannot interleave on the stream. Each of the three sends
        // checks the flag on its own, so if the first write fails (message 3, connected cleared),
        // the next two each post message 2.
        sendBitmapData(new byte[] {});

        sendBitmapData(CommonUtils.bitmapToPrinterBytes(bitmap));

        sendBitmapData(new byte[] {});

    }

    public void setHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
            handlerSet = true;
        } else {
            // Passing null restores a fresh default handler, so status messages keep a target.
            this.handler = new Handler();
            handlerSet = false;
        }
    }

    /**
     * 打印文本
     * @param msg
     * @param color_format
     */
    public void printText(String msg, int... color_format) {
        // Style commands are written first, in argument order, then the text, then a single flush;
        // an IOException posts 3 and clears connected, so later prints report 2 until connect
        // succeeds again.
        if (connected) {
            System.out.println("开始打印 文本！！");
            try {
                byte[] msg_bytes = msg.getBytes("");

                for (int i : color_format) {
                    outputStream.write(commandBytes[i]);
                }
                outputStream.write(msg_bytes, 0, msg_bytes.length);
                outputStream.flush();

            } catch (IOException e) {
                CommonUtils.logMessage("" + e.toString());
                handler.sendEmptyMessage(3);
                connected = false;
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public void sendBitmapData(byte[] b, String... s) {
        if (connected) {
            System.out.println("开始打印 图片！！");
            try {

                outputStream.write(b, 0, b.length);
                outputStream.flush();

            } catch (IOException e) {
                CommonUtils.logMessage("sendBitmap 的异常原因：" + e.toString());
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
                connected = false;
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public synchronized boolean setDeviceAddress(String address) {
        boolean result = true;
        // A null or empty address is rejected; any other string is stored as is, and it is checked
        // only when connect passes it to getRemoteDevice.
        if (address != null && !"".equals(address)) {

            // Changing to a different address drops the current link first; the same address keeps
            // it, so a following connect returns true without reconnecting.
            if (connected && !address.equals(deviceAddress)) {
                disconnect();
            }
            deviceAddress = address;
            Message msg = Message.obtain();
            msg.what = 4;
            msg.arg1 = 1;
            handler.sendMessage(msg);

        } else {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.arg1 = 0;
            handler.sendMessage(msg);
            result = false;
        }

        return result;
    }


    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    public boolean isBluetoothEnabled(){
        return adapter.isEnabled();
    }
    public boolean isConnected() {
        // Independent of the connected flag: after a write error connected is false but this still
        // returns true until disconnect clears the fields.
        return (socket != null && outputStream != null);
    }

    public synchronized boolean connect() {
        boolean result = true;

        // When already connected nothing happens: no message is posted and true is returned.
        if (!connected) {
            try {
                // A malformed address makes getRemoteDevice throw IllegalArgumentException and an
                // unreachable printer makes connect throw IOException; both post 1, return false
                // and leave connected false.
                device = adapter.getRemoteDevice(deviceAddress);

                socket = device
                        .createRfcommSocketToServiceRecord(UUID.fromString(""));
                // Blocks until the link is made or fails, so callers should run connect off the
                // main thread.
                socket.connect();
                outputStream = socket.getOutputStream();

            } catch (IOException | IllegalArgumentException e) {
                CommonUtils.logMessage("connect fail = " + e.toString());
                e.printStackTrace();
                handler.sendEmptyMessage(1);
                return false;
            }

            connected = true;

            if (adapter.isDiscovering()) {

                System.out.println("");
                adapter.isDiscovering();
            }
            handler.sendEmptyMessage(0);
        }
        return result;
    }
    public void disconnect() {
        System.out.println("断开蓝牙设备连接");
        try {
            // Runs only when both socket and stream exist; if a close throws, the exception is
            // printed and the fields keep their values.
            if (socket != null && outputStream != null) {
                socket.close();
                outputStream.close();
                socket = null;
                outputStream = null;
                connected = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

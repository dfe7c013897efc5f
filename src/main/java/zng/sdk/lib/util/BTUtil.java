package zng.sdk.lib.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Contains util for bluetooth device
 *
 */
public class BTUtil {

    /**
     * Convert result data to string format
     *
     * @param res
     * @return
     */
    public static String GetResultDataAsHexString(byte[] res) {

        String temp = null;

        if (res != null) {
            temp = "";

            for (int i = 0; i < res.length; i++) {
                temp += (Integer.toHexString((res[i] & 0xff) | 0xffffff00)).substring(6);
            }

        }

        return temp;
    }

    /**
     * Set the pairing PIN via reflection
     *
     * @param btClass
     * @param btDevice
     * @param pinCode
     * @return
     * @throws Exception
     */
    public static boolean autoBond(Class btClass, BluetoothDevice btDevice, String pinCode) throws Exception {

        Method autoBondMethod = btClass.getMethod("setPin", new Class[]{byte[].class});
        Boolean result = (Boolean) autoBondMethod.invoke(btDevice, new Object[]{pinCode.getBytes("UTF-8")});
        return result;

    }

    /**
     * Create bond
     *
     * @param btClass
     * @param btDevice
     * @return
     * @throws Exception
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {

        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();

    }


    /**
     * Cancel bond process
     *
     * @param btClass
     * @param btDevice
     * @return
     * @throws Exception
     */
    public static boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice) throws Exception {

        Method createBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();

    }

    /**
     * Cancels a user inititaed pairing request
     *
     * @param btClass
     * @param btDevice
     * @return
     * @throws Exception
     */
    public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice) throws Exception {

        Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();

    }

    /**
     * Convert hex string to byte array
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if ((hexStr == null) || (hexStr.length() < 1)) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < (hexStr.length() / 2); i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}

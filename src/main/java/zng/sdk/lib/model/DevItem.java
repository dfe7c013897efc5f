/*
 * Public-field record for a Bluetooth device entry with name, address, bond flag and signal
 * strength. equals compares name, address and bond flag, treating two null names or two null
 * addresses as equal, but ignores dev_rssi, so entries differing only in signal strength count as
 * equal.
 */
package zng.sdk.lib.model;

public class DevItem {

    public DevItem(String name, String address, boolean bond, int rssi) {
        this.dev_name = name;
        this.dev_address = address;
        this.dev_isBond = bond;
        this.dev_rssi = rssi;
    }

    public String dev_name;
    public String dev_address;
    public boolean dev_isBond;
    public int dev_rssi;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DevItem)) {
            return false;
        }

        if (dev_name == null ? ((DevItem) obj).dev_name != null : !dev_name.equals(((DevItem) obj).dev_name)) {
            return false;
        }
        if (dev_address == null ? ((DevItem) obj).dev_address != null : !dev_address.equals(((DevItem) obj).dev_address)) {
            return false;
        }
        return dev_isBond == ((DevItem) obj).dev_isBond;

    }

}

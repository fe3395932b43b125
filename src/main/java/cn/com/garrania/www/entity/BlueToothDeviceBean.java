/*
 * Immutable value object: the constructor sets the name, bond state and address, and the class
 * offers only getters, so a bean never changes once built.
 */
package cn.com.garrania.www.entity;

/**
 * A Bluetooth device found while searching: its name, bond state and address.
 */
public class BlueToothDeviceBean {
    private String deviceName;
    /**
     * Kept as the raw int the caller passes, with no checking or mapping here.
     */
    private int deviceBondState;
    private String deviceAddress;

    public BlueToothDeviceBean(String deviceName, int deviceBondState, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceBondState = deviceBondState;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceBondState() {
        return deviceBondState;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}

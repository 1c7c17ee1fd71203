/*
 * Plain holder for one device's product id, MAC address, BLE name, firmware version and battery
 * level, filled and read through its getters and setters; no value is checked or converted on the
 * way in or out.
 */
package com.cyvetro.chip.utils;

/**
 * An accessory (or the robot itself) as the device pages list it. batteryLevel is a whole percent.
 */
public class ChipAccessory {
    /**
     * Public as well as reachable through getProductId and setProductId, so code can also write it
     * directly without the setter.
     */
    public int productId;
    private String macAddress;
    private String bleDeviceName;
    private String firmwareVer;
    /**
     * No range check: setBatteryLevel stores any int exactly as given.
     */
    private int batteryLevel;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBleDeviceName() {
        return bleDeviceName;
    }

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}

/*
 * Describes one meter entry: address, meter number, nickname, default flag and measure type, all
 * as strings. UserBean turns lists of these into JSON with Gson and reads them back, so the field
 * names act as the stored keys.
 */
package cn.com.garrania.www.entity;

public class ItemGas {
    private String MeterAddress;
    private String MeterNO;
    /**
     * Unlike its capitalized neighbours, nickname is lower case; Gson writes it under the key
     * nickname, so renaming any field here makes meters that were already saved load without that
     * value.
     */
    private String nickname;
    /**
     * IsDefault is kept as a string, so callers compare its text rather than a boolean.
     */
    private String IsDefault;
    private String MeasureType;
    public String getMeterAddress() {
        return MeterAddress;
    }

    public void setMeterAddress(String meterAddress) {
        MeterAddress = meterAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMeasureType() {
        return MeasureType;
    }

    public void setMeasureType(String measureType) {
        MeasureType = measureType;
    }

    public String getMeterNO() {
        return MeterNO;
    }

    public void setMeterNO(String meterNO) {
        MeterNO = meterNO;
    }

    public String getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(String isDefault) {
        IsDefault = isDefault;
    }

    public ItemGas() {
    }

    public ItemGas(String meterAddress, String meterNO, String nickname, String isDefault, String measureType) {
        MeterAddress = meterAddress;
        MeterNO = meterNO;
        this.nickname = nickname;
        IsDefault = isDefault;
        MeasureType = measureType;
    }

    /**
     * This constructor sets only the address and meter number and leaves nickname, IsDefault and
     * MeasureType null.
     */
    public ItemGas(String address, String meterNumber) {
        MeterAddress = address;
        MeterNO=meterNumber;
    }
}

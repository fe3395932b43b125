/*
 * Stores one meter's valve record as six strings: measure type, nickname, real name, address,
 * price and switch state. It is a plain holder that does no parsing or checking, so callers
 * convert values themselves.
 */
package cn.com.garrania.www.entity;

public class FamenBean {
    private String MeasureType;
    private String NickName;
    private String RealName;
    private String Address;
    /**
     * PayPrice is kept as text, so any arithmetic on it needs an explicit parse by the caller.
     */
    private String PayPrice;
    /**
     * The setter parameter is named aSwitch because switch is a Java keyword.
     */
    private String Switch;

    public String getMeasureType() {
        return MeasureType;
    }

    public void setMeasureType(String measureType) {
        MeasureType = measureType;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(String payPrice) {
        PayPrice = payPrice;
    }

    public String getSwitch() {
        return Switch;
    }

    public void setSwitch(String aSwitch) {
        Switch = aSwitch;
    }

    public FamenBean(String measureType, String nickName, String realName, String address, String payPrice, String aSwitch) {
        MeasureType = measureType;
        NickName = nickName;
        RealName = realName;
        Address = address;
        PayPrice = payPrice;
        Switch = aSwitch;
    }

    public FamenBean() {

    }
}

/*
 * Carries one meter's account summary, with names, meter number, nickname and measure type as
 * strings, and the left and used values as boxed Floats. It has no logic beyond getters, setters
 * and two constructors.
 */
package cn.com.garrania.www.entity;

public class CZ_GasInfoBean {
    private String UserRealName;
    private String UserName;
    private String MeterNumber;
    private String NickName;
    private String MeasureType;
    /**
     * LeftValue and SumUsed are Float objects rather than floats, so they can be null; assigning a
     * getter result to a float unboxes it and throws NullPointerException when the value is null.
     */
    private Float LeftValue;
    private Float SumUsed;

    public String getUserRealName() {
        return UserRealName;
    }

    public void setUserRealName(String userRealName) {
        UserRealName = userRealName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMeterNumber() {
        return MeterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        MeterNumber = meterNumber;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getMeasureType() {
        return MeasureType;
    }

    public void setMeasureType(String measureType) {
        MeasureType = measureType;
    }

    public Float getLeftValue() {
        return LeftValue;
    }

    public void setLeftValue(Float leftValue) {
        LeftValue = leftValue;
    }

    public Float getSumUsed() {
        return SumUsed;
    }

    public void setSumUsed(Float sumUsed) {
        SumUsed = sumUsed;
    }

    public CZ_GasInfoBean(String userRealName, String userName, String meterNumber, String nickName, String measureType, Float leftValue, Float sumUsed) {
        UserRealName = userRealName;
        UserName = userName;
        MeterNumber = meterNumber;
        NickName = nickName;
        MeasureType = measureType;
        LeftValue = leftValue;
        SumUsed = sumUsed;
    }

    /**
     * The no-argument constructor leaves every field null, including both Float values.
     */
    public CZ_GasInfoBean() {

    }
}

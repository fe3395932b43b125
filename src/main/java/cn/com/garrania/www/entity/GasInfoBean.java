/*
 * Gathers one meter's full account and usage view: contact and account strings, balance, fee and
 * usage figures as primitive floats, and meter state and type strings. Values come in through the
 * 20-argument constructor or the setters and are read back through the getters. The class does no
 * computation of its own. Because it is Serializable, a whole instance can be put into an Intent
 * extra or a Bundle.
 */
package cn.com.garrania.www.entity;

import java.io.Serializable;

/**
 * Every field is a String or a float, so Java serialization covers the whole object. No
 * serialVersionUID is declared, so the default ID is computed from the class shape, and adding or
 * renaming fields makes previously serialized forms unreadable.
 */
public class GasInfoBean implements Serializable{
    private String Mobile;
    private String UserName;
    private String AccountNumber;
    /**
     * The float fields are primitives, so an unset value reads as 0.0f rather than null, and a
     * zero cannot be told apart from a missing value.
     */
    private float Balance;
    /**
     * TotalScore, CurrentLadder and MonthBuy are stored as text even though MonthUsed and the
     * other figures are floats, so callers parse them if they need numbers.
     */
    private String TotalScore;
    private String MeterNO;
    private String NickName;
    private String MeterAddress;
    private String WriteDate;
    private float PayFee;
    private float SumUsed;
    private float SumUsedPrice;
    private float LeftValue;
    private float YearUsed;
    private String CurrentLadder;
    private String MonthBuy;
    private float MonthUsed;
    private String MeterState;
    private String MeasureType;
    private String MeterPayType;

    public float getPayFee() {
        return PayFee;
    }

    public void setPayFee(float payFee) {
        PayFee = payFee;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public float getBalance() {
        return Balance;
    }

    public void setBalance(float balance) {
        Balance = balance;
    }

    public String getTotalScore() {
        return TotalScore;
    }

    public void setTotalScore(String totalScore) {
        TotalScore = totalScore;
    }

    public String getMeterNO() {
        return MeterNO;
    }

    public void setMeterNO(String meterNO) {
        MeterNO = meterNO;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getMeterAddress() {
        return MeterAddress;
    }

    public void setMeterAddress(String meterAddress) {
        MeterAddress = meterAddress;
    }

    public String getWriteDate() {
        return WriteDate;
    }

    public void setWriteDate(String writeDate) {
        WriteDate = writeDate;
    }

    public float getSumUsed() {
        return SumUsed;
    }

    public void setSumUsed(float sumUsed) {
        SumUsed = sumUsed;
    }

    public float getSumUsedPrice() {
        return SumUsedPrice;
    }

    public void setSumUsedPrice(float sumUsedPrice) {
        SumUsedPrice = sumUsedPrice;
    }

    public float getLeftValue() {
        return LeftValue;
    }

    public void setLeftValue(float leftValue) {
        LeftValue = leftValue;
    }

    public float getYearUsed() {
        return YearUsed;
    }

    public void setYearUsed(float yearUsed) {
        YearUsed = yearUsed;
    }

    public String getCurrentLadder() {
        return CurrentLadder;
    }

    public void setCurrentLadder(String currentLadder) {
        CurrentLadder = currentLadder;
    }

    public String getMonthBuy() {
        return MonthBuy;
    }

    public void setMonthBuy(String monthBuy) {
        MonthBuy = monthBuy;
    }

    public float getMonthUsed() {
        return MonthUsed;
    }

    public void setMonthUsed(float monthUsed) {
        MonthUsed = monthUsed;
    }

    public String getMeterState() {
        return MeterState;
    }

    public void setMeterState(String meterState) {
        MeterState = meterState;
    }

    public String getMeasureType() {
        return MeasureType;
    }

    public void setMeasureType(String measureType) {
        MeasureType = measureType;
    }

    public String getMeterPayType() {
        return MeterPayType;
    }

    public void setMeterPayType(String meterPayType) {
        MeterPayType = meterPayType;
    }

    /**
     * Arguments are positional and run from payFee through yearUsed as five floats in a row, so
     * swapping two of them still compiles and silently stores wrong figures; keep the call sites
     * in this order.
     */
    public GasInfoBean(String mobile, String userName, String accountNumber, float balance, String totalScore, String meterNO, String nickName, String meterAddress, String writeDate, float payFee, float sumUsed, float sumUsedPrice, float leftValue, float yearUsed, String currentLadder, String monthBuy, float monthUsed, String meterState, String measureType, String meterPayType) {
        Mobile = mobile;
        UserName = userName;
        AccountNumber = accountNumber;
        Balance = balance;
        TotalScore = totalScore;
        MeterNO = meterNO;
        NickName = nickName;
        MeterAddress = meterAddress;
        WriteDate = writeDate;
        PayFee = payFee;
        SumUsed = sumUsed;
        SumUsedPrice = sumUsedPrice;
        LeftValue = leftValue;
        YearUsed = yearUsed;
        CurrentLadder = currentLadder;
        MonthBuy = monthBuy;
        MonthUsed = monthUsed;
        MeterState = meterState;
        MeasureType = measureType;
        MeterPayType = meterPayType;
    }

    /**
     * The no-argument constructor leaves the strings null and the floats 0.0f.
     */
    public GasInfoBean() {

    }
}

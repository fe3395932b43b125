/*
 * Records one reading or sale entry for a meter: user ID, nickname, address, an int measure type,
 * the write date, and the written number, sale value and sale money as floats. It is a plain
 * holder with getters, setters, an empty constructor and a full positional constructor.
 */
package cn.com.garrania.www.entity;

public class JFJLBean {
    private String UserID;
    private String NickName;
    private String MeterAddress;
    /**
     * MeasureType is an int here, while CZ_GasInfoBean, FamenBean, GasInfoBean and ItemGas all
     * store a measure type as a String, so values copied between these classes need converting.
     */
    private int MeasureType;
    private String WriteDate;
    /**
     * WriteNumber, SaleValue and SaleMoney are primitive floats, so unset values read as 0.0f.
     */
    private float WriteNumber;
    private float SaleValue;
    private float SaleMoney;
    private String MeterNO;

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



    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getMeterAddress() {
        return MeterAddress;
    }

    public void setMeterAddress(String meterAddress) {
        MeterAddress = meterAddress;
    }

    public int getMeasureType() {
        return MeasureType;
    }

    public void setMeasureType(int measureType) {
        MeasureType = measureType;
    }

    public String getWriteDate() {
        return WriteDate;
    }

    public void setWriteDate(String writeDate) {
        WriteDate = writeDate;
    }

    public float getWriteNumber() {
        return WriteNumber;
    }

    public void setWriteNumber(float writeNumber) {
        WriteNumber = writeNumber;
    }

    public float getSaleValue() {
        return SaleValue;
    }

    public void setSaleValue(float saleValue) {
        SaleValue = saleValue;
    }

    public float getSaleMoney() {
        return SaleMoney;
    }

    public void setSaleMoney(float saleMoney) {
        SaleMoney = saleMoney;
    }

    public JFJLBean() {
    }

    /**
     * MeterNO comes last in the arguments even though it is declared last among the fields and
     * read first by the getters; the three float arguments sit next to each other, so a swap among
     * them still compiles.
     */
    public JFJLBean(String userID, String nickName, String meterAddress, int measureType, String writeDate, float writeNumber, float saleValue, float saleMoney, String meterNO) {
        UserID = userID;
        NickName = nickName;
        MeterAddress = meterAddress;
        MeasureType = measureType;
        WriteDate = writeDate;
        WriteNumber = writeNumber;
        SaleValue = saleValue;
        SaleMoney = saleMoney;
        MeterNO = meterNO;
    }
}

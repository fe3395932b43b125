/*
 * Pairs a user address with a meter number; the getters and setters use the names address and
 * meterNum for the fields UserAddr and MeterNO.
 */
package cn.com.garrania.www.entity;

public class GasSetItem {
    private String UserAddr;
    private String MeterNO;

    public String getAddress(){
        return UserAddr;
    }

    public String getMeterNum(){
        return MeterNO;
    }

    public void setAddress(String address){
        UserAddr=address;
    }

    public void setMeterNum(String meterNumber){
        MeterNO=meterNumber;
    }

    /**
     * This is the only constructor, so both values must be given when the object is created.
     */
    public GasSetItem(String address,String meterNumber){
        UserAddr=address;
        MeterNO=meterNumber;
    }
}

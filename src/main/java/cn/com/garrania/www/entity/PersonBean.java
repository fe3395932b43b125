package cn.com.garrania.www.entity;

/**
 * The owner of a meter in the company's book, as FunID 37 answers it.
 */
public class PersonBean {
    private String Mobile;
    private String MeasureType;
    private String UserName;
    private String Address;

    /**
     * Nothing shown sets these fields, so each getter returns null until something fills them.
     */
    public String getMobile() {
        return Mobile;
    }

    public String getMeasureType() {
        return MeasureType;
    }

    public String getUserName() {
        return UserName;
    }

    public String getAddress() {
        return Address;
    }
}

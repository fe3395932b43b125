/*
 * Holds one pay record: an amount as a float and its date as an unparsed string, with no
 * validation.
 */
package cn.com.garrania.www.entity;

public class CZJLBean {
    private float PayValue;
    private String PayDate;

    public float getPayValue() {
        return PayValue;
    }

    public void setPayValue(float payValue) {
        PayValue = payValue;
    }

    public String getPayDate() {
        return PayDate;
    }

    public void setPayDate(String payDate) {
        PayDate = payDate;
    }

    public CZJLBean() {
    }

    public CZJLBean(float payValue, String payDate) {
        PayValue = payValue;
        PayDate = payDate;
    }
}

/*
 * Stand-in for the payment SDKs of the three pay channels (Alipay, WeChat Pay, UnionPay), which
 * cannot be had here. It never charges anything: every payment answers unpaid, unless a test's own
 * call to answerPaid(true) makes it answer paid.
 */
package standin.billing;

public final class Billing {
    public static final String PAID = "paid";
    public static final String UNPAID = "unpaid";

    private static boolean answerPaid = false;

    private Billing() {
    }

    /** Only tests call this. */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Pays an order through a channel; answers PAID or UNPAID. */
    public static String pay(String channel, String orderId, String price) {
        return answerPaid ? PAID : UNPAID;
    }
}

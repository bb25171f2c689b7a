package stubserver;

// Stand-in for the payment service: a charge always answers unpaid. Only test code may switch it
// to paid (Payment.paid = true); nothing in the server or the app does, and a reset of the server
// puts it back to unpaid.

public class Payment {
    public static boolean paid = false;

    static boolean charge(int userId, double amount) {
        System.out.println("[支付] 会员" + userId + " 充值 " + amount + (paid ? " 已支付" : " 未支付"));
        return paid;
    }
}

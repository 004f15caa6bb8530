// Stand-in for the payment service (Alipay / online banking) that PayActivity hands a top-up to:
// no payment can be made here, so pay answers unpaid (false) unless a test has called setPaid(true).
package billing;

import android.content.Context;

public class Billing {

	private static boolean paid;

	/** Only tests call this, to make pay answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Pays amount (yuan) by payWay ("01" 支付宝, "02" 网银支付); true when the payment went through. */
	public static boolean pay(Context context, String payWay, String amount) {
		return paid;
	}
}

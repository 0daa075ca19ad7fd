/*
 * Stand-in for the MOL payment SDK (com.mol.payment), with only the members the SDK calls; see
 * MOLPayment. Not the real library.
 */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int payType, Bundle result);
}

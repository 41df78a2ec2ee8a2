// Part of the stand-in for the Fabric Answers kit: the StartCheckoutEvent (start checkout) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends Event<StartCheckoutEvent> {

    public StartCheckoutEvent() {
        super("start checkout");
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        return put("TotalPrice", value);
    }

    public StartCheckoutEvent putCurrency(Currency value) {
        return put("Currency", value);
    }

    public StartCheckoutEvent putItemCount(int value) {
        return put("ItemCount", value);
    }
}

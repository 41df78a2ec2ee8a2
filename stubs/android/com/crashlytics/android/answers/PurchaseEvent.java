// Part of the stand-in for the Fabric Answers kit: the PurchaseEvent (purchase) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends Event<PurchaseEvent> {

    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal value) {
        return put("ItemPrice", value);
    }

    public PurchaseEvent putCurrency(Currency value) {
        return put("Currency", value);
    }

    public PurchaseEvent putItemName(String value) {
        return put("ItemName", value);
    }

    public PurchaseEvent putItemType(String value) {
        return put("ItemType", value);
    }

    public PurchaseEvent putItemId(String value) {
        return put("ItemId", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return put("Success", value);
    }
}

/*
 * Public-field ticket record: id, code, date and price as strings, the related DealsFeed, a
 * quantity and a redeemed flag. The no-argument constructor leaves every field at its default for
 * later assignment.
 */
package com.sysaro.flippy.app.item;

import com.sysaro.flippy.app.persistence.DealsFeed;

public class TicketItem {
    public String code;
    public String date;
    public DealsFeed deal;
    public int quantity;
    public boolean redeemed;
    public String id, price;

    public TicketItem(String id, String code,
                      String date, DealsFeed deal, int quantity, String price, boolean redeemed) {
        this.code = code;
        this.date = date;
        this.deal = deal;
        this.quantity = quantity;
        this.redeemed = redeemed;
        this.id = id;
        this.price = price;
    }

    public TicketItem(){

    }
}

/*
 * Callbacks for ticket results as TicketItem objects, singly or in a list, plus error and detail
 * strings, a next URL and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.TicketItem;

import java.util.List;

public interface TicketInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedTickets(List<TicketItem> tickets);
    public void onReceivedTicket(TicketItem ticket);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}

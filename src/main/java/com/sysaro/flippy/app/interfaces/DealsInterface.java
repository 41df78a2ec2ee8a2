/*
 * Callbacks for deal results as DealsFeed objects, singly or in a list, plus error and detail
 * strings, a next URL and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.persistence.DealsFeed;

import java.util.List;

public interface DealsInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedDeals(List<DealsFeed> deals);
    public void onReceivedDeal(DealsFeed deal);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}

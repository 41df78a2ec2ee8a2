/*
 * Wraps a DealsFeed list held by reference; toString gives its size as text, for example "3" for
 * three deals.
 */
package com.sysaro.flippy.app.item;

import com.sysaro.flippy.app.persistence.DealsFeed;

import java.util.List;

public class DealList {
    List<DealsFeed> list;

    public DealList(List<DealsFeed> eventItems) {
        this.list = eventItems;
    }

    @Override
    public String toString() {

        return String.valueOf(list.size());
    }

    public List<DealsFeed> getList() {
        return list;
    }
}

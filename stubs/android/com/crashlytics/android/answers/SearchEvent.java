// Part of the stand-in for the Fabric Answers kit: the SearchEvent (search) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class SearchEvent extends Event<SearchEvent> {

    public SearchEvent() {
        super("search");
    }

    public SearchEvent putQuery(String value) {
        return put("Query", value);
    }
}

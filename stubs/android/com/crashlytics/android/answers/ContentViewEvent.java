// Part of the stand-in for the Fabric Answers kit: the ContentViewEvent (content view) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class ContentViewEvent extends Event<ContentViewEvent> {

    public ContentViewEvent() {
        super("content view");
    }

    public ContentViewEvent putContentName(String value) {
        return put("ContentName", value);
    }

    public ContentViewEvent putContentType(String value) {
        return put("ContentType", value);
    }

    public ContentViewEvent putContentId(String value) {
        return put("ContentId", value);
    }
}

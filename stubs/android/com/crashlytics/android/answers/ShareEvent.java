// Part of the stand-in for the Fabric Answers kit: the ShareEvent (share) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class ShareEvent extends Event<ShareEvent> {

    public ShareEvent() {
        super("share");
    }

    public ShareEvent putMethod(String value) {
        return put("Method", value);
    }

    public ShareEvent putContentName(String value) {
        return put("ContentName", value);
    }

    public ShareEvent putContentType(String value) {
        return put("ContentType", value);
    }

    public ShareEvent putContentId(String value) {
        return put("ContentId", value);
    }
}

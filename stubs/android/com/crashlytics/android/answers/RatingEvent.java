// Part of the stand-in for the Fabric Answers kit: the RatingEvent (rating) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class RatingEvent extends Event<RatingEvent> {

    public RatingEvent() {
        super("rating");
    }

    public RatingEvent putRating(int value) {
        return put("Rating", value);
    }

    public RatingEvent putContentName(String value) {
        return put("ContentName", value);
    }

    public RatingEvent putContentType(String value) {
        return put("ContentType", value);
    }

    public RatingEvent putContentId(String value) {
        return put("ContentId", value);
    }
}

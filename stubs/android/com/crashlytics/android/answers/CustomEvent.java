// Part of the stand-in for the Fabric Answers kit: the CustomEvent (custom event) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class CustomEvent extends Event<CustomEvent> {

    public CustomEvent(String eventName) {
        super(eventName);
    }

}

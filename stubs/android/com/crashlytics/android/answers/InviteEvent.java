// Part of the stand-in for the Fabric Answers kit: the InviteEvent (invite) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class InviteEvent extends Event<InviteEvent> {

    public InviteEvent() {
        super("invite");
    }

    public InviteEvent putMethod(String value) {
        return put("Method", value);
    }
}

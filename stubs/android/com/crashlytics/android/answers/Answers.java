// Stand-in for the Fabric Answers analytics kit (com.crashlytics.android.answers.Answers), whose
// service is not served: every log call writes the event it is given to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void log(Event<?> event) {
        Log.d("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) { log(event); }

    public void logCustom(CustomEvent event) { log(event); }

    public void logSearch(SearchEvent event) { log(event); }

    public void logShare(ShareEvent event) { log(event); }

    public void logRating(RatingEvent event) { log(event); }

    public void logLogin(LoginEvent event) { log(event); }

    public void logSignUp(SignUpEvent event) { log(event); }

    public void logInvite(InviteEvent event) { log(event); }

    public void logPurchase(PurchaseEvent event) { log(event); }

    public void logStartCheckout(StartCheckoutEvent event) { log(event); }
}

/*
 * Callbacks for campus results: Community objects singly or in a list, error and detail strings, a
 * next URL, and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.Community;

import java.util.List;

public interface CampusInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedCampuses(List<Community> campuses);
    public void onReceivedCampus(Community campus);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}

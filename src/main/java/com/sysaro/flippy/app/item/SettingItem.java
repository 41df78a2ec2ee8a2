/*
 * Immutable setting row holding a title, a subtitle and an on/off state, all fixed by the
 * constructor and exposed only through getters.
 */
package com.sysaro.flippy.app.item;

public class SettingItem {
    private String settingTitle;
    private String settingSubTitle;
    private boolean isOn;

    public SettingItem(String settingTitle, String settingSubTitle, boolean isOn) {
        this.settingTitle = settingTitle;
        this.settingSubTitle = settingSubTitle;
        this.isOn = isOn;
    }

    public String getSettingSubTitle() {
        return settingSubTitle;
    }

    public String getSettingTitle() {
        return settingTitle;
    }

    public boolean getIsOn() {
        return isOn;
    }
}

/*
 * Settings entry with a title and subtitle. Unlike SettingItem it has no on/off state, and only
 * its title can change after construction.
 */
package com.sysaro.flippy.app.item;

public class SettingsItem {
    private String settingTitle;
    private String settingSubTitle;

    public SettingsItem(String settingTitle, String settingSubTitle) {
        this.settingTitle = settingTitle;
        this.settingSubTitle = settingSubTitle;
    }

    public String getSettingSubTitle() {
        return settingSubTitle;
    }

    public String getSettingTitle() {
        return settingTitle;
    }

    public void setSettingTitle(String settingTitle){
        this.settingTitle = settingTitle;
    }
}

/*
 * Immutable name and number pair; Invite reads both to address a WhatsApp invite.
 */
package com.sysaro.flippy.app.item;

/**
 * A phone contact: display name and number.
 */
public class ContactItem {
    private String name;
    private String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}

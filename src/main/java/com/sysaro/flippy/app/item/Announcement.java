/*
 * Mutable holder of an announcement's message, title, image string, action and a numberLeft count;
 * the four-argument constructor leaves action null.
 */
package com.sysaro.flippy.app.item;

public class Announcement {
    public String message, title, image;
    public String action;
    public int numberLeft;

    public Announcement(){

    }
    public Announcement(String message, String title, String image,
                        int number){
        this.message=message;
        this.title=title;
        this.image=image;
        this.numberLeft=number;
    }

}

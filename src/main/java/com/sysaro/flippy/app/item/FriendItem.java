/*
 * Mutable public-field record of a user shown as a friend: names, avatar, counts kept as strings,
 * school, hall, campus, community, rating, points and flags. Four argument constructors fill
 * different subsets, and fields a constructor does not take keep the Java defaults of null, false
 * or 0.0. toString yields Id, which is null when it was never set.
 */
package com.sysaro.flippy.app.item;

public class FriendItem {

    public String Id;
    public String firstName;
    public String lastName;
    public String profileName;

    public String avatar;
    /**
     * Counts are strings, not numbers, so callers must parse them before doing arithmetic.
     */
    public String noOfFlips;
    public String noOfFriends;

    public String oldSchool;
    public String hall;
    public String campus;
    public String communityId;
    public boolean isFriend;
    public double rating;

    public String points;
    public boolean isVerified;

    /**
     * Set only by the fifteen-argument constructor or by direct assignment; every other
     * constructor leaves it false.
     */
    public boolean isAdded;

    public FriendItem() {

    }

    /**
     * The data argument is stored in campus. communityId, hall, the counts, points and isFriend
     * stay at their defaults.
     */
    public FriendItem(String Id, String firstName, String lastName, String name,
                      String avatar, String data, double rating, boolean isVerfied) {
        this.avatar = avatar;
        this.Id = Id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileName = name;
        this.campus = data;
        this.rating = rating;
        this.isVerified = isVerfied;
    }



    /**
     * The data argument again goes to campus. rating stays 0.0 and isVerified stays false.
     */
    public FriendItem(String Id, String firstName, String lastName, String name,
                      String avatar, String communityId, String data,
                      boolean isFriend) {
        this.avatar = avatar;
        this.Id = Id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileName = name;
        this.campus = data;
        this.isFriend = isFriend;
        this.communityId = communityId;
    }

    /**
     * Fills every field except rating and isAdded, which stay 0.0 and false.
     */
    public FriendItem(String Id, String firstName, String lastName, String name,
                      String avatar, String communityId,
                      String campus, String hall, String noOfFlips, String noOfFriends,
                      String oldSchool, boolean isFriend, String points, boolean isVerfied) {
        this.avatar = avatar;
        this.Id = Id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileName = name;
        this.campus = campus;
        this.hall = hall;
        this.noOfFlips = noOfFlips;
        this.noOfFriends = noOfFriends;
        this.oldSchool = oldSchool;
        this.isFriend = isFriend;
        this.communityId = communityId;
        this.points = points;
        this.isVerified = isVerfied;
    }

    /**
     * Same as the fourteen-argument form plus isAdded; rating is still left at 0.0.
     */
    public FriendItem(String Id, String firstName, String lastName, String name,
                      String avatar, String communityId,
                      String campus, String hall, String noOfFlips, String noOfFriends,
                      String oldSchool, boolean isFriend, String points,
                      boolean isVerfied, boolean isAdded) {
        this.avatar = avatar;
        this.Id = Id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileName = name;
        this.campus = campus;
        this.hall = hall;
        this.noOfFlips = noOfFlips;
        this.noOfFriends = noOfFriends;
        this.oldSchool = oldSchool;
        this.isFriend = isFriend;
        this.communityId = communityId;
        this.points = points;
        this.isVerified = isVerfied;
        this.isAdded = isAdded;
    }

    @Override
    public String toString() {
        return Id;
    }
}

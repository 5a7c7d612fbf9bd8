/*
 * Table-name constants that Queries joins into its SQL; each value equals its constant's name.
 * Some queries still spell CONTACT, GROUP_CHAT_TABLE and LOCATION_REMINDERS out literally.
 */
package com.cynolix.yaye.database;

public interface TableNames {

    String CONTACT = "CONTACT";
    String RECENT_LOCATION = "RECENT_LOCATION";
    String GROUP_CHAT_TABLE = "GROUP_CHAT_TABLE";
    String GROUP_INFO = "GROUP_INFO";
    String LOCATION_NAMES = "LOCATION_NAMES";
    String STEPS_TABLE = "STEPS_TABLE";
    String STEP_TIME_LINE_TABLE = "STEP_TIME_LINE_TABLE";
    String ACTIVITY_INFO = "ACTIVITY_INFO";
    String MEMBER_JOINED = "MEMBER_JOINED";
    String FOOD = "FOOD";


    String NAME_TABLE="NAME_TABLE";
    String LOCATION_REMINDERS="LOCATION_REMINDERS";

}

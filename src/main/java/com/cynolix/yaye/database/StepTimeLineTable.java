/*
 * Column names and the CREATE TABLE statement for the step timeline. Queries sorts and filters on
 * currentTime, and every column except the auto-incrementing id is declared VARCHAR.
 */
package com.cynolix.yaye.database;

public interface StepTimeLineTable {
    String id = "id";
    String name = "name";
    String lat = "lat";
    String lng = "lng";
    String startTime = "startTime";
    String currentTime = "currentTime";
    String endTime = "endTime";

    String CreateTable = "CREATE TABLE STEP_TIME_LINE_TABLE ("
            + id + " INTEGER PRIMARY KEY AUTOINCREMENT "
            + ",name VARCHAR "
            + ",lat VARCHAR "
            + ",lng VARCHAR "
            + ",startTime VARCHAR "
            + ",currentTime VARCHAR "
            + ",endTime VARCHAR "
            + ")";
}

/*
 * Builds SQL statement text for the app's local tables by joining caller values into fixed
 * templates; nothing here runs a query, so callers pass the returned string to their own database
 * handle. Table names mostly come from TableNames, and the timeline queries take a column name
 * from StepTimeLineTable. Only values passed through escape have their single quotes doubled;
 * every other argument is inserted exactly as given, so callers must pass values that already fit
 * inside the surrounding quotes. updateGroupInfo and selectTimeLine read the system clock, so
 * their text depends on the moment they are built.
 */
package com.cynolix.yaye.database;

public class Queries {

    /**
     * <p/>
     * ========================= Contact Queries
     * =====================================
     */

    public static String updateContact(String jid, String create_time,
                                       String nickName, String number, long imageUpdatedTime) {
        // Matches the row by phone number, marks it as an app user with ISYAYE='Y' and stores its
        // JID, nickname, timestamp and image time. Only nickName and number go through escape;
        // imageUpdatedTime is a long but is quoted like the text values.
        String updateContact = "UPDATE CONTACT SET JID='" + jid + "' , NICK_NAME='" + escape(nickName)
                + "' , ZTIMESTAMP='" + create_time + "' , IMAGE_UPDATE_TIME='" + imageUpdatedTime
                + "' , ISYAYE='Y' WHERE CONTACTS_NUMBER='" + escape(number) + "'";
        return updateContact;
    }


    public static String updateContactwithTag(String jid, String tag) {

        // Sets TAG on every CONTACT row whose JID equals jid, so if several rows share a JID, all
        // of them get the same tag.
        return "UPDATE CONTACT SET TAG " + "='" + tag + "' WHERE JID " + "='" + jid + "'";

    }

    public static String updateContactwithNumber(String number, String tag) {

        // Same as updateContactwithTag but keyed on CONTACTS_NUMBER, for contacts that may not
        // have a JID stored yet.
        return "UPDATE CONTACT SET TAG "
                + "='" + tag + "' WHERE CONTACTS_NUMBER " + "='" + number + "'";

    }

    public static String updateContactwithVersion(String contact_id, String version,
                                                  String name, String number,
                                                  String numberOr) {
        // Uses double-quoted literals instead of single quotes, and only name is escaped, by
        // doubling double quotes. String.valueOf turns a null name into the text "null" instead of
        // throwing.
        String updateContact = "UPDATE CONTACT SET CONTACTS_NAME=\"" + String.valueOf(name).replace("\"", "\"\"")
                + "\" ,CONTACTS_NUMBER=\"" + number + "\" ,CONTACTS_NUMBER_OR=\"" + numberOr
                + "\" ,VERSION=\"" + version + "\" WHERE CONTACTID=\"" + contact_id + "\" ";
        return updateContact;
    }


    public static String selectAllPhoneNumbers() {
        return "SELECT CONTACTS_NUMBER FROM CONTACT";
    }

    public static String selectAllGroupIds() {
        return "SELECT group_id FROM "+ TableNames.GROUP_INFO;
    }

    public static String selectAllGroupIds(String member) {
        // Substring match on the group_members text, so a member "12" also matches a list that
        // contains "123".
        return "SELECT group_id FROM "+ TableNames.GROUP_INFO+" WHERE " +
                "group_members LIKE '%"+member+"%'";
    }


    public static String getName(String jid) {
        return "SELECT CONTACTS_NAME" + " FROM CONTACT WHERE JID='" + jid + "'";
    }


    public static String deleteContact(String in) {
        // in is appended directly after "not in", so it must already be a parenthesised list such
        // as ('4','7'). With that list, every CONTACT row except contacts 4 and 7 is deleted.
        String deleteContacts = "DELETE FROM " + TableNames.CONTACT
                + " WHERE CONTACTID" + " not in " + in;
        return deleteContacts;
    }


    public static String selectYayeContactList(String search) {
        // search is escaped and wrapped in % wildcards, so an empty search matches every row with
        // a non-null name. rowid is returned under the name _id.
        String selectAllPhoneNumbers = "SELECT rowid _id,TYPE,CONTACTS_NUMBER,"
                + "CONTACTS_NUMBER_OR,TAG,CONTACTS_NAME,JID,CONTACTS_NUMBER FROM CONTACT"
                + " WHERE CONTACTS_NAME LIKE '%" + escape(search)
                + "%' ORDER BY CONTACTS_NAME";
        return selectAllPhoneNumbers;
    }

    public static String selectYayeContactList() {
        // GROUP BY CONTACTS_NUMBER returns one row per number even when several contacts share it.
        // With no aggregate, SQLite picks which duplicate supplies the other columns.
        return "SELECT rowid _id,TYPE,CONTACTS_NUMBER,"
                + "CONTACTS_NUMBER_OR,TAG,CONTACTS_NAME,JID,CONTACTS_NUMBER " +
                "FROM CONTACT" +
                " Group by CONTACTS_NUMBER  " +
                "ORDER BY CONTACTS_NAME";
    }

    public static String selectYayeContactCount() {
        // Counts only contacts already flagged by updateContact or UpdateContactwithPhoneNumber,
        // which both set ISYAYE='Y'.
        return "SELECT count(*) FROM CONTACT" +
                " WHERE ISYAYE='Y' ";
    }

    public static String selectLocationReminders() {
        // Returns one row per reminder NAME among the rows with SELECTED=1, whereas
        // selectAllLocationReminders ignores SELECTED.
        return "SELECT * FROM LOCATION_REMINDERS" +
                " WHERE SELECTED=1 GROUP BY NAME";
    }

    public static String UpdateContactwithPhoneNumber(String mobileNumber) {
        // The leading % makes this a suffix match: 9876543210 matches a stored +919876543210, so
        // numbers saved with a country prefix are flagged too.
        String updateContact = "UPDATE CONTACT SET ISYAYE='Y' "
                + "WHERE CONTACTS_NUMBER LIKE '%" + mobileNumber + "'";
        return updateContact;
    }

    public static String UpdateContactwithPhoneNumber(String mobileNumber, String jid) {
        // Adds an exact-equality alternative to the suffix match and writes jid into every row
        // that matches.
        String updateContact = "UPDATE CONTACT SET ISYAYE='Y'"
                + " , JID='" + jid + "' WHERE CONTACTS_NUMBER LIKE '%"
                + mobileNumber + "' or CONTACTS_NUMBER" + "='" + mobileNumber + "' ";
        return updateContact;
    }


    public static String getTagAndName(String jid) {
        // Fetches the display fields for a chat participant by JID; if no row has that JID, the
        // result is empty.
        return "SELECT TYPE,CONTACTS_NUMBER,CONTACTS_NAME,TAG FROM " + TableNames.CONTACT +
                " WHERE JID" + "='" + jid + "'";
    }

    public static String getTagAndNameWithNumber(String number) {
        return "SELECT CONTACTS_NUMBER,CONTACTS_NAME,TAG FROM " + TableNames.CONTACT +
                " WHERE CONTACTS_NUMBER" + "='" + number + "'";
    }


    public static String haveContactId(String contact_id) {
        // Always yields a single row, which holds 0 when no contact has the id; haveContactNumber
        // works the same way on the number.
        return "SELECT " + " COUNT(*) from " + TableNames.CONTACT + " WHERE CONTACTID='"
                + contact_id + "' ";
    }

    public static String haveContactNumber(String number) {
        return "SELECT " + " COUNT(*) from " + TableNames.CONTACT +
                " WHERE CONTACTS_NUMBER='" + number + "' ";
    }


    public static String getUserImageTime(String jid) {
        return "SELECT IMAGE_UPDATE_TIME FROM " + TableNames.CONTACT + " WHERE JID='" + jid + "'";
    }

    public static String getNameFromNumber(String number) {
        // % on both sides makes this a substring match, so a short number can match several
        // contacts, and the rows are returned in no fixed order.
        return "SELECT CONTACTS_NAME FROM " + TableNames.CONTACT + " WHERE CONTACTS_NUMBER LIKE '%" + number + "%'";
    }
    public static String inContactList(String jid) {
        // Counts the rows with this exact JID, so the result is 0 for a user who is not in the
        // contact list.
        return "SELECT COUNT(*) from "+ TableNames.CONTACT+" WHERE JID='"+jid+"'";
    }

    /**
     * <p/>
     * ========================= Group Info Queries ======================
     */

    public static String updateGroupInfo(String messageId, String groupId) {

        // last_message_time comes from System.currentTimeMillis() when the string is built, not
        // when it runs. It is inserted unquoted as a number.
        return "UPDATE " + TableNames.GROUP_INFO + " SET last_message_id " +
                "='" + messageId + "',"
                + "last_message_time="
                + System.currentTimeMillis()
                + " WHERE group_id " + "='" + groupId + "'";
    }

    public static String getLastMessageId(String mGroupId) {

        return "SELECT last_message_id FROM "
                + TableNames.GROUP_INFO + " WHERE group_id" + "='" + mGroupId + "'";

    }

    public static String getLastMessageId() {

        // Picks the last message id of the group with the newest last_message_time across all
        // groups. LIMIT 0,1 skips no rows and returns one.
        return "SELECT last_message_id FROM "
                + TableNames.GROUP_INFO + " ORDER BY last_message_time" +
                " DESC  LIMIT 0,1";

    }

    public static String getLastMessageTime(String mGroupId) {

        return "SELECT last_message_time FROM "
                + TableNames.GROUP_INFO + " WHERE group_id" + "='" + mGroupId + "'";

    }

    public static String selectGroupInfo(String groupId) {
        String selectGroupInfo = "SELECT * FROM "+ TableNames.GROUP_INFO+" WHERE group_id" + "= '" + groupId + "'";
        return selectGroupInfo;
    }

    public static String selectGroupInfo() {
        // Lists groups with the most recent activity first, the same order getLastMessageId()
        // takes its first row from.
        String selectGroupInfo = "SELECT * FROM "+ TableNames.GROUP_INFO+" order by " +
                "last_message_time" +
                " desc ";
        return selectGroupInfo;
    }

    public static String selectGroup(String search) {
        // search is escaped like the contact search, but the results are ordered by
        // last_message_id, not by last_message_time.
        String selectGroupInfo = "SELECT * FROM "+ TableNames.GROUP_INFO+" WHERE group_name " +
                "LIKE '%" + escape(search)
                + "%' order by last_message_id desc ";
        return selectGroupInfo;
    }


    public static String selectGroupIds() {
        // Produces the same statement as selectAllGroupIds().
        String selectGroups = "SELECT group_id FROM "
                + TableNames.GROUP_INFO;
        return selectGroups;
    }

    public static String updateDashInfo(String userData, String groupJson, String yayeSteps, String dogSteps,
                                        String groupId) {

        // userData and groupJson are escaped, while the step values and groupId are inserted as
        // given.
        return "UPDATE " + TableNames.GROUP_INFO + " SET user_data"
                + "='" + escape(userData) + "',"
                + "group_data='" + escape(groupJson) + "',"
                + "yaye_steps='" + yayeSteps
                + "',"
                + "dog_steps='" + dogSteps
                + "' " +
                " WHERE group_id" + "='" + groupId + "'";
    }


    public static String getUserImageTimeNotFriend(String userId) {
        // Reads the image time from NAME_TABLE, keyed by its userId column rather than by JID.
        String select = "SELECT IMAGE_UPDATE_TIME FROM " + TableNames.NAME_TABLE
                + " WHERE userId='" + userId + "'";
        return select;
    }

    public static String getGroupImageTime(String groupId) {
        return "SELECT IMAGE_UPDATE_TIME FROM " + TableNames.GROUP_INFO +
                " WHERE group_id='" + groupId + "'";
    }

    /**
     * <p/>
     * ========================= Time Line ====================================
     */


    public static String selectTimeLine() {
        // entries of the last 24 hours
        return "SELECT * FROM " + TableNames.STEP_TIME_LINE_TABLE +
                " WHERE currentTime>" +
                (System.currentTimeMillis() - 86400000L) +
                " ORDER BY "
                + StepTimeLineTable.currentTime + " " + "DESC";
    }

    public static String selectLastLatLang() {
        // Returns the coordinates of the newest timeline entry by currentTime. LIMIT 0,1 limits
        // the result to that one row.
        return "SELECT lat,lng FROM " + TableNames.STEP_TIME_LINE_TABLE +
                " ORDER BY " + StepTimeLineTable.currentTime + " DESC " +
                " LIMIT 0,1";
    }


    /**
     * <p/>
     * ========================= GroupChatTable
     * =====================================
     */

    public static String selectGroupChatMessage(String groupId) {
        // Has no ORDER BY, so the messages come back in whatever order the table yields them.
        String groupMessages = "SELECT * FROM " + TableNames.GROUP_CHAT_TABLE
                + " WHERE GROUP_ID='" + groupId + "'";
        return groupMessages;
    }

    public static String selectNotificationChatMessage(String messageId) {
        String groupMessages = "SELECT * FROM " + TableNames.GROUP_CHAT_TABLE
                + " WHERE MESSAGEID='" + messageId + "'";
        return groupMessages;
    }

    public static String selectGroupChatImages(String groupId) {
        // Keeps the group's image and activity messages whose STATUS is neither DOWNLOADEDING nor
        // NOT_DOWNLOADED, spelled exactly as in Status. A row with a NULL STATUS is excluded too,
        // because != against NULL is never true.
        String groupMessages = "SELECT * FROM " + TableNames.GROUP_CHAT_TABLE
                + " WHERE GROUP_ID='" + groupId +
                "' and (" + "STATUS" +
                "!='DOWNLOADEDING'" +
                " and " +
                "STATUS" +
                "!='NOT_DOWNLOADED') and (" +
                "TYPE='image' or " +
                "TYPE='activity')";
        return groupMessages;
    }


    public static String getDeleteMessage(String in) {
        // in must be a parenthesised list, for example ('a','b'), and every message whose id is in
        // it is deleted.
        String deleteMessage = "DELETE FROM " + TableNames.GROUP_CHAT_TABLE
                + " WHERE MESSAGEID in " + in;
        return deleteMessage;
    }

    public static String getUpdateActivityStatus(String status, String activityId) {
        // activityId is appended without quotes, so it must be a valid SQL value such as a number.
        // MESSAGEID, by contrast, is quoted in getUpdateMessageStatus.
        String updateMessage = "UPDATE " + TableNames.GROUP_CHAT_TABLE + " SET "
                + "STATUS='" + status
                + "' WHERE ACTIVITYID=" + activityId;
        return updateMessage;
    }


    public static String getUpdateMessageStatus(String status, String messageId) {
        String updateMessage = "UPDATE GROUP_CHAT_TABLE SET STATUS='" + status
                + "' WHERE MESSAGEID='" + messageId + "'";
        return updateMessage;
    }

    public static String selectActivityMessages(String activityId) {
        // ACTIVITYID is compared unquoted here, as in getUpdateActivityStatus.
        String groupMessages = "SELECT GROUP_ID"
                + ",MESSAGEID FROM "
                + TableNames.GROUP_CHAT_TABLE + " WHERE "
                + "ACTIVITYID=" + activityId;
        return groupMessages;
    }


    public static String selectAllLastGroupChatMessage() {
        // Relies on SQLite taking the bare columns from the row that holds MAX(TIMESTAMP), so each
        // group contributes its latest message. Groups are then ordered newest first.
        return "SELECT rowid _id, *, MAX(TIMESTAMP) FROM " + TableNames.GROUP_CHAT_TABLE
                + " GROUP BY GROUP_ID ORDER BY "
                + "TIMESTAMP DESC";
    }

    public static String selectAllLastGroupChatMessageTime(String groupId) {
        String groupMessages = "SELECT TIMESTAMP FROM "
                + TableNames.GROUP_CHAT_TABLE + " WHERE GROUP_ID"
                + "='" + groupId + "' GROUP BY GROUP_ID"
                + " ORDER BY TIMESTAMP DESC";
        return groupMessages;
    }


    public static String getActivityCount() {
        return "SELECT COUNT(*) " +
                "from " +
                TableNames.ACTIVITY_INFO;
    }

    public static String getChatImageCount(String groupId) {
        return "SELECT COUNT(*) " +
                "from " + TableNames.GROUP_CHAT_TABLE + " WHERE TYPE='image' AND GROUP_ID='"
                + groupId + "'";

    }

    public static String getChatWhistleCount(String groupId) {
        return "SELECT COUNT(*) " +
                "from " + TableNames.GROUP_CHAT_TABLE + " WHERE TYPE='whistle' AND GROUP_ID='"
                + groupId + "'";

    }

    public static String getChatMessageCount(String groupId) {
        return "SELECT COUNT(*) " +
                "from " + TableNames.GROUP_CHAT_TABLE + " WHERE TYPE='text' AND GROUP_ID='"
                + groupId + "'";

    }

    public static String getJoinedCount(String groupId) {
        // occupent is matched as a substring, so every member row whose occupent text contains
        // groupId is counted.
        return "SELECT COUNT(*) " +
                "from " + TableNames.MEMBER_JOINED + " WHERE "
                + "occupent Like '%"
                + groupId + "%' ";

    }


    public static String getChatFoodCount(String groupId) {
        // Unlike the other chat counters, this one filters on DIRECTION='FIVE_FOODS' rather than
        // TYPE.
        return "SELECT COUNT(*) " +
                "from " + TableNames.GROUP_CHAT_TABLE + " WHERE DIRECTION='FIVE_FOODS' AND GROUP_ID='"
                + groupId + "'";

    }

    public static String getTimeLineCount() {
        return "SELECT COUNT(*) " +
                "from " + TableNames.STEP_TIME_LINE_TABLE;
    }


    public static String getExercisesCount(long time) {
        // time is an exclusive lower bound: only exercises whose activity_time is strictly greater
        // are counted. The food and exercise queries below use the same rule.
        return
                "SELECT COUNT(*) from " + TableNames.ACTIVITY_INFO + " WHERE activity_type='exercise' " +
                        "AND activity_time>" + time;

    }

    public static String getExercisesNames(long time) {
        return
                "SELECT name,time_spent,activity_time from " + TableNames.ACTIVITY_INFO + " WHERE activity_type='exercise' " +
                        "AND activity_time>" + time;

    }


    public static String getFoosNames(long time) {
        return
                "SELECT name,activity_time from " + TableNames.ACTIVITY_INFO + " WHERE activity_type='food' " +
                        "AND activity_time>" + time;

    }


    public static String getFoodCount(long time) {
        return
                "SELECT COUNT(*) from " + TableNames.ACTIVITY_INFO + " WHERE activity_type='food' " +
                        "AND activity_time>" + time;

    }

    public static String getFoodNames() {
        return
                "SELECT name from " + TableNames.FOOD;

    }

    public static String getExcerciseTimeCount(long time) {
        // SUM returns NULL, not 0, when no exercise is later than time.
        return
                "SELECT SUM(time_spent) from " + TableNames.ACTIVITY_INFO + " WHERE activity_type='exercise' " +
                        "AND activity_time>" + time;

    }


    public static String getUnreadCount(String groupId) {
        return
                "SELECT COUNT(*) from " + TableNames.GROUP_CHAT_TABLE + " WHERE GROUP_ID='" + groupId + "' AND IS_READ=0";

    }

    /**
     * =========================Food
     * =====================================
     */

    public static String selectAllFoodsAdded() {
        return "SELECT * FROM " + TableNames.FOOD;
    }

    public static String haveFoodId(String foodId) {
        return "SELECT " + " COUNT(*) from " + TableNames.FOOD + " WHERE foodId='"
                + foodId + "' ";
    }

    public static String haveMessage(String messageId) {
        return "SELECT " + " COUNT(*) from " + TableNames.GROUP_CHAT_TABLE + " WHERE MESSAGEID='"
                + messageId + "' ";
    }

    public static String haveMember(String member) {
        // Exact match on occupent, unlike the substring match in getJoinedCount.
        return "SELECT " + " COUNT(*) from " + TableNames.MEMBER_JOINED + " WHERE occupent='"
                + member + "' ";
    }

    /**
     * <p/>
     * ========================= RecentExerciseAdded
     * =====================================
     */

    public static String selectRecentExercises() {
        // Returns up to five distinct names of exercise rows with DIRECTION='TO', taking the
        // latest activity_time first.
        return "SELECT DISTINCT  name" + " from " + TableNames.ACTIVITY_INFO +
                " WHERE DIRECTION='TO' and activity_type" +
                "='exercise'" + " ORDER BY activity_time DESC  LIMIT 0,5";

    }

    /**
     * <p/>
     * ========================= RecentLocation
     * =====================================
     */

    public static String selectRecentLocations() {
        // TIME is declared VARCHAR in RecentLocation, so DESC sorts the stored text; five rows at
        // most.
        return "SELECT * from " + TableNames.RECENT_LOCATION +
                " ORDER BY TIME DESC  LIMIT 0,5";

    }

    public static String selectAllUnSyncSteps() {
        // New rows start with SYC_DONE=0 through the StepsTable default, and rows with no steps
        // are skipped.
        return "SELECT * from " + TableNames.STEPS_TABLE + " WHERE SYC_DONE=0 and STEPS_COUNT > 0";

    }

    public static String selectActivity(String activityId) {
        return "SELECT * FROM " + TableNames.ACTIVITY_INFO + " WHERE activity_id"
                + " ='" + activityId + "'";
    }

    public static String selectAllLocationReminders() {
        return "SELECT * from " + TableNames.LOCATION_REMINDERS + " GROUP BY NAME";

    }

    private static String escape(String value) {
        // Doubles every single quote, the SQL way to write one inside a '...' literal: it's
        // becomes it''s. A null passes through and is then joined into the statement as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }


}

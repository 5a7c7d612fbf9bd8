/*
 * Keeps the app's local SQLite store of contacts, groups, group chat messages, activities, foods,
 * locations, reminders, daily steps and step time-line rows, and returns rows as JSON objects,
 * JSON arrays or model lists. Most reads take the static Lock monitor, return their empty default
 * while the static translationStarted flag is set, open the database, run SQL built by Queries,
 * copy the cursor into the result and close the helper in a finally block. The plain Insert,
 * Update and Delete first wait on Lock until no batch is running. A batch runs as
 * beginTransaction, then methods that use the shared db field (InsertWithTraslation,
 * updateWithTransection, haveContactIdWithTransection and the like), then
 * setTransactionSuccessful, which commits, closes, clears the flag and wakes the waiting writers.
 */
package com.cynolix.yaye.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynolix.yaye.list.ChatListItems;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sr.ryap.steps.widget.boot.StepTimeLine;

/**
 * As a SQLiteOpenHelper, onCreate runs when the first getWritableDatabase finds no database file,
 * and onUpgrade runs when Constants.DbConfig.DB_VERSION is higher than the version stored in the
 * file.
 */
public class DataBase extends SQLiteOpenHelper {
    /**
     * Static and assigned only in onCreate, so it stays null in a process that opens a database
     * file that already existed.
     */
    private static String TAG;
    /**
     * Monitor for every synchronized(Lock) block and for the wait/notifyAll handshake. It is
     * static, so all DataBase instances share it, and because Java interns string literals, any
     * other code locking on the literal "dblock" shares it too.
     */
    public static String Lock = "dblock";
    /**
     * Used by checkversion_1_8 to reach the PackageManager, and handed to Util when calories are
     * recalculated.
     */
    private Context context;
    /**
     * Supplies the stored step count read during an upgrade.
     */
    private YayePrefrences preference;

    /**
     * Database file name and schema version come from Constants.DbConfig; SQLiteOpenHelper opens
     * nothing here, so the file is created or upgraded on the first getWritableDatabase call.
     */
    public DataBase(Context context) {
        super(context, Constants.DbConfig.DB_NAME, null, Constants.DbConfig.DB_VERSION);
        setContext(context);
        setPreference(YayePrefrences.getInstance(getContext()));
    }


    public YayePrefrences getPreference() {
        return preference;
    }

    public void setPreference(YayePrefrences preference) {
        this.preference = preference;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Connection of the running batch, set by beginTransaction. The WithTraslation/WithTransection
     * methods and haveContactNumber use it directly without opening anything; the finally blocks
     * of most reads pass it to closeDataBase.
     */
    private SQLiteDatabase db;
    /**
     * True from beginTransaction until setTransactionSuccessful. Being static, a batch started
     * through one instance makes reads on every instance skip their query and return defaults, and
     * makes plain writes on every instance wait.
     */
    public static boolean translationStarted = false;

    /**
     * Sets the flag under Lock before opening, so any reader that takes Lock afterwards sees it
     * and skips. The lock is released on return while the transaction stays open; the batch lasts
     * until setTransactionSuccessful. Inside a batch use the WithTraslation/WithTransection
     * variants, since the plain Insert, Update and Delete wait until setTransactionSuccessful has
     * run.
     */
    public void beginTransaction() {
        synchronized (Lock) {
            translationStarted = true;
            // OpenDataBase also runs checkForRename before the transaction starts.
            db = OpenDataBase();
            db.beginTransaction();
        }
    }

    /**
     * The only call that ends a batch, and it commits: every statement run on the db field since
     * beginTransaction becomes visible together when endTransaction returns.
     */
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing here releases the batch connection; the db field keeps pointing at the closed
        // object until the next beginTransaction.
        closeDataBase(db);
        translationStarted = false;
        // notifyAll must be called while holding Lock, or Java throws
        // IllegalMonitorStateException. The flag was already cleared above, so writers woken from
        // waitForTransaction see it false and go on.
        synchronized (Lock) {
            Lock.notifyAll();
        }
    }

    // a write waits for another thread's batch to end, instead of being skipped and lost
    private static void waitForTransaction() {
        // The loop re-checks the flag after each wake, since wait can return without a notify. The
        // caller already holds Lock; wait releases it while parked, which lets the batch thread
        // take Lock for its own calls and for notifyAll.
        while (translationStarted) {
            try {
                Lock.wait();
            } catch (InterruptedException e) {
                // On interrupt it returns with the flag possibly still set; the caller's own
                // !translationStarted test then skips the write, so Update and Delete return false
                // and Insert does nothing.
                return;
            }
        }
    }

    /**
     * Writes through the batch connection, so it belongs between beginTransaction and
     * setTransactionSuccessful. CONFLICT_REPLACE deletes a row whose primary key already exists
     * and inserts the new one: inserting a CONTACT whose CONTACTS_NUMBER is present, with no
     * BLOCKED value, leaves that row's BLOCKED back at its default 'N'.
     */
    public void InsertWithTraslation(String table_name, ContentValues values) {
        synchronized (Lock) {
            try {
                db.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                // The failure is printed and the batch goes on, so one failing row does not stop
                // the other rows from committing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
        TAG = this.getClass().getName();
        // CONTACT is keyed by CONTACTS_NUMBER, so replace-inserts overwrite a contact per number.
        // CONTACTS_NAME uses COLLATE NOCASE, so comparisons and ORDER BY on it ignore ASCII case;
        // ISYAYE and BLOCKED start as 'N'.
        arg0.execSQL("CREATE TABLE CONTACT (CONTACTS_NUMBER VARCHAR PRIMARY KEY,CONTACTS_NUMBER_OR VARCHAR,IMAGE_UPDATE_TIME INTEGER DEFAULT 0 ,CONTACTS_NAME VARCHAR COLLATE NOCASE,ISYAYE VARCHAR DEFAULT 'N' ,TYPE VARCHAR,VERSION VARCHAR,ZTIMESTAMP VARCHAR,ID VARCHAR,TAG VARCHAR,CONTACTID VARCHAR,AVAILABILITY VARCHAR,STATUS VARCHAR,NICK_NAME VARCHAR,BLOCKED VARCHAR DEFAULT 'N',JID VARCHAR )");
        // group_members holds a JSON array as text, which updateGroupMembers parses and rewrites;
        // last_message_id and last_message_time default to the text '0'.
        arg0.execSQL("CREATE TABLE GROUP_INFO (group_id VARCHAR PRIMARY KEY,IMAGE_UPDATE_TIME INTEGER DEFAULT 0 ,group_name VARCHAR ,group_admin VARCHAR ,group_data VARCHAR ,user_data VARCHAR ,yaye_steps VARCHAR ,dog_steps VARCHAR ,last_message_id VARCHAR default '0' ,last_message_time VARCHAR default '0' ,group_members VARCHAR  )");
        // TIMESTAMP is NOT NULL, and the message lists sort on it as text. IS_READ is an integer
        // starting at 0, read by selectGroupChatMessages.
        arg0.execSQL("CREATE TABLE GROUP_CHAT_TABLE (MESSAGEID VARCHAR PRIMARY KEY ,ACTIVITYID VARCHAR ,TIMESTAMP VARCHAR NOT NULL ,TYPE VARCHAR ,IS_READ  INTEGER default 0,GROUP_ID VARCHAR ,VIDEO_DOWNLOADED VARCHAR ,IMAGE_DOWNLOADED VARCHAR ,DIRECTION VARCHAR ,STATUS VARCHAR ,FROM_ID VARCHAR ,FROM_LOCAL_NAME VARCHAR ,FROM_SERVER_NAME VARCHAR ,BODY VARCHAR  )");
        arg0.execSQL("CREATE TABLE ACTIVITY_INFO (activity_id VARCHAR PRIMARY KEY,activity_type VARCHAR ,jid VARCHAR ,foodId VARCHAR ,activity_time VARCHAR ,time_spent INTEGER ,caption VARCHAR ,name VARCHAR ,DIRECTION VARCHAR ,activity_data VARCHAR ,haveImage VARCHAR  )");
        arg0.execSQL("CREATE TABLE FOOD (foodId VARCHAR PRIMARY KEY,name VARCHAR ,image VARCHAR ,times_in_week VARCHAR ,description VARCHAR )");
        // AUTOINCREMENT keeps _ID values from being reused after rows are deleted, which SQLite
        // guarantees for such columns.
        arg0.execSQL("CREATE TABLE RECENT_LOCATION (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,NAME VARCHAR ,URL VARCHAR ,LAT VARCHAR ,LNG VARCHAR ,TIME VARCHAR )");
        // NAME_TABLE is the fallback name source in getName and getTagAndName, looked up by
        // userId.
        arg0.execSQL("CREATE TABLE NAME_TABLE (userId VARCHAR PRIMARY KEY,IMAGE_UPDATE_TIME INTEGER DEFAULT 0  ,name VARCHAR )");
        arg0.execSQL("CREATE TABLE LOCATION_NAMES (_ID INTEGER PRIMARY KEY AUTOINCREMENT ,NAME VARCHAR ,LAT VARCHAR ,LNG VARCHAR ,TIME VARCHAR )");
        // LOCATION_REMINDERS is keyed by ACTIVITY_ID; its TIME column is read as epoch
        // milliseconds by selectLocationReminder.
        arg0.execSQL("CREATE TABLE LOCATION_REMINDERS (ACTIVITY_ID VARCHAR PRIMARY KEY ,NAME VARCHAR ,LAT VARCHAR ,LNG VARCHAR ,SELECTED INTEGER default 1 ,TIME VARCHAR )");
        arg0.execSQL("CREATE TABLE MEMBER_JOINED (occupent VARCHAR PRIMARY KEY)");
        // Keyed by DATE, so a replace-insert for the same day overwrites that day's STEPS_COUNT
        // instead of adding a second row; SYC_DONE starts at 0.
        arg0.execSQL("CREATE TABLE STEPS_TABLE (DATE VARCHAR PRIMARY KEY ,STEPS_COUNT VARCHAR ,SYC_DONE  INTEGER default 0 )");
        // Columns match the setters used in getTimeLine; id is read back as a string.
        arg0.execSQL("CREATE TABLE STEP_TIME_LINE_TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT ,name VARCHAR ,lat VARCHAR ,lng VARCHAR ,startTime VARCHAR ,currentTime VARCHAR ,endTime VARCHAR )");
    }

    /**
     * getWritableDatabase returns the helper's cached connection, opening it and running onCreate
     * or onUpgrade when needed; checkForRename then runs on each open.
     */
    private SQLiteDatabase OpenDataBase() {
        SQLiteDatabase db = this.getWritableDatabase();
        checkForRename(db);
        return db;
    }

    /**
     * Looks for a file named wingTrill in the same directory as the open database file; when it is
     * absent nothing happens. When it is present it takes the place of the DB_NAME file: an
     * existing DB_NAME file is deleted first, and the rename happens only if that delete returned
     * true. The connection already open is not reopened here.
     */
    public void checkForRename(SQLiteDatabase db) {
        File databaseFile = new File(db.getPath());
        File oldDbName = new File(databaseFile.getParentFile(), "wingTrill");
        if (oldDbName.exists()) {
            File newDbName = new File(databaseFile.getParentFile(), Constants.DbConfig.DB_NAME);
            if (newDbName.exists()) {
                boolean deleted = newDbName.delete();
                if (deleted) {
                    oldDbName.renameTo(newDbName);
                }
            } else {
                oldDbName.renameTo(newDbName);
            }
        }

    }

    /**
     * Synchronized on this instance, not on Lock. this.close() shuts the helper's cached
     * connection, which is the one getWritableDatabase handed out, so the connection is released
     * whichever reference is passed; the next getWritableDatabase opens a fresh one. A null
     * argument is skipped.
     */
    public synchronized void closeDataBase(SQLiteDatabase db) {
        this.close();
        if (db != null) {
            db.close();
        }
        super.close();

    }

    /**
     * Waits for a running batch, then inserts with CONFLICT_REPLACE, so an existing row with the
     * same primary key is replaced rather than causing a failure. Errors are printed and nothing
     * is returned to the caller.
     */
    public void Insert(String table_name, ContentValues values) {
        synchronized (Lock) {
            waitForTransaction();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    // The first open lets SQLiteOpenHelper run onCreate or onUpgrade,
                    // closeDataBase releases it, and the second OpenDataBase gives the connection
                    // the insert uses; the same open, close, reopen sequence appears in most reads
                    // below.
                    db = OpenDataBase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    db.insertWithOnConflict(table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Passing the field still releases the connection opened here, because
                    // closeDataBase closes the helper's own cached connection.
                    closeDataBase(this.db);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        // No table is altered on upgrade, so the tables keep the layout onCreate gave them; the
        // only upgrade work is the calorie recalculation.
        checkversion_1_8();
    }

    /**
     * Reads the app's versionName into a local, then parses the stored step count from preferences
     * as an int and passes it with the context to Util.updateCaloriesBurntForSteps. It runs inside
     * getWritableDatabase via onUpgrade, so the calling thread may already hold Lock.
     */
    public void checkversion_1_8() {
        String version = "";
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getContext().getPackageName(), 0);
            version = info.versionName;
            int stepCount = Integer.parseInt(getPreference().getStepCount());
            Util.updateCaloriesBurntForSteps(getContext(),stepCount);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts every column of every row into one flat array, skipping any value that contains
     * myNumber as a substring: with myNumber "4567", both "4567" and "+1234567" are left out.
     * Returns an empty array during a batch.
     */
    public JSONArray selectAllContactNumbers(String myNumber) {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectAllPhoneNumbers();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                String number = cursor.getString(i);
                                // A NULL cell makes contains throw; the catch prints it and the
                                // numbers gathered before that cell are returned.
                                if (!number.contains(myNumber)) {
                                    jsonArray.put(number);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * Flat array of every column of every row from Queries.selectAllGroupIds(), in query order.
     */
    public JSONArray selectAllGroupIds() {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectAllGroupIds();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                String groupIds = cursor.getString(i);
                                jsonArray.put(groupIds);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * Same flattening as the no-argument overload, but the SQL comes from
     * Queries.selectAllGroupIds(member).
     */
    public JSONArray selectAllGroupIds(String member) {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectAllGroupIds(member);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                String groupIds = cursor.getString(i);
                                jsonArray.put(groupIds);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * One object per reminder row with every column as a string keyed by its name, plus a
     * SELECTED_ key set to false; that key is separate from the table's own SELECTED column, which
     * is copied as it is.
     */
    public JSONArray selectAllLocationReminders() {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectAllLocationReminders();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // Android's JSONObject.put with a null value removes the key, so a
                                // NULL column is absent from the object rather than present as
                                // null.
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            jsonObject.put("SELECTED_", false);
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * Returns true only when execSQL finishes without throwing; an UPDATE matching no rows still
     * returns true, since execSQL reports no row count. Exceptions are swallowed without logging
     * and give false, as does a batch still running after an interrupted wait.
     */
    public boolean Update(String updateQuery) {
        boolean updates = false;
        synchronized (Lock) {
            waitForTransaction();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    db.execSQL(updateQuery);
                    updates = true;
                } catch (Exception e) {
                } finally {
                    closeDataBase(this.db);
                }
            }
            return updates;
        }
    }


    /**
     * Runs on the batch connection with no wait and no open or close, so beginTransaction must
     * have run first. Returns false when execSQL throws.
     */
    public boolean updateWithTransection(String updateQuery) {
        synchronized (Lock) {
            boolean updates = false;
            try {
                db.execSQL(updateQuery);
                updates = true;
            } catch (Exception e) {
            }
            return updates;
        }
    }

    /**
     * Opens once through OpenDataBase, without the getWritableDatabase and close step the reads
     * use. Returns true whenever execSQL does not throw, even if no row matched.
     */
    public boolean Delete(String deleteQuery) {
        boolean deleted = false;
        synchronized (Lock) {
            waitForTransaction();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = OpenDataBase();
                    db.execSQL(deleteQuery);
                    deleted = true;
                } catch (Exception e) {
                } finally {
                    closeDataBase(this.db);
                }
            }
            return deleted;
        }
    }

    /**
     * One object per contact with TYPE, CONTACTS_NAME, JID, TAG, CONTACTS_NUMBER,
     * CONTACTS_NUMBER_OR and a checked flag set to false. jidModels records which jids were
     * already emitted.
     */
    public JSONArray selectYayeContacts() {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectYayeContactList();
                    cursor = db.rawQuery(sql, null);
                    List<String> jidModels = new ArrayList<>();
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            String jid = cursor.getString(cursor.getColumnIndex("JID"));
                            jsonObject.put("TYPE", cursor.getString(cursor.getColumnIndex("TYPE")));
                            jsonObject.put("CONTACTS_NAME", cursor.getString(cursor.getColumnIndex("CONTACTS_NAME")));
                            jsonObject.put("JID", jid);
                            jsonObject.put("TAG", cursor.getString(cursor.getColumnIndex("TAG")));
                            jsonObject.put("CONTACTS_NUMBER", cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER")));
                            jsonObject.put("CONTACTS_NUMBER_OR", cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER_OR")));
                            jsonObject.put("checked", false);

                            // Contacts sharing a jid are listed once
                            if (jid != null && !jid.equals("")) {
                                if (!jidModels.contains(jid)) {
                                    jidModels.add(jid);
                                    jsonArray.put(jsonObject);
                                }
                            } else {
                                jsonArray.put(jsonObject);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * Returns only reminders whose TIME is at least 8 hours old: 8 * 60 * 60 * 1000 is 28,800,000
     * ms, so a reminder stamped 9 hours ago is included and one stamped 7 hours ago is left out.
     */
    public JSONArray selectLocationReminder() {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectLocationReminders();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            // TIME must parse as a long of milliseconds; a NULL or non-numeric
                            // value makes parseLong throw, and the catch returns the reminders
                            // gathered before that row.
                            String time = cursor.getString(cursor.getColumnIndex("TIME"));
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - Long.parseLong(time) >= 8 * 60 * 60 * 1000) {
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                                }
                                jsonArray.put(jsonObject);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);

                }
            }
            return jsonArray;
        }
    }

    /**
     * Each object carries LAT, LNG and NAME only; _ID and TIME are not copied. Exceptions are
     * dropped without logging, giving an empty or partial array.
     */
    public JSONArray selectAllLocations() {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = "SELECT * FROM LOCATION_NAMES";
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put("LAT", cursor.getString(cursor.getColumnIndex("LAT")));
                                jsonObject.put("LNG", cursor.getString(cursor.getColumnIndex("LNG")));
                                jsonObject.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
                            }
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * Unlike the no-argument overload, rows are not collapsed by JID and no TYPE key is added; the
     * matching itself happens in the SQL that Queries.selectYayeContactList(searchText) builds.
     */
    public JSONArray selectYayeContacts(String searchText) {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectYayeContactList(searchText);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("CONTACTS_NAME", cursor.getString(cursor.getColumnIndex("CONTACTS_NAME")));
                            jsonObject.put("JID", cursor.getString(cursor.getColumnIndex("JID")));
                            jsonObject.put("TAG", cursor.getString(cursor.getColumnIndex("TAG")));
                            jsonObject.put("CONTACTS_NUMBER", cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER")));
                            jsonObject.put("CONTACTS_NUMBER_OR", cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER_OR")));
                            jsonObject.put("checked", false);
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * Copies every column of the first matching row as strings keyed by column name; the object
     * stays empty when the group is missing or a batch is running, so callers calling getString on
     * it get a JSONException.
     */
    public JSONObject selectGroupInfo(String groupId) {
        synchronized (Lock) {
            JSONObject jsonObject = new JSONObject();
            SQLiteDatabase db;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupInfo(groupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // A NULL column ends up absent from the object, because put with
                                // null removes the key.
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonObject;
        }
    }

    /**
     * One object per group row with every column as a string, in the order
     * Queries.selectGroupInfo() returns.
     */
    public JSONArray selectGroupInfo() {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupInfo();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing is wrapped so a null cursor, when the query never ran, or a failing
                    // close is printed instead of thrown.
                    try {
                        cursor.close();
                        closeDataBase(this.db);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return jsonArray;
        }
    }

    /**
     * Loads every group and filters in Java by case-folded substring on group_name: "Run" matches
     * "Morning runners". A group whose name is NULL has no group_name key, so getString throws and
     * the catch returns the matches found before it.
     */
    public JSONArray selectGroup(String searchText) {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupInfo();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            String group = jsonObject.getString("group_name");

                            if (group.toLowerCase().contains(searchText.toLowerCase())) {
                                jsonArray.put(jsonObject);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * Reads only the group_id column by name, one string per row.
     */
    public JSONArray selectGroupIds() {
        synchronized (Lock) {
            JSONArray jsonArrayIds = new JSONArray();
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupIds();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                            jsonArrayIds.put(groupId);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArrayIds;
        }
    }

    /**
     * Resolves a display name in three steps: the CONTACT name found through the bare jid, then
     * NAME_TABLE's name for Util.getUserName(jid), then Util.getUserName(jid) itself. The last
     * value is also returned during a batch or when an exception is thrown.
     */
    public String getName(String jid) {
        synchronized (Lock) {
            String name = "";
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getName(Util.getBareJid(jid));
                    Cursor cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            name = cursor.getString(cursor.getColumnIndex("CONTACTS_NAME"));
                        }
                        cursor.close();
                        closeDataBase(db);
                    } else {
                        // Not a contact: fall back to the name stored for the user
                        cursor.close();
                        sql = "SELECT name FROM NAME_TABLE WHERE userId=?";
                        // The lookup key is bound as an argument, and it is the user name from
                        // Util.getUserName(jid), not the bare jid used for the contact query.
                        cursor = db.rawQuery(sql, new String[]{String.valueOf(Util.getUserName(jid))});

                        if (cursor.getCount() > 0) {
                            // userId is NAME_TABLE's primary key, so at most one row comes back;
                            // the loop keeps the last row's name.
                            while (cursor.moveToNext()) {
                                name = cursor.getString(cursor.getColumnIndex("name"));
                            }
                            cursor.close();
                            closeDataBase(db);
                        } else {
                            cursor.close();
                            closeDataBase(db);
                            name = Util.getUserName(jid);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    name = Util.getUserName(jid);
                }
            } else {
                name = Util.getUserName(jid);
            }
            return name;
        }
    }

    /**
     * Returns the contact's CONTACTS_NAME when the number matches a contact; otherwise, during a
     * batch or on an exception, the number comes back unchanged.
     */
    public String getNameFromNumber(String number) {
        synchronized (Lock) {
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getNameFromNumber(number);
                    Cursor cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            number = cursor.getString(cursor.getColumnIndex("CONTACTS_NAME"));
                        }
                        cursor.close();
                        closeDataBase(db);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return number;
        }
    }


    /**
     * Like getName(jid), but the fallback for a jid with no contact row is the number argument,
     * with no NAME_TABLE step; during a batch or on an exception the result is
     * Util.getUserName(jid), not the number.
     */
    public String getName(String jid, String number) {
        synchronized (Lock) {
            String name = "";
            if (!translationStarted) {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getName(Util.getBareJid(jid));
                    Cursor cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            name = cursor.getString(cursor.getColumnIndex("CONTACTS_NAME"));
                        }
                        cursor.close();
                        closeDataBase(db);
                    } else {
                        cursor.close();
                        closeDataBase(db);
                        name = number;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return Util.getUserName(jid);
                }
            } else {
                name = Util.getUserName(jid);
            }
            return name;
        }
    }

    /**
     * For a contact the object gets name, type, tag and number; otherwise name comes from
     * NAME_TABLE or Util.getUserName(jid) and tag is "", with no type or number keys. During a
     * batch or after an early exception the object is empty.
     */
    public JSONObject getTagAndName(String jid) {
        synchronized (Lock) {
            JSONObject jsonObject = new JSONObject();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getTagAndName(jid);
                    Cursor cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("CONTACTS_NAME"));
                            String tag = cursor.getString(cursor.getColumnIndex("TAG"));
                            String contact_number = cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER"));
                            String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                            jsonObject.put("name", name);
                            jsonObject.put("type", type);
                            // A NULL TAG becomes "", so "tag" is present as a string on every path
                            // that fills the object; name, type and number may still be missing
                            // when their columns are NULL.
                            if (tag != null) {
                                jsonObject.put("tag", tag);
                            } else {
                                jsonObject.put("tag", "");
                            }
                            jsonObject.put("number", contact_number);
                        }
                    } else {
                        cursor.close();
                        // Same bound lookup by user name as in getName(jid).
                        sql = "SELECT name FROM NAME_TABLE WHERE userId=?";
                        cursor = db.rawQuery(sql, new String[]{String.valueOf(Util.getUserName(jid))});

                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                jsonObject.put("name", name);
                                jsonObject.put("tag", "");
                            }
                        } else {
                            jsonObject.put("name", Util.getUserName(jid));
                            jsonObject.put("tag", "");
                        }

                        cursor.close();
                        closeDataBase(db);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
    }


    /**
     * Returns name, tag and number from the first matching contact; when none matches, name is the
     * contactNumber passed in and tag is "". An empty object comes back during a batch.
     */
    public JSONObject getTagAndNameWithNumber(String contactNumber) {
        synchronized (Lock) {
            JSONObject jsonObject = new JSONObject();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getTagAndNameWithNumber(contactNumber);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("CONTACTS_NAME"));
                            String tag = cursor.getString(cursor.getColumnIndex("TAG"));
                            String contact_number = cursor.getString(cursor.getColumnIndex("CONTACTS_NUMBER"));
                            jsonObject.put("name", name);
                            if (tag != null) {
                                jsonObject.put("tag", tag);
                            } else {
                                jsonObject.put("tag", "");
                            }
                            jsonObject.put("number", contact_number);
                            // The finally block still runs before this return, so the cursor and
                            // helper are closed on the early exit too.
                            return jsonObject;
                        }
                    } else {
                        jsonObject.put("name", contactNumber);
                        jsonObject.put("tag", "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonObject;
        }
    }

    /**
     * Builds one MessageModel per row of the group's messages, with IS_READ read as an int, then
     * orders them by TIMESTAMP. The list obtained from ChatListItems.getInstance() is cleared and
     * refilled here instead of a new list being built; selectGroupChatImages does the same with
     * the list it obtains.
     */
    public List<MessageModel> selectGroupChatMessages(String groupId) {
        synchronized (Lock) {
            Cursor cursor = null;
            List<MessageModel> orderWiseModelList = ChatListItems.getInstance();
            orderWiseModelList.clear();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupChatMessage(groupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            MessageModel model = new MessageModel();
                            model.setBODY(cursor.getString(cursor.getColumnIndex("BODY")));
                            model.setDIRECTION(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                            model.setFROM_ID(cursor.getString(cursor.getColumnIndex("FROM_ID")));
                            model.setFROM_LOCAL_NAME(cursor.getString(cursor.getColumnIndex("FROM_LOCAL_NAME")));
                            model.setFROM_SERVER_NAME(cursor.getString(cursor.getColumnIndex("FROM_SERVER_NAME")));
                            model.setGROUP_ID(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
                            model.setMESSAGEID(cursor.getString(cursor.getColumnIndex("MESSAGEID")));
                            model.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                            model.setTIMESTAMP(cursor.getString(cursor.getColumnIndex("TIMESTAMP")));
                            model.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                            model.setACTIVITY_ID(cursor.getString(cursor.getColumnIndex("ACTIVITYID")));
                            model.setRead(cursor.getInt(cursor.getColumnIndex("IS_READ")));
                            orderWiseModelList.add(model);

                        }
                    }

                    // TIMESTAMP values are compared as strings, so the order is chronological only
                    // when they have the same number of digits: "999" sorts after "1000" because
                    // '9' is greater than '1'.
                    Comparator<MessageModel> comparator = new Comparator<MessageModel>() {
                        @Override
                        public int compare(MessageModel lhs, MessageModel rhs) {
                            return lhs.getTIMESTAMP().compareTo(rhs.getTIMESTAMP());
                        }
                    };

                    // Collections.sort is stable, so messages with equal TIMESTAMP strings keep
                    // the order the query returned them in.
                    Collections.sort(orderWiseModelList, comparator);

                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDataBase(this.db);
                }
            }
            return orderWiseModelList;
        }
    }

    /**
     * Same mapping and TIMESTAMP string ordering as selectGroupChatMessages, but over
     * Queries.selectGroupChatImages and without setting the read flag.
     */
    public List<MessageModel> selectGroupChatImages(String groupId) {
        synchronized (Lock) {
            Cursor cursor = null;
            List<MessageModel> orderWiseModelList = ChatListItems.getInstance();
            orderWiseModelList.clear();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectGroupChatImages(groupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            MessageModel model = new MessageModel();
                            model.setBODY(cursor.getString(cursor.getColumnIndex("BODY")));
                            model.setDIRECTION(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                            model.setFROM_ID(cursor.getString(cursor.getColumnIndex("FROM_ID")));
                            model.setFROM_LOCAL_NAME(cursor.getString(cursor.getColumnIndex("FROM_LOCAL_NAME")));
                            model.setFROM_SERVER_NAME(cursor.getString(cursor.getColumnIndex("FROM_SERVER_NAME")));
                            model.setGROUP_ID(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
                            model.setMESSAGEID(cursor.getString(cursor.getColumnIndex("MESSAGEID")));
                            model.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                            model.setTIMESTAMP(cursor.getString(cursor.getColumnIndex("TIMESTAMP")));
                            model.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                            model.setACTIVITY_ID(cursor.getString(cursor.getColumnIndex("ACTIVITYID")));
                            orderWiseModelList.add(model);
                        }
                    }

                    Comparator<MessageModel> comparator = new Comparator<MessageModel>() {
                        @Override
                        public int compare(MessageModel lhs, MessageModel rhs) {
                            return lhs.getTIMESTAMP().compareTo(rhs.getTIMESTAMP());
                        }
                    };

                    Collections.sort(orderWiseModelList, comparator);

                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return orderWiseModelList;
        }
    }

    /**
     * Copies every column of the first matching row, keyed by column name; the break stops after
     * that row. Exceptions are dropped and leave the object empty or partial.
     */
    public JSONObject selectNotificationChatMessage(String mMessageId) {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONObject jsonObject = new JSONObject();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectNotificationChatMessage(mMessageId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonObject;
        }
    }


    /**
     * One MessageModel per row in the order Queries.selectAllLastGroupChatMessage returns; no sort
     * is applied here, and ACTIVITY_ID and the read flag are not set.
     */
    public List<MessageModel> selectAllLastMessages() {
        synchronized (Lock) {
            List<MessageModel> messageModelList = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectAllLastGroupChatMessage();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            MessageModel model = new MessageModel();
                            model.setBODY(cursor.getString(cursor.getColumnIndex("BODY")));
                            model.setDIRECTION(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                            model.setFROM_ID(cursor.getString(cursor.getColumnIndex("FROM_ID")));
                            model.setFROM_LOCAL_NAME(cursor.getString(cursor.getColumnIndex("FROM_LOCAL_NAME")));
                            model.setFROM_SERVER_NAME(cursor.getString(cursor.getColumnIndex("FROM_SERVER_NAME")));
                            model.setGROUP_ID(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
                            model.setMESSAGEID(cursor.getString(cursor.getColumnIndex("MESSAGEID")));
                            model.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                            model.setTIMESTAMP(cursor.getString(cursor.getColumnIndex("TIMESTAMP")));
                            model.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                            messageModelList.add(model);

                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return messageModelList;
        }

    }

    /**
     * TIMESTAMP of the first row, or "" when there is none, during a batch or on an exception.
     */
    public String selectAllLastMessagesTime(String mGroupId) {
        synchronized (Lock) {
            Cursor cursor = null;
            String time = "";
            SQLiteDatabase db;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectAllLastGroupChatMessageTime(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            time = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                            return time;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return time;
        }

    }

    /**
     * Same rows as selectAllLastMessages, kept only when the group's name contains searchText
     * ignoring case. Each row calls selectGroupInfo on the same thread; Java monitors are
     * reentrant, so taking Lock again there does not block.
     */
    public List<MessageModel> selectAllLastMessages(String searchText) {
        synchronized (Lock) {
            Cursor cursor = null;
            List<MessageModel> orderWiseModelList = new ArrayList<>();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectAllLastGroupChatMessage();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            MessageModel model = new MessageModel();
                            model.setBODY(cursor.getString(cursor.getColumnIndex("BODY")));
                            model.setDIRECTION(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                            model.setFROM_ID(cursor.getString(cursor.getColumnIndex("FROM_ID")));
                            model.setFROM_LOCAL_NAME(cursor.getString(cursor.getColumnIndex("FROM_LOCAL_NAME")));
                            model.setFROM_SERVER_NAME(cursor.getString(cursor.getColumnIndex("FROM_SERVER_NAME")));
                            model.setGROUP_ID(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
                            model.setMESSAGEID(cursor.getString(cursor.getColumnIndex("MESSAGEID")));
                            model.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                            model.setTIMESTAMP(cursor.getString(cursor.getColumnIndex("TIMESTAMP")));
                            model.setTYPE(cursor.getString(cursor.getColumnIndex("TYPE")));
                            JSONObject jsonObject = selectGroupInfo(model.getGROUP_ID());
                            // getString throws when the group row or its name is missing; the
                            // catch ends the scan and returns the matches collected so far.
                            String groupName = jsonObject.getString("group_name");
                            if (groupName.toLowerCase().contains(searchText.toLowerCase())) {
                                orderWiseModelList.add(model);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return orderWiseModelList;
        }
    }

    /**
     * Waits for any batch, then runs the status update that Queries builds.
     */
    public void updateMessageStatus(String status, String messageId) {
        String sql = Queries.getUpdateMessageStatus(status, messageId);
        Update(sql);
    }

    /**
     * messageIds is passed whole to Queries.getDeleteMessage; the list format it expects is
     * defined there.
     */
    public void deleteMessages(String messageIds) {
        String sql = Queries.getDeleteMessage(messageIds);
        Delete(sql);
    }

    public void updateActivityStatus(String status, String messageId) {
        String sql = Queries.getUpdateActivityStatus(status, messageId);
        Update(sql);
    }

    /**
     * Two separate Update calls, each with its own open and close, so the second runs even if the
     * first returns false. sqlEscapeString wraps the value in single quotes and doubles inner ones
     * (O'Neil becomes 'O''Neil'); String.valueOf turns a null activityData into the text null.
     */
    public void updateActivityStatus(String status, String messageId, String activityData) {
        String sql = Queries.getUpdateActivityStatus(status, messageId);
        Update(sql);
        sql = "UPDATE ACTIVITY_INFO SET activity_data=" + DatabaseUtils.sqlEscapeString(String.valueOf(activityData))
                + " WHERE activity_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(messageId));
        Update(sql);
    }

    /**
     * Returns activity_data of the matching ACTIVITY_INFO row, bound as an argument, or "" when
     * none matches or a batch is running.
     */
    public String getActivityData(String messageId) {
        synchronized (Lock) {
            String data = "";
            SQLiteDatabase db;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = "SELECT activity_data FROM ACTIVITY_INFO WHERE activity_id=?";
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(messageId)});
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            data = cursor.getString(0);
                            return data;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return data;
        }
    }

    /**
     * Pairs of group id and message id for messages tied to the activity; the key is spelled
     * "grpupid" and callers must read it with that spelling. Unlike the other reads, an exception
     * makes the result null instead of an empty array.
     */
    public JSONArray selectMessageOfActivity(String activityId) {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectActivityMessages(activityId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("grpupid", cursor.getString(cursor.getColumnIndex("GROUP_ID")));
                            jsonObject.put("messageId", cursor.getString(cursor.getColumnIndex("MESSAGEID")));
                            jsonArray.put(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    jsonArray = null;
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getExercisesCount(milisecond), or 0
     * when there is no row, a batch is running or the query fails.
     */
    public int getExerciceOfTimeFrame(long milisecond) {
        int count = 0;
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getExercisesCount(milisecond);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }


    /**
     * Returns the first column of the first row from Queries.getActivityCount(), or 0 when there
     * is no row, a batch is running or the query fails.
     */
    public int getActivityCount() {
        int count = 0;
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getActivityCount();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }


    /**
     * One object per row with name, time_spent as an int and activity_time as text; a NULL
     * time_spent reads as 0 through getInt.
     */
    public JSONArray getExercicesDataOfTimeFrame(long nowTime) {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getExercisesNames(nowTime);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            int time_spent = cursor.getInt(cursor.getColumnIndex("time_spent"));
                            String activity_time = cursor.getString(cursor.getColumnIndex("activity_time"));
                            jsonObject.put("name", name);
                            jsonObject.put("time_spent", time_spent);
                            jsonObject.put("activity_time", activity_time);
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * Fills name, time_spent, activity_time, caption, activity_data and activity_type from the
     * first matching row; NULL text columns are left out of the object.
     */
    public JSONObject getActivty(String messageId) {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONObject jsonObject = new JSONObject();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectActivity(messageId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            int time_spent = cursor.getInt(cursor.getColumnIndex("time_spent"));
                            String activity_time = cursor.getString(cursor.getColumnIndex("activity_time"));
                            String caption = cursor.getString(cursor.getColumnIndex("caption"));
                            String activity_data = cursor.getString(cursor.getColumnIndex("activity_data"));
                            String activity_type = cursor.getString(cursor.getColumnIndex("activity_type"));
                            jsonObject.put("name", name);
                            jsonObject.put("time_spent", time_spent);
                            jsonObject.put("activity_time", activity_time);
                            jsonObject.put("caption", caption);
                            jsonObject.put("activity_data", activity_data);
                            jsonObject.put("activity_type", activity_type);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonObject;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getFoodCount(time), or 0 when there
     * is no row, a batch is running or the query fails.
     */
    public int getFoodOfWeek(long time) {
        int count = 0;
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getFoodCount(time);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * One object per row with name and activity_time; the SQL comes from Queries.getFoosNames.
     */
    public JSONArray getFoodDataOfTimeFrame(long nowTime) {
        synchronized (Lock) {
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getFoosNames(nowTime);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String activity_time = cursor.getString(cursor.getColumnIndex("activity_time"));
                            jsonObject.put("name", name);
                            jsonObject.put("activity_time", activity_time);
                            jsonArray.put(jsonObject);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return jsonArray;
        }
    }

    /**
     * The loop keeps the first column of the last row, and the result is true when that value is
     * not 0; no row, a batch or an error gives false.
     */
    public boolean haveContactId(String contactId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.haveContactId(contactId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count != 0;
        }
    }

    /**
     * Same count test as haveContactId, using Queries.haveMember(jid).
     */
    public boolean haveMember(String jid) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.haveMember(jid);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count != 0;
        }
    }


    /**
     * Same count test as haveContactId, using Queries.haveMessage(mMessageId).
     */
    public boolean haveMessage(String mMessageId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.haveMessage(mMessageId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count != 0;
        }
    }

    /**
     * Count test on the batch connection in the db field, with no flag check and no open or close,
     * so it is used between beginTransaction and setTransactionSuccessful.
     */
    public boolean haveContactIdWithTransection(String contactId) {
        synchronized (Lock) {
            Cursor cursor = null;
            int count = 0;
            try {
                String sql = Queries.haveContactId(contactId);
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count != 0;
        }
    }


    /**
     * Also reads through the batch connection in the db field without checking the flag, so
     * beginTransaction must have run first; it returns false when the query throws.
     */
    public boolean haveContactNumber(String contactId) {
        synchronized (Lock) {
            int count = 0;
            try {
                String sql = Queries.haveContactNumber(contactId);
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count != 0;
        }
    }

    /**
     * Same query as haveContactNumber on the batch connection, closing its cursor afterwards.
     */
    public boolean haveContactNumberWithTranslation(String contactId) {
        synchronized (Lock) {
            int count = 0;
            try {
                String sql = Queries.haveContactNumber(contactId);
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count != 0;
        }
    }

    /**
     * Waits for any batch and then applies the versioned contact update.
     */
    public void updateNumber(String contact_id, String name, String number, String version, String numberOr) {
        String sql = Queries.updateContactwithVersion(contact_id, version, name, number, numberOr);
        Update(sql);
    }

    /**
     * Same contact update as updateNumber, run inside the current batch through
     * updateWithTransection.
     */
    public void updateNumberWithTransaction(String contact_id, String name, String number, String version, String numberOr) {
        String sql = Queries.updateContactwithVersion(contact_id, version, name, number, numberOr);
        updateWithTransection(sql);
    }

    /**
     * Waits for any batch, then sets the contact's tag through the query Queries builds from the
     * jid.
     */
    public void updateContact(String jid, String tag) {
        String sql = Queries.updateContactwithTag(jid, tag);
        Update(sql);
    }

    /**
     * Waits for any batch, then sets the contact's tag through the query Queries builds from the
     * number.
     */
    public void updateContactWithNumber(String number, String tag) {
        String sql = Queries.updateContactwithNumber(number, tag);
        Update(sql);
    }

    /**
     * contactIds is passed whole to Queries.deleteContact; the list format it expects is defined
     * there.
     */
    public void deleteContacts(String contactIds) {
        String sql = Queries.deleteContact(contactIds);
        Delete(sql);
    }

    /**
     * Waits for any batch, then runs the single-argument phone-number update from Queries.
     */
    public void updateContact(String number) {
        String sql = Queries.UpdateContactwithPhoneNumber(number);
        Update(sql);
    }

    /**
     * Returns the first column of the first row from Queries.getExcerciseTimeCount(time), or 0
     * when there is no row, a batch is running or the query fails.
     */
    public int getExcerciseTimeCount(long time) {
        int count = 0;
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getExcerciseTimeCount(time);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Waits for any batch, then runs the group update built from messageId and groupId.
     */
    public void updateGroupInfo(String messageId, String groupId) {
        String sql = Queries.updateGroupInfo(messageId, groupId);
        Update(sql);
    }

    /**
     * Returns the first column of the first row, or null (not "") when the group has no row, a
     * batch is running or the query fails, so callers must check for null.
     */
    public String getLastMessageId(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String message = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getLastMessageId(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            message = cursor.getString(0);
                            return message;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return message;
        }
    }

    /**
     * Same first-value read as the per-group overload, over Queries.getLastMessageId(); null when
     * nothing is found.
     */
    public String getLastMessageId() {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String message = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getLastMessageId();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            message = cursor.getString(0);
                            return message;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return message;
        }
    }

    /**
     * First value from Queries.getLastMessageTime, or null when nothing is found, a batch is
     * running or the query fails.
     */
    public String getLastMessageTime(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String message = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getLastMessageTime(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            message = cursor.getString(0);
                            return message;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return message;
        }
    }

    /**
     * Same count read as the have* methods, but tests count > 0, so a negative value reads as
     * false.
     */
    public boolean isIncontactList(String jid) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.inContactList(jid);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count > 0;
        }
    }

    /**
     * True when the count from Queries.haveFoodId is not 0.
     */
    public boolean haveFood(String foodId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.haveFoodId(foodId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count != 0;
        }
    }

    /**
     * Flat array of the name column, one entry per row; a NULL name is stored as JSONObject.NULL
     * by JSONArray.put.
     */
    public JSONArray getAddedFoods() {
        synchronized (Lock) {
            JSONArray addedFoodJsonArray = new JSONArray();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getFoodNames();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            addedFoodJsonArray.put(cursor.getString(cursor.getColumnIndex("name")));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return addedFoodJsonArray;
        }
    }


    /**
     * One object per food row with foodId, description, image, name and times_in_week; the inner
     * loop writes the same five keys again for each column, so the result per row is unchanged.
     * Errors are dropped without logging.
     */
    public JSONArray getAddedFoodList() {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray foodlist = new JSONArray();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectAllFoodsAdded();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject foodObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                foodObject.put("foodId", cursor.getString(cursor.getColumnIndex("foodId")));
                                foodObject.put("description", cursor.getString(cursor.getColumnIndex("description")));
                                foodObject.put("image", cursor.getString(cursor.getColumnIndex("image")));
                                foodObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
                                foodObject.put("times_in_week", cursor.getString(cursor.getColumnIndex("times_in_week")));
                            }
                            foodlist.put(foodObject);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return foodlist;
        }
    }


    /**
     * Removes one member from a group's stored member list and sets the new admin. Nothing happens
     * while a batch is running; reading the group and writing the update each take Lock
     * separately, so the change is applied as two steps.
     */
    public void updateGroupMembers(String jid, String groupId, String adminJid) {
        if (!translationStarted) {
            try {
                JSONObject jsonObject = selectGroupInfo(groupId);
                // Throws when the group row or its group_members value is missing, and the catch
                // leaves the group unchanged.
                String membersArray = jsonObject.getString("group_members");
                JSONArray jsonArray = new JSONArray(membersArray);
                JSONArray updatedArray = new JSONArray();

                // Keep every member except the one being removed
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);
                    // Entries are compared by their bare forms, so every entry whose bare form
                    // matches is dropped, duplicates included, and the others keep their order.
                    if (!Util.getBareJid(s).equals(Util.getBareJid(jid))) {
                        updatedArray.put(s);
                    }
                }
                // Both values are quoted with sqlEscapeString; a null adminJid is written as the
                // text null through String.valueOf.
                String sqlQuery = "UPDATE GROUP_INFO SET group_members=" + DatabaseUtils.sqlEscapeString(updatedArray.toString()) + " , " +
                        "group_admin=" + DatabaseUtils.sqlEscapeString(String.valueOf(adminJid)) + " WHERE group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupId));
                Update(sqlQuery);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the GROUP_INFO row and then that group's GROUP_CHAT_TABLE messages in two separate
     * Delete calls, each waiting for any batch.
     */
    public void deleteGroup(String mGroupId) {
        String sqlQuery = "DELETE FROM GROUP_INFO WHERE group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(mGroupId));
        Delete(sqlQuery);

        sqlQuery = "DELETE FROM GROUP_CHAT_TABLE WHERE GROUP_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(mGroupId));
        Delete(sqlQuery);
    }

    /**
     * Names from Queries.selectRecentExercises in query order, with NULL names skipped.
     */
    public JSONArray selectRecentExercises() {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray name = new JSONArray();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectRecentExercises();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String exerciseName = cursor.getString(cursor.getColumnIndex("name"));
                            if (exerciseName != null) {
                                name.put(exerciseName);
                            }
                        }
                    }

                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return name;
        }
    }

    /**
     * One object per row with NAME, LAT, LNG, TIME and URL as text.
     */
    public JSONArray selectRecentLocations() {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray name = new JSONArray();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectRecentLocations();
                    cursor = db.rawQuery(sql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
                            jsonObject.put("LAT", cursor.getString(cursor.getColumnIndex("LAT")));
                            jsonObject.put("LNG", cursor.getString(cursor.getColumnIndex("LNG")));
                            jsonObject.put("TIME", cursor.getString(cursor.getColumnIndex("TIME")));
                            jsonObject.put("URL", cursor.getString(cursor.getColumnIndex("URL")));
                            name.put(jsonObject);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return name;
        }
    }

    /**
     * One object per unsynced steps row; TIME is the DATE converted by Util.getDateToMilliSeconds
     * and stored as decimal text through string concatenation, so 1500 becomes "1500".
     */
    public JSONArray selectAllUnSyncSteps() {
        synchronized (Lock) {
            Cursor cursor = null;
            JSONArray name = new JSONArray();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();

                    String sql = Queries.selectAllUnSyncSteps();
                    cursor = db.rawQuery(sql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            String date = cursor.getString(cursor.getColumnIndex("DATE"));
                            long time = Util.getDateToMilliSeconds(date);
                            jsonObject.put("DATE", date);
                            jsonObject.put("TIME", time+"");
                            jsonObject.put("STEPS_COUNT", cursor.getString(cursor.getColumnIndex("STEPS_COUNT")));
                            name.put(jsonObject);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return name;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getUnreadCount, or 0 when there is no
     * row, a batch is running or the query fails.
     */
    public int getUnreadCount(String mGroupId) {
        synchronized (Lock) {
            int unreadCOunt = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getUnreadCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            unreadCOunt = cursor.getInt(0);
                            return unreadCOunt;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return unreadCOunt;
        }
    }

    /**
     * Looks up IMAGE_UPDATE_TIME through the bare jid first; when that query returns no row, it
     * tries Queries.getUserImageTimeNotFriend with Util.getUserName(jid). Returns 0 when neither
     * finds a row, during a batch or on an exception.
     */
    public long getUserImageTime(String jid) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            long time = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getUserImageTime(Util.getBareJid(jid));
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // The first row's value is returned right away; the finally block
                            // closes the cursor and helper before the return completes.
                            time = cursor.getLong(cursor.getColumnIndex("IMAGE_UPDATE_TIME"));
                            return time;
                        }
                    } else {
                        cursor.close();
                        sql = Queries.getUserImageTimeNotFriend(Util.getUserName(jid));
                        cursor = db.rawQuery(sql, null);

                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                time = cursor.getLong(cursor.getColumnIndex("IMAGE_UPDATE_TIME"));
                                return time;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return time;
        }
    }

    /**
     * IMAGE_UPDATE_TIME of the first matching group row, or 0; the column itself defaults to 0 in
     * GROUP_INFO.
     */
    public long getGroupImageTime(String groupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            long time = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getGroupImageTime(groupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            time = cursor.getLong(cursor.getColumnIndex("IMAGE_UPDATE_TIME"));
                            return time;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return time;
        }
    }

    /**
     * Waits for any batch, then runs the two-argument phone-number update, which also carries the
     * jid.
     */
    public void updateIsYaye(String number, String jid) {
        String sql = Queries.UpdateContactwithPhoneNumber(number, jid);
        Update(sql);
    }

    /**
     * Returns the first column of the first row from Queries.getChatWhistleCount, or 0 when there
     * is no row, a batch is running or the query fails.
     */
    public int getChatWhistleCount(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getChatWhistleCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getChatMessageCount, or 0 when there
     * is no row, a batch is running or the query fails.
     */
    public int getChatMessageCount(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getChatMessageCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getChatFoodCount, or 0 when there is
     * no row, a batch is running or the query fails.
     */
    public int getChatFoodCount(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getChatFoodCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getJoinedCount, or 0 when there is no
     * row, a batch is running or the query fails.
     */
    public int getJoinedCount(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getJoinedCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getTimeLineCount(), or 0 when there
     * is no row, a batch is running or the query fails.
     */
    public int getTimeLineCount() {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getTimeLineCount();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }


    /**
     * Returns the first column of the first row from Queries.selectYayeContactCount(), or 0 when
     * there is no row, a batch is running or the query fails.
     */
    public int getYayeContactCount() {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectYayeContactCount();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Returns the first column of the first row from Queries.getChatImageCount, or 0 when there is
     * no row, a batch is running or the query fails.
     */
    public int getChatImageCount(String mGroupId) {
        synchronized (Lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.getChatImageCount(mGroupId);
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                            return count;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDataBase(this.db);
                }
            }
            return count;
        }
    }

    /**
     * Builds one UPDATE from the five values through Queries.updateDashInfo and runs it with
     * Update, so it waits for any batch first.
     */
    public void updateDashbord(String userData, String groupJson, String yayeSteps, String dogSteps, String groupId) {
        String sql = Queries.updateDashInfo(userData, groupJson, yayeSteps, dogSteps, groupId);
        Update(sql);
    }

    /**
     * One StepTimeLine per row in the order Queries.selectTimeLine returns, with every field
     * copied as text, id included. Exceptions are dropped and return the rows read so far.
     */
    public List<StepTimeLine> getTimeLine() {
        synchronized (Lock) {
            Cursor cursor = null;
            List<StepTimeLine> orderWiseModelList = new ArrayList<>();
            SQLiteDatabase db = null;
            if (!translationStarted) {
                try {
                    db = this.getWritableDatabase();
                    closeDataBase(db);
                    db = OpenDataBase();
                    String sql = Queries.selectTimeLine();
                    cursor = db.rawQuery(sql, null);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            StepTimeLine model = new StepTimeLine();
                            model.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
                            model.setLat(cursor.getString(cursor.getColumnIndex("lat")));
                            model.setLng(cursor.getString(cursor.getColumnIndex("lng")));
                            model.setName(cursor.getString(cursor.getColumnIndex("name")));
                            model.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
                            model.setId(cursor.getString(cursor.getColumnIndex("id")));
                            model.setCurrentTime(cursor.getString(cursor.getColumnIndex("currentTime")));
                            orderWiseModelList.add(model);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Closing happens only when the query produced a cursor.
                    if(cursor!=null){
                        cursor.close();
                        closeDataBase(this.db);
                    }
                }
            }
            return orderWiseModelList;
        }
    }
}

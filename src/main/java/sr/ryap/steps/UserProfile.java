/*
 * Process-wide holder for step data, the latest timeline span and a context, plus the logic that
 * turns a stream of timeline spans into stored place visits. setStepTimeLine keeps one pending
 * visit as JSON in YayePrefrences' last location and extends it while new spans stay within 30
 * metres. Once a span lands farther away after a stay of more than 15 minutes, the visit is saved
 * to STEP_TIME_LINE_TABLE.
 */
package sr.ryap.steps;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.YayePrefrences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import sr.ryap.steps.model.StepsData;
import sr.ryap.steps.widget.boot.StepTimeLine;

public class UserProfile {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one object.
     */
    private static UserProfile instance = null;
    /**
     * Static, so the context set through any instance, as SRApplication does, is the one every
     * caller sees.
     */
    private static Context mContext;
    private String mJson;

    private StepsData stepsData;

    private StepTimeLine stepTimeLine;


    public static synchronized UserProfile getInstance() {
        if (instance == null) {
            instance = new UserProfile();
        }
        return instance;
    }

    public void setContext(Context context){
        mContext = context;
    }
    public  Context getContext(){
        return mContext;
    }


    public String getmJson() {
        return mJson;
    }

    public void setmJson(String mJson) {
        this.mJson = mJson;
    }

    public void setStepsData(StepsData data) {
        stepsData = data;
    }
    public StepsData getStepsData() {
        return stepsData;
    }


    /**
     * An empty last-location preference means no visit is pending, so the span becomes the pending
     * visit as it is. Otherwise the distance decides whether the span extends the pending visit or
     * ends it. A parse or number error is printed and leaves the preference unchanged.
     */
    public void setStepTimeLine(Context context,StepTimeLine data) {
        // The latest span is kept here whatever happens to the preference below.
        stepTimeLine = data;
        YayePrefrences prefrences=YayePrefrences.getInstance(context);
        String location=prefrences.getLastLocation();
        JSONObject jsonObject;

        if(location.equals("")) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("startTime", data.getStartTime());
                jsonObject.put("endTime", data.getEndTime());
                jsonObject.put("lat", data.getLat());
                jsonObject.put("lng", data.getLng());
                jsonObject.put("name", data.getName());
                prefrences.setLastLocation(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        else {
            try {
                jsonObject = new JSONObject(location);
                String startTime = jsonObject.getString("startTime");
                String endTime = jsonObject.getString("endTime");
                String lat = jsonObject.getString("lat");
                String lng = jsonObject.getString("lng");

                Location selected_location = new Location("locationA");
                selected_location.setLatitude(Double.parseDouble(lat));
                selected_location.setLongitude(Double.parseDouble(lng));
                Location near_locations = new Location("locationB");
                near_locations.setLatitude(Double.parseDouble(data.getLat()));
                near_locations.setLongitude(Double.parseDouble(data.getLng()));

                double distance = selected_location.distanceTo(near_locations);
                // moved at least 30 metres from the stored location
                if (distance >= 30.0) {
                    // Times are parsed as 12-hour clock strings such as 10:05 AM, and the sign is
                    // dropped, so only the gap between them counts; 10:00 AM to 10:20 AM gives
                    // 1,200,000 ms.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                    Date currentStartTime = format.parse(startTime);
                    Date currentEndTime = format.parse(endTime);
                    long difference = currentEndTime.getTime() - currentStartTime.getTime();
                    if (difference < 0) {
                        difference *= -1;
                    }

                    // stayed longer than 15 minutes at the stored location
                    if (difference > 900000L) {
                        // A stay of over 15 minutes, such as the 1,200,000 ms above, is saved and
                        // the pending visit is cleared. The incoming span is not stored, so the
                        // next call starts a new visit from its own span.
                        insertLocation(context,jsonObject,prefrences);
                    } else {
                        // A short stay before moving keeps the old place's coordinates and name
                        // but takes the new end time; 10:05 AM to 10:15 AM is 600,000 ms and is
                        // only extended.
                        jsonObject.put("endTime", data.getEndTime());
                        prefrences.setLastLocation(jsonObject.toString());
                    }
                }

                else {
                    // Within 30 metres the pending visit keeps its start and coordinates but takes
                    // the new end time and name.
                    jsonObject.put("endTime", data.getEndTime());
                    jsonObject.put("name",data.getName());
                    prefrences.setLastLocation(jsonObject.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }
    public StepTimeLine getStepTimeLine() {
        return stepTimeLine;
    }

    /**
     * Saves the pending visit with its start, end, place and the save time in milliseconds, then
     * empties the preference. A missing key throws before the insert and leaves the preference
     * set.
     */
    private void insertLocation(Context mContext, JSONObject jsonObject,YayePrefrences prefrences) {

        try {
            DataBase base=new DataBase(mContext);
            ContentValues values=new ContentValues();
            values.put("currentTime",System.currentTimeMillis()+"");
            values.put("lat",jsonObject.getString("lat"));
            values.put("lng",jsonObject.getString("lng"));
            values.put("endTime",jsonObject.getString("endTime"));
            values.put("name",jsonObject.getString("name"));
            values.put("startTime",jsonObject.getString("startTime"));
            base.Insert("STEP_TIME_LINE_TABLE",values);
            prefrences.setLastLocation("");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

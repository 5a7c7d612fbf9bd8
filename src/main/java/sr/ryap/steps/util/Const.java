/*
 * Groups the app's shared constants into nested holder classes, read as Const.GROUP.NAME. The
 * groups cover HTTP method and status codes, broadcast action strings, storage paths, photo
 * settings, unit and sport labels, and alarm and device event identifiers. Nearly every value is a
 * literal or a platform constant. The ENV_SETTINGS paths are built at run time, when that nested
 * class is first initialized.
 */
package sr.ryap.steps.util;

import android.content.Intent;
import android.os.Environment;

public class Const {
    
    /**
     * A compile-time constant, so code guarded by if (Const.DEBUG) stays in the build, and setting
     * it to false lets the compiler drop those branches.
     */
    public static final boolean DEBUG = true;

    public static class WS_REQUEST_TYPES {
    }

    /**
     * Label strings for an image-source chooser. Because they are compile-time constants, they are
     * allowed inside this non-static inner class.
     */
    public class ImageSelectDialogConstants {
        public static final String ADD_PHOTO = "Add Photo !";
        public static final String TAKE_PHOTO = "Take Photo";
        public static final String CHOOSE_FROM_GALLERY = "Choose from gallery";
        public static final String CANCEL = "Cancel";
        public static final String SELECT_FILE = "Select File";

    }

    /**
     * Request codes with distinct values, 1 and 2, so a result handler comparing against them can
     * tell a camera capture from a file selection.
     */
    public class ImageSelectConstants {
        public  static final int REQUEST_CAMERA = 1;
        public  static final int SELECT_FILE = 2;

    }

    public static class WS_URLS {
    }

    /**
     * App-internal codes that name HTTP methods. They follow no HTTP standard; they are only
     * distinct from each other, spaced ten apart.
     */
    public static class HTTP_METHOD_CODES {
        public static final int HTTP_GET = 10;
        public static final int HTTP_PUT = 20;
        public static final int HTTP_POST = 30;
        public static final int HTTP_DELETE = 40;
    }

    /**
     * Real HTTP status values, plus SOCKET_ERROR (1) and NONE (0). Those two sit below the 1xx
     * range, so they can never collide with a status a server returns.
     */
    public static class HTTP_STATUS_CODES {
        public static final int OK = 200;
        public static final int BAD_REQUEST = 400;
        public static final int FORBIDDEN = 403;
        public static final int INTERNAL_SERVER_ERROR = 500;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int SOCKET_ERROR = 1;
        public static final int NONE = 0;
    }

    public static class BIND_SERVICE_STATUS_CODES {
        public static final int BIND_SERVICE_SUCCESS = 0;
        public static final int BIND_SERVICE_FAIL = 1;
    }

    /**
     * Equal to the platform API levels for Eclair (5) and Froyo (8).
     */
    public static class BUILD_VERSION_CODES {
        public static final int ECLAIR = 5;
        public static final int FROYO = 8;
    }

    /**
     * EXIF orientation tag values that call for rotation: 6 means 90 degrees, 3 means 180 and 8
     * means 270. The entries are ordered by angle, not by value.
     */
    public static class EXIF_ORIENTATION_CODES {
        public static final int ORIENTATION_ROTATE_90 = 6;
        public static final int ORIENTATION_ROTATE_180 = 3;
        public static final int ORIENTATION_ROTATE_270 = 8;
    }

    /**
     * Portrait target size: 320 wide by 480 high.
     */
    public static class GALLERY_PHOTO_SIZE {
        public static final int PHOTO_WIDTH = 320;
        public static final int PHOTO_HEIGHT = 480;
    }

    /**
     * Paired by name with PHOTO_QUALITY_DESP: code 0 goes with "Low Quality" and code 1 with "High
     * Quality".
     */
    public static class PHOTO_QUALITY_CODES {
        public static final int LOW_QUALITY = 0;
        public static final int HIGH_QUALITY = 1;
    }

    public static class PHOTO_QUALITY_DESP {
        public static final String LOW_QUALITY = "Low Quality";
        public static final String HIGH_QUALITY = "High Quality";
    }

    /**
     * Broadcast action names, each prefixed with the app's package path so they do not clash with
     * actions of other apps. Senders and receivers must use these exact strings.
     */
    public static class WS_RESPONSE_ACTIONS {
        public static final String WS_SYNC_SUCCESS = "sr.ryap.steps.service.synch.WS_SYNC_SUCCESS";
        public static final String WS_SYNC_FAIL = "sr.ryap.steps.service.synch.WS_SYNC_FAIL";
        public static final String WS_SYNC_IN_PROGRESS = "sr.ryap.steps.service.synch.WS_SYNC_IN_PROGRESS";
        public static final String WS_SYNC_TASK_GROUP_CANCELLED = "sr.ryap.steps.service.synch.WS_SYNC_TASK_GROUP_CANCELLED";
        public static final String WS_SYNC_TASK_CANCELLED = "sr.ryap.steps.service.synch.WS_SYNC_TASK_CANCELLED";
        public static final String WS_SYNC_FINISHED = "sr.ryap.steps.service.synch.WS_SYNC_FINISHED";
        public static final String UPDATE_STEPS_COUNT_SUCESS = "sr.ryap.steps.service.synch.UPDATE_STEPS_COUNT_SUCESS" ;
        public static final String UPDATE_SEVEN_DAY_DATA = "sr.ryap.steps.service.synch.UPDATE_SEVEN_DAY_DATA" ;    
        public static final String GET_LOCATION_NOTIFICATION_SUCESS = "sr.ryap.steps.service.synch.GET_LOCATION_NOTIFICATION_SUCESS";
        public static final String STOP_LOCATION_NOTIFICATION_SUCESS = "sr.ryap.steps.service.synch.STOP_LOCATION_NOTIFICATION_SUCESS";
        public static String UPDATE_REPORT_DATA_ACTIVITY = "sr.ryap.steps.service.synch.UPDATE_REPORT_DATA_ACTIVITY";
    }
    
    /**
     * Paths under external storage, resolved once when this class is first initialized. Each ends
     * in a slash so a file name can be appended directly, as in SR_PHOTO_DIR + "a.jpg".
     */
    public static class ENV_SETTINGS {
        public static final String SR_PHOTO_DIR = Environment
                .getExternalStorageDirectory().toString() + "/sr/photo/";
        public static final String SR_CACHE_DIR = Environment
                .getExternalStorageDirectory().toString() + "/sr/cache/";
        public static final String SR_REPORT_DIR = Environment
                .getExternalStorageDirectory().toString() + "/sr/report/";

    }
    
    /**
     * One-letter unit codes: K for kilometres, N for nautical miles, M for miles.
     */
    public static class MEASURE_UNIT {
        public static final String KILOMETERS = "K" ;
        public static final String NAUTICAL_MILES ="N" ;
        public static final String MILES = "M" ; 

    }
    
    public static class SPORTS_TYPE {
        public static final String WALKING = "Walking" ;
        public static final String RUNNING = "Running" ;
        public static final String CYCLING = "Cycling" ; 
    }
    
    /**
     * UNIQUE_ID (7860) and TRACK_UNIQUE_ID (7840) hold different values, so anything keyed on them
     * stays separate.
     */
    public static class ALARAM_MANAGER{
        public static final int DELAY_SECOND = 2 ;
        public static final int DELAY_MINUTE = 5 ;  
        public static final int UNIQUE_ID = 7860 ;
        public static final int TRACK_UNIQUE_ID = 7840 ;
    }
    
    /**
     * Consecutive, distinct values starting at 0.
     */
    public static class TIMR_LINE{
        public static final  int ACTIVITY = 0 ;
        public static final  int TRANSPORT = 1;
        public static final  int STEPS = 2;
    }     
    
    public static class STEPS{
        public static final int COUNT =4 ;
    }  
    
    /**
     * Intent actions. REBOOT, SCREEN_ON and SCREEN_OFF reuse the Intent class constants. SHUT_DOWN
     * and BATTERY_OKAY spell out the platform action strings. The other four are app-defined
     * actions under the widget.boot package path.
     */
    public static class DEVICE{
        public static final String REBOOT                             = Intent.ACTION_BOOT_COMPLETED;
        public static final String SHUT_DOWN                          = "android.intent.action.ACTION_SHUTDOWN";
        public static final String SCREEN_ON                          = Intent.ACTION_SCREEN_ON;
        public static final String SCREEN_OFF                         = Intent.ACTION_SCREEN_OFF;
        public static final String START_TIMER_FOR_30_MINUTES         = "sr.ryap.steps.widget.boot.START_TIMER_FOR_30_MINUTES";
        public static final String STOP_TIMER_INBETWEEN_30_MINUTES    = "sr.ryap.steps.widget.boot.STOP_TIMER_INBETWEEN_30_MINUTES" ;
        public static final String SAVE_RECORD_AFTER_30_MINUTES       = "sr.ryap.steps.widget.boot.SAVE_RECORD_AFTER_30_MINUTES" ;
        public static final String UPDATE_DATA_TO_DATA_BASE           = "sr.ryap.steps.widget.boot.UPDATE_DATA_TO_DATA_BASE" ;
        public static final String BATTERY_OKAY     = "android.intent.action.BATTERY_OKAY" ;
    }   
 
    public static final long STEPS_MILESTONE = 10001 ;
    
   
}

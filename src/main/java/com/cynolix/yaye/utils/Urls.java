/*
 * Holds the request URL strings the app sends to its backend and to Foursquare. All backend URLs
 * start from the host in Constants.ServerConfig.IP. The plugin endpoints go through DOMAIN_ADDRESS
 * on port 9090, and the PHP endpoints use the default HTTP port with a func query parameter. Many
 * strings end in an open parameter, so callers must append the value.
 */
package com.cynolix.yaye.utils;

public interface Urls {

    /**
     * Foursquare venue search; the string ends with the ll parameter name and no "=", so the
     * caller must append "=" and the coordinates.
     */
    final static String FOUR_SQUAR = "https://api.foursquare.com/v2/venues/search?client_id" +
            "=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20140320&locale=en&ll";

    /**
     * Foursquare category listing; the query is complete and needs nothing appended.
     */
    final static String FOUR_SQUAR_CATEGORIES = "https://api" +
            ".foursquare.com/v2/venues/categories?client_id=YOUR_FOURSQUARE_CATEGORIES_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CATEGORIES_CLIENT_SECRET&v=20140503&locale=en";


    /**
     * Ends with a slash, so the plugin paths below are joined without a leading slash.
     */
    final static String DOMAIN_ADDRESS = "http://" + Constants.ServerConfig.IP + ":9090/";

    /**
     * Has no query string, so the caller supplies all parameters, in a request body or by
     * appending them.
     */
    final static String REGISTER = DOMAIN_ADDRESS + "plugins/userService/userservice";

    final static String FILE_UPLOAD = DOMAIN_ADDRESS + "plugins/fileupload/userservice";

    /**
     * Identical to FILE_UPLOAD and EXIT_SOME_GROUPS, so the endpoint alone does not tell these
     * requests apart.
     */
    final static String FILE_DOWNLOAD = DOMAIN_ADDRESS + "plugins/fileupload/userservice";

    final static String ACTIVITY_UPLOAD = DOMAIN_ADDRESS + "plugins/activity/userservice";

    /**
     * Ends with "username=", so the account name is appended directly.
     */
    final static String DELETE_ACCOUNT = DOMAIN_ADDRESS + "plugins/userService/userservice?type=delete&secret=YOUR_SECRET&username=";

    /**
     * The caller appends the jid value directly after "jid=".
     */
    final static String GET_GROUP_GOALS = DOMAIN_ADDRESS + "plugins/activity/userservice?type=getGoals&jid=";

    /**
     * The username parameter is already fixed, so the caller appends only the phone number after
     * "number=".
     */
    final static String SEARCH_NUMBER = DOMAIN_ADDRESS + "plugins/userService/userservice?type=searchUser&secret=YOUR_SECRET&username=910000000000&number=";

    final static String GET_OFFLINE_MESSAGES = DOMAIN_ADDRESS + "plugins/archive/userservice?type=groupchat";

    /**
     * Ends with "&", so the caller appends its own key=value pairs.
     */
    final static String EXIT_GROUP = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=exitGroup&";

    final static String EXIT_SOME_GROUPS = DOMAIN_ADDRESS + "plugins/fileupload/userservice";

    /**
     * Ends with "jid" and no "=", so the caller must add "=" before the value.
     */
    final static String UPDATE_NOTIFICATION_SETTINGS = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=updateNotificationSettings&jid";

    final static String SEND_SMS = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=sendSms";
    /**
     * Ends with "&", so the caller appends the number parameters.
     */
    final static String CHANGE_NUMBER = DOMAIN_ADDRESS + "plugins/userService/userservice?type=change_number&secret=YOUR_SECRET&";

    /**
     * The caller appends the username to check after "username=".
     */
    final static String HAVE_USER = DOMAIN_ADDRESS + "plugins/userService/userservice?type=haveUser&secret=YOUR_SECRET&username=";

    final static String GET_MY_GROUPS = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=userGroupes&jid=";

    final static String GET_GROUP_INFO = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=group&groupId=";

    final static String UPDATE_STEPS = DOMAIN_ADDRESS + "plugins/userService/userservice?type=steps&secret=YOUR_SECRET&username=";

    /**
     * deviceType is fixed at 2 in the string, and the caller appends the IMEI value.
     */
    final static String CHECK_IF_REGISTERED = DOMAIN_ADDRESS + "plugins/fileupload/userservice?type=checkIfRegistered&deviceType=2&imei=";

    //PHP URLS

    final static String GET_OFFLINE_MESSAGES_PHP = "http://" + Constants.ServerConfig.IP + "/index.php?func=getOfflineMsgs";

    /**
     * This and the following PHP endpoints choose the server function through func; any other
     * parameters are added by the caller.
     */
    final static String GET_OFFLINE_MESSAGES_LAST_PHP = "http://" + Constants.ServerConfig.IP + "/index.php?func=getLastMessage";

    final static String GET_FOODS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getAllRecipes";

    final static String GET_LAST_FIVE_FOODS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getFiveRecipes";

    final static String GET_GROUP_GOAL_DETAIL = "http://" + Constants.ServerConfig.IP + "/index.php?func=getVOYExtraInfo";

    final static String GET_PROGRAMES = "http://" + Constants.ServerConfig.IP + "/index.php?func=getAllPrograms";

    final static String GET_PROGRAME_INFO = "http://" + Constants.ServerConfig.IP + "/index.php?func=getProgramInfo";

    final static String ENROLL_PROGRAM = "http://" + Constants.ServerConfig.IP + "/index.php?func=enrollProgram";

    final static String CANCEL_PROGRAM = "http://" + Constants.ServerConfig.IP + "/index.php?func=cancelProgram";

    final static String USER_PROGRAM = "http://" + Constants.ServerConfig.IP + "/index.php?func=getUserPrograms";

    final static String PROGRAM_GROUPS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getAllGroups";

    final static String GROUP_PROGRAMS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getGroupPrograms";

    final static String GET_USER_GOALS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getUserGoals";

    final static String RESET_FOOD_GOALS = "http://" + Constants.ServerConfig.IP + "/index.php?func=resetFoodCount";

    final static String LATEST_PROGRAM_GROUPS = "http://" + Constants.ServerConfig.IP + "/index.php?func=getLatestGroups";

    /**
     * A separate script path with no query, unlike the index.php endpoints.
     */
    final static String TAG_USER = "http://" + Constants.ServerConfig.IP + "/api/tags.php";

}

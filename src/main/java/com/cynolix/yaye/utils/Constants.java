package com.cynolix.yaye.utils;

public class Constants {

	public static class ServerConfig {
		// the server's host; YayeApplication sets it from R.string.ip before Urls is used
		public static String IP = "127.0.0.1";
	}

	public static class DbConfig {
		public static final String DB_NAME = "yaye";
		// above the first version, so installs of the old app run onUpgrade (checkversion_1_8)
		public static final int DB_VERSION = 2;
	}

	public static class StepTuner {
		// ms after a counted step before StepDetector counts the next one
		public static long getDynamic() {
			return 300;
		}
	}

	/**
	 * Items of the profile wheels. The screens index them with the wheel's
	 * current item: OLD from 12 (index = age - 12), TALL_CM from 90 (index =
	 * cm - 90), the weekly counts from 3 (index = count - 3).
	 */
	public static class SET_POFILE_NAMES {
		/**
		 * Ages 12 to 89, 78 items; index 18 is "30".
		 */
		public static final String[] OLD = numbers(12, 89);
		/**
		 * 90 to 259 cm, 170 items, the range ChangeHeight accepts from the stored height.
		 */
		public static final String[] TALL_CM = numbers(90, 259);
		// 3'0" to 8'6" by inch, each index about one 2.54 cm step of TALL_CM
		public static final String[] TALL_FT = feetAndInches(36, 102);
		public static final String[] WEIGHT_KG = numbers(30, 250);
		public static final String[] WEIGHT_LBS = numbers(66, 550);
		/**
		 * Counts 3 to 9, 7 items.
		 */
		public static final String[] NUMBER_OF_ACTIVITY = numbers(3, 9);
		public static final String[] NUMBER_OF_FOOD = numbers(3, 9);

		private static String[] numbers(int from, int to) {
			// Both ends are included. to == from - 1 gives an empty array, and anything lower
			// throws NegativeArraySizeException.
			String[] items = new String[to - from + 1];
			for (int i = 0; i < items.length; i++) {
				items[i] = String.valueOf(from + i);
			}
			return items;
		}

		private static String[] feetAndInches(int fromInches, int toInches) {
			String[] items = new String[toInches - fromInches + 1];
			for (int i = 0; i < items.length; i++) {
				int inches = fromInches + i;
				// Whole feet, then the inches left over, e.g. 69 gives 5'9" and 102 gives 8'6".
				items[i] = (inches / 12) + "'" + (inches % 12) + "\"";
			}
			return items;
		}
	}

	public static class LocalaticsEvents {
		public static final String AUTHENTICATION = "Authentication";
		public static final String EXERCISE_DURATION = "Exercise Duration";
		public static final String EXERCISE_GOAL_SET_SIGN_UP = "Exercise Goal Set Sign Up";
		public static final String EXERCISE_PHOTO = "Exercise Photo";
		public static final String EXERCISE_TAPPED = "Exercise Tapped";
		public static final String EXERCISE_TYPE = "Exercise Type";
		public static final String FOOD_PHOTO = "Food Photo";
		public static final String FOOD_TAPPED = "Food Tapped";
		public static final String FRIENDS_INVITED_AFTER_SIGN_UP = "Friends Invited After Sign Up";
		public static final String FRIENDS_INVITED_DURING_SIGN_UP = "Friends Invited During Sign Up";
		public static final String FRIEND_JOINED = "Friend Joined";
		public static final String GROUP_CREATED_SIGN_UP = "Group Created Sign Up";
		public static final String GROUP_INSTRUCTIONAL = "Group Instructional";
		public static final String GROUP_NAME_ENTERED = "Group Name Entered";
		public static final String MESSAGE_SENT = "Message Sent";
		public static final String PROFILE_NAME_ENTERED = "Profile Name Entered";
		public static final String Program_Enrolled = "Program Enrolled";
		public static final String TENKSteps = "10K Steps";
	}

	public static class LocalaticsEventsAttributes {
		public static final String INVITE_LATER = "Invite Later";
		public static final String JOIN_FROM_INVITE = "Join From Invite";
		public static final String MESSAGE_TYPE = "Message Type";
		public static final String NUMBER_OF_NEW_FRIENDS_INVITED = "Number Of New Friends Invited";
		public static final String NUMBER_OF_YAYE_FRIENDS_INVITED = "Number Of Yaye Friends Invited";
		public static final String Program_Name = "Program Name";
		public static final String TOTAL_NUMBER_OF_MEMBERS = "Total Number Of Members";
	}
}

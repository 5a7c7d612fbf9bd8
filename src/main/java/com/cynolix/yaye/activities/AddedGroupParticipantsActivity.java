package com.cynolix.yaye.activities;

/**
 * The members of a group created after sign-up: the same screen as the
 * admin's, but the group is submitted as not the first group of an admin and
 * no congratulations screen follows.
 */
public class AddedGroupParticipantsActivity extends AddedGroupParticipantsAdminActivity {

	@Override
	protected boolean isAdmin() {
		return false;
	}
}

// Stands in for the app's server (Openfire with the product's HTTP plugins, and the PHP API); it is not the real server.
// State: the one in-memory state that the HTTP plugins, the PHP API and XMPP share. Guard every use with synchronized (State.S).
package yayeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {

	static final String DOMAIN = "chat.example";
	static final String MUC = "conference.chat.example";
	static final long WEEK = 7L * 24 * 3600 * 1000;
	static final State S = new State();

	static final class User {
		String name, mobile = "", password;
		long created = System.currentTimeMillis(), imageTime;
		boolean hasProfile;
		JsonObject profile = new JsonObject();
		boolean inviteOn = true, messagesOn = true, foodOn = true;
		final Map<String, Long> steps = new HashMap<>();
		final Set<String> searched = new HashSet<>();
	}

	static final class Group {
		String id, name = "", admin = "";
		long imageTime;
		final List<String> members = new ArrayList<>();
		final List<String> invited = new ArrayList<>();
	}

	static final class Msg {
		String id, group, nick, body;
		long time;
	}

	static final class Activity {
		String id, user, type = "";
		int minutes;
		long time;
	}

	static final class Enrolment {
		String user, program;
		long since;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final List<Msg> messages = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Activity> activities = new LinkedHashMap<>();
	final List<Enrolment> enrolments = new ArrayList<>();
	final JsonObject catalogue = loadCatalogue();

	private static JsonObject loadCatalogue() {
		try (InputStream in = State.class.getResourceAsStream("catalogue.json")) {
			if (in != null)
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			return JsonParser.parseString(Files.readString(Paths.get("stubs/server/yayeserver/catalogue.json"))).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("catalogue.json not found", e);
		}
	}

	// ---- JSON and JID helpers

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean)
				o.addProperty((String) kv[i], (Boolean) v);
			else
				o.addProperty((String) kv[i], String.valueOf(v));
		}
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String key) {
		try {
			return (int) Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<String> strings(JsonElement array) {
		List<String> list = new ArrayList<>();
		if (array != null && array.isJsonArray())
			for (JsonElement e : array.getAsJsonArray())
				list.add(e.getAsString());
		return list;
	}

	// local part of a user or room JID: "9100@chat.example/yaye" -> "9100"; any domain the app names is accepted
	static String local(String jid) {
		if (jid == null)
			return "";
		int slash = jid.indexOf('/');
		String bare = slash < 0 ? jid : jid.substring(0, slash);
		int at = bare.indexOf('@');
		return (at < 0 ? bare : bare.substring(0, at)).trim().toLowerCase();
	}

	static String jid(String user) {
		return user + "@" + DOMAIN;
	}

	static JsonArray jids(List<String> users) {
		JsonArray a = new JsonArray();
		for (String u : users)
			a.add(jid(u));
		return a;
	}

	// ---- outside services: printed instead of sent

	// every line printed for an outside service, in order, for the tests to read
	static final List<String> SENT = java.util.Collections.synchronizedList(new ArrayList<>());

	static void print(String line) {
		SENT.add(line);
		System.out.println(line);
	}

	static void sms(String to, String text) {
		print("SMS to +" + to + ": " + text);
	}

	// the payload a GCM push would carry as its "message" extra; "title" is its title extra
	void push(String user, String title, JsonObject message) {
		message.addProperty("title", title);
		print("PUSH to " + user + ": " + message);
	}

	void pushGroup(Group g, String except, String title, JsonObject message) {
		for (String m : g.members)
			if (!m.equals(except))
				push(m, title, message.deepCopy());
	}

	// ---- users

	static boolean matches(User u, String number) {
		return number.equals(u.name) || number.equals(u.mobile) || (number.length() >= 6 && u.name.endsWith(number))
				|| (!u.mobile.isEmpty() && number.endsWith(u.mobile));
	}

	User byNumber(String number) {
		for (User u : users.values())
			if (matches(u, number))
				return u;
		return null;
	}

	String nick(String user) {
		User u = users.get(user);
		String n = u == null ? "" : str(u.profile, "nickName");
		return n.isEmpty() ? user : n;
	}

	String userData(User u) {
		return u.hasProfile ? obj("NICKNAME", nick(u.name), "PICTURE", files.containsKey("image/" + u.name + ".png")).toString() : "";
	}

	JsonObject contact(User u, String number) {
		return obj("jid", jid(u.name), "number", number, "createdTime", "" + u.created, "userData", userData(u),
				"imageUpdatedTime", u.imageTime, "imageUpdateTime", u.imageTime);
	}

	void storeImage(String name, byte[] data) {
		files.put("image/" + name, data);
		files.put("thumb/" + name, data);
	}

	// the users who share a group with this one
	Set<String> mates(String user) {
		Set<String> mates = new LinkedHashSet<>();
		for (Group g : groups.values())
			if (g.members.contains(user))
				mates.addAll(g.members);
		mates.remove(user);
		return mates;
	}

	void rename(User u, String newName) {
		String old = u.name;
		users.remove(old);
		String countryCode = old.substring(0, Math.max(0, old.length() - u.mobile.length()));
		u.mobile = newName.startsWith(countryCode) ? newName.substring(countryCode.length()) : newName;
		u.name = newName;
		users.put(newName, u);
		for (Group g : groups.values()) {
			g.members.replaceAll(m -> m.equals(old) ? newName : m);
			if (g.admin.equals(old))
				g.admin = newName;
		}
		for (Activity a : activities.values())
			if (old.equals(a.user))
				a.user = newName;
		for (Enrolment e : enrolments)
			if (e.user.equals(old))
				e.user = newName;
		for (String mime : new String[] { "image/", "thumb/" }) {
			byte[] data = files.remove(mime + old + ".png");
			if (data != null)
				files.put(mime + newName + ".png", data);
		}
		for (String mate : mates(newName))
			push(mate, nick(newName) + " changed number", obj("type", "changeNumber", "oldJid", jid(old), "newJid", jid(newName)));
	}

	// ---- groups

	JsonObject groupInvite(Group g) {
		JsonArray names = new JsonArray();
		for (String m : g.members)
			names.add(obj("JID", jid(m), "NICKNAME", nick(m)));
		return obj("type", "groupInvite", "groupName", g.name, "groupId", g.id, "haveImage", files.containsKey("image/" + g.id + ".png"),
				"admin", jid(g.admin), "members", jids(g.members).toString(), "membersArrayInvite", names);
	}

	// adds users to a group: groupInvite to each new one, groupMemberAdded to the members before (but "by")
	void addMembers(Group g, List<String> added, String by) {
		List<String> before = new ArrayList<>(g.members);
		JsonArray addedNames = new JsonArray();
		for (String m : added)
			if (!g.members.contains(m)) {
				g.members.add(m);
				addedNames.add(obj("member", jid(m), "name", nick(m)));
			}
		if (addedNames.size() == 0)
			return;
		for (JsonElement a : addedNames) {
			String m = local(a.getAsJsonObject().get("member").getAsString());
			if (users.containsKey(m) && users.get(m).inviteOn)
				push(m, "You are in a new group", groupInvite(g));
		}
		for (String m : before)
			if (!m.equals(by))
				push(m, nick(by) + " added members", obj("type", "groupMemberAdded", "groupId", g.id, "byJid", jid(by),
						"members", jids(g.members), "membersAdded", addedNames.deepCopy()));
	}

	// ---- messages and activities

	Msg archive(String group, String id, String nick, String body) {
		Msg m = new Msg();
		m.id = id;
		m.group = group;
		m.nick = nick;
		m.body = body;
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	// an activity as the upload or the groupchat "activity" message describe it; the first that names the user sets it
	void activity(JsonObject data, String user) {
		String id = str(data, "activityId");
		if (id.isEmpty())
			return;
		Activity a = activities.get(id);
		if (a == null) {
			a = new Activity();
			a.id = id;
			a.time = System.currentTimeMillis();
			activities.put(id, a);
		}
		if (a.user == null && user != null && !user.isEmpty())
			a.user = user;
		if (data.has("activityType"))
			a.type = str(data, "activityType");
		if (data.has("time_spent"))
			a.minutes = num(data, "time_spent");
	}

	static String unescapeHtml(String s) {
		Matcher m = Pattern.compile("&#(\\d+);").matcher(s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">"));
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(b);
		return b.toString().replace("&amp;", "&");
	}

	static long weekStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		return c.getTimeInMillis();
	}

	// this week's {exercises, foods, exercise minutes} of a user
	int[] week(String user) {
		int[] w = new int[3];
		long start = weekStart();
		for (Activity a : activities.values())
			if (user.equals(a.user) && a.time >= start) {
				if (a.type.equals("food"))
					w[1]++;
				else {
					w[0]++;
					w[2] += a.minutes;
				}
			}
		return w;
	}

	long stepsToday(String user) {
		User u = users.get(user);
		Long steps = u == null ? null : u.steps.get(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
		return steps == null ? 0 : steps;
	}

	int goal(String user, String key) {
		User u = users.get(user);
		return u == null ? 0 : num(u.profile, key);
	}

	// ---- programs

	JsonObject program(String id) {
		for (JsonElement p : catalogue.getAsJsonArray("programs"))
			if (str(p.getAsJsonObject(), "id").equals(id))
				return p.getAsJsonObject();
		return null;
	}

	// the user's enrolments; one whose steps (a week each) have all passed is completed and ends
	List<Enrolment> enrolled(String user) {
		List<Enrolment> list = new ArrayList<>();
		for (Iterator<Enrolment> it = enrolments.iterator(); it.hasNext();) {
			Enrolment e = it.next();
			if (!e.user.equals(user))
				continue;
			if (currentStep(e) > program(e.program).getAsJsonArray("steps").size())
				it.remove();
			else
				list.add(e);
		}
		return list;
	}

	static int currentStep(Enrolment e) {
		return 1 + (int) ((System.currentTimeMillis() - e.since) / WEEK);
	}

	Enrolment enrolment(String user, String program) {
		for (Enrolment e : enrolled(user))
			if (e.program.equals(program))
				return e;
		return null;
	}

	// a program as the program lists parse it (is_active "0"/"1")
	JsonObject programItem(JsonObject p, String user) {
		JsonObject item = p.deepCopy();
		String id = str(p, "id");
		int steps = p.getAsJsonArray("steps").size();
		Enrolment mine = enrolment(user, id);
		JsonArray by = new JsonArray();
		for (Enrolment e : enrolments)
			if (e.program.equals(id))
				by.add(e.user);
		item.addProperty("total_steps", steps);
		item.addProperty("duration", steps + " weeks");
		item.addProperty("is_active", mine == null ? "0" : "1");
		item.addProperty("current_step", mine == null ? 1 : currentStep(mine));
		item.add("enrolled_by", by);
		return item;
	}

	JsonObject userPrograms(String user) {
		JsonArray result = new JsonArray();
		for (Enrolment e : enrolled(user))
			result.add(programItem(program(e.program), user));
		return obj("result_type", result.size() > 0 ? "enrolled" : "not_enrolled", "result", result);
	}
}

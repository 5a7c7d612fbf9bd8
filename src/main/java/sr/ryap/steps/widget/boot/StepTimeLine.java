/*
 * Bean for one timeline entry, with times and coordinates kept as strings. Its copy constructor
 * gives an entry whose track list can change without touching the source: strings are immutable,
 * and each Location is copied field by field.
 */
package sr.ryap.steps.widget.boot;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import sr.ryap.steps.foursquare.Location;

/**
 * One entry of the day's timeline: a place (or walk) with its start and end
 * time and the location samples taken while tracking. Kept by Gson inside
 * {@link Report}.
 */
public class StepTimeLine implements Serializable {

	/**
	 * Fixed so that serialized entries stay readable for as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String startTime;
	private String endTime;
	private String currentTime;
	private String lat;
	private String lng;
	private String steps;
	private boolean moving;
	/**
	 * Created with the object, so a new entry starts with an empty, non-null track and the copy
	 * constructor can add to it.
	 */
	private List<Location> trackLocation = new LinkedList<Location>();

	public StepTimeLine() {
		super();
	}

	/**
	 * Deep copy of a timeline entry, track samples included.
	 */
	public StepTimeLine(StepTimeLine stepTimeLine) {
		this.id = stepTimeLine.id;
		this.name = stepTimeLine.name;
		this.startTime = stepTimeLine.startTime;
		this.endTime = stepTimeLine.endTime;
		this.currentTime = stepTimeLine.currentTime;
		this.lat = stepTimeLine.lat;
		this.lng = stepTimeLine.lng;
		this.steps = stepTimeLine.steps;
		this.moving = stepTimeLine.moving;
		// The source's track list must be non-null; the copy keeps the samples in their order.
		for (Location location : stepTimeLine.getTrackLocation()) {
			Location copy = new Location();
			copy.setLat(location.getLat());
			copy.setLng(location.getLng());
			this.trackLocation.add(copy);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	/**
	 * Returns the live list, not a copy: samples added through it belong to this entry.
	 */
	public List<Location> getTrackLocation() {
		return trackLocation;
	}
}

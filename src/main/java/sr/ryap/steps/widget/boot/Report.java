package sr.ryap.steps.widget.boot;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class Report.
 * Report is a data object class which holds all report detail.
 */
public class Report implements Serializable , Parcelable {
	
	/**
	 * Changing this value makes previously serialized reports unreadable.
	 */
	private static final long serialVersionUID = 4136830582841585634L;
	
	public Report() {
		super();
		reportField = new LinkedList<StepTimeLine>();
		
	}

	/**
	 * Instantiates a new report.
	 *
	 * @param in the in
	 */
	private Report(Parcel in) {
		report_date = in.readString();
		report_create_time =in.readString();
		reportUUID = in.readString();
		// readList appends into the list created by the field initializer. The reads must follow
		// the same order as writeToParcel.
		in.readList(reportField, getClass().getClassLoader());
	}
	
	/**
	 * Instantiates a new report.
	 *
	 * @param report_date the report_date
	 * @param reportUUID the report id
	 * @param report_time the report_time
	 * @param reportField the report fields
	 */
	public Report(String report_date, String reportUUID, String report_time,
			List<StepTimeLine> reportField) {
		super();
		this.report_date = report_date;
		this.report_create_time = report_time;
		this.reportUUID = reportUUID;
		// The caller's list is kept, not copied, so later changes to it show up in this report.
		this.reportField = reportField;
		//TODO: make deep copy
	}
	
	/**
	 * Instantiates a new report and deep copy report.
	 *
	 * @param report the report
	 */
	public Report(Report report) {
		// Null strings become empty strings in the copy.
		this.reportUUID = report.reportUUID == null?"":new String(report.reportUUID);
		this.report_create_time = report.report_create_time==null?"":new String(report.report_create_time);
		this.report_date = report.report_date==null?"":new String(report.report_date);
		
		List<StepTimeLine> new_report_section = new  LinkedList<StepTimeLine>();
		for(StepTimeLine section: report.getReportField()){
			// Each timeline is copied, so editing the copy leaves the source report unchanged.
			new_report_section.add(new StepTimeLine(section));
		}
		this.reportField = new_report_section;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order here is date, create time, uuid, list, and it must match the Parcel
		// constructor.
		dest.writeString(report_date);
		dest.writeString(report_create_time);
		dest.writeString(reportUUID);
		dest.writeList(reportField);
	}
	
	/**
	 * Gets the report date.
	 *
	 * @return the report_date
	 */
	public String getReport_date() {
		return report_date;
	}

	/**
	 * Sets the report_date.
	 *
	 * @param report_date the new report_date
	 */
	public void setReport_date(String report_date) {
		this.report_date = report_date;
	}

	/**
	 * Gets the report time.
	 *
	 * @return the report_time
	 */
	public String getReport_create_time() {
		return report_create_time;
	}

	/**
	 * Sets the report_time.
	 *
	 * @param report_time the new report_time
	 */
	public void setReport_create_time(String report_time) {
		report_create_time = report_time;
	}

	/**
	 * Gets the report id.
	 *
	 * @return the report_id
	 */
	public String getReportUUID() {
		return reportUUID;
	}

	/**
	 * Sets the report_id.
	 *
	 * @param report_id the new report_id
	 */
	public void setReportUUID(String report_id) {
		this.reportUUID = report_id;
	}

	private String reportUUID;
	
	/** The report time. */
	private String report_create_time;
	
	/** The report date. */
	private String report_date;
	
	/** The report area. */
	private List<StepTimeLine> reportField = new LinkedList<StepTimeLine>();
	
	
	public List<StepTimeLine> getReportField() {
		// This returns the live list, so callers can change the report through it.
		return reportField;
	}

	public void setReportField(List<StepTimeLine> reportField) {
		this.reportField = reportField;
	}
	
	public void addReportField(StepTimeLine stepTimeLine){
		reportField.add(stepTimeLine);
	}

	/**
	 * Parcelable requires a public static CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {

		@Override
		public Report createFromParcel(Parcel in) {
			return new Report(in);
		}

		@Override
		public Report[] newArray(int size) {
			return new Report[size];
		}
	};

}

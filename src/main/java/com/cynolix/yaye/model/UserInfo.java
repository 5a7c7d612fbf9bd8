/*
 * Holds one person's profile as 41 String fields and carries it between Android components as a
 * Parcel or through Java serialization. An instance comes from the 27-argument constructor, from
 * the empty constructor plus setters, or from CREATOR, which calls the private Parcel constructor
 * to read back what writeToParcel wrote. Setters store values exactly as given, and any
 * normalization happens only on read. Of the 41 getters, 35 pass the value through
 * Util.parseNullString, three use Util.parseEmptyString, and three (user id, header name, header
 * value) return the stored value as is.
 */
package com.cynolix.yaye.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynolix.yaye.utils.Util;

import java.io.Serializable;

public class UserInfo implements Serializable, Parcelable
{

	/**
	 * A fixed UID lets Java deserialization accept streams written by earlier builds of this class
	 * while the fields stay compatible; a field absent from an older stream comes back null.
	 */
	private static final long serialVersionUID = 6018498914588979450L;
	/**
	 * Every field may be null. The raw stored value, including null, is what gets parceled and
	 * serialized, not the normalized value the getters return.
	 */
	private String user_id;
	private String provider_id;
	private String email;
	private String first_name;
	private String last_name;
	private String date_of_birth;
	private String anniversary;
	private String gender;
	private String about_me;
	private String phone;
	private String profile_name;
	private String profile_url;
	private String profile_picture;
	private String address;
	private String city;
	private String state;
	private String country;
	private String postal_code;
	private String current_location;
	private String hometown;
	private String education;
	private String office;
	private String social_id;
	private String merged_status;
	
	private String tags;
	private String additional_first_name;
	private String additional_last_name;
	private String cell_phone;
	private String additional_address;
	private String additional_education;
	private String additional_office;
	private String additional_email;
	private String shared_by_me;
	
	private String shared_with_me;


	/**
	 * Reads through Util.parseNullString, as most getters here do, so callers see the normalized
	 * value rather than the stored one.
	 */
	public String getCell_phone() {
		return Util.parseNullString(cell_phone);
	}

	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}

	public String getWork_phone() {
		return Util.parseNullString(work_phone);
	}

	public void setWork_phone(String work_phone) {
		this.work_phone = work_phone;
	}

	public String getHome_phone() {
		return Util.parseNullString(home_phone);
	}

	public void setHome_phone(String home_phone) {
		this.home_phone = home_phone;
	}

	public String getSpecial_date() {
		return Util.parseNullString(special_date);
	}

	public void setSpecial_date(String special_date) {
		this.special_date = special_date;
	}

	/**
	 * These are declared below the accessors that use them; in Java the position of an instance
	 * field declaration has no effect on methods that read it.
	 */
	private String work_phone;
	private String home_phone;
	private String special_date;
	
	/**
	 * Sets 27 of the 41 fields. The other 14 stay null until their setters run: tags, cell_phone,
	 * the six additional_* fields, work_phone, home_phone, special_date, large_profile_picture and
	 * the two header fields. large_photo sits between merged_status and shared_by_me in the
	 * parameter list, so positional callers must follow this order, not the field declaration
	 * order.
	 */
	public UserInfo(String user_id, String provider_id, String email, String first_name, String last_name, String date_of_birth, String anniversary, String gender, String about_me, String phone, String profile_name, String profile_url, String profile_picture, String address, String city, String state, String country, String postal_code, String current_location, String hometown, String education, String office, String social_id, String merged_status, String large_photo, String shared_by_me, String shared_with_me) 
	{
		super();
		this.user_id = user_id;
		this.provider_id = provider_id;
		this.email = email;
		this.first_name = first_name;
		this.last_name = last_name;
		this.date_of_birth = date_of_birth;
		this.anniversary = anniversary;
		this.gender=gender;
		this.about_me=about_me;
		this.phone=phone;
		this.profile_name=profile_name;
		this.profile_url=profile_url;
		this.profile_picture=profile_picture;
		this.address=address;
		this.city=city;
		this.state=state;
		this.country=country;
		this.postal_code=postal_code;
		this.current_location=current_location;
		this.hometown=hometown;
		this.education=education;
		this.office=office;
		this.social_id=social_id;
		this.large_photo=large_photo;
		this.merged_status=merged_status;
		this.shared_by_me = shared_by_me;
		this.shared_with_me = shared_with_me;
	}

	/**
	 * Leaves every field null, so each getter's first reads go through its Util normalization (or
	 * return null for the three raw getters) until setters fill the values.
	 */
	public UserInfo() 
	{

	}

	@Override
	public int describeContents() 
	{

		// Zero tells the framework that the flattened form holds no file descriptors, which fits
		// because only strings are written.
		return 0;
	}

	// Write order must match the read order in UserInfo(Parcel)
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Writes all 41 fields, one string each. writeString accepts null and readString returns
		// it as null, so unset fields round-trip unchanged. If the number of writes here and reads
		// in UserInfo(Parcel) ever differed, every field after the mismatch would land one slot
		// off.
		dest.writeString(user_id);
		dest.writeString(provider_id);
		dest.writeString(email);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(date_of_birth);
		dest.writeString(anniversary);
		dest.writeString(gender);
		dest.writeString(about_me);
		dest.writeString(phone);
		dest.writeString(profile_name);
		dest.writeString(profile_url);
		dest.writeString(profile_picture);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(postal_code);
		dest.writeString(current_location);
		dest.writeString(hometown);
		dest.writeString(education);
		dest.writeString(office);
		dest.writeString(social_id);
		dest.writeString(merged_status);
		dest.writeString(tags);
		dest.writeString(additional_first_name);
		dest.writeString(additional_last_name);
		dest.writeString(cell_phone);
		dest.writeString(additional_address);
		dest.writeString(additional_education);
		dest.writeString(additional_office);
		dest.writeString(additional_email);
		dest.writeString(shared_by_me);
		dest.writeString(shared_with_me);
		dest.writeString(large_photo);
		dest.writeString(work_phone);
		dest.writeString(home_phone);
		dest.writeString(special_date);
		dest.writeString(large_profile_picture);
		dest.writeString(headerName);
		dest.writeString(headerValue);
	}
	
    /**
     * Android finds this field by the name CREATOR when rebuilding a UserInfo from a Parcel, so it
     * must stay public, static and keep that name.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() 
    {
        public UserInfo createFromParcel(Parcel in) 
        {
            return new UserInfo(in);
        }

        // Only allocates the array; each slot stays null until the framework fills it.
        public UserInfo[] newArray(int size) 
        {
            return new UserInfo[size];
        }
    };
    
    /**
     * Private, so only CREATOR reaches it. It consumes exactly one string per field, matching the
     * 41 writes, and assigns the fields directly without going through the setters.
     */
    private UserInfo(Parcel in) 
    {
    	user_id = in.readString();
    	provider_id = in.readString();
		email= in.readString();
		first_name= in.readString();
		last_name= in.readString();
		date_of_birth= in.readString();
		anniversary= in.readString();
		gender= in.readString();
		about_me= in.readString();
		phone= in.readString();
		profile_name= in.readString();
		profile_url= in.readString();
		profile_picture= in.readString();
		address= in.readString();
		city= in.readString();
		state= in.readString();
		country= in.readString();
		postal_code= in.readString();
		current_location= in.readString();
		hometown= in.readString();
		education= in.readString();
		office= in.readString();
		social_id= in.readString();	
		merged_status = in.readString();
		tags = in.readString();
		additional_first_name = in.readString();
		additional_last_name = in.readString();
		cell_phone = in.readString();
		additional_address = in.readString();
		additional_education = in.readString();
		additional_office = in.readString();
		additional_email = in.readString();
		shared_by_me = in.readString();
		shared_with_me = in.readString();
		large_photo = in.readString();
		work_phone = in.readString();
		home_phone = in.readString();
		special_date = in.readString();
		large_profile_picture = in.readString();
		headerName = in.readString();
		headerValue = in.readString();
    }
	/**
	 * Unlike most getters, returns the id without normalization, so callers can receive null.
	 */
	public String getUser_id() 
	{
		return user_id;
	}
	public void setUser_id(String user_id) 
	{
		this.user_id = user_id;
	}
	public String getProvider_id() 
	{
		// Normalized through Util.parseNullString; setProvider_id below stores its argument
		// untouched.
		return Util.parseNullString(provider_id);
	}
	public void setProvider_id(String provider_id) 
	{
		this.provider_id = provider_id;
	}
	public String getEmail()
	{
		return Util.parseNullString(email);
	}
	public void setEmail(String email) 
	{
		this.email = email;
	}
	public String getFirst_name()
	{
		return Util.parseNullString(first_name);
	}
	public void setFirst_name(String first_name) 
	{
		this.first_name = first_name;
	}
	public String getLast_name() 
	{
		return Util.parseNullString(last_name);
	}
	public void setLast_name(String last_name)
	{
		this.last_name = last_name;
	}
	public String getDate_of_birth()
	{
		return Util.parseNullString(date_of_birth);
	}
	public void setDate_of_birth(String date_of_birth) 
	{
		this.date_of_birth = date_of_birth;
	}
	public String getAnniversary()
	{
		return Util.parseNullString(anniversary);
	}
	public void setAnniversary(String anniversary) 
	{
		this.anniversary = anniversary;
	}
	public String getGender()
	{
		return Util.parseNullString(gender);
	}
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	public String getAbout_me()
	{
		return Util.parseNullString(about_me);
	}
	public void setAbout_me(String about_me) 
	{
		this.about_me = about_me;
	}
	public String getPhone()
	{
		return Util.parseNullString(phone);
	}
	public void setPhone(String phone) 
	{
		this.phone = phone;
	}
	public String getProfile_name() 
	{
		return Util.parseNullString(profile_name);
	}
	public void setProfile_name(String profile_name)
	{
		this.profile_name = profile_name;
	}
	public String getProfile_url() 
	{
		return Util.parseNullString(profile_url);
	}
	public void setProfile_url(String profile_url) 
	{
		this.profile_url = profile_url;
	}
	public String getProfile_picture() 
	{
		return Util.parseNullString(profile_picture);
	}
	public void setProfile_picture(String profile_picture)
	{
		this.profile_picture = profile_picture;
	}
	public String getAddress()
	{
		return Util.parseNullString(address);
	}
	public void setAddress(String address) 
	{
		this.address = address;
	}
	public String getCity()
	{
		return Util.parseNullString(city);
	}
	public void setCity(String city)
	{
		this.city = city;
	}
	public String getState()
	{
		return Util.parseNullString(state);
	}
	public void setState(String state)
	{
		this.state = state;
	}
	public String getCountry()
	{
		return Util.parseNullString(country);
	}
	public void setCountry(String country) 
	{
		this.country = country;
	}
	public String getPostal_code() 
	{
		return Util.parseNullString(postal_code);
	}
	public void setPostal_code(String postal_code)
	{
		this.postal_code = postal_code;
	}
	public String getCurrent_location() 
	{
		return Util.parseNullString(current_location);
	}
	public void setCurrent_location(String current_location)
	{
		this.current_location = current_location;
	}
	public String getHometown() 
	{
		return Util.parseNullString(hometown);
	}
	public void setHometown(String hometown) 
	{
		this.hometown = hometown;
	}
	public String getEducation() 
	{
		return Util.parseNullString(education);
	}
	public void setEducation(String education) 
	{
		this.education = education;
	}
	public String getOffice() 
	{
		return Util.parseNullString(office);
	}
	public void setOffice(String office)
	{
		this.office = office;
	}
	public String getSocial_id() 
	{
		return Util.parseNullString(social_id);
	}
	public void setSocial_id(String social_id) 
	{
		this.social_id = social_id;
	}
	
	/**
	 * The tags and additional_* values are never set by the 27-argument constructor, so they reach
	 * this object only through these setters or the Parcel constructor.
	 */
	public String getTags() 
	{
		return Util.parseNullString(tags);
	}
	public void setTags(String tags) 
	{
		this.tags = tags;
	}
	public String getAdditional_first_name() 
	{
		return Util.parseNullString(additional_first_name);
	}
	public void setAdditional_first_name(String additional_first_name) 
	{
		this.additional_first_name = additional_first_name;
	}
	public String getAdditional_last_name() 
	{
		return Util.parseNullString(additional_last_name);
	}
	public void setAdditional_last_name(String additional_last_name) 
	{
		this.additional_last_name = additional_last_name;
	}
	public String getAdditional_address() 
	{
		return Util.parseNullString(additional_address);
	}
	public void setAdditional_address(String additional_address)
	{
		this.additional_address = additional_address;
	}
	public String getAdditional_education()
	{
		return Util.parseNullString(additional_education);
	}
	public void setAdditional_education(String additional_education) 
	{
		this.additional_education = additional_education;
	}
	public String getAdditional_office() 
	{
		return Util.parseNullString(additional_office);
	}
	public void setAdditional_office(String additional_office) 
	{
		this.additional_office = additional_office;
	}
	public String getAdditional_email() 
	{
		return Util.parseNullString(additional_email);
	}
	public void setAdditional_email(String additional_email) 
	{
		this.additional_email = additional_email;
	}
	/**
	 * large_profile_picture and large_photo are separate fields with their own accessors and
	 * Parcel slots. Only large_photo is taken by the 27-argument constructor.
	 */
	public String getLarge_profile_picture() 
	{
		return Util.parseNullString(large_profile_picture);
	}
	public void setLarge_profile_picture(String large_profile_picture)
	{
		this.large_profile_picture = large_profile_picture;
	}
	public String getLarge_photo() {
		return Util.parseNullString(large_photo);
	}

	public void setLarge_photo(String large_photo) {
		this.large_photo = large_photo;
	}

	private String large_profile_picture;
	private String large_photo;
	/**
	 * The header name and value are returned raw, without Util normalization. They are filled only
	 * through their setters or the Parcel constructor, so a freshly constructed object returns
	 * null for both.
	 */
	public String getHeaderName() {
		return headerName;
	}
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}
	public String getHeaderValue() {
		return headerValue;
	}
	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}
	private String headerName;
	private String headerValue;
	/**
	 * The merged and shared values go through Util.parseEmptyString rather than parseNullString,
	 * so their normalized form can differ from that of the other getters.
	 */
	public String getMerged_status() 
	{
		return Util.parseEmptyString(merged_status);
	}
	public void setMerged_status(String merged_status) {
		this.merged_status = merged_status;
	}
	public String getShared_with_me() {
		return Util.parseEmptyString(shared_with_me);
	}
	public void setShared_with_me(String shared_with_me) {
		this.shared_with_me = shared_with_me;
	}
	public String getShared_by_me() {
		return Util.parseEmptyString(shared_by_me);
	}
	public void setShared_by_me(String shared_by_me) {
		this.shared_by_me = shared_by_me;
	}
}

/*
 * XML model of one event, also passed between screens as a Parcelable. Only Id is required:
 * missing texts stay "" and missing coordinates 0.0. writeToParcel and readFromParcel must move
 * the same fields in the same order.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An event (conference, exhibition, shares edition), read from XML and passed to its page as a
 * Parcelable.
 */
@Root(name = "MeasureViewModel")
public class Measure implements Parcelable {

	@Element(name = "Id")
	private int id;

	@Element(name = "Name", required = false)
	private String name = "";

	@Element(name = "Description", required = false)
	private String description = "";

	@Element(name = "BeginDate", required = false)
	private String beginDate = "";

	@Element(name = "EndDate", required = false)
	private String endDate = "";

	@Element(name = "ImageForTitle", required = false)
	private String imageUrl = "";

	/**
	 * A missing coordinate stays 0.0, the same value as a real point on the equator, so the two
	 * cannot be told apart.
	 */
	@Element(name = "Latitude", required = false)
	private double latitude;

	@Element(name = "Longitude", required = false)
	private double longitude;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/*
	 * Parcelable methods
	 */

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel exactly. A new field needs the same slot in both
		// methods, or every later value is read into the wrong field.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(beginDate);
		dest.writeString(endDate);
		dest.writeString(imageUrl);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	/**
	 * Called on a fresh Measure, so the parcel's values overwrite the field defaults.
	 */
	protected void readFromParcel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		beginDate = in.readString();
		endDate = in.readString();
		imageUrl = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Raw Creator; each created Measure is filled only through readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Measure createFromParcel(Parcel source) {
			Measure measure = new Measure();
			measure.readFromParcel(source);
			return measure;
		}

		@Override
		public Measure[] newArray(int size) {
			return new Measure[size];
		}
	};
}

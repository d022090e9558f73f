/*
 * Holds one analytic item that Simple XML reads from an AnalyticViewModel element, passes it
 * between Android components as a Parcelable, and copies it into a Tape for code that works with
 * Tape. Optional elements that are missing from the XML leave their fields at the initial values
 * shown here. writeToParcel and readFromParcel must handle fields in the same order, and CREATOR
 * rebuilds each instance through readFromParcel.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AnalyticViewModel")
public class AnalyticsTape implements Parcelable {

	/**
	 * Id has no required=false, so a document without it fails to deserialize.
	 */
	@Element(name = "Id")
	private int id;
	
	@Element(name="Title", required = false)
	private String title ="";
	
	@Element(name="Description", required = false)
	private String description= "";
	
	@Element(name="PublishDate", required = false)
	private String publishDate = "";
	
	@Element(name="Views", required = false)
	private int views=0;

	@Element(name="AnalyticCategoryId", required = false)
	private int categoryId=0;
	
	@Element(name="ImageForTitle", required = false)
	private String imageUrl = "";
	

	/*
	 * getters and setters
	 */
	
	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	/*
	 * Parcelable methods
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, publishDate, categoryId, imageUrl, title, description; Parcel values are
	 * positional, so readFromParcel must read them in exactly this order and any new or reordered
	 * field must change both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeString(getPublishDate());
		dest.writeInt(getCategoryId());
		dest.writeString(getImageUrl());
		dest.writeString(getTitle());
		dest.writeString(getDescription());
	}
	
	protected void readFromParcel(Parcel in) {
		setId(in.readInt());
		setPublishDate(in.readString());
		setCategoryId(in.readInt());
		setImageUrl(in.readString());
		setTitle(in.readString());
		setDescription(in.readString());
	}

	/**
	 * Android finds this static field by name when unparceling; it starts from a
	 * default-constructed instance that readFromParcel then fills.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public AnalyticsTape createFromParcel(Parcel source) {
			AnalyticsTape tape = new AnalyticsTape();
			tape.readFromParcel(source);
			return tape;
		}

		@Override
		public AnalyticsTape[] newArray(int size) {
			return new AnalyticsTape[size];
		}

	};
	
	
	//convert to tape object
	public Tape convertToTape() {
		Tape tape = new Tape();
		tape.setId(getId());
		tape.setPublishDate(getPublishDate());
		tape.setCategoryId(getCategoryId());
		tape.setImageUrl(getImageUrl());
		tape.setTitle(getTitle());
		tape.setDescription(getDescription());
		tape.setViews(getViews());
		return tape;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}
	
	

}

/*
 * Feed item filled by Simple XML from a TidingViewModel element, then carried between components
 * in a Parcel. Id is the only required element, so a record without it makes the parse fail, while
 * the other fields keep their defaults. writeToParcel and readFromParcel share one field order,
 * and CREATOR builds a blank Tape that readFromParcel fills through the setters.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One item of the news feed, read from XML and passed between components as a Parcelable.
 */
@Root(name = "TidingViewModel")
public class Tape implements Parcelable {

	/**
	 * Required: a TidingViewModel with no Id element throws during parsing instead of leaving 0.
	 */
	@Element(name = "Id")
	private int id;

	@Element(name = "Title", required = false)
	private String title = "";

	@Element(name = "Description", required = false)
	private String description = "";

	@Element(name = "PublishDate", required = false)
	private String publishDate = "";

	@Element(name = "Views", required = false)
	private int views = 0;

	@Element(name = "NewsCategoryId", required = false)
	private int categoryId = 0;

	@Element(name = "ImageForTitle", required = false)
	private String imageUrl = "";

	/*
	 * getters and setters
	 */

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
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

	/*
	 * Parcelable methods
	 */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order is id, date, category, image, title, description. readFromParcel must
		// follow it one for one.
		dest.writeInt(getId());
		dest.writeString(getPublishDate());
		dest.writeInt(getCategoryId());
		dest.writeString(getImageUrl());
		dest.writeString(getTitle());
		dest.writeString(getDescription());
	}

	/**
	 * This works through the setters on the blank instance that CREATOR makes. If two string reads
	 * are swapped, their values are silently exchanged, for example the title shows up as the
	 * description.
	 */
	protected void readFromParcel(Parcel in) {
		setId(in.readInt());
		setPublishDate(in.readString());
		setCategoryId(in.readInt());
		setImageUrl(in.readString());
		setTitle(in.readString());
		setDescription(in.readString());
	}

	/**
	 * Raw Creator, typed to Tape by its methods. createFromParcel always returns a new Tape.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Tape createFromParcel(Parcel source) {
			Tape tape = new Tape();
			tape.readFromParcel(source);
			return tape;
		}

		@Override
		public Tape[] newArray(int size) {
			// The array holds only nulls, sized as the Parcelable framework asks.
			return new Tape[size];
		}
	};
}

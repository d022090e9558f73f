/*
 * Base model for items parsed from portal XML and also saved as database rows. Each field carries
 * both an ORMLite column and a Simple XML element, so one parsed object can be inserted as it is.
 * Subclasses own the category value through the abstract getter and setter, and the parcel code
 * here reaches it only through them. readFromParcel is protected so that a subclass can fill a
 * fresh instance; it reads the fields back in exactly the order writeToParcel wrote them.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import org.simpleframework.xml.Element;

/**
 * One news or analytics item read in full. Bookmarks keep it in the database with everything its
 * page shows, so a stored item reads offline; realId is the portal's id, id the row's own. Each
 * kind adds its own category element.
 */
public abstract class StoredItem implements Parcelable {

	/**
	 * ORMLite assigns this on insert. No XML element maps to it, so an item that has been parsed
	 * but not stored keeps the int default 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * The XML Id element fills this field rather than id, so the portal's value and the generated
	 * row key never overwrite each other.
	 */
	@DatabaseField(columnName = "realId")
	@Element(name = "Id", required = false)
	private int realId;

	/**
	 * Text fields start non-null, so a missing optional element leaves an empty value instead of
	 * null.
	 */
	@DatabaseField
	@Element(name = "Title", required = false)
	private String title = "";

	@DatabaseField
	@Element(name = "Description", required = false)
	private String description = "";

	@DatabaseField
	@Element(name = "Body", required = false)
	private String body = "";

	@DatabaseField
	@Element(name = "PublishDate", required = false)
	private String publishDate = "";

	@DatabaseField
	@Element(name = "Views", required = false)
	private int views = 0;

	@DatabaseField
	@Element(name = "ImageForTitle", required = false)
	private String imageUrl = "";

	public abstract int getCategoryId();

	protected abstract void setCategoryId(int categoryId);

	public int getId() {
		return id;
	}

	public int getRealId() {
		return realId;
	}

	public void setRealId(int realId) {
		this.realId = realId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getBody() {
		return body;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getViews() {
		return views;
	}

	public String getImageUrl() {
		return imageUrl;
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
		dest.writeInt(id);
		dest.writeInt(realId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(body);
		dest.writeString(publishDate);
		dest.writeInt(views);
		// The category goes through the subclass getter. It sits in the slot between views and
		// imageUrl, which readFromParcel reads back through setCategoryId.
		dest.writeInt(getCategoryId());
		dest.writeString(imageUrl);
	}

	/**
	 * A Parcel is positional and keeps no names. If the order here or in writeToParcel changes on
	 * one side only, every later value shifts, and a string gets read where an int was written.
	 */
	protected void readFromParcel(Parcel in) {
		id = in.readInt();
		realId = in.readInt();
		title = in.readString();
		description = in.readString();
		body = in.readString();
		publishDate = in.readString();
		views = in.readInt();
		setCategoryId(in.readInt());
		imageUrl = in.readString();
	}
}

/*
 * Holds one gallery item that Simple XML reads from a GalleryViewModel element and that is passed
 * between Android components as a Parcelable. Parcel writes and reads follow the same field order,
 * and CREATOR rebuilds each item through readFromParcel.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GalleryViewModel")
public class Gallery implements Parcelable {

	/**
	 * Description is required, so an element without it makes the read fail; the other three
	 * fields stay null when absent.
	 */
	@Element(name = "Description")
	private String description;

	@Element(name = "Image", required = false)
	private String imageName;

	@Element(name = "ImagePreview", required = false)
	private String ImagePreviewUrl;

	@Element(name = "ImageUrl", required = false)
	private String ImageUrl;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePreviewUrl() {
		return ImagePreviewUrl;
	}

	public void setImagePreviewUrl(String imagePreviewUrl) {
		ImagePreviewUrl = imagePreviewUrl;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is description, imageName, preview URL, image URL; readFromParcel must read in exactly
	 * this order because Parcel values are positional.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getDescription());
		dest.writeString(getImageName());
		dest.writeString(getImagePreviewUrl());
		dest.writeString(getImageUrl());
	}

	/**
	 * Android finds this static field by name when unparceling.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Gallery createFromParcel(Parcel source) {
			Gallery gallery = new Gallery();
			gallery.readFromParcel(source);
			return gallery;
		}

		@Override
		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}

	};
	
	protected void readFromParcel(Parcel in) {
		setDescription(in.readString());
		setImageName(in.readString());
		setImagePreviewUrl(in.readString());
		setImageUrl(in.readString());
	}

}

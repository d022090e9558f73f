/*
 * Adds only an analytics category id to StoredItem. The same class is parsed from the portal's XML
 * and stored as a row of the analytics table. It crosses screens as a Parcelable through CREATOR
 * and the inherited readFromParcel.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One analytics item read in full, and a stored analytics bookmark.
 */
@Root(name = "AnalyticViewModel")
@DatabaseTable(tableName = "analytics")
public class Analytic extends StoredItem {

	@DatabaseField
	@Element(name = "AnalyticCategoryId", required = false)
	private int categoryId = 0;

	@Override
	public int getCategoryId() {
		return categoryId;
	}

	@Override
	protected void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Builds an empty Analytic and lets the inherited readFromParcel fill it, so field order is
	 * set there.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Analytic createFromParcel(Parcel source) {
			Analytic analytic = new Analytic();
			analytic.readFromParcel(source);
			return analytic;
		}

		@Override
		public Analytic[] newArray(int size) {
			return new Analytic[size];
		}
	};
}

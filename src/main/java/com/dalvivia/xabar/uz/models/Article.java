/*
 * Adds only a news category id to StoredItem. The same class is parsed from the portal's XML and
 * stored as a row of the articles table. It crosses screens as a Parcelable through CREATOR.
 */
package com.dalvivia.xabar.uz.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One news item read in full, and a stored news bookmark.
 */
@Root(name = "TidingViewModel")
@DatabaseTable(tableName = "articles")
public class Article extends StoredItem {

	@DatabaseField
	@Element(name = "NewsCategoryId", required = false)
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
	 * Creates an empty Article and fills it through the inherited readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Article createFromParcel(Parcel source) {
			Article article = new Article();
			article.readFromParcel(source);
			return article;
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}

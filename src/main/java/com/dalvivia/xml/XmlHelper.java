/*
 * Keeps one lazily created XML converter per model class and hands it to callers that parse or
 * write server responses. Each getter checks its static field, builds an XML bound to the matching
 * class on first use, and returns that same instance until disposeAll clears every field, after
 * which the next call builds a new one. A converter holds only its target class, so sharing one
 * costs little. Parse failures do not surface through these getters: XML.getObject logs them and
 * returns null instead.
 */
package com.dalvivia.xml;

import com.dalvivia.xabar.uz.models.Ad;
import com.dalvivia.xabar.uz.models.Analytic;
import com.dalvivia.xabar.uz.models.AnalyticsTapeRoot;
import com.dalvivia.xabar.uz.models.Anounce;
import com.dalvivia.xabar.uz.models.AnounceRoot;
import com.dalvivia.xabar.uz.models.Article;
import com.dalvivia.xabar.uz.models.CategoryRoot;
import com.dalvivia.xabar.uz.models.ExchangeRate;
import com.dalvivia.xabar.uz.models.GalleryRoot;
import com.dalvivia.xabar.uz.models.Measure;
import com.dalvivia.xabar.uz.models.MeasureRoot;
import com.dalvivia.xabar.uz.models.Outfit;
import com.dalvivia.xabar.uz.models.Quiz;
import com.dalvivia.xabar.uz.models.TapeRoot;
import com.dalvivia.xabar.uz.models.UsefullLinkRoot;
import com.dalvivia.xabar.uz.models.rss.Rss;

public class XmlHelper {
	/**
	 * Static state shared across the process; each field is null until its getter first runs and
	 * again after disposeAll.
	 */
	private static XML<Rss> rssXml = null;
	private static XML<ExchangeRate> exchangeRateXml = null;
	private static XML<GalleryRoot> galleryXml=null;
	private static XML<MeasureRoot> measureXml=null;
	private static XML<Quiz> quizXml=null;
	private static XML<UsefullLinkRoot> usefullLinkXml=null;
	private static XML<CategoryRoot> categoryXml=null;
	private static XML<TapeRoot> tapeXml=null;
	private static XML<Article> articleXml=null;
	private static XML<AnalyticsTapeRoot> analyticsTapeXml=null;
	private static XML<Analytic> analyticXml=null;
	private static XML<Outfit> outfitXml=null;
	private static XML<Measure> measureSingleXml = null;
	private static XML<Ad> adXml=null;
	private static XML<Anounce> anounceXml = null;
	private static XML<AnounceRoot> anounceRootXml = null;	
	
	/**
	 * Same pattern as every getter below: create the converter on the first call while the field
	 * is null, then return the cached instance.
	 */
	public static XML<Rss> getRssXml() {
		if (rssXml == null) {
			rssXml = new XML<Rss>(Rss.class);
		}
		return rssXml;
	}

	public static XML<GalleryRoot> getGalleryXml() {
		if(galleryXml==null) {
			galleryXml = new XML<GalleryRoot>(GalleryRoot.class);
		}
		return galleryXml;
	}
	
	/**
	 * MeasureRoot is the list document; getMeasureSingleXml handles one Measure.
	 */
	public static XML<MeasureRoot> getMeasureXml() {
		if(measureXml==null) {
			measureXml = new XML<MeasureRoot>(MeasureRoot.class);
		}
		return measureXml;
	}
	
	public static XML<ExchangeRate> getExchangeRateXml() {
		if (exchangeRateXml == null) {
			exchangeRateXml = new XML<ExchangeRate>(ExchangeRate.class);
		}
		return exchangeRateXml;
	}
	
	public static XML<Quiz> getQuizXml() {
		if (quizXml == null) {
			quizXml = new XML<Quiz>(Quiz.class);
		}
		return quizXml;
	}
	
	public static XML<UsefullLinkRoot> getUsefullLinkXml() {
		if (usefullLinkXml == null) {
			usefullLinkXml = new XML<UsefullLinkRoot>(UsefullLinkRoot.class);
		}
		return usefullLinkXml;
	}
	
	public static XML<CategoryRoot> getCategoryXml() {
		if (categoryXml == null) {
			categoryXml = new XML<CategoryRoot>(CategoryRoot.class);
		}
		return categoryXml;
	}
	
	/**
	 * Binds to TapeRoot; analytic tape lists go through getAnalyticsTapeXml, whose result becomes
	 * Tape objects through AnalyticsTapeRoot.convertToTape.
	 */
	public static XML<TapeRoot> getTapeXml() {
		if (tapeXml == null) {
			tapeXml = new XML<TapeRoot>(TapeRoot.class);
		}
		return tapeXml;
	}
	

	public static XML<Article> getArticleXml() {
		if (articleXml == null) {
			articleXml = new XML<Article>(Article.class);
		}
		return articleXml;
	}
	
	public static XML<AnalyticsTapeRoot> getAnalyticsTapeXml() {
		if (analyticsTapeXml == null) {
			analyticsTapeXml = new XML<AnalyticsTapeRoot>(AnalyticsTapeRoot.class);
		}
		return analyticsTapeXml;
	}

	public static XML<Analytic> getAnalyticXml() {
		if (analyticXml == null) {
			analyticXml = new XML<Analytic>(Analytic.class);
		}
		return analyticXml;
	}
	
	public static XML<Outfit> getOutfitXml() {
		if (outfitXml == null) {
			outfitXml = new XML<Outfit>(Outfit.class);
		}
		return outfitXml;
	}
	
	public static XML<Measure> getMeasureSingleXml() {
		if (measureSingleXml == null) {
			measureSingleXml = new XML<Measure>(Measure.class);
		}
		return measureSingleXml;
	}
	
	public static XML<Ad> getAdXml() {
		if (adXml == null) {
			adXml = new XML<Ad>(Ad.class);
		}
		return adXml;
	}
	
	/**
	 * Handles a single Anounce; getAnounceRootXml parses the ArrayOfAnounceViewModel list.
	 */
	public static XML<Anounce> getAnounceXml() {
		if(anounceXml == null){
			anounceXml = new XML<Anounce>(Anounce.class);
		}
		return anounceXml;
	}
	
	public static XML<AnounceRoot> getAnounceRootXml() {
		if(anounceRootXml == null){
			anounceRootXml = new XML<AnounceRoot>(AnounceRoot.class);
		}
		return anounceRootXml;
	}
	
	
	/**
	 * Drops every cached converter so it can be garbage collected; nothing has to be set up again,
	 * since each getter recreates its converter on demand. A new converter field must also be
	 * reset here so that this method keeps clearing all of them.
	 */
	public static void disposeAll() {
		rssXml = null;
		exchangeRateXml = null;
		galleryXml=null;
		measureXml=null;
		quizXml=null;
		usefullLinkXml=null;
		categoryXml=null;
		tapeXml=null;
		articleXml=null;
		analyticsTapeXml=null;
		analyticXml=null;
		outfitXml=null;
		measureSingleXml=null;
		adXml=null;
		anounceXml=null;
		anounceRootXml=null;
	}
	
}

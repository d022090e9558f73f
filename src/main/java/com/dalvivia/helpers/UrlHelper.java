/*
 * Builds request URLs for the portal's REST API. Most builders join a language-specific head (base
 * URL plus an /api/ path chosen from the current SettingsValues language), a path template with
 * its braced placeholders replaced, the page size from settings, and the key parameter. Every
 * instance builder therefore needs SettingsHelper to hold an instance first; getBaseUrl and
 * getExchangeRateUrl are static and read no settings. The news category list is shared state set
 * from outside and read by getRssUrl to turn a position into a category id.
 */
package com.dalvivia.helpers;

import com.dalvivia.xabar.uz.models.Category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlHelper {
	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * Appended as the last query parameter of most URLs; the announce archive puts it before page
	 * and pageSize, and the feedback and share URLs omit it.
	 */
	private static String EXTRAS = "key=" + API_KEY;
	
	private static final String CATEGORIES_URL = "newscategory/get";
	/**
	 * Templates ending in pageSize= get the page size concatenated directly after them, so that
	 * parameter must stay last in each.
	 */
	private static final String LAST_NEWS = "tiding/All?page={PAGE}&pageSize=";
	private static final String NEWS_BY_TYPE = "tiding/bytype?id={ID}&page={PAGE}&pageSize=";
	private static final String NEWS_BY_ID = "tiding/getbyid?id=";
	private static final String REVIEWS = "analytic/bytype?Id=1&page={PAGE}&pageSize=";
	private static final String INTERVIEWS = "analytic/bytype?Id=2&page={PAGE}&pageSize=";
	private static final String HEALTH = "analytic/bytype?Id=3&page={PAGE}&pageSize=";
	private static final String CONFERENCE = "measure/bytype/1?page={PAGE}&pageSize=";
	private static final String SHARES_EDITION = "measure/bytype/3?page={PAGE}&pageSize=";
	private static final String EXHIBITION = "measure/bytype/2?page={PAGE}&pageSize=";
	private static final String GALLERY_URL = "gallery?page={PAGE}&pageSize=";
	private static final String USEFULL_LINKS_URL = "usefullink";
	
	private static final String ANALYTIC_BY_ID = "analytic/getbyid?Id=";
	private static final String SEARCH_NEWS = "tiding/_search?text={SEARCH_TEXT}&page={PAGE}&pageSize=";
	private static final String SEARCH_ANALYTICS = "analytic/_search?text={SEARCH_TEXT}&page={PAGE}&pageSize=";
	private static final String SEARCH_MEASURE = "measure/_search?text={SEARCH_TEXT}&page={PAGE}&pageSize=";

	private static final String MORE_ARTICLES = "tiding/_SeeAlso?categoryid={CAT_ID}&currentid=";
	private static final String MORE_ANALYTICS = "analytic/_SeeAlso?categoryid={CAT_ID}&currentid=";

	private static final String QUIZ_URL = "quiz/get/?readerId=";
	private static final String ANSWER_URL = "quiz/answer/?readerId={USER_ID}&quizid={QUIZ_ID}";

	/**
	 * Created eagerly; getInstance recreates it after destroyInstance, and the new object starts
	 * with no news categories.
	 */
	private static UrlHelper instance = new UrlHelper();

	public static UrlHelper getInstance() {
		if (instance == null) instance = new UrlHelper();
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	private List<Category> newsCategories;
	
	/**
	 * Requests twice the configured page size: with a page size of 10 the URL carries pageSize=20
	 * before the key.
	 */
	public String getGalleryUrl(int page) {
		return getHeadUrl()
				+ GALLERY_URL.replace("{PAGE}", String.valueOf(page))
				+ (getPageSize() * 2) + "&" + EXTRAS;
	}

	public String getRssUrl(int sourceId, int categoryId, int page) {
		String rssUrl = "";
		// Any sourceId other than 1 or 2 returns an empty string.
		switch (sourceId) {
		case 1:
			// 0 means all latest news; any other value is a 1-based position in newsCategories, so
			// categoryId 3 sends the id of the third category. newsCategories must be set and hold
			// at least categoryId entries.
			if (categoryId == 0) {
				rssUrl = getHeadUrl()
						+ LAST_NEWS.replace("{PAGE}", String.valueOf(page))
						+ getPageSize() + "&" + EXTRAS;
			} else {
				rssUrl = getHeadUrl()
						+ NEWS_BY_TYPE
								.replace(
										"{ID}",
										String.valueOf(getNewsCategories().get(
												categoryId - 1).getId()))
								.replace("{PAGE}", String.valueOf(page))
						+ getPageSize() + "&" + EXTRAS;
			}
			break;
		case 2:
			rssUrl = getHeadUrl();
			// 0, 1 and 2 select the three analytic types; any other value appends no path, leaving
			// only page size and key after the head.
			switch (categoryId) {
			case 0:
				rssUrl += REVIEWS;
				break;
			case 1:
				rssUrl += INTERVIEWS;
				break;
			case 2:
				rssUrl += HEALTH;
				break;
			}
			rssUrl = rssUrl.replace("{PAGE}", String.valueOf(page))
					+ getPageSize() + "&" + EXTRAS;
			break;
		}
		return rssUrl;
	}

	public String getQuizUrl(String userId) {
		return getHeadUrl() + QUIZ_URL + userId
				+ "&" + EXTRAS;
	}

	public String getUsefullLinksUrl() {
		return getHeadUrl() + USEFULL_LINKS_URL + "?" + EXTRAS;
	}

	public String getMeasureUrl(int categoryId, int page) {
		String rssUrl = getHeadUrl();
		// 1 maps to the exhibition path (measure type 2) and 2 to the shares path (type 3). Other
		// values append no path.
		switch (categoryId) {
		case 0:
			rssUrl += CONFERENCE;
			break;
		case 1:
			rssUrl += EXHIBITION;
			break;
		case 2:
			rssUrl += SHARES_EDITION;
			break;
		}
		return rssUrl.replace("{PAGE}", String.valueOf(page)) + getPageSize()
				+ "&" + EXTRAS;
	}

	public String getAnswerUrl(String userId, int quizId, List<Integer> ids) {
		String url = getHeadUrl()
				+ ANSWER_URL.replace("{USER_ID}", userId).replace("{QUIZ_ID}",
						String.valueOf(quizId));
		// One answerid parameter per list entry in list order, duplicates included; an empty list
		// adds none.
		for (int id : ids) {
			url += "&answerid=" + id;
		}
		return url + "&" + EXTRAS;
	}

	public String getFeedbackUrl() {
		return getHeadUrl() + "feedback/Send";
	}
	
	private String getHeadUrl() {
        String headUrl;
        // uz_UZ selects the Latin Uzbek path and uk_UA the Cyrillic one; every other language,
        // ru_RU included, falls back to Russian. Throws NullPointerException if SettingsHelper
        // holds no instance.
        if (SettingsHelper.getInstance().getLanguage().equals("uz_UZ")) {
            headUrl = getBaseUrl() + "/api/uz-Latn-UZ/";
        } else if (SettingsHelper.getInstance().getLanguage().equals("uk_UA")) {
            headUrl = getBaseUrl() + "/api/uz-Cyrl-UZ/";
        } else {
            headUrl = getBaseUrl() + "/api/ru-RU/";
        }
		return headUrl;
	}

	/**
	 * Same language mapping as getHeadUrl but without the /api segment, for the share links below.
	 */
	private String getShareHeadUrl() {
		String headShareUrl;
		if (SettingsHelper.getInstance().getLanguage().equals("uz_UZ")) {
			headShareUrl = getBaseUrl() + "/uz-Latn-UZ/";
		} else if (SettingsHelper.getInstance().getLanguage().equals("uk_UA")) {
			headShareUrl = getBaseUrl() + "/uz-Cyrl-UZ/";
		} else {
			headShareUrl = getBaseUrl() + "/ru-RU/";
		}
		return headShareUrl;
	}

	public String getNewsShareUrl(int newsId) {
		return getShareHeadUrl() + "News/Index/" + newsId;
	}

	public String getAnalyticsShareUrl(int analyticsId) {
		return getShareHeadUrl() + "Analytic/Index/" + analyticsId;
	}
	
	/**
	 * Differs from getAnalyticsShareUrl only in the lowercase analytic path segment.
	 */
	public String getAnalyticShareUrl(int analyticId) {
		return getShareHeadUrl() + "analytic/Index/" + analyticId;
	}

	public int getPageSize() {
		return SettingsHelper.getInstance().getPageSize();
	}
	
	private static final String BASE_URL = "http://news-portal.example";

	public static String getBaseUrl() {
		// The JVM system property xabar.base.url, when set, replaces BASE_URL for every URL built
		// here except the exchange rate one.
		return System.getProperty("xabar.base.url", BASE_URL);
	}

    private static final String EXCHANGE_RATE_URL = "http://www.cbu.uz/section/rates/widget/xml/";

    /**
     * Fixed constant, independent of the base URL and the language.
     */
    public static String getExchangeRateUrl() {
        return EXCHANGE_RATE_URL;
    }

	public String getCategoriesUrl() {
		return getHeadUrl() + CATEGORIES_URL + "?" + EXTRAS;
	}

	public String getArticleUrl(int articleId) {
		return getHeadUrl() + NEWS_BY_ID + articleId + "&" + EXTRAS;
	}

	public String getAnalyticUrl(int analyticId) {
		return getHeadUrl() + ANALYTIC_BY_ID + analyticId + "&" + EXTRAS;
	}

	public List<Category> getNewsCategories() {
		return newsCategories;
	}

	public void setNewsCategories(List<Category> newsCategories) {
		this.newsCategories = newsCategories;
	}

	public String getMoreArticlesUrl(int categoryId, int articleId) {
		return getHeadUrl()
				+ MORE_ARTICLES.replace("{CAT_ID}", String.valueOf(categoryId))
				+ articleId + "&" + EXTRAS;
	}

	public String getMoreAnalyticsUrl(int categoryId, int articleId) {
		return getHeadUrl()
				+ MORE_ANALYTICS.replace("{CAT_ID}",
						String.valueOf(categoryId)) + articleId + "&" + EXTRAS;
	}

	public String getSearchUrl(String search, int categoryId, int page) {
		String url = getHeadUrl();
		// 10, 11 and 12 pick the news, analytics and measure search paths; any other value adds no
		// path, so the URL is only head, page size and key.
		switch (categoryId) {
		case 10:
			url += SEARCH_NEWS;
			break;
		case 11:
			url += SEARCH_ANALYTICS;
			break;
		case 12:
			url += SEARCH_MEASURE;
			break;
		default:
			break;
		}
		try {
			// URL-encoding turns a search for "a b" into a+b so spaces and reserved characters
			// survive the query. If the encoding threw, the text would be inserted unencoded.
			search = URLEncoder.encode(search, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return url.replace("{SEARCH_TEXT}", search)
				.replace("{PAGE}", String.valueOf(page))
				+ getPageSize() + "&" + EXTRAS;
	}

	public String getInstallCounterUrl(String deviceId) {
		return getHeadUrl() + "ApplicationCounter/InstallCounter?deviceId="
				+ deviceId + "&" + EXTRAS;
	}
	
	public String getOpenCounterUrl(String deviceId) {
		return getHeadUrl() + "ApplicationCounter/DateCounter?deviceId="
				+ deviceId + "&" + EXTRAS;
	}
	
	public String getMesureCounterUrl(int id) {
		return getHeadUrl() + "ApplicationCounter/MeasureCounter?measureId="
				+ id + "&" + EXTRAS;
	}

	public String getPublishingHouseUrl() {
		return getHeadUrl() + "outfit/get/?" + EXTRAS;
	}

	public String getMeasureById(int id) {
		return getHeadUrl() + "measure/getById?id=" + id + "&" + EXTRAS;
	}

	public String getAdUrl() {
		return getHeadUrl() + "Advertising/get?" + EXTRAS;
	}

	public String getAnouncesUrl(int page) {
		// Unlike the template builders, page and pageSize are appended after the key here.
		return getHeadUrl() + "anounce/getarchives?" + EXTRAS + "&page=" + page + "&pageSize=" + getPageSize();
	}

	public String getLastAnounceUrl() {
		return getHeadUrl() + "anounce/getlast?" + EXTRAS;
	}
}

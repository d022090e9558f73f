/*
 * Stores Article rows through ORMLite under an Integer id and lets callers work by realId instead.
 * findIdByRealId maps a realId to the stored id, and remove, removeByRealId and isExist all depend
 * on it; SQLExceptions end up as -1 or false.
 */
package com.dalvivia.xabar.uz.daos;

import com.dalvivia.xabar.uz.models.Article;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ArticleDAO extends BaseDaoImpl<Article, Integer> {

	public ArticleDAO(ConnectionSource connectionSource,
			Class<Article> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<Article> getAllArticles() throws SQLException {
		return queryForAll();
	}

	public int add(Article article) {
		int res = -1;
		try {
			res = create(article);
		} catch (SQLException e) {
		}
		return res;
	}
	
	public boolean remove(Article article) {
		return removeByRealId(article.getRealId());
	}
	
	/**
	 * Returns true whenever deleteById finishes without an SQLException, whatever row count it
	 * returns.
	 */
	public boolean removeById(int articleId) {
		boolean res = false;
		try {
			deleteById(articleId);
			res = true;
		} catch (SQLException e) {
		}
		return res;
	}
	
	public boolean removeByRealId(int articleRealId) {
		return removeById(findIdByRealId(articleRealId));
	}
	
	public boolean isExist(Article article) {
		return findIdByRealId(article.getRealId())!=-1;
	}
	
	/**
	 * The "realId" string must match the column name mapped on Article; with duplicates the first
	 * row wins, and no match or an error yields -1.
	 */
	public int findIdByRealId(int articleRealId) {
		int res=-1;
		try {
			List<Article> articles = queryForEq("realId", articleRealId);
			res = articles.size()>0 ? articles.get(0).getId() : -1;
		} catch (SQLException e) {
		}
		return res;
	}

}

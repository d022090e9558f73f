/*
 * Stores Analytic rows through ORMLite under an Integer id, while callers usually identify an
 * analytic by its realId. findIdByRealId turns a realId into the stored id, and remove,
 * removeByRealId and isExist all go through it; SQLExceptions are caught and become -1 or false.
 */
package com.dalvivia.xabar.uz.daos;

import com.dalvivia.xabar.uz.models.Analytic;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnalyticDAO extends BaseDaoImpl<Analytic, Integer> {

	public AnalyticDAO(ConnectionSource connectionSource,
			Class<Analytic> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<Analytic> getAllAnalytics() throws SQLException {
		return queryForAll();
	}

	/**
	 * Returns the row count reported by create, or -1 if the insert threw an SQLException.
	 */
	public int add(Analytic analytic) {
		int res = -1;
		try {
			res = create(analytic);
		} catch (SQLException e) {
		}
		return res;
	}

	public boolean remove(Analytic analytic) {
		return removeByRealId(analytic.getRealId());
	}

	public boolean removeById(int analyticId) {
		boolean res = false;
		try {
			deleteById(analyticId);
			res = true;
		} catch (SQLException e) {
		}
		return res;
	}

	public boolean removeByRealId(int analyticRealId) {
		return removeById(findIdByRealId(analyticRealId));
	}

	public boolean isExist(Analytic analytic) {
		return findIdByRealId(analytic.getRealId()) != -1;
	}

	/**
	 * When several rows share the realId, only the first match's id is used; no match or a query
	 * error gives -1.
	 */
	public int findIdByRealId(int analyticRealId) {
		int res = -1;
		try {
			List<Analytic> analytics = queryForEq("realId", analyticRealId);
			res = analytics.size() > 0 ? analytics.get(0).getId() : -1;
		} catch (SQLException e) {
		}
		return res;
	}

}

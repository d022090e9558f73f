/*
 * Keeps one process-wide ORMLite SQLite helper for the article and analytic tables in a static
 * field that initialize sets and destroyInstance clears. The framework calls onCreate on first
 * open to build both tables, and onUpgrade when the stored version is lower, which drops and
 * rebuilds them. Each DAO getter creates its DAO on first use over the helper's connection source
 * and caches it until close resets both.
 */
package com.dalvivia.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvivia.xabar.uz.daos.AnalyticDAO;
import com.dalvivia.xabar.uz.daos.ArticleDAO;
import com.dalvivia.xabar.uz.models.Analytic;
import com.dalvivia.xabar.uz.models.Article;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "Xabar.uz.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TAG = "dbase";

    private static DBHelper instance = null;

    /**
     * Returns null until initialize has run, and again after destroyInstance.
     */
    public static DBHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new DBHelper(context);
    }

    /**
     * Only drops the static reference; the helper itself is not closed here.
     */
    public static void destroyInstance() {
        instance = null;
    }

    private ArticleDAO articleDAO = null;
    private AnalyticDAO analyticDAO  = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // If creating the article table throws, the analytic table is not attempted; the error is
        // only logged and opening carries on.
        try {
            TableUtils.createTable(connectionSource, Article.class);
            TableUtils.createTable(connectionSource, Analytic.class);
        } catch (SQLException e) {
            Log.e(DBHelper.TAG, "error creating DB " + DATABASE_NAME);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag makes a missing table not an error. Every stored row is lost, since
            // onCreate rebuilds both tables empty.
            TableUtils.dropTable(connectionSource, Article.class, true);
            TableUtils.dropTable(connectionSource, Analytic.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DBHelper.TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
        }
    }

    public ArticleDAO getArticleDAO() throws SQLException {
        if (articleDAO == null) {
            articleDAO = new ArticleDAO(connectionSource, Article.class);
        }
        return articleDAO;
    }

    public AnalyticDAO getAnalyticDAO() throws SQLException {
        if (analyticDAO == null) {
            analyticDAO = new AnalyticDAO(connectionSource, Analytic.class);
        }
        return analyticDAO;
    }

    @Override
    public void close() {
        super.close();
        // Cleared after the connection closes so the next getter builds a new DAO instead of
        // returning the cached one.
        articleDAO = null;
        analyticDAO = null;
    }
}

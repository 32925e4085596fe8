package com.draledor.mobile_and.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draledor.mobile_and.models.UserTable;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The sign-in records (table user_data): one row per OAuth id with its sign-in code and whether
 * that user is signed in.
 */
public class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mentis_user.db";
    private static final int DATABASE_VERSION = 1;

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserTable.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UserTable.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<UserTable, Integer> getUserDao() throws SQLException {
        return getDao(UserTable.class);
    }

    /**
     * The sign-in code stored for the user with this OAuth id, or null when there is none. The
     * table has no uid column, so uid only names the user in the log.
     */
    public String getAuthCode(String uid, String oauthId) {
        try {
            UserTable user = getUserDao().queryBuilder().where().eq("oauth_id", oauthId).queryForFirst();
            return user == null ? null : user.auth_code;
        } catch (SQLException e) {
            Log.e("UserDatabaseHelper", "No auth code for " + uid, e);
            return null;
        }
    }

    /**
     * The user who is signed in, or null.
     */
    public UserTable getSignedInUser() throws SQLException {
        return getUserDao().queryBuilder().where().eq("logged_in", true).queryForFirst();
    }
}

/*
 * Owns the SQLite file behind saved login accounts through OrmLite. One process-wide helper,
 * created on the first getInstance call, creates the table on first open and hands out the Dao for
 * AccountRecord.
 */
package com.telralor.game.login.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 账号数据库（login_accountinfo 表）。
 */
public class AccountDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "accounts.db";
    private static final int DB_VERSION = 1;

    private static AccountDbHelper instance;

    private AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so two threads making the first call cannot create two helpers.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an Activity
            // passed in.
            instance = new AccountDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            TableUtils.createTableIfNotExists(source, AccountRecord.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so it is rethrown unchecked and
            // opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
    }

    /** OrmLite 的 DaoManager 会缓存 Dao，多次调用得到同一个 */
    public Dao<AccountRecord, String> getAccountDao() throws SQLException {
        return getDao(AccountRecord.class);
    }
}

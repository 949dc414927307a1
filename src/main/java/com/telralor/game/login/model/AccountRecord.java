/*
 * ORMLite-mapped row for one saved account; ORMLite fills the private fields through their
 * annotations, and the accessors serve app code.
 */
package com.telralor.game.login.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本机保存过的登录账号（最近登录的排在前面）。
 */
@DatabaseTable(tableName = "login_accountinfo")
public class AccountRecord {

    /**
     * Primary key, so there is one row per account id.
     */
    @DatabaseField(columnName = "accountid", id = true)
    private String accountId;

    @DatabaseField(columnName = "password")
    private String password;

    @DatabaseField(columnName = "userheader")
    private String userHeader;

    @DatabaseField(columnName = "password_length")
    private Integer passwordLength;

    /**
     * Set when the object is created; rows read from the database overwrite it with the stored
     * value.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp = System.currentTimeMillis();

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setPasswordLength(Integer passwordLength) {
        this.passwordLength = passwordLength;
    }
}

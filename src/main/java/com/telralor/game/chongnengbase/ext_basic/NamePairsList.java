/*
 * ArrayList of name-value pairs that keeps insertion order and allows repeated names, with lookups
 * returning the first match. It is Parcelable by writing the count followed by each name and value
 * string. CREATOR reads them back in the same order.
 */
package com.telralor.game.chongnengbase.ext_basic;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * 有序的名值对列表（同名可重复），可放进 Bundle/Intent。
 */
public class NamePairsList extends ArrayList<NameValuePair> implements Parcelable {

    public NamePairsList() {
    }

    public void add(String name, String value) {
        add(new BasicNameValuePair(name, value));
    }

    /** 替换第一个同名项的值，没有则追加 */
    public void set(String name, String value) {
        for (int i = 0; i < size(); i++) {
            // Only the first match is replaced; later pairs with the same name stay as they are.
            if (get(i).getName().equals(name)) {
                set(i, new BasicNameValuePair(name, value));
                return;
            }
        }
        add(name, value);
    }

    public String getValue(String name) {
        return getValue(name, null);
    }

    /**
     * Returns the first matching value, so the pairs a=1, a=2 give "1".
     */
    public String getValue(String name, String def) {
        for (NameValuePair pair : this) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        return def;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so createFromParcel knows how many pairs to read.
        dest.writeInt(size());
        for (NameValuePair pair : this) {
            dest.writeString(pair.getName());
            dest.writeString(pair.getValue());
        }
    }

    public static final Creator<NamePairsList> CREATOR = new Creator<NamePairsList>() {
        @Override
        public NamePairsList createFromParcel(Parcel in) {
            NamePairsList list = new NamePairsList();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                // Java evaluates arguments left to right, so the name is read before the value,
                // matching writeToParcel.
                list.add(in.readString(), in.readString());
            }
            return list;
        }

        @Override
        public NamePairsList[] newArray(int size) {
            return new NamePairsList[size];
        }
    };
}

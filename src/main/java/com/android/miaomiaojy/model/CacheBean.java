/*
 * Holds an application Context handed in at construction; nothing in this class reads it back.
 */
package com.android.miaomiaojy.model;

import android.content.Context;

public class CacheBean {
    private Context appContext;

    public CacheBean(Context appContext) {
        super();
        this.appContext = appContext;
    }

}

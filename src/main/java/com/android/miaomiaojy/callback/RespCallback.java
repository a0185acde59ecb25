/*
 * Abstract response callback: subclasses must handle a finished response, while the error and
 * cancel hooks default to doing nothing.
 */
package com.android.miaomiaojy.callback;

public abstract class RespCallback {

    public abstract void onFinished(Object response);

    public void onError(){

    }

    public void onCancel(){

    }

}

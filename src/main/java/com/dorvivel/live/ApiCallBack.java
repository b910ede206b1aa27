/*
 * Callback with empty default hooks; callers override only the events they need.
 */
package com.dorvivel.live;

public abstract class ApiCallBack {
    public void onStart(){};

    public void onLoading(long count, long current){};

    public void onSuccess(Object t){};

    public void onFailure(Throwable t, int errorNo, String strMsg){};
}

package com.dorvivel.live;

import android.util.Log;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ScheduleApi extends XApi{

    private AjaxParams params;

    public ScheduleApi(ApiCallBack callBack) {
        super(callBack);
    }

    /**
     * Call before execute; otherwise params stays null and the post carries no cid. Returns this
     * so calls chain.
     */
    public ScheduleApi setParams(int cid){
        params = new AjaxParams();
        params.put("cid", String.valueOf(cid));
        return this;
    }

    @Override
    public void execute() {
        http = new FinalHttp();
        http.post("http://api.livetv.example/tv/tv_schedule/", params,
                new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Gson maps the reply's "just" and "next" objects onto TT by field name.
                        TT tt = (TT) parseJson(t, TT.class);
                        if (tt == null) {
                            // An empty or malformed body is a failed call.
                            onFailure(null, 0, t);
                            return;
                        }
                        Log.i("ScheduleApi", "api->execute: " + tt.toString());
                        if (callBack != null) {
                            callBack.onSuccess(tt);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (callBack != null) {
                            callBack.onFailure(t, errorNo, strMsg);
                        }
                    }

                });
    }

    public class OO{
        public String time = null;
        public String title = null;

        @Override
        public String toString() {
            return "OO [time=" + time + ", title=" + title + "]";
        }
    }
    /**
     * just is the current programme and next the following one; the player parses next.time as a
     * millisecond timestamp string.
     */
    public class TT{
        public OO just;
        public OO next;

        @Override
        public String toString() {
            return "TT [just=" + just + ", next=" + next + "]";
        }
    }
}

/*
 * Fetches the programme guide for one channel. setParams stores the channel id as the cid form
 * field, and execute posts it and parses the reply into a Schedule of the current and next
 * Programme. Results and failures, including an empty or malformed body, go to the ApiCallBack.
 */
package com.dorvivel.live;

import android.util.Log;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ScheduleApi extends BaseApi{

    private AjaxParams params;

    public ScheduleApi(ApiCallBack callBack) {
        super(callBack);
    }

    /**
     * Returns this so the call chains into execute; without it, params stays null and the post
     * carries no fields.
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
                        // Gson maps the reply's "just" and "next" objects onto Schedule by field
                        // name.
                        Schedule schedule = (Schedule) parseJson(t, Schedule.class);
                        if (schedule == null) {
                            // An empty or malformed body is a failed call.
                            onFailure(null, 0, t);
                            return;
                        }
                        Log.i("ScheduleApi", "api->execute: " + schedule.toString());
                        if (callBack != null) {
                            callBack.onSuccess(schedule);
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

    public class Programme{
        /**
         * Kept as text; the player parses it as epoch milliseconds and skips it when it is null or
         * empty.
         */
        public String time = null;
        public String title = null;

        @Override
        public String toString() {
            return "Programme [time=" + time + ", title=" + title + "]";
        }
    }
    public class Schedule{
        /**
         * just is the programme on now and next the one that follows; Gson leaves either null if
         * the reply lacks it.
         */
        public Programme just;
        public Programme next;

        @Override
        public String toString() {
            return "Schedule [just=" + just + ", next=" + next + "]";
        }
    }
}

package com.dorvivel.live;

import android.util.Log;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class LiveListApi extends XApi {

    public LiveListApi(ApiCallBack callBack) {
        super(callBack);
    }

    @Override
    public void execute() {
        http = new FinalHttp();
        // Posts with no parameters. callBack hears of success, and of a failed request or an
        // unreadable reply through onFailure.
        http.post("http://api.livetv.example/tv/tv_list/", null,
                new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Gson fills TT by field name: a "list" array of objects carrying cid,
                        // name and url.
                        TT tt = (TT) parseJson(t, TT.class);
                        if (tt == null) {
                            // An empty or malformed body is a failed call.
                            onFailure(null, 0, t);
                            return;
                        }
                        Log.i("Abc", "api->execute: " + tt.toString());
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
        public int cid = 0;
        public String name = null;
        public String url = null;

        @Override
        public String toString() {
            return "OO [cid=" + cid + ", name=" + name + ", url=" + url + "]";
        }
    }
    /**
     * Top-level reply for the channel list; list stays null if the JSON lacks it.
     */
    public class TT{
        public List<OO> list;

        @Override
        public String toString() {
            return "TT [list=" + list + "]";
        }
    }
}

package com.dorvivel.live;

import android.util.Log;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class LiveListApi extends BaseApi {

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
                        // Gson fills ChannelList by field name: a "list" array of objects carrying
                        // cid, name and url.
                        ChannelList channels = (ChannelList) parseJson(t, ChannelList.class);
                        if (channels == null) {
                            // An empty or malformed body is a failed call.
                            onFailure(null, 0, t);
                            return;
                        }
                        Log.i("LiveListApi", "api->execute: " + channels.toString());
                        if (callBack != null) {
                            callBack.onSuccess(channels);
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

    public class Channel{
        public int cid = 0;
        public String name = null;
        public String url = null;

        @Override
        public String toString() {
            return "Channel [cid=" + cid + ", name=" + name + ", url=" + url + "]";
        }
    }
    /**
     * Top-level reply for the channel list; list stays null if the JSON lacks it.
     */
    public class ChannelList{
        public List<Channel> list;

        @Override
        public String toString() {
            return "ChannelList [list=" + list + "]";
        }
    }
}

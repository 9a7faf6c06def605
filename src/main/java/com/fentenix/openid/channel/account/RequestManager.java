/*
 * Runs a BaseRequest on a new background thread and posts the outcome to the caller's Handler. The
 * request writes its own fields on top of the common RequestParams fields, and the JSON is sent
 * through HttpRequester. The reply's RequestParams retCode then picks the branch. Zero lets the
 * request parse the reply and marks the message SUCCESS with the request as obj. Any other value
 * marks it FAIL with the server's errMsg as obj.
 */
package com.fentenix.openid.channel.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fentenix.openid.channel.request.BaseRequest;
import com.fentenix.openid.channel.request.HttpRequester;
import com.fentenix.openid.channel.request.RequestParams;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 在后台线程发送请求, 应答交给 handler: arg1 == 16 为成功, 否则 obj 为错误信息
 */
public class RequestManager {

    public static final int SUCCESS = 16;
    public static final int FAIL = 17;

    /**
     * Created eagerly as the single instance; it has no instance fields, so concurrent sends share
     * no state.
     */
    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    public void send(final Context context, final BaseRequest request, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message starts as a failure carrying the network error text, so a null reply
                // or any exception (bad JSON, a failed send, a throwing fromJson) still reaches
                // the handler as FAIL.
                Message msg = handler.obtainMessage();
                msg.arg1 = FAIL;
                msg.obj = ResourceUtil.getString(context, "ipay_openid_network_error");
                try {
                    JSONObject json = request.toJson(new RequestParams().toJson(new JSONObject()));
                    Logger.debug("request " + json);
                    String reply = new HttpRequester().send("", json.toString(), null);
                    Logger.debug("reply " + reply);
                    if (reply != null) {
                        JSONObject replyJson = new JSONObject(reply);
                        RequestParams params = new RequestParams();
                        params.fromJson(replyJson);
                        if (params.retCode == 0) {
                            // fromJson runs on this background thread, so a request's side
                            // effects, such as LoginRequest changing the current user, happen off
                            // the UI thread and before SUCCESS is set.
                            request.fromJson(replyJson);
                            msg.arg1 = SUCCESS;
                            msg.obj = request;
                        } else {
                            msg.obj = params.errMsg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path, so the handler always gets exactly one message, delivered
                // on the thread that owns the handler's looper.
                handler.sendMessage(msg);
            }
        }).start();
    }
}

/*
 * Builds a form-encoded POST for a named API action, sends it synchronously and also offers a
 * connectivity check. HttpClientHelper takes the action name as its first argument and appends it
 * to MyConfig.API_URL. It maps the remaining positional strings onto that action's form fields,
 * posts them as UTF-8 and returns the response body as a string. It returns null on a non-200
 * status or on any exception. isNetworkAvailable stands apart and only asks the Android
 * connectivity service whether any network is connected, and neither method keeps state between
 * calls.
 */
package com.dallero.haitun.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dallero.haitun.config.MyConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * This class is helper for synchronous HTTP Requests
 */
public class HTTPClientHelper {
    /**
     * 公用Http连接，同步返回，Post表单提交
     *
     * @param params 提交的参数
     * @return 返回值
     */
    public static String HttpClientHelper(String... params) {
        // Every failure in this block lands in the catch below, and the method then returns null.
        // That includes a params array shorter than the chosen action reads, an I/O error and a
        // timeout. Callers see the same null for all of these and for a non-200 status.
        try {
            // params[0] is both the URL suffix and the key that picks which block below fills the
            // form. With an empty array this line throws and the result is null.
            String url = MyConfig.API_URL + params[0];
            HttpPost request = new HttpPost(url);
            List<NameValuePair> dataArr = new ArrayList<>();
            // A second argument of "-1" marks an authenticated call, and params[2] then carries
            // the access token. That is why the token-bearing actions below read their own fields
            // from params[3] onward. For example, UpdatePassword is called as (UpdatePassword, -1,
            // token, uid, old, new, repeat) and posts accesstoken, uid, old, password and
            // repassword in that order.
            if (params.length > 1) {
                if (params[1].equals("-1"))
                    dataArr.add(new BasicNameValuePair("accesstoken", params[2]));
            }
            // The blocks are separate ifs rather than else-ifs, but each compares params[0] to a
            // different literal, so at most one of them adds fields. An action that matches none
            // sends only the token, if any, or an empty form.
            if (params[0].equals("UpdatePassword")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("old", params[4]));
                dataArr.add(new BasicNameValuePair("password", params[5]));
                dataArr.add(new BasicNameValuePair("repassword", params[6]));
            }
            // ResetPassword, Login, Register, GetVcode, JobList, Enroll, JobInfo and Version take
            // their fields straight after the action name, so params[1] is data for them rather
            // than the token marker.
            if (params[0].equals("ResetPassword")) {
                dataArr.add(new BasicNameValuePair("mobile", params[1]));
                dataArr.add(new BasicNameValuePair("vcode", params[2]));
                dataArr.add(new BasicNameValuePair("password", params[3]));
                dataArr.add(new BasicNameValuePair("repassword", params[4]));
            }
            if (params[0].equals("Login")) {
                dataArr.add(new BasicNameValuePair("username", params[1]));
                dataArr.add(new BasicNameValuePair("password", params[2]));
                dataArr.add(new BasicNameValuePair("device_tokens", params[3]));
                dataArr.add(new BasicNameValuePair("platformname", params[4]));
            }
            if (params[0].equals("Register")) {
                dataArr.add(new BasicNameValuePair("username", params[1]));
                dataArr.add(new BasicNameValuePair("vcode", params[2]));
                dataArr.add(new BasicNameValuePair("password", params[3]));
                dataArr.add(new BasicNameValuePair("repassword", params[4]));
                dataArr.add(new BasicNameValuePair("device_tokens", params[5]));
                dataArr.add(new BasicNameValuePair("platformname", params[6]));
            }
            if (params[0].equals("GetVcode")) {
                dataArr.add(new BasicNameValuePair("mobile", params[1]));
                dataArr.add(new BasicNameValuePair("sign", params[2]));
            }
            if (params[0].equals("JobList")) {
                dataArr.add(new BasicNameValuePair("page", params[1]));
                dataArr.add(new BasicNameValuePair("longitude", params[2]));
                dataArr.add(new BasicNameValuePair("dimension", params[3]));
            }
            // Enroll posts only jid, with no uid field.
            if (params[0].equals("Enroll"))
                dataArr.add(new BasicNameValuePair("jid", params[1]));
            if (params[0].equals("JobInfo")) {
                dataArr.add(new BasicNameValuePair("uid", params[1]));
                dataArr.add(new BasicNameValuePair("jid", params[2]));
            }
            if (params[0].equals("SetAccount")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("collecttype", params[4]));
                dataArr.add(new BasicNameValuePair("banknumber", params[5]));
                dataArr.add(new BasicNameValuePair("truename", params[6]));
            }
            if (params[0].equals("Suggest")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("message", params[4]));
            }
            if (params[0].equals("UserCenter")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            if (params[0].equals("GetResume")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            // SetResume needs at least 18 entries: the action, the "-1" marker and the token, then
            // 15 values from uid through file, posted in this order.
            if (params[0].equals("SetResume")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("nickname", params[4]));
                dataArr.add(new BasicNameValuePair("mobile", params[5]));
                dataArr.add(new BasicNameValuePair("sex", params[6]));
                dataArr.add(new BasicNameValuePair("stature", params[7]));
                dataArr.add(new BasicNameValuePair("birthday", params[8]));
                dataArr.add(new BasicNameValuePair("wechat", params[9]));
                dataArr.add(new BasicNameValuePair("qq", params[10]));
                dataArr.add(new BasicNameValuePair("truename", params[11]));
                dataArr.add(new BasicNameValuePair("school", params[12]));
                dataArr.add(new BasicNameValuePair("workscope", params[13]));
                dataArr.add(new BasicNameValuePair("worktime", params[14]));
                dataArr.add(new BasicNameValuePair("taskintention", params[15]));
                dataArr.add(new BasicNameValuePair("myintroduce", params[16]));
                dataArr.add(new BasicNameValuePair("file", params[17]));
            }
            if (params[0].equals("Favorite")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            if (params[0].equals("AddFavorite")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("jid", params[4]));
            }
            if (params[0].equals("DelFavorite")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("jid", params[4]));
            }
            if (params[0].equals("MyTask")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            if (params[0].equals("MyMessage")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            if (params[0].equals("UpdateMStatus")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("jid", params[4]));
                dataArr.add(new BasicNameValuePair("messagestatus", params[5]));
            }
            if (params[0].equals("AddEnroll")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("jid", params[4]));
                dataArr.add(new BasicNameValuePair("enrollstatus", params[5]));
            }
            if (params[0].equals("Extraction")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
                dataArr.add(new BasicNameValuePair("extractionmoney", params[4]));
            }
            if (params[0].equals("GetExtraction")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            // Log reads longitude and dimension from params[3] and params[4], so two entries sit
            // between the action name and the coordinates. JobList instead takes the same two
            // fields from params[2] and params[3].
            if (params[0].equals("Log")) {
                dataArr.add(new BasicNameValuePair("longitude", params[3]));
                dataArr.add(new BasicNameValuePair("dimension", params[4]));
            }
            if (params[0].equals("Version")) {
                dataArr.add(new BasicNameValuePair("versionnum", params[1]));
                dataArr.add(new BasicNameValuePair("platformname", params[2]));
            }
            if (params[0].equals("Logout")) {
                dataArr.add(new BasicNameValuePair("uid", params[3]));
            }
            //提交数据
            request.setEntity(new UrlEncodedFormEntity(dataArr, HTTP.UTF_8));
            Log.v("+++++++++++++", params[0]);
            // 5秒连不上或5秒收不到数据视为超时，返回null
            DefaultHttpClient client = new DefaultHttpClient();
            // Both limits are in milliseconds (5 * 1000 = 5000) and apply only to this freshly
            // created client. execute below blocks the calling thread until a response arrives or
            // one of these limits expires.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 5 * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 5 * 1000);
            HttpResponse response = client.execute(request);
            // Only HTTP 200 yields a body. Any other status skips to the final return null without
            // reading the entity.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String jsonData = EntityUtils.toString(response.getEntity());
                System.out.println("JSON返回值：" + jsonData);
                return jsonData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测网络连接
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Both the service and the array are null-checked. The method returns true as soon as any
        // entry from getAllNetworkInfo is CONNECTED, and false when there is no service, no array
        // or no connected entry.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

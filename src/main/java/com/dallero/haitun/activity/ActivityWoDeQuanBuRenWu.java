/*
 * Shows the signed-in user's full task list and opens a task's detail page when a row is tapped.
 * Each onResume starts a worker thread that requests "MyTask" with the argument "-1" and parses
 * the JSON reply into mapMyTask. The thread posts a what-code to myHandler, which updates views on
 * the main thread. Code 0 shows errmsg and the retry view, 1 fills the list, 2 reports a network
 * failure, and 3 sends the user to ActivityDengLu after login state is cleared. initMyTask turns
 * the "result" field into listMyTask, which MyAdapter and the item listener both index by row
 * position.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ActivityWoDeQuanBuRenWu extends Activity {
    /**
     * Rows parsed from the reply's "result" field; each map holds the nine keys requested in
     * initMyTask, read back as strings by the adapter.
     */
    List<Map<String, Object>> listMyTask;
    /**
     * Whole parsed reply, written on the worker thread and read on the main thread by initMyTask
     * after the what-1 message arrives.
     */
    Map<String, Object> mapMyTask;
    MyAdapter adapter;
    // 选中任务的jid，传给任务详情页面
    String jid;
    // 本地保存的登录信息
    SharedPreferencesHelper share;
    ListView listView;
    /**
     * Set on the worker thread just before the what-0 message is sent, so the handler reads the
     * value of the same request.
     */
    String errmsg;
    // 正在读取界面
    RelativeLayout loading;
    // 读取失败界面
    RelativeLayout loadDefeat;
    /**
     * Holds the status view of whichever row getView built last, since every call overwrites it.
     */
    TextView tvstatus;// 工作状态
    // 刷新按钮
    Button refresh;
    // 返回按钮
    ImageView fanhui;
    ImageView ivXiaoXi;
    /**
     * Page name passed to the MobclickAgent page start and end calls in onResume and onPause.
     */
    private final String mPageName = "ActivityWoDeQuanBuRenWu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodequanburenwu);
        // Views are bound before any request can start, because the handler writes to loading,
        // loadDefeat and listView.
        init();
        // Created in onCreate, so it exists before onResume starts the first worker thread that
        // may read the stored token.
        share = new SharedPreferencesHelper(
                ActivityWoDeQuanBuRenWu.this,
                0);
        FragmentGeRen.isxiaoxi = true;
    }

    /**
     * 初始化
     */
    public void init() {
        loading = (RelativeLayout) findViewById(R.id.activity_wodequanburenwu_RelativeLayout_loading);
        loadDefeat = (RelativeLayout) findViewById(R.id.activity_wodequanburenwu_RelativeLayout_loadDefeat);

        refresh = (Button) findViewById(R.id.activity_wodequanburenwu_Button_Refresh);
        // Retry hides the failure view and shows the loading view again, then repeats the same
        // request.
        refresh.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefeat.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                getMyTask();
            }
        });

        listView = (ListView) findViewById(R.id.activity_wodequanburenwu_ListView);

        fanhui = (ImageView) findViewById(R.id.activity_wodequanburenwu_fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause pair up on every visible stretch of the page.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // 我的任务中全部任务
        getMyTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    // 获取我的全部任务线程
    public void getMyTask() {
        // The HTTP call blocks, so it runs off the main thread, and results reach the UI only
        // through myHandler messages.
        new Thread() {
            @Override
            public void run() {
                String jsonString;
                // 接口参数：我的任务全部 -1
                if (Activitychushiye.accesstoken != null) {
                    jsonString = HTTPClientHelper.HttpClientHelper(
                            "MyTask",
                            "-1",
                            Activitychushiye.accesstoken,
                            FragmentGeRen.uid);
                } else {
                    jsonString = HTTPClientHelper.HttpClientHelper(
                            "MyTask",
                            "-1",
                            share.getString("accesstoken"),
                            FragmentGeRen.uid);
                }
                // A null reply means the request itself failed, and it is reported as what 2.
                if (jsonString == null) {
                    Message message = new Message();
                    message.what = 2;
                    myHandler.sendMessage(message);
                } else {
                    // Only the code, errmsg and result keys are pulled from the reply.
                    mapMyTask = JSONHelper.jsonStringToMap(jsonString,
                            new String[]{"code", "errmsg", "result"}, null);
                    // An unparseable reply is treated as a lost session. The in-memory token,
                    // stored preferences and login flags are all cleared before the what-3 message
                    // is sent.
                    if (mapMyTask == null) {
                        Activitychushiye.accesstoken = null;
                        share.clear();
                        FragmentGeRen.islogin = false;
                        MainActivity.state = false;
                        Message message = new Message();
                        message.what = 3;
                        myHandler.sendMessage(message);
                    } else {
                        // 获取mapMyTask的返回状态
                        int code = Integer.parseInt(mapMyTask
                                .get("code").toString());
                        // code=0正常返回数据，否则返回错误
                        if (code == 0) {
                            // Example: a reply whose code parses to 0 posts what 1, and initMyTask
                            // then reads "result" from the same mapMyTask.
                            Message message = new Message();
                            message.what = 1;
                            myHandler.sendMessage(message);
                        } else {
                            // Any non-zero code, such as 1, takes this branch, and the server's
                            // errmsg is shown as a toast.
                            errmsg = mapMyTask.get("errmsg").toString();
                            Message message = new Message();
                            message.what = 0;
                            myHandler.sendMessage(message);
                        }
                    }
                }
            }
        }.start();
    }

    // 执行消息队列
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes come only from getMyTask. Cases 0 and 2 both end on the failure view
            // with its refresh button.
            switch (msg.what) {
                case 0:
                    // 返回错误说明
                    ToastUtil
                            .showToast(getApplicationContext(), errmsg);
                    loading.setVisibility(View.GONE);
                    loadDefeat.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 填充页面数据
                    initMyTask();
                    break;
                case 2:
                    // 网络连接异常
                    ToastUtil.showToast(getApplicationContext(),
                            "网络异常，请检查网络是否连接！");
                    // Swaps loading for the failure view with its refresh button, as case 0 does.
                    loading.setVisibility(View.GONE);
                    loadDefeat.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 封装toast显示消息
                    ToastUtil.showToast(getApplicationContext(),
                            "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
                    // 返回登录界面
                    // 创建一个意图
                    Intent intent = new Intent(ActivityWoDeQuanBuRenWu.this,
                            ActivityDengLu.class);
                    startActivity(intent);
                    // Finishing here keeps the back button from returning to this page after the
                    // forced logout.
                    finish();
                    break;
            }
        }
    };

    // 填充我的任务数据
    public void initMyTask() {
        // An empty "result" string means the user has no tasks. An existing adapter is emptied in
        // place, and if none exists yet the list stays without one.
        if ("".equals(mapMyTask.get("result").toString())) {
            if (adapter != null) {
                // Clearing the list the adapter reads from and then notifying it removes the rows
                // left from an earlier load.
                listMyTask.clear();
                adapter.notifyDataSetChanged();
            }
            loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // Each load builds a new list and a new adapter, so nothing from the previous reply is
            // reused.
            listMyTask = JSONHelper.jsonStringToList(
                    mapMyTask.get("result").toString(), new String[]{
                            "jid", "colorcode", "btitle", "areaname",
                            "publish_times", "pay", "pay_type", "jobtype",
                            "enrollstatus"
                    }, null);
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
            loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // 任务列表listView选中子项跳转任务详情
            listView.setOnItemClickListener(new myOnItemClickListener());
        }
    }

    // ·············································任务列表显示适配器
    class MyAdapter extends BaseAdapter {
        /**
         * Built from the activity's context when the adapter is created and then reused by every
         * getView call.
         */
        LayoutInflater li = LayoutInflater
                .from(ActivityWoDeQuanBuRenWu.this);

        public MyAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Row count follows listMyTask directly, so the list must be assigned before this
            // adapter is set on the ListView.
            return listMyTask.size();
        }

        @Override
        public Object getItem(int position) {
            return listMyTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and the passed-in convertView is not
            // reused, so the row-level fields always point at the row being built.
            convertView = li.inflate(
                    R.layout.activity_wodequanburenwu_list_item, null);
            tvstatus = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_item_TextView_status);
            ivXiaoXi = (ImageView) convertView
                    .findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi);
            // The message icon is hidden on every row of this list.
            ivXiaoXi.setVisibility(View.GONE);
            TextView jobtype = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
            TextView tv1 = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_itemTextView1);
            TextView tv2 = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_itemTextView2);
            TextView tv3 = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_itemTextView3);
            TextView tv5 = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_itemTextView5);
            TextView tv7 = (TextView) convertView
                    .findViewById(R.id.fragmentfujin_list_itemTextView7);
            Map<String, Object> m1 = listMyTask.get(position);
            // A radius of 500 is larger than half a normal tag height, so the rounded ends meet
            // and the background looks like a pill.
            int roundRadius = 500; // 矩形4个圆角的半径（值越大角越圆）
            // colorcode must be in a form that Color.parseColor accepts, such as "#RRGGBB",
            // because the value goes straight into that call.
            int fillColor = Color.parseColor((String) m1.get("colorcode"));
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setColor(fillColor);
            gd.setCornerRadius(roundRadius);
            jobtype.setBackgroundDrawable(gd);// 设置背景
            jobtype.setText((CharSequence) m1.get("jobtype"));
            tv1.setText((CharSequence) m1.get("btitle"));
            tv2.setText((CharSequence) m1.get("areaname"));
            tv3.setText((CharSequence) m1.get("publish_times"));
            tv5.setText((CharSequence) m1.get("pay"));
            tv7.setText((CharSequence) m1.get("pay_type"));
            // enrollstatus arrives as a numeric string. For example, "3" parses to 3 and shows
            // 工作中.
            int enrollstatus = Integer.parseInt((String) m1.get("enrollstatus"));
            switch (enrollstatus) {
                case 1:
                    tvstatus.setText("已报名");
                    break;
                case 2:
                    tvstatus.setText("待确认");
                    break;
                case 3:
                    tvstatus.setText("工作中");
                    break;
                case 4:
                    tvstatus.setText("待付款");
                    break;
                case 5:
                    tvstatus.setText("已付款");
                    break;
                case 6:
                    tvstatus.setText("待评价");
                    break;
                case 7:
                    tvstatus.setText("不合适");
                    break;
                case 8:
                    tvstatus.setText("已拒绝");
                    break;
                case 9:
                    tvstatus.setText("已结束");
                    break;
                // Any value outside 1 through 9, such as 0, shows 可报名.
                default:
                    tvstatus.setText("可报名");
                    break;
            }
            return convertView;
        }
    }

    // ****************************************给任务列表子项设置监听器，监听点击了哪个项目
    class myOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // 创建一个意图
            Intent intent = new Intent(ActivityWoDeQuanBuRenWu.this,
                    ActivityRenWuXiangQing.class);
            // arg2 is the tapped row's position, and the same position indexes listMyTask, so the
            // jid matches the row shown there.
            jid = (String) listMyTask.get(arg2).get("jid");
            // 封装一个参数
            intent.putExtra("jid", jid);
            // 封装完参数后，启动目标页面
            startActivity(intent);
        }
    }
}

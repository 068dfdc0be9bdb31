/*
 * Fetches a user's resume through the GetResume call and flattens the first returned record into a
 * list of strings. The access token comes from Activitychushiye when it is set, and from stored
 * preferences otherwise.
 */
package com.dallero.haitun.entity;

import android.content.Context;

import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersonalCenter { // 关于我的资料的功能类，包括简历的设置等功能

	Context mContext;
	SharedPreferencesHelper share;

	
	/**
	 * 设置简历,获取简历的接口链接，并返回值
	 * 
	 * resume: 简历信息列表
	 */
	public ArrayList<String> shezhijianli(Context context , String uid) { 

		
		ArrayList<String> resume = new ArrayList<String>();
		
		mContext = context;
		
		share = new SharedPreferencesHelper(mContext,0);

		String rs = null;
		Map<String, Object> mapCode ;

		try { 

			//连接服务器的代码
			if(Activitychushiye.accesstoken != null){
				
				rs = HTTPClientHelper.HttpClientHelper("GetResume","-1",Activitychushiye.accesstoken,uid);
				
			}else{
				String token = share.getString("accesstoken");
				
				rs = HTTPClientHelper.HttpClientHelper("GetResume","-1",token,uid);
			}
			if (rs == null) {
				resume =null;

			} else {
				
				//解析服务器的数据
				
				mapCode = JSONHelper.jsonStringToMap(rs, new String[] { "code"}, null);
				
				// A -100 code gives a one-element list holding -1, while no response or any
				// exception gives null, so callers can tell the cases apart.
				if(("-100").equals(mapCode.get("code").toString())){
					
					resume.add("-1");
					
				}else{
					
					List<Map<String, Object>> list = JSONHelper.jsonStringToList(rs, new String[] { "nickname" , "mobile" , "sex" , "stature" ,
							"birthday" , "wechat" , "qq" , "taskintention" , "workscope" , "worktime" , "school" , "myintroduce" ,"url","truename"}, "result");


					// Only the first record is read, and values go in the key order of the
					// returned map; a null field or an empty result throws and makes the method
					// return null.
					Iterator<String> it = list.get(0).keySet().iterator();

					while (it.hasNext()) {
						//将信息存入resume中

						resume.add( list.get(0).get(it.next()).toString());

					}
				}
			}
		} catch (Exception e) { 
			resume = null;
		}
		
		return resume;
	}

}

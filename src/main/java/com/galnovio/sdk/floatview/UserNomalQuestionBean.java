/*
 * Holds the common-questions reply: parseJSON fills title, content and service_info from a JSON
 * object, and the getters supply NomalQuestionActivity's text views.
 */
package com.galnovio.sdk.floatview;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNomalQuestionBean{
	
	//常见问题内容
	private String content;
	//标题
	private String title;
	//客服信息
	private String service_info;
	 
	/**
	 * getString throws JSONException when a key is absent or null. Since fields are set in order,
	 * a missing content leaves title already updated and service_info unchanged.
	 */
	public void parseJSON(JSONObject jsonObject) throws JSONException{
		title = jsonObject.getString("title");
		content = jsonObject.getString("content");
		service_info = jsonObject.getString("service_info");
	}

	public String getTitle(){
		return this.title;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public String getService_info(){
		return this.service_info;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setService_info(String service_info){
		this.service_info = service_info;
	}
	
	@Override
	public String toString() {
		return "UserNomalQuestionBean{" +
				"content='" + content + '\'' +
				", title='" + title + '\'' +
				", service_info='" + service_info + '\'' +
				'}';
	}
}

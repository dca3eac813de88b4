/*
 * Gson-mapped list of recommended software entries read from the "recommend" key. Each entry holds
 * a description, version, title, link and picture. Both classes render themselves as JSON in
 * toString.
 */
package com.baidu.music.common.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SoftwareRecommend extends BaseObject {
	
	@SerializedName("recommend")
	public List<SoftwareRecommendItem> softwareRecommendList;
	
	private static final long serialVersionUID = 5197372672105205681L;
	
	/**
	 * One recommendation, filled by Gson from the keys "desc", "version", "title", "link" and
	 * "pic".
	 */
	public class SoftwareRecommendItem implements Serializable{
		
		@SerializedName("desc")
		public String desc;
		@SerializedName("version")
		public String version;
		@SerializedName("title")
		public String title;
		@SerializedName("link")
		public String link;
		@SerializedName("pic")
		public String pic;
		
		private static final long serialVersionUID = 4926185707989354394L;
		
		@Override
		public String toString() {
			Gson gson = new Gson();				
			return gson.toJson(this);			
		}
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();				
		return gson.toJson(this);			
	}

}

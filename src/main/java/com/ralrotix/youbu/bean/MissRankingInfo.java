/*
 * Response model for a ranking of Lovers entries: the caller's own entry and rank, plus one page
 * of ranked entries.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

public class MissRankingInfo extends ResultInfo {
	public Data data;

	public class Data {
		public Lovers self;
		public List<Lovers> ranking;
		public int page;
		public int size;
		public int selfRanking;
		
	}

	/**
	 * Each entry links two User records and a missCount.
	 */
	public class Lovers {
		public int ranking;
		public String id;
		public String name;
		public String icon;
		public User loverOne;
		public User loverOther;
		public int missCount;
		public String soliloquy;
	}

}

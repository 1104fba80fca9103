/*
 * Response model for a step ranking: one page of Rank entries plus the caller's own Rank, each
 * with steps, name, icon and position.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

public class RankingParams extends ResultInfo {

	private static final long serialVersionUID = 1217992587113345871L;
	public Data data;

	public class Data {
		public int page;
		public Rank ownRank;
		public List<Rank> rankList;
	}

	public class Rank {
		public long steps;
		public String name;
		public String icon;
		public int rank;
	}
}

/*
 * Shows a paged step ranking in a pull-to-refresh list, along with the user's avatar and own rank.
 * Pulling from the top resets to page 0 and clears the adapter. Pulling from the bottom advances
 * the page. Both send a RankingManager request with the logged-in user's id and the shared
 * listener. That listener forwards success or failure to a Handler, which fills the own-rank text,
 * appends the page's rows and ends the refresh animation. The page counter is state shared by
 * refreshList, loadMore and the handler.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RankingParams;
import com.ralrotix.youbu.datacenter.RankingManager;

import java.util.ArrayList;
import java.util.List;

import m.framework.ui.widget.asyncview.AsyncImageView;

public class RankingActivity extends Activity {
	/**
	 * Rows requested per call, sent together with the page index to RankingManager.
	 */
	private final int PAGE_SIZE = 30;
	private PullToRefreshListView listView;
	private int page;
	private RankingAdapter rankingAdapter;
	/**
	 * Ranking type sent unchanged with every request; nothing in this class changes it.
	 */
	private int rankType = 1;
	private RankingManager rankingManager;
	private TextView ownView;
	
	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The current mode tells which end was pulled: the top starts over and the bottom
			// appends.
			if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
				refreshList();
			} else if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_END)) {
				loadMore();
			}
		}
	};
	
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {
		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			// On success the info object becomes the message payload, and the handler casts it to
			// RankingParams, so a successful result must be that type. On failure the returned
			// message is shown.
			if (info.status == ResultInfo.STATUS_SUCCEED) {
				handler.sendMessage(handler.obtainMessage(H_ADD_ADAPTER, info));
			} else {
				handler.sendEmptyMessage(H_FAIL);
				O.show(RankingActivity.this, info.msg);
			}
		}
	};
	
	/**
	 * Message codes that are only compared inside this handler.
	 */
	private int H_ADD_ADAPTER = 100;
	private int H_FAIL = 101;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == H_ADD_ADAPTER) {
				RankingParams rankingParams = (RankingParams) msg.obj;
				RankingParams.Data data = rankingParams.data;
				RankingParams.Rank ownRank = data.ownRank;
				// The own rank may be absent, in which case the previous text stays.
				if (ownRank != null) {
					ownView.setText(String.valueOf(ownRank.rank));
				}
				
				List<RankingParams.Rank> rankList = data.rankList;
				listView.onRefreshComplete();
				// Rows are appended, never replaced. refreshList clears the adapter first, so a
				// top pull starts fresh while a bottom pull grows the list.
				rankingAdapter.addAll(rankList);
				rankingAdapter.notifyDataSetChanged();
			} else if(msg.what == H_FAIL) {
				// A failed load-more gives its page back, so the next pull asks for it again.
				if (page > 0) {
					// The guard keeps a failed first-page refresh from moving the index to -1.
					page--;
				}
				listView.onRefreshComplete();
			}
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ranking_back) {
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		
		findViewById(R.id.ranking_back).setOnClickListener(onClickListener);
		
		YoubuApplication app = (YoubuApplication) getApplication();
		LoginInfo.Data data = app.getLoginInfo().data;
		
		AsyncImageView asyncImageView = (AsyncImageView) findViewById(R.id.ranking_user_avatar);
		// A true sex flag picks the girl drawable and false picks the boy drawable; the image URL
		// is the same in both cases.
		if (data.sex) {
			asyncImageView.execute(Constant.IMG_ROOT_URL + "?image="
					+ data.img, R.drawable.girl);
		} else {
			asyncImageView.execute(Constant.IMG_ROOT_URL + "?image="
					+ data.img, R.drawable.boy);
		}
		
		
		listView = (PullToRefreshListView) findViewById(R.id.ranking_list);
		rankingAdapter = new RankingAdapter();
		listView.setAdapter(rankingAdapter);
		ownView = (TextView) findViewById(R.id.ranking_own);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row only ends any pending refresh state and does not navigate
				// anywhere.
				listView.onRefreshComplete();
			}
		});
		
		
		listView.setOnRefreshListener(onRefreshListener);
		rankingManager = new RankingManager(this);
		refreshList();
	}
	
	private void refreshList() {
		// The page is reset and the rows are cleared before the request, so the list stays empty
		// until the response arrives.
		page = 0;
		rankingAdapter.clear();
		rankingAdapter.notifyDataSetChanged();
		YoubuApplication app = (YoubuApplication) getApplication();
		LoginInfo.Data data = app.getLoginInfo().data;
		
		rankingManager.ranking(onInfoRequestListener, page, PAGE_SIZE, rankType, data.id);
	}

	private void loadMore() {
		// The page is incremented before the request. If the request fails, the handler decrements
		// it, e.g. a failed 1 to 2 pull goes back to 1 and the next pull asks for 2 again.
		page++;
		YoubuApplication app = (YoubuApplication) getApplication();
		LoginInfo.Data data = app.getLoginInfo().data;
		
		rankingManager.ranking(onInfoRequestListener, page, PAGE_SIZE, rankType, data.id);
	}
	
	class RankingAdapter extends BaseAdapter {
		/**
		 * Backing rows for the list. addAll appends each page's rows, and getItemId is simply the
		 * position.
		 */
		List<RankingParams.Rank> list = new ArrayList<RankingParams.Rank>();
		@Override
		public int getCount() {
			return list.size();
		}

		public void addAll(List<RankingParams.Rank> list) {
			this.list.addAll(list);
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void clear() {
			list.clear();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: the child views are looked up once per inflated row and cached in
			// its tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingActivity.this).inflate(R.layout.ranking_item, null);
				Holder holder = new Holder();
				holder.avatarImg = (AsyncImageView) convertView.findViewById(R.id.ranking_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.ranking_name);
				holder.kmText = (TextView) convertView.findViewById(R.id.ranking_km);
				holder.rankingText = (TextView) convertView.findViewById(R.id.ranking_ranking);
				convertView.setTag(holder);
			}
			
			Holder holder = (Holder) convertView.getTag();
			RankingParams.Rank ranking = list.get(position);
			// Uses the same image-URL scheme as the header avatar, with invite_qq as the drawable
			// argument.
			holder.avatarImg.execute(Constant.IMG_ROOT_URL + "?image=" + ranking.icon, R.drawable.invite_qq);
			holder.nameText.setText(ranking.name);
			// The step count is shown with a fixed suffix appended.
			holder.kmText.setText(ranking.steps + "\u6b65");
			holder.rankingText.setText(String.valueOf(ranking.rank));
			
			return convertView;
		}
	}
	
	class Holder {
		AsyncImageView avatarImg;
		TextView nameText;
		TextView kmText;
		TextView rankingText;
	}

}

/*
 * Lets the logged-in user look up other users by name and send a friend request to one of them.
 * The search button passes the typed name to FriendManager.search. A tap on a result row passes
 * the logged-in user's id and the tapped user's id to FriendManager.request. Both calls report to
 * the one onInfoRequestListener, which tells them apart by the tag string given with each call.
 * Search results refill the adapter's list, while a successful request closes the screen.
 */
package com.ralrotix.youbu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.DebugLog;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.FriendInfo;
import com.ralrotix.youbu.bean.User;
import com.ralrotix.youbu.datacenter.FriendManager;

import java.util.ArrayList;
import java.util.Collection;

import m.framework.ui.widget.asyncview.AsyncImageView;

public class SearchFriendActivity extends BaseActivity{

	/**
	 * Tags passed with each FriendManager call and handed back to onInfoRequestListener; any tag
	 * other than SEARCH_TAG is handled as a friend-request reply.
	 */
	private static final String SEARCH_TAG = "SEARCH_TAG";
	private static final String REQUEST_TAG = "LOVER_REQUEST_TAG";
	private ListView listView;
	private MyAdapter myAdapter;
	private EditText userNameET;
	/**
	 * Takes the sender id from the login info held by the application, so a login must have stored
	 * its data before a row can be tapped; the tapped item is cast to User because the adapter's
	 * list holds only User objects.
	 */
	private android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String userId = YoubuApplication.getYoubuContext().getLoginInfo().data.id;
			User friend = (User) parent.getAdapter().getItem(position);
			FriendManager friendManager = new FriendManager(SearchFriendActivity.this);
			friendManager.request(onInfoRequestListener, userId, friend.id, REQUEST_TAG);
			
		}
	};
	private TextView hintTV; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_lover);
		findViewById(R.id.search_search).setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		userNameET = (EditText) findViewById(R.id.search_et);
		listView = (ListView) findViewById(R.id.search_list);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(onItemClickListener );
		hintTV = (TextView) findViewById(R.id.search_hint);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) {
				finish();
				return;
			}
			if (v.getId() == R.id.search_search) {
				searchUser();
				return;
			}
		}
	};

	/**
	 * Empty text stops here: the hint shows the message, the list is hidden, and no request is
	 * made. Otherwise the loading dialog stays up until onInfoRequestListener dismisses it.
	 */
	private void searchUser() {
		String username = userNameET.getText().toString();
		if (TextUtils.isEmpty(username)) {
			DebugLog.show(this, "用户名不能 为空");
			hintTV.setText("用户名不能 为空");
			hintTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			return;
		}
		showLoadingDialog();
		hintTV.setVisibility(View.INVISIBLE);
		FriendManager friendManager = new FriendManager(this);
		friendManager.search(onInfoRequestListener, username, SEARCH_TAG);
	}

	/**
	 * Shared reply handler for searches and friend requests, split by the tag that was passed with
	 * the call.
	 */
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {

		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			if (SEARCH_TAG.equals(tag)) {
				if (info.status == ResultInfo.STATUS_SUCCEED) {
					hintTV.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					// Clearing first makes a new search replace the old results instead of
					// appending to them; a successful search reply is cast to FriendInfo, so it
					// must be of that type.
					myAdapter.clearLover();
					FriendInfo friendInfo = (FriendInfo) info;
					myAdapter.addAll(friendInfo.data);
					myAdapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.INVISIBLE);
					hintTV.setVisibility(View.VISIBLE);
					hintTV.setText(info.msg);
				}
			} else {
				if(info.status == ResultInfo.STATUS_SUCCEED){
					DebugLog.show(SearchFriendActivity.this, "成功发送请求");
					// A sent request ends the screen; a failed one keeps it open and shows the
					// server's message in the hint.
					finish();
				}else{
					hintTV.setVisibility(View.VISIBLE);
					hintTV.setText(info.msg);
				}
			}
			// Runs for both tags, on success and on failure alike.
			dismissLoadingDialog();
		}

	};

	/**
	 * Backs the result list; its contents change only through clearLover and addAll, and the
	 * caller must call notifyDataSetChanged afterwards for the list to redraw.
	 */
	class MyAdapter extends BaseAdapter {

		ArrayList<User> list = new ArrayList<User>();

		public void addAll(Collection<? extends User> user) {
			list.addAll(user);
		}

		public void clearLover() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the Holder kept in the view's tag spares
			// repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchFriendActivity.this).inflate(R.layout.item_search_lover, null);
				Holder holder = new Holder();
				holder.asyncImage = (AsyncImageView) convertView.findViewById(R.id.search_lover_icon);
				holder.nicknameTV = (TextView) convertView.findViewById(R.id.search_lover_name);
				holder.sexTV = (TextView) convertView.findViewById(R.id.search_lover_sex);
				holder.statureTV = (TextView) convertView.findViewById(R.id.search_lover_stature);
				holder.weightTV = (TextView) convertView.findViewById(R.id.search_lover_weight);
				holder.stateTV = (TextView) convertView.findViewById(R.id.search_lover_state);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			User user = list.get(position);
			// 初始化头像
			if (user.sex) {
				if (user.img == null) {
					holder.asyncImage.setImageResource(R.drawable.girl);
				} else {
					holder.asyncImage.execute(Constant.IMG_ROOT_URL + "?image=" + user.img , R.drawable.girl);
				}
				holder.sexTV.setText("女");
			} else {
				if (user.img == null) {
					holder.asyncImage.setImageResource(R.drawable.boy);
				} else {
					holder.asyncImage.execute(Constant.IMG_ROOT_URL + "?image=" + user.img , R.drawable.boy);
				}
				holder.sexTV.setText("男");
			}
			
			// 昵称
			String nickname = user.username;
			// An empty or null username is written as "" so a recycled row never keeps the
			// previous user's name.
			if (TextUtils.isEmpty(nickname)) {
				holder.nicknameTV.setText("");
			} else {
				holder.nicknameTV.setText(nickname);
			}
			
			
			return convertView;
		}

	}

	class Holder {
		AsyncImageView asyncImage;
		TextView nicknameTV;
		TextView sexTV;
		TextView statureTV;
		TextView weightTV;
		TextView stateTV;
	}

}

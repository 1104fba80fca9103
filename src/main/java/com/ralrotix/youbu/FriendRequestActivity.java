/*
 * Shows the logged-in user's pending friend requests and lets them accept one. onCreate asks
 * FriendManager for the list, and each row's accept button sends an agree call with that request's
 * id. Both calls report to the same listener, which shows a loading dialog before each call and
 * dismisses it on every reply. A request-list reply fills the adapter. An agree reply, recognised
 * by its tag, stores the returned friend list in the application context and closes the screen.
 */
package com.ralrotix.youbu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.DebugLog;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.FriendListResultInfo;
import com.ralrotix.youbu.bean.FriendsRequestResultInfo;
import com.ralrotix.youbu.bean.FriendsRequestResultInfo.FriendsRequest;
import com.ralrotix.youbu.datacenter.FriendManager;

import java.util.ArrayList;
import java.util.List;

import m.framework.ui.widget.asyncview.AsyncImageView;

public class FriendRequestActivity extends BaseActivity
{
    private ListView listView;
    
    /**
     * Tag passed with the agree call so the shared listener can tell its reply apart. The list
     * call passes a null tag.
     */
    private static final String AGREED_TAG = "agreed";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        
        findViewById(R.id.back).setOnClickListener(onClickListener);
        listView = (ListView) findViewById(R.id.request_list);
        
        listView.setAdapter(new MyAdapter());
        
        // The adapter is attached empty first and filled when the list reply reaches
        // onInfoRequestListener.
        FriendManager friendManager = new FriendManager(this);
        showLoadingDialog();
        
        friendManager.getRequestList(onInfoRequestListener, YoubuApplication.getYoubuContext().getLoginInfo().data.id, null);
        
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.back:
                FriendRequestActivity.this.finish();
                break;
            case R.id.sweet_requst_ok:
                showLoadingDialog();
                // The tapped view carries the FriendsRequest of its row, which getView sets on
                // every bind.
                FriendsRequest request = (FriendsRequest) v.getTag();
                FriendManager friendManager = new FriendManager(FriendRequestActivity.this);
                friendManager.agreed(onInfoRequestListener, request.id, AGREED_TAG);
                break;
            
            default:
                break;
            }
            
        }
    };
    
    private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener()
    {
        
        @Override
        public void onInfoRequest(ResultInfo info, Object tag)
        {
            // The loading dialog is dismissed before the status is checked, so it also closes on
            // failure.
            dismissLoadingDialog();
            if (info.status != ResultInfo.STATUS_SUCCEED)
            {
                // A failed reply of either kind only shows the server message and keeps the screen
                // open.
                DebugLog.show(FriendRequestActivity.this, info.msg);
            }
            else
            {
                // A request-list reply is recognised by its result type, not by its tag.
                if (info instanceof FriendsRequestResultInfo)
                {
                    FriendsRequestResultInfo requestInfo = (FriendsRequestResultInfo) info;
                    ((MyAdapter) listView.getAdapter()).updateRequest(requestInfo.data);
                }
                else if (AGREED_TAG.equals(tag))
                {
                    DebugLog.show(FriendRequestActivity.this, info.msg);
                    // The agree reply is cast to FriendListResultInfo, so this branch needs the
                    // server to return the updated friend list.
                    FriendListResultInfo friendList = (FriendListResultInfo) info;
                    if(friendList.data != null)
                    {
                        // The stored friends are replaced only when the reply carries a list. A
                        // null list keeps the current friends.
                        YoubuApplication.getYoubuContext().setFriends(friendList.data);
                    }
                    FriendRequestActivity.this.finish();
                }
                
            }
            
        }
    };
    
    class MyAdapter extends BaseAdapter
    {
        /**
         * The adapter keeps its own list, filled by copying the caller's elements.
         */
        private List<FriendsRequest> list = new ArrayList<FriendsRequest>();
        
        public void updateRequest(List<FriendsRequest> requests)
        {
            // Clearing before adding replaces the old requests instead of appending to them, and
            // notifyDataSetChanged redraws the list.
            list.clear();
            list.addAll(requests);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount()
        {
            return list.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Row ids are plain positions, and nothing here relies on them.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated only when no recycled view is given. Its child views are
            // looked up once and kept in a Holder tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(FriendRequestActivity.this).inflate(R.layout.item_lover_reqyests, null);
                Holder holder = new Holder();
                holder.asyncImage = (AsyncImageView) convertView.findViewById(R.id.sweet_lover_icon);
                holder.nicknameTV = (TextView) convertView.findViewById(R.id.sweet_lover_name);
                holder.okTV = (TextView) convertView.findViewById(R.id.sweet_requst_ok);
                holder.sexTV = (TextView) convertView.findViewById(R.id.sweet_lover_sex);
                holder.statureTV = (TextView) convertView.findViewById(R.id.sweet_lover_stature);
                holder.weightTV = (TextView) convertView.findViewById(R.id.sweet_lover_weight);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            
            FriendsRequest request = list.get(position);
            // A true sex flag selects the girl image and 女 (female). False selects the boy image
            // and 男 (male).
            if (request.user.sex)
            {
                if (request.user.img == null)
                {
                    holder.asyncImage.setImageResource(R.drawable.girl);
                }
                else
                {
                    // The image URL is the root URL plus an image query parameter, with the
                    // drawable for this sex passed alongside it.
                    holder.asyncImage.execute(Constant.IMG_ROOT_URL + "?image=" + request.user.img, R.drawable.girl);
                }
                holder.sexTV.setText("女");
            }
            else
            {
                if (request.user.img == null)
                {
                    holder.asyncImage.setImageResource(R.drawable.boy);
                }
                else
                {
                    holder.asyncImage.execute(Constant.IMG_ROOT_URL + "?image=" + request.user.img, R.drawable.boy);
                }
                holder.sexTV.setText("男");
                
            }
            String nickname = request.user.username;
            // A null or empty name is set to an empty string, so a recycled row never keeps a
            // previous user's name.
            if (TextUtils.isEmpty(nickname))
            {
                holder.nicknameTV.setText("");
            }
            else
            {
                holder.nicknameTV.setText(nickname);
            }
            
            holder.statureTV.setText(request.user.stature + "cm");
            String weight = UtilFormat.getFormat(request.user.weight, "0.00") + "kg";
            holder.weightTV.setText(weight);
            
            // The tag is reset on each bind because recycled views are reused for other positions.
            holder.okTV.setTag(request);
            holder.okTV.setOnClickListener(onClickListener);
            
            return convertView;
        }
        
    }
    
    class Holder
    {
        AsyncImageView asyncImage;
        
        TextView nicknameTV;
        
        TextView sexTV;
        
        TextView statureTV;
        
        TextView weightTV;
        
        TextView okTV;
    }
    
}

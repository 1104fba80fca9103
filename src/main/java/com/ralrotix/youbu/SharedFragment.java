/*
 * Fragment with four entries that open the ranking, invite, share and RongMainActivity screens. It
 * also initializes ShareSDK with its host activity each time the view is created.
 */
package com.ralrotix.youbu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;

import com.ralrotix.youbu.rong.RongMainActivity;

public class SharedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared, container, false);

        view.findViewById(R.id.share_ranking).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_invite).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_share).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_sweet).setOnClickListener(onClickListener);

        // ShareActivity, reached from here, calls ShareSDK without initializing it itself.
        // Initialization happens here on every onCreateView.
        ShareSDK.initSDK(getActivity());

        return view;
    }

    /**
     * Each case declares its own Intent variable because all cases of a switch share one scope.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_ranking:
                    Intent intent = new Intent(getActivity(), RankingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.share_invite:
                    Intent inviteIntent = new Intent(getActivity(), InviteActivity.class);
                    startActivity(inviteIntent);
                    break;
                case R.id.share_share:
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    startActivity(shareIntent);
                    break;
                case R.id.share_sweet:
                    Intent sweetIntent = new Intent(getActivity(), RongMainActivity.class);
                    startActivity(sweetIntent);
                    break;
            }
        }
    };
}

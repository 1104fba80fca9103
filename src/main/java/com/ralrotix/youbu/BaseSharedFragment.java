package com.ralrotix.youbu;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

/**
 * 首页的基类：历史（HistoryActivity）与分享（ShareActivity）两个按钮的处理
 */
public class BaseSharedFragment extends Fragment {

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.history:
                    startActivity(new Intent(getActivity(), HistoryActivity.class));
                    break;
                case R.id.share:
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                    break;
            }
        }
    };
}

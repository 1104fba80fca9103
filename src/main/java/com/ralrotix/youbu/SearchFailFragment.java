/*
 * Inflates the search-failure view whose button asks the host ConnectBTActivity to search again;
 * it must be hosted by that activity, or the cast throws ClassCastException.
 */
package com.ralrotix.youbu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchFailFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_fail, container, false);
        view.findViewById(R.id.search_fail_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((ConnectBTActivity)getActivity()).search();
            }
        });
        return view;
    }
}

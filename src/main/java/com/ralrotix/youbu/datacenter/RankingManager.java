/*
 * Requests one page of a step ranking and picks the server address from a period code. The reply
 * is parsed as RankingParams, and the page number is passed along with the request.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.RankingParams;

import java.util.HashMap;
import java.util.Map;

public class RankingManager extends LxManagerBase {
    
    /**
     * Period codes accepted by ranking: 0 for yesterday, 1 for last week, 2 for last month.
     */
    public static final int YESTERDAY_TYPE = 0;
    
    public static final int LAST_WEEK_TYPE = 1;
    
    public static final int LAST_MONTH_TYPE = 2;

    public RankingManager(Context context) {
        super(context);
    }
    
    public void ranking(final OnInfoRequestListener listener,
            int page, int pageSize, int type, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        params.put("id", String.valueOf(id));
        // A type other than the three codes matches no branch, so no request is made and the
        // listener is not called.
        if (type == YESTERDAY_TYPE)
            requestJson(listener, Constant.YESTERDAY_RANK, params,
                    RankingParams.class, page); 
        else if (type == LAST_WEEK_TYPE)
            requestJson(listener, Constant.LAST_WEEK_RANK_URL, params,
                    RankingParams.class, page); 
        else if (type == LAST_MONTH_TYPE)
            requestJson(listener, Constant.LAST_MONTH_RANK, params,
                    RankingParams.class, page);   
    }
}

/*
 * Keeps the activity, user id and list of app responses handed to either constructor, on top of
 * BaseProxyDialog; the second constructor also passes a theme resource id to the base class.
 */
package cn.com.galnevan.ydpt.home.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

import cn.com.galnevan.ydpt.home.BaseProxyDialog;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;

import java.util.List;

public class LoadingAppResourceDialog2 extends BaseProxyDialog  {

    private Activity mContext;
    private String userId;
    /**
     * The caller's list is stored by reference, so later changes the caller makes to it are
     * visible through this field.
     */
    private List<AppResponse> appResponses;
    private DBManager dbManager;
    private int downloadIndex;

    public LoadingAppResourceDialog2(@NonNull Activity context,String userId,List<AppResponse> appResponses) {
        super(context);
        mContext = context;
        this.userId = userId;
        this.appResponses = appResponses;
    }

    public LoadingAppResourceDialog2(@NonNull Activity context, int themeResId, String userId, List<AppResponse> appResponses) {
        super(context, themeResId);
        mContext = context;
        this.userId = userId;
        this.appResponses = appResponses;
    }

}

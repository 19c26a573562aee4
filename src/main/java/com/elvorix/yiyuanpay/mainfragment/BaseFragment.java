/*
 * Records pager visibility in isvisable and calls onVisible or onInvisible on each change;
 * onVisible calls setlazyLoad, which subclasses override to load data when the fragment is shown.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
    protected boolean isvisable = false;
    //fragment 可见性变化时回调
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            isvisable = true;
            onVisible();
        }else{
            isvisable=false;
            onInvisible();
        }
    }

    public void onVisible(){
        setlazyLoad();

    }
    protected void onInvisible() {

    }

    protected void setlazyLoad(){

    }
}

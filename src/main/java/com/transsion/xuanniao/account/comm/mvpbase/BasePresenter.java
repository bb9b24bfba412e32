package com.transsion.xuanniao.account.comm.mvpbase;

import app.base.BaseView;

/**
 * Holds the attached view between attachView and detachView; callbacks check isAttached before
 * they touch it.
 */
public class BasePresenter<V extends BaseView> {
    public V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public boolean isAttached() {
        return isViewAttached();
    }
}

package com.elvorix.yiyuanpay.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮 查看适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 获取项目的数量
     * 
     * @return 项目总数
     */
    public int getItemsCount();

    /**
     * 为给定索引的组件项目
     * 
     * @param index 项目编号
     * @param convertView 一个View项目（可以为空的字段）
     * @param parent 这一项的父容器
     * @return View对象
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 视图项目view
     *
     * @param convertView 一个View项目（可以为空的字段）
     * @param parent 这一项的父容器
     * @return View对象查看
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个观察者
     * 
     * @param observer 观察者注册
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册的观察者
     * 
     * @param observer 观察者一个需要反注册
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}

package com.elvorix.yiyuanpay.activity;

/**
 * The same base activity under the name JoinDetailActivity imports.
 */
public class BaseActivity extends com.elvorix.yiyuanpay.application.BaseActivity {
}

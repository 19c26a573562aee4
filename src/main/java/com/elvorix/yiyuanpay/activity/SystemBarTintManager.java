/*
 * An empty public class that holds no state and defines no behavior.
 */
package com.elvorix.yiyuanpay.activity;

public class SystemBarTintManager {
}

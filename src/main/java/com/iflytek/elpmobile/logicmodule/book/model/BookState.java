/*
 * Names the states a cloud-library book can be in, one constant each.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * 云书库课本状态：需付费(未下载/已有体验版)、可打开、可下载、下载中
 */
public enum BookState {
	pay_and_down, pay_and_open, open, down, downloading
}

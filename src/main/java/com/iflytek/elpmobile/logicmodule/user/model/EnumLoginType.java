/*
 * The three login kinds that UserPatternBiz.httpLogin turns into different request addresses.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

/**
 * How a user logs in: with a local account, with a third-party account for the first time, or
 * again (automatically) with a stored third-party account.
 */
public enum EnumLoginType {
	Local, OAuth, OAuth_auto
}

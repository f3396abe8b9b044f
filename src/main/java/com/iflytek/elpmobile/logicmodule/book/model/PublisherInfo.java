package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * 出版社
 */
public class PublisherInfo extends CategoryInfo {
}

package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * 年级
 */
public class GradeInfo extends CategoryInfo {
}

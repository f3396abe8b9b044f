package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * 册别
 */
public class VolumeInfo extends CategoryInfo {
}

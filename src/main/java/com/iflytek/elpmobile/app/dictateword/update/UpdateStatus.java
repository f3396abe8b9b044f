/*
 * States of the update flow. UpdateDialogBuilder.checkConditions returns one of CheckNew,
 * CanNotWrite, NoNetwork or NotAllowInstall, and its showDialog maps each constant to a dialog.
 */
package com.iflytek.elpmobile.app.dictateword.update;

public enum UpdateStatus
{

    /**
     * 检查新版本
     */
    CheckNew,

    /**
     * 有新版本
     */
    HasNew,

    /**
     * 目前是最新版
     */
    AlreayNew,

    /**
     * 正在下载
     */
    Download,

    /**
     * 正在安装
     */
    Install,

    /**
     * 无网络
     */
    NoNetwork,

    /**
     * 不可以写
     */
    CanNotWrite,

    /**
     * 设置不允许安装非市场软件
     */
    NotAllowInstall,
    
    /**
     * 网络连接不稳定
     */
    NetworkWeek,
    
    /**
     * 读写文件错误
     */
    IOError,
    
    /**
     * 安装文件错误
     */
    InstallError,
}

/*
 * Runs the app-update flow as a chain of dialogs on one Activity. checkConditions probes write
 * access to the temp path, the network and install permission, and returns the first failing
 * status, or CheckNew if all pass. The caller passes that status to showDialog, which picks a
 * dialog for it: progress dialogs that run a DialogAction while checking or downloading, confirm
 * dialogs that move on to the next status, and OK-only message dialogs for errors. The Object
 * param carries a string through the flow, the URL for Download and the value given to
 * UpdateUtils.installAPK for Install.
 */
package com.iflytek.elpmobile.app.dictateword.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.iflytek.elpmobile.app.dictateword.common_ui.dialog.DialogAction;
import com.iflytek.elpmobile.app.dictateword.common_ui.dialog.DoActionProgressBarDialog;
import com.iflytek.elpmobile.app.dictateword.update.action.CheckNewAction;
import com.iflytek.elpmobile.app.dictateword.update.action.DownloadNewAcion;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.utils.UpdateUtils;

public class UpdateDialogBuilder
{
    /**
     * Activity that hosts every dialog and starts the Settings screen, so it must still be alive
     * when showDialog is called.
     */
    private Activity mContext;

    public UpdateDialogBuilder(Activity context)
    {
        mContext = context;
    }

    /**
     * Returns the same Activity passed to the constructor.
     */
    public Activity getActivity()
    {
        return mContext;
    }

    /**
     * 检查各个条件
     */
    public UpdateStatus checkConditions()
    {
        // The checks run in a fixed order and the first failure wins. With no write access and no
        // network, the result is CanNotWrite, never NoNetwork.
        UpdateStatus status = UpdateStatus.CheckNew;
        // 是否可以写
        if (!UpdateUtils.UpdateCheckUtils.canWriteFile(BaseGlobalVariables.getELPTempPath()))
        {
            status= UpdateStatus.CanNotWrite;
        }
        else if (!UpdateUtils.UpdateCheckUtils.hasNetwork())
        {
            status= UpdateStatus.NoNetwork;
        }
        else if (!UpdateUtils.UpdateCheckUtils.IsAllowInstal())
        {
            status= UpdateStatus.NotAllowInstall;
        }

        return status;
    }

    /**
     * 开始显示各个对话框
     */
    public void showDialog(final UpdateStatus status, final Object param)
    {
        // A null status makes this switch throw before any dialog is shown.
        switch (status)
        {
            case CheckNew:
            {
                // The action gets this builder, and the progress dialog receives it through
                // setAction.
                DialogAction checkAction = new CheckNewAction(UpdateDialogBuilder.this);
                DoActionProgressBarDialog dialog = createProgressDialog(ISCHECKING_TITLE_STR, CHECK_NEW_STR, CANCEL_BTN_TEXT, checkAction, new CloseDialogBtnListener(),
                                                        ProgressDialog.STYLE_SPINNER, 100);
                dialog.show();
                break;
            }
            case HasNew:
            {
                // Confirming closes this dialog and calls showDialog again with Download and the
                // same param, so the caller should pass the download URL with HasNew.
                showMessageDialog(HAVE_NEW_APK_STR, DETERMINE_BTN_TEXT,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                showDialog(UpdateStatus.Download, param);
                            }
                        }, CANCEL_BTN_TEXT, new CloseDialogBtnListener());
                break;
            }
            case AlreayNew:
            case NoNetwork:
            case CanNotWrite:
            case NetworkWeek:
            case IOError:
            case InstallError:
            {
                // These info and error states share one OK-only dialog whose text is picked by
                // status.
                showMessageDialog(status);
                break;
            }
            case Download:
            {
                // url stays null unless param is a String; any other param is ignored and the
                // download action gets null.
                String url = null;
                if (param == null)
                {
                }
                else
                {
                    if (param instanceof String) url = (String) param;
                }

                DialogAction downloadAction = new DownloadNewAcion(url, UpdateDialogBuilder.this);
                Dialog dialog = createProgressDialog(ISDOWNLODING_TITLE_STR, ISDOWNLOADING_STR, CANCEL_BTN_TEXT, downloadAction, new CloseDialogBtnListener(),
                        ProgressDialog.STYLE_HORIZONTAL, 100);
                // A stray touch outside does not close the download dialog, while its cancel
                // button still does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
            case Install:
                // param is cast to String and passed to UpdateUtils.installAPK; a false result
                // chains to the InstallError message dialog.
                boolean isInstall = UpdateUtils.installAPK((String)param);
                if (!isInstall)
                {
                    showDialog(UpdateStatus.InstallError, null);
                }
                break;
            case NotAllowInstall:
                // Confirming opens the system Settings screen through the hosting Activity; cancel
                // only closes the dialog.
                showMessageDialog(NO_ALLOW_STR, DETERMINE_BTN_TEXT,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }, CANCEL_BTN_TEXT, new CloseDialogBtnListener());
                break;
            default:
            {
                // Every current UpdateStatus constant has its own case, so this runs only for a
                // constant added without one.
                showMessageDialog(UNKNOWN_ERROR_STR, DETERMINE_BTN_TEXT, new CloseDialogBtnListener());
                break;
            }
        }
    }

    private void showMessageDialog(UpdateStatus status)
    {
        // The defaults cover any status not matched below, and every branch keeps the same OK
        // label.
        String message = UNKNOWN_ERROR_STR;
        String btnText = DETERMINE_BTN_TEXT;
        if (status == UpdateStatus.CanNotWrite)
        {
            message = CANT_WRITE_STR;
            btnText = DETERMINE_BTN_TEXT;
        }
        else if (status == UpdateStatus.NoNetwork)
        {
            message = NO_NETWORK_STR;
            btnText = DETERMINE_BTN_TEXT;
        }
        else if (status == UpdateStatus.NetworkWeek)
        {
            message = NETWORK_WEEK_STR;
            btnText = DETERMINE_BTN_TEXT;
        }
        else if (status == UpdateStatus.AlreayNew)
        {
            message = NO_NEW_STR;
            btnText = DETERMINE_BTN_TEXT;
        }
        else if (status == UpdateStatus.IOError)
        {
            message = IO_ERROR_STR;
            btnText = DETERMINE_BTN_TEXT;
        }
        else if (status == UpdateStatus.InstallError)
        {
            message = INSTALL_ERROR_STR;
            btnText = DETERMINE_BTN_TEXT;
        }

        showMessageDialog(message, btnText, new CloseDialogBtnListener());
    }

    /**
     * builder.show() both creates and displays the dialog, so nothing is returned to the caller.
     */
    private void showMessageDialog(final String message, final String btnText, final OnClickListener l)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton(btnText, l);
        builder.show();
    }

    /**
     * The first button is the positive one for the confirming step, and the second is the negative
     * one for cancel.
     */
    private void showMessageDialog(final String message, final String btn1Text,
                                   final DialogInterface.OnClickListener btn1Listener,
                                   final String btn2Text,
                                   final DialogInterface.OnClickListener btn2Listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton(btn1Text, btn1Listener);
        builder.setNegativeButton(btn2Text, btn2Listener);
        builder.show();
    }


    /**
     * Builds the dialog without showing it, so callers can adjust it before show(); the download
     * case uses this to block outside-touch cancel. Progress is determinate, with max set to 100
     * by both callers.
     */
    private DoActionProgressBarDialog createProgressDialog(String title, String message, String btnText, final DialogAction action, OnClickListener l,
            int ProgressStyle, int max)
    {
        DoActionProgressBarDialog dialog = new DoActionProgressBarDialog(mContext);
        dialog.setAction(action);
        dialog.setProgressStyle(ProgressStyle);
        dialog.setTitle(title);
        dialog.setMax(max);
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        dialog.setButton(btnText, l);
        return dialog;
    }

    /**
     * Shared by every button whose only job is to close its own dialog.
     */
    private class CloseDialogBtnListener implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }

    /**
     * User-visible titles and messages for each dialog state.
     */
    private static final String ISCHECKING_TITLE_STR = "正在检查更新";
    private static final String ISDOWNLODING_TITLE_STR = "正在下载";
    private static final String CHECK_NEW_STR = "正在检查更新，请稍后...";
    private static final String ISDOWNLOADING_STR = "正在下载，请稍后...";
    private static final String HAVE_NEW_APK_STR = "软件有新的版本，是否进行更新";
    private static final String NO_NEW_STR = "当前版本已是最新，无需更新。";
    private static final String NO_NETWORK_STR = "没有网络连接，请接入网络再试。";
    private static final String CANT_WRITE_STR = "无法写入文件。";
    private static final String IO_ERROR_STR = "读写文件发生错误。";
    private static final String INSTALL_ERROR_STR = "安装程序发生错误。";
    private static final String NETWORK_WEEK_STR = "网络连接不稳定，请稍后再试。";
    private static final String UNKNOWN_ERROR_STR = "发生未知错误。";
    private static final String NO_ALLOW_STR= "您的设置不允许安装非安卓市场软件,请在设置中选中未知来源勾选框后再试。\r\n点击确定以打开设置页面。";

    /**
     * Confirm and cancel labels shared by every dialog.
     */
    private static final String DETERMINE_BTN_TEXT = "确定";
    private static final String CANCEL_BTN_TEXT = "取消";
}

/*
 * Constructs a SweetAlertDialog in its progress type with the title "Loading", so callers need no
 * further setup.
 */
package cn.com.dalretix.forland.CommonView;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 加载中对话框：SweetAlertDialog 的进度样式，调用方只用 show() / dismiss()。
 */
public class SweetLoadDialog extends SweetAlertDialog {

    public SweetLoadDialog(Context context) {
        super(context, SweetAlertDialog.PROGRESS_TYPE);
        setTitleText("Loading");
    }
}

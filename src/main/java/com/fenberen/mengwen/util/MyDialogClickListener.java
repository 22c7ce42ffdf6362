/*
 * Click listener that passes a view click to an optional DialogManager.IClickListener and closes
 * the dialog through DialogManager by its dialog_flag.
 */
package com.fenberen.mengwen.util;

import android.view.View;

class MyDialogClickListener implements android.view.View.OnClickListener {

    final DialogManager.MyDialog myDialog;
    private final DialogManager.IClickListener onClickListener;

    MyDialogClickListener(DialogManager.MyDialog myDialog, DialogManager.IClickListener iclicklistener) {
        this.myDialog = myDialog;
        onClickListener = iclicklistener;
    }

    /**
     * A true result from click closes the dialog and false keeps it open; with no listener every
     * click closes it.
     */
    public void onClick(View view) {
        if (onClickListener != null) {
            boolean result = onClickListener.click(myDialog.dialog, view);
            if (result)
                DialogManager.closeDialog(myDialog.dialog_flag);
        } else {
            DialogManager.closeDialog(myDialog.dialog_flag);
        }
    }
}

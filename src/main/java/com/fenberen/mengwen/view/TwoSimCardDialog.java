/*
 * Shows a dialog with two check boxes for choosing SIM card one or two and reports the choice
 * through DialogCallBack. The boxes act as a radio pair: checking one unchecks the other and
 * records 1 or 2 in selectedCard. OK dismisses and passes selectedCard only when a box is checked,
 * otherwise it shows a toast; Cancel dismisses and calls callBackCancel.
 */
package com.fenberen.mengwen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.R;

public class TwoSimCardDialog extends Dialog {

    private Button cancelBtn, okBtn;
    private CheckBox rbcheck1, rbcheck2;
    /**
     * Starts at 1, but OK does not use it until a box is checked.
     */
    private int selectedCard = 1;// 默认选择卡一
    boolean ischeckOne = false;
	boolean isCheckTwo = false;

    Context mContext;

    public interface DialogCallBack {
		void callBackOk(int i);

		void callBackCancel();
	}
    
    public TwoSimCardDialog(Context context, final DialogCallBack mDialogCallBack) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.two_simcard_dialog);
        mContext = context;
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        rbcheck1 = (CheckBox) findViewById(R.id.rbcheck1);
        rbcheck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking sets selectedCard; unchecking leaves the last value, which is why
				// OK tests the boxes rather than this field.
				if (isChecked) {
					selectedCard = 1;
					rbcheck2.setChecked(false);
					ischeckOne = true;
				}
			}

		});

        rbcheck2 = (CheckBox) findViewById(R.id.rbcheck2);
        rbcheck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					selectedCard = 2;
					rbcheck1.setChecked(false);
				}
			}

		});

        okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (rbcheck1.isChecked() || rbcheck2.isChecked()) {
					// Dismisses before the callback, so the dialog is already closing when the
					// caller receives the card number.
					dismiss();
					mDialogCallBack.callBackOk(selectedCard);
				} else {
					AppUtils.showToast(mContext, "请选择要设置的SIM卡！");
				}
			}
		});

        cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
				mDialogCallBack.callBackCancel();
			}
		});
    }
}

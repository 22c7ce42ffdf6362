/*
 * Static helpers that build and show the app's dialogs: plain text or view prompts, a phone-number
 * input, a ring-ordering confirmation, an open-service prompt and a two-language text dialog. The
 * two static fields act as single-instance guards, so a text or mobile dialog requested while the
 * previous one is still showing is dropped rather than stacked. showOrderRingDialog chains several
 * guards, a user check through LoginUtils and a ring-status query before handing the first product
 * to showOrderCrTextDialog, whose buttons report back through the caller's callback. Dialogs built
 * on CommonDialog are created fresh on each call and are not tracked by either field.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.view.CommonMobileDialog;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogUtil {

    /**
     * Last mobile-input dialog created; showMobileInputDialog replaces it only when it is null or
     * no longer showing.
     */
    private static CommonMobileDialog mCommonMobileDialog;
    /**
     * Last text dialog created by showNotCrbtDialog or either showDialog overload;
     * showOrderRingDialog also reads it and returns early while it is showing. Being public, other
     * classes can read or replace it.
     */
    public static CommonTextDialog mCommonTextDialog;

    /**
     * Shows a text dialog with the tips_text title, the not_ringuser_tips message and null as the
     * second text, unless the shared text dialog is still on screen.
     */
    public static void showNotCrbtDialog(final Activity m_context, final PlayModel playModel, CommonTextDialog.DialogCallBack mDialogCallBack) {
        if (mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
            mCommonTextDialog = new CommonTextDialog(m_context,
                    m_context.getResources().getString(R.string.tips_text),
                    m_context.getResources().getString(R.string.not_ringuser_tips), null,
                    mDialogCallBack
            );
            mCommonTextDialog.show();
        }
    }

    /**
     * Asynchronous: nothing appears until the user check and the ring-status query have answered,
     * and every early exit leaves the caller's callback uncalled, since only the buttons of
     * showOrderCrTextDialog invoke it.
     */
    public static void showOrderRingDialog(final Activity m_context, final PlayModel playModel, final CommonTextDialog.DialogOrderingCallBack mDialogCallBack) {
        if (mCommonTextDialog != null && mCommonTextDialog.isShowing()) {
            return;
        }

        // A false result from PlayUtil.isCanDo stops the flow without any message.
        if (PlayUtil.isCanDo(m_context) == false) {
            return;
        }

        // Without connectivity a toast is shown and no request is sent.
        if (NetworkUtil.isNetworkConnectivity(m_context) == false) {
            AppUtils.showToast(m_context, "");
            return;
        }

        // Only a stored last user with a non-null account is checked; otherwise the method does
        // nothing.
        if (ZXUserUtil.getLastUser().getAccount() != null) {
            // The user's phone is checked by isScbUser; isOK selects between the ring-status path
            // and the open-service or toast path below.
            LoginUtils.isScbUser(ZXUserUtil.getLastUser().getPhone(), new LoginUtils.IUpdateListener() {
                @Override
                public void updateOK(boolean isOK, final String... elements) {
                    if (isOK) {
                        // The status query runs only for a model with no flag and a positive
                        // resID; for example, resID 0 or any set flag ends the flow silently.
                        if (playModel != null && playModel.flag == null
                                && playModel.resID > 0) {
                            ColourRingBussnesUtil.queryRingStatus(m_context, playModel, new ColourRingBussnesUtil.GetRingStatusCallBack() {
                                @Override
                                public void getRingStatus(String resultStr) {
                                    try {
                                        // A null or empty response is ignored.
                                        if (resultStr != null && !resultStr.equals("")) {
                                            JSONObject retObj = new JSONObject(resultStr);
                                            // getString throws when code is missing; that
                                            // JSONException lands in the catch below and is only
                                            // printed.
                                            String code = retObj.getString("code");
                                            // Only code 0000 proceeds; any other code shows a
                                            // toast.
                                            if (code.equals("0000")) {
                                                ArrayList<ColourRingProduct> colourRingProductArrayList = JsonParser.parseMusicProducts(retObj);
                                                // An empty product list gets a toast and no dialog.
                                                if(colourRingProductArrayList.size() < 1){
                                                    AppUtils.showToast(m_context, "");
                                                    return;
                                                }
                                                // Only the first product is used, and the dialog
                                                // appears only when its bizType is 1.
                                                if(colourRingProductArrayList.get(0).bizType != 1){
                                                    return;
                                                }
                                                // The title is orderring_text_pre plus the music
                                                // name, and the price line puts the product price
                                                // divided by 100 between ringprice_text1 and
                                                // ringprice_text2. The product itself is passed
                                                // along so the confirm button can return it.
                                                showOrderCrTextDialog(m_context,
                                                        m_context.getResources().getString(R.string.orderring_text_pre) + playModel.musicName,
                                                        m_context.getResources().getString(R.string.ringprice_text1) + colourRingProductArrayList.get(0).price / 100 + m_context.getResources().getString(R.string.ringprice_text2),
                                                        colourRingProductArrayList.get(0).invalidTime, mDialogCallBack,colourRingProductArrayList.get(0));


                                            } else {
                                                AppUtils.showToast(m_context, "");
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });


                        }
                    } else {
                        // An empty first element leads to the open-service dialog; any other value
                        // is shown as a toast.
                        if ("".equals(elements[0])) {
                            showOpenCBRT(m_context);
                        } else {
                            AppUtils.showToast(m_context, elements[0]);
                        }

                    }
                }
            });
        }
    }

    /**
     * Builds a new CommonDialog around dialog_order_cr on each call, so repeated calls are not
     * deduplicated. Confirm dismisses and then passes colourRingProduct to callBackOk; cancel
     * dismisses and then calls callBackCancel.
     */
    public static void showOrderCrTextDialog(Context mContext, String crName, String price, String invalidTime, CommonTextDialog.DialogOrderingCallBack callback,ColourRingProduct colourRingProduct) {
        CommonDialog dialog = new CommonDialog(mContext);

        View containerView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_order_cr, null);

        VerticalHorTextView  textview_cr_name_text =(VerticalHorTextView)containerView.findViewById(R.id.textview_cr_name_text);
        VerticalTextView textview_cr_price_text = (VerticalTextView) containerView.findViewById(R.id.textview_cr_price_text);
        VerticalTextView textview_cr_time_text = (VerticalTextView) containerView.findViewById(R.id.textview_cr_time_text);

        textview_cr_name_text.setText(crName);
        textview_cr_price_text.setText("" + price);
        textview_cr_time_text.setText("" + invalidTime);


        dialog.setDialogTitle(mContext.getResources().getString(R.string.tips_text), "");
        dialog.setContainerView(containerView);

        dialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void confirmClick(CommonDialog dialog) {
                dialog.dismiss();
                callback.callBackOk(colourRingProduct);
            }

            @Override
            public void cancelClick(CommonDialog dialog) {
                dialog.dismiss();
                callback.callBackCancel();
            }
        });

        dialog.show();

    }

    /**
     * Confirm sends openCRBT and dismisses the dialog at once without waiting, so the outcome
     * arrives later as a toast shown against context.
     */
    public static void showOpenCrDialog(final Context context, String chineseContent, String mengWenContent) {
        CommonDialog dialog = new CommonDialog(context);

        View containerView = LayoutInflater.from(context).inflate(
                R.layout.dialog_open_cr, null);

        VerticalTextView textview_cr_price_text = (VerticalTextView) containerView.findViewById(R.id.textview_cr_price_text);
        textview_cr_price_text.setText("");


        dialog.setDialogTitle(context.getResources().getString(R.string.tips_text), "");
        dialog.setContainerView(containerView);

        dialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void confirmClick(CommonDialog dialog) {

                ImusicApplication.getInstance().getController().openCRBT(new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int httpCode, String content) {
                        // Only HTTP 200 with a non-empty body is handled; other status codes
                        // produce no feedback.
                        if (httpCode == 200) {
                            try {
                                if (content != null && !content.equals("")) {
                                    JSONObject jsonObject = new JSONObject(content);

                                    Log.i("TAG_DialogUtil", "content:" + content);
                                    // optString does not throw on a missing code; such a response
                                    // falls into the else branch.
                                    String code = jsonObject.optString("code");
                                    if (code.equals("0000")) {
                                        // On 0000 the stored last user is flagged as a CRBT user
                                        // and written back with ZXUserUtil.save before the success
                                        // toast.
                                        ZXUser user = ZXUserUtil.getLastUser();
                                        user.setCRBTUser(true);
                                        ZXUserUtil.save(user);
                                        AppUtils.showToast(context, context.getResources().getString(R.string.open_crbt_success));
                                    } else {
                                        // Otherwise the response's desc field is shown.
                                        AppUtils.showToast(context, jsonObject.optString("desc"));
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        // Any request exception shows the hint_no_network string.
                        AppUtils.showToast(context, context.getResources().getString(R.string.hint_no_network));
                    }
                });

                dialog.dismiss();
            }

            @Override
            public void cancelClick(CommonDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Shares mCommonTextDialog with the other text-dialog helpers, so at most one of them is on
     * screen at a time through these methods.
     */
    public static void showDialog(Context m_context, String tittle, String text1, String text2, CommonTextDialog.DialogCallBack mDialogCallBack) {
        if (mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
            mCommonTextDialog = new CommonTextDialog(m_context,
                    tittle,
                    text1, text2,
                    mDialogCallBack
            );
            mCommonTextDialog.show();
        }
    }

    /**
     * Guarded by its own field, so a mobile input dialog can appear while a text dialog is
     * showing.
     */
    public static void showMobileInputDialog(Context m_context, String tittle, CommonMobileDialog.DialogCallBack mDialogCallBack) {
        if (mCommonMobileDialog == null || !mCommonMobileDialog.isShowing()) {
            mCommonMobileDialog = new CommonMobileDialog(m_context,
                    tittle,
                    mDialogCallBack
            );
            mCommonMobileDialog.show();
        }
    }

    /**
     * Same guard as the text overload, with a custom view in place of the two strings.
     */
    public static void showDialog(Context m_context, String tittle, View view, CommonTextDialog.DialogCallBack mDialogCallBack) {
        if (mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
            mCommonTextDialog = new CommonTextDialog(m_context,
                    tittle,
                    view,
                    mDialogCallBack
            );
            mCommonTextDialog.show();
        }
    }

    /**
     * Shortcut to the open-service dialog; showOrderRingDialog uses it when the user check fails
     * with an empty first element.
     */
    public static void showOpenCBRT(Context m_context) {
        showOpenCrDialog(m_context, "", null);
    }

    /**
     * Fills both content views, sets both titles and returns the already shown dialog so the
     * caller can dismiss it; all button handling is left to listener.
     */
    public static CommonDialog showCommonTextDialog(Context context,
                                                    String chinesTitle, String mengWenTitle,
                                                    String chineseContent, String mengWenContent,
                                                    CommonDialog.ButtonClickListener listener) {
        CommonDialog dialog = new CommonDialog(context);

        View containerView = LayoutInflater.from(context).inflate(
                R.layout.dialog_common_text_container, null);
        VerticalTextView vtvMengCommonTextTips = (VerticalTextView) containerView.findViewById(R.id.vtv_meng_common_text_tips);
        // Only the mengWen view gets ImusicApplication.fontFace; the Chinese view keeps its own
        // typeface.
        vtvMengCommonTextTips.setTypeface(ImusicApplication.fontFace);
        vtvMengCommonTextTips.setText(mengWenContent);

        VerticalHorTextView vtvCommonTextTips = (VerticalHorTextView) containerView.findViewById(R.id.vtv_common_text_tips);
        vtvCommonTextTips.setText(chineseContent);


        dialog.setDialogTitle(chinesTitle, mengWenTitle);
        dialog.setContainerView(containerView);

        dialog.setButtonClickListener(listener);

        dialog.show();

        // Exactly one content view stays visible: the Chinese one when the language kind is
        // chinese, the mengWen one for any other value. This runs after show, on the views already
        // placed in the dialog.
        if(SettingManager.getInstance().getLanguageKind(context) .equals("chinese"))
        {
            vtvMengCommonTextTips.setVisibility(View.GONE);
            vtvCommonTextTips.setVisibility(View.VISIBLE);
        }else{
            vtvMengCommonTextTips.setVisibility(View.VISIBLE);
            vtvCommonTextTips.setVisibility(View.GONE);
        }


        return dialog;
    }
}

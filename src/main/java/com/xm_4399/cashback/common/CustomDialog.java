/*
 * Wraps an AlertDialog whose content is the customdialog layout, with a main message, a smaller
 * message, a subscript line, an optional icon, and either a confirm/cancel pair or a single
 * confirm button. showDialog must run first: it creates and shows the dialog, sizes it, and looks
 * up the views that every other setter uses. Several setters use those view fields or the dialog
 * without null checks, so calling them before showDialog fails. Calling showDialog again builds a
 * new dialog and points the fields at its views. The cancel button dismisses the dialog until
 * setCancelClickListener replaces that listener.
 */
package com.xm_4399.cashback.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;

public class CustomDialog {
    /**
     * dialog
     */
    private AlertDialog dialog;
    /**
     * 消息内容
     */
    private TextView msgView;
    /**
     * 小的消息
     */
    private TextView smallMsgView;

    /**
     * 确定按钮
     */
    private TextView btnConfirm;
    /**
     * 取消按钮
     */
    private TextView btnCancel;
    /**
     * 下标
     */
    private RelativeLayout subscriptLayout;
    /**
     * 下标详情
     */
    private TextView subscriptText;

    /**
     * Shown to the left of the text when showDialog is given an iconOrdinal from 1 to 5.
     */
    private ImageView iconView;

    /**
     * Confirm button for the one-button layout; it gets the same text and click listener as
     * btnConfirm.
     */
    private TextView btnConfirmSingle;

    /**
     * Holds btnConfirmSingle; shown in place of the two-button row when the cancel text is null.
     */
    private LinearLayout singleBtnLayout;

    /**
     * 宽度权重.默认为9/10，宽度上取9份
     */
    private int widthWeight = 9;

    private Context context;

    public CustomDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * widthWeight is counted in tenths of the screen size, so 8 gives a dialog 8/10 as wide.
     */
    public CustomDialog(Context context, int widthWeight) {
        super();
        this.context = context;
        this.widthWeight = widthWeight;
    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        // isShowing already returns false when no dialog has been created, so this is a no-op
        // before showDialog.
        if (this.isShowing()) {
            this.dialog.dismiss();
        }

    }

    /**
     * 设置dialog内按钮文字大小
     *
     * @param size
     */
    public void setButtonTextSize(int size) {
        // btnConfirmSingle is set in the same showDialog call as btnConfirm, so a non-null
        // btnConfirm means both exist.
        if (btnConfirm != null) {
            btnConfirm.setTextSize(size);
            btnConfirmSingle.setTextSize(size);
        }

        if (btnCancel != null) {
            btnCancel.setTextSize(size);
        }

    }

    /**
     * 设置文本display
     *
     * @param msgGravity      Gravity类常量
     * @param smallMsgGravity Gravity类常量
     */
    public void setTextGravity(int msgGravity, int smallMsgGravity) {
        // Passing -1 for either argument leaves that view's gravity unchanged.
        if (msgView != null && msgGravity != -1) {
            msgView.setGravity(msgGravity);
        }
        if (smallMsgView != null && smallMsgGravity != -1) {
            smallMsgView.setGravity(smallMsgGravity);
        }
    }

    /**
     * 设置dialog关闭的listener
     *
     * @param listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Does nothing before showDialog has created the dialog.
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * 设置按键监听
     *
     * @param listener
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        // Requires showDialog to have run, since dialog is used without a null check.
        dialog.setOnKeyListener(listener);
    }

    /**
     * 设置文字中显示其它样式（可点击文字 跳转他处）
     *
     * @param msg
     */
    public void setMsg(SpannableStringBuilder msg) {
        if (msg != null && msgView != null) {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(msg);
        }
    }

    /**
     * 设置消息文字的点击事件
     *
     * @param listener
     */
    public void setMsgClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so this cannot remove a listener that is already set.
        if (listener != null) {
            msgView.setOnClickListener(listener);
        }
    }

    /**
     * 设置下部文案
     *
     * @param msg
     */
    public void setSubscript(String msg) {
        // Null or empty text hides the whole subscript layout, not just the text view.
        if (msg != null && msg.length() > 0) {
            subscriptText.setText(msg);
            subscriptLayout.setVisibility(View.VISIBLE);
        } else {
            subscriptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置小一点的文案
     *
     * @param msg
     * @param textSizePx
     */
    public void setSmallMsg(String msg, int textSizePx) {
        if (msg != null && msg.length() > 0) {
            smallMsgView.setText(msg);
            // 0 keeps the size from the layout; any other value goes to TextView.setTextSize,
            // which reads it in sp units.
            if (textSizePx != 0) {
                smallMsgView.setTextSize(textSizePx);
            }
            smallMsgView.setVisibility(View.VISIBLE);
        } else {
            smallMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建并显示dialog，设置确定和取消按钮
     *
     * @param msg         提示信息
     * @param confirm     确定
     * @param cancel      取消
     * @param iconOrdinal 是否显示icon ，及显示icon图片种类（0为不显示）
     */
    public void showDialog(String msg, String confirm, String cancel, int iconOrdinal) {
        if (context != null) {
            // Each call replaces the previous dialog; the old one is not dismissed here.
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            try {
                // The dialog is shown before its content is set so that AlertDialog has built its
                // own content first and setContentView below replaces it; any failure to show is
                // ignored and setup continues.
                dialog.show();
            } catch (Exception e) {
            }
            Window window = dialog.getWindow();
            window.setContentView(R.layout.customdialog);
            try {
                // 按宽度权重设置dialog宽度
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // Division comes first, so the result is truncated: a screen value of 1085 with
                // weight 9 gives 1085 / 10 = 108, then 108 × 9 = 972.
                p.width = CommonUtils.getScreenSize(context, 0) / 10 * widthWeight;
                dialog.getWindow().setAttributes(p);
            } catch (Exception e) {
            }
            msgView = (TextView) window.findViewById(R.id.dialog_msg);
            smallMsgView = (TextView) window.findViewById(R.id.dialog_small_msg);
            btnConfirm = (TextView) window.findViewById(R.id.dialog_btn_confirm);
            btnCancel = (TextView) window.findViewById(R.id.dialog_btn_cancel);
            btnConfirmSingle = (TextView) window.findViewById(R.id.dialog_btn_confirm_single);
            subscriptText = (TextView) window.findViewById(R.id.dialog_subscript_text);
            iconView = (ImageView) window.findViewById(R.id.dialog_icon);
            singleBtnLayout = (LinearLayout) window.findViewById(R.id.dialog_btn_confirm_single_layout);
            subscriptLayout = (RelativeLayout) window.findViewById(R.id.dialog_subscript_layout);

            // Null or empty text hides the main message view.
            if (msg != null && msg.length() > 0) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(msg);
            } else {
                msgView.setVisibility(View.GONE);
            }

            // Null confirm text hides the two-button confirm; empty text keeps the layout's
            // default label on both confirm buttons.
            if (confirm == null) {
                btnConfirm.setVisibility(View.GONE);
            } else {
                if (confirm.length() > 0) {
                    btnConfirm.setText(confirm);
                    btnConfirmSingle.setText(confirm);
                }
            }
            // Null cancel text switches to the one-button layout; empty text changes no visibility
            // or label, so the layout's defaults stand.
            if (cancel == null) {
                btnCancel.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
                singleBtnLayout.setVisibility(View.VISIBLE);
            } else {
                if (cancel.length() > 0) {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    singleBtnLayout.setVisibility(View.GONE);
                    btnCancel.setText(cancel);
                }
            }
            // Default cancel behaviour; setCancelClickListener overrides it.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Ordinals 1 to 5 each pick a drawable and left-align both texts; 0 hides the icon and
            // centres the texts; any other value leaves the icon and gravity as the layout defines
            // them.
            if (iconOrdinal == 0) {
                iconView.setVisibility(View.GONE);
                setTextGravity(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL);
            } else if (iconOrdinal == 1) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.dialog_icon_shake);
                setTextGravity(Gravity.LEFT, Gravity.LEFT);
            } else if (iconOrdinal == 2) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.dialog_icon_dati);
                setTextGravity(Gravity.LEFT, Gravity.LEFT);
            } else if (iconOrdinal == 3) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.dialog_icon_taobao);
                setTextGravity(Gravity.LEFT, Gravity.LEFT);
            } else if (iconOrdinal == 4) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.dialog_icon_task);
                setTextGravity(Gravity.LEFT, Gravity.LEFT);
            } else if (iconOrdinal == 5) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.dialog_icon_open_hongbao);
                setTextGravity(Gravity.LEFT, Gravity.LEFT);
            }
        }
    }

    /**
     * 设置dialog是否可以点击返回键取消
     *
     * @param cancelable
     */
    public void setCancelable(boolean cancelable) {
        // Requires showDialog to have run.
        dialog.setCancelable(cancelable);
    }

    /**
     * 设置点击dialog以外是否让此dialog消失
     *
     * @param cancelable
     */
    public void setCanceledOnTouchOutside(boolean cancelable) {
        // Requires showDialog to have run; showDialog itself turns this on.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public boolean isShowing() {
        // False before showDialog has been called.
        return dialog != null ? dialog.isShowing() : false;

    }

    /**
     * 设置第二种文案（可带样式）
     *
     * @param msg
     */
    public void setSmallMsgSpannable(SpannableStringBuilder msg) {
        // Unlike setSmallMsg, this checks smallMsgView for null, so it is a no-op before
        // showDialog.
        if (msg != null && msg.length() > 0 && smallMsgView != null) {
            smallMsgView.setText(msg);
            smallMsgView.setVisibility(View.VISIBLE);
        } else if (smallMsgView != null) {
            smallMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * 增加 第二种文案 的点击事件
     *
     * @param listener
     */
    public void setSmallMsgClickListener(View.OnClickListener listener) {
        if (listener != null) {
            smallMsgView.setOnClickListener(listener);
        }
    }

    /**
     * Set on both confirm buttons so the listener works with either layout; neither one dismisses
     * the dialog unless the listener does.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
        btnConfirmSingle.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        // Replaces the default listener that dismisses the dialog.
        btnCancel.setOnClickListener(listener);
    }
}

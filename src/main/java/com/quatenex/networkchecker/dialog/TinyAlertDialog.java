/*
 * A small alert dialog built through its inner Builder, which inflates one fixed layout in its
 * constructor and keeps references to its icon, title, message and two button views. The chained
 * setters write straight into those views and store the button listeners. create() then attaches
 * the click handlers, sets the content view and the cancel behaviour, and returns the one dialog
 * instance. Each button dismisses the dialog first and then calls the caller's listener, if one
 * was given.
 */
package com.quatenex.networkchecker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenex.networkchecker.R;

public class TinyAlertDialog extends Dialog {

    /**
     * Private, so instances come only from Builder, which always passes the tinyDialog style.
     */
    private TinyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private View mLayout;
        /**
         * The Builder creates this instance once in its constructor, and every create() call hands
         * back the same one.
         */
        private TinyAlertDialog mDialog;
        private ImageView mIcon;
        private TextView mTitle;
        private TextView mMessage;
        private TextView mButtonCancel;
        private TextView mButtonEnsure;
        private View.OnClickListener mCancelButtonClickListener;
        private View.OnClickListener mEnsureButtonClickListener;

        public Builder(Context context) {
            mDialog = new TinyAlertDialog(context, R.style.tinyDialog);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //1.layout 引入窗口
            mLayout = layoutInflater.inflate(R.layout.tiny_dialog_new_layout, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mIcon = mLayout.findViewById(R.id.tiny_dialog_alert_icon);
            mTitle = mLayout.findViewById(R.id.tiny_dialog_alert_title);
            mMessage = mLayout.findViewById(R.id.tiny_dialog_alert_content);
            mButtonCancel = mLayout.findViewById(R.id.tiny_dialog_alert_cancel);
            mButtonEnsure = mLayout.findViewById(R.id.tiny_dialog_alert_ensure);
        }

        public Builder setIcon(int ResId) {
            mIcon.setImageResource(ResId);
            return this;
        }
        public Builder setIcon(Bitmap bitBmap) {
            mIcon.setImageBitmap(bitBmap);
            return this;
        }
        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage.setText(message);
            return this;
        }

        public Builder setCancelButton(String name, View.OnClickListener listener) {
            // A null or empty name hides the cancel button. In that case any listener stored by an
            // earlier call is kept.
            if (TextUtils.isEmpty(name)) {
                mButtonCancel.setVisibility(View.GONE);
            } else {
                mButtonCancel.setVisibility(View.VISIBLE);
                mButtonCancel.setText(name);
                mCancelButtonClickListener = listener;
            }
            return this;
        }

        /**
         * Unlike the cancel button, visibility is never changed here. The listener is stored even
         * when null, and create() then only dismisses.
         */
        public Builder setEnsureButton(String name, View.OnClickListener listener) {
            mButtonEnsure.setText(name);
            mEnsureButtonClickListener = listener;
            return this;
        }

        // 能够取消，点击外部不关闭
        public TinyAlertDialog create() {
            // Listeners are read from the fields when the click happens, so the latest setter
            // values apply.
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the caller's listener runs, so it is already
                    // closed when that listener executes.
                    mDialog.dismiss();
                    if (mCancelButtonClickListener != null) {
                        mCancelButtonClickListener.onClick(v);
                    }
                }
            });

            mButtonEnsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mEnsureButtonClickListener != null) {
                        mEnsureButtonClickListener.onClick(v);
                    }
                }
            });

            // The same mLayout given to addContentView is set again here, so the inflated views
            // found in the constructor are the ones shown.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}

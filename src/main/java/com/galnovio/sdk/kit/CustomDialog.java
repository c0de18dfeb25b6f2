/*
 * Wraps an AlertDialog with a custom layout that holds a title, a message and two buttons, and
 * routes both button presses and cancellation to one CustomClickListener. The constructor shows
 * the dialog before filling its window. setOnClickListener has to be called before any button
 * press or cancel, because every handler calls the listener field directly.
 */
package com.galnovio.sdk.kit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

public class CustomDialog {
    private final AlertDialog dialog;
    private Context context;
    private TextView titleTV;
    private TextView messageTV;
    private Button positiveBtn;
    private Button negativeBtn;
    private CustomClickListener customClickListener;

    public CustomDialog(Context context, boolean cancelable) {
        this.context = context;
        // The dialog is shown here, so constructing a CustomDialog displays it immediately.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                customClickListener.cancelClick();
            }
        });
        // The cancelable flag only governs touches outside the dialog; Back can still cancel it
        // and so reach cancelClick.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // The window takes the full width and a height that wraps the layout set on the next line.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(BaseUtils.get_R_Layout(context, "gfan_custom_dialog_layout"));
        titleTV = (TextView) window.findViewById(BaseUtils.get_R_id(context, "tv_dialog_title"));
        messageTV = (TextView) window.findViewById(BaseUtils.get_R_id(context, "tv_dialog_message"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                customClickListener.cancelClick();
            }
        });
        positiveBtn = (Button) window.findViewById(BaseUtils.get_R_id(context, "btn_positive"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customClickListener.positiveClick();
            }
        });
        negativeBtn = (Button) window.findViewById(BaseUtils.get_R_id(context, "btn_negative"));
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customClickListener.negativeClick();
            }
        });

    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setTitle(String title) {
        // A null title leaves the current text unchanged rather than clearing it.
        if(title!=null) titleTV.setText(title);
    }

    public void setMessage(String message) {
        if(message!=null) messageTV.setText(message);

    }

    public interface CustomClickListener {
        void positiveClick();

        void negativeClick();

        void cancelClick();
    }

    /**
     * This replaces any earlier listener; all three callbacks read the field at event time, so it
     * may be set after construction as long as it comes before the user interacts.
     */
    public void setOnClickListener(CustomClickListener clickListener) {
        this.customClickListener = clickListener;
    }
}

/*
 * Two-button dialog for the quick order setting. The constructor inflates the layout and routes
 * both buttons to onClick; setCancel and setConfirm set each button's text and listener and return
 * the dialog for chaining. A click calls the matching listener, if any, and then dismisses the
 * dialog either way.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.R;

/**
 * The quick order's setting dialog: a cancel and a confirm button, each with its text and
 * listener; either button closes the dialog after calling its listener.
 */
public class QuickOrderDialog extends Dialog implements View.OnClickListener {
    private TextView cancel, confirm;
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    public QuickOrderDialog(Context context) {
        super(context);
        setContentView(R.layout.ord_quick_order_dialog);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * Returns this so the caller can chain setCancel and setConfirm and then show().
     */
    public QuickOrderDialog setCancel(String text, IOnCancelListener listener) {
        cancel.setText(text);
        cancelListener = listener;
        return this;
    }

    public QuickOrderDialog setConfirm(String text, IOnConfirmListener listener) {
        confirm.setText(text);
        confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The listener runs while the dialog is still open and gets it as argument;
                // dismiss follows after either branch.
                if (cancelListener != null) cancelListener.onCancel(this);
                break;
            case R.id.confirm:
                if (confirmListener != null) confirmListener.onConfirm(this);
                break;
        }
        // Without a listener the button just closes the dialog.
        dismiss();
    }

    public interface IOnCancelListener {
        void onCancel(QuickOrderDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(QuickOrderDialog dialog);
    }
}

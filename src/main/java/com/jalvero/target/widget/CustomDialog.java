/*
 * Factory for two-button BaseDialogs. The titled overload builds the same dialog through the
 * untitled one and then adds a title, so both share the content, button colours and listener
 * setup.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jalvero.target.base.BaseDialog;

/**
 * Builds the app's BaseDialogs: a content view, a negative and a positive button.
 */
public class CustomDialog {

    public static BaseDialog createNormalDialog(Context context, View content, String negative, String positive,
                                                BaseDialog.OnDialogItemClickListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        // The caller's view becomes the dialog body.
        dialog.addContentView(content);
        dialog.addNegativeButton(negative, new ColorDrawable(Color.DKGRAY));
        // The positive button gets a fixed dark green background and the negative button dark
        // grey, matching the dialog's two-choice layout.
        dialog.addPositiveButton(positive, new ColorDrawable(Color.rgb(0x2E, 0x7D, 0x32)));
        dialog.setListener(listener);
        return dialog;
    }

    public static BaseDialog createNormalDialog(Context context, View content, String title, String negative,
                                                String positive, BaseDialog.OnDialogItemClickListener listener) {
        // Delegating keeps button setup in one place; only the title differs.
        BaseDialog dialog = createNormalDialog(context, content, negative, positive, listener);
        dialog.setDialogTitle(title);
        return dialog;
    }
}

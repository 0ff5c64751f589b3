/*
 * Base for dialogs whose content comes from a layout id that the subclass supplies. inflateDialog
 * builds both the view and the AlertDialog, and it must run before getView, getDialog, show or
 * dismiss, because until then they work with null.
 */
package com.fenlenor.studio.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog {

    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View view;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public void inflateDialog() {
        // The layout is inflated with no parent view.
        this.view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        this.builder = new AlertDialog.Builder(this.context);
        this.builder.setView(this.view);
        this.dialog = this.builder.create();
    }

    public AlertDialog getDialog() {
        return this.dialog;
    }

    public View getView() {
        return this.view;
    }

    public abstract int getLayoutId();

    public void show() {
        this.dialog.show();
    }

    public void dismiss()  {
        this.dialog.dismiss();
    }

}

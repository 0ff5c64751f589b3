/*
 * Dialog that inflates the detail layout and shows itself inside the constructor, so a click
 * listener for the yes button can be attached right after creating it.
 */
package com.fenlenor.studio.dialog;

import android.content.Context;
import android.view.View;

import dev.mixaudio.withVideo.mixer.R;

public class DetailDialog extends BaseDialog {

    public DetailDialog(Context context) {
        super(context);
        inflateDialog();
        show();
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        getView().findViewById(R.id.btn_yes_detail).setOnClickListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detail;
    }
}

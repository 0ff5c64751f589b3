/*
 * Shows a name-entry dialog titled by the caller and filled in with a suggested file name, and
 * sends the result to a FileNameListener. Creating it only stores the arguments; inflateDialog
 * must be called next to build the view, attach the OK and cancel handlers, and show it. Each OK
 * tap produces exactly one of onEmptyName, onNameExists or onSave.
 */
package com.fenlenor.studio.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlenor.studio.callback.FileNameListener;
import com.fenlenor.studio.util.FileUtils;

import dev.mixaudio.withVideo.mixer.R;

public class SaveFileDialog2 extends BaseDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private FileNameListener listener;

    private TextView saveView;
    private EditText nameEdit;
    private String fileName = null;
    private String title = null;
    private int position;

    public SaveFileDialog2(Context context, FileNameListener listener, String fileName, String title) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * Calls the base inflation first so that getView and getDialog are set. It then puts the
     * cursor after the prefilled text and requests a visible soft keyboard when the dialog has a
     * window.
     */
    @Override
    public void inflateDialog() {
        super.inflateDialog();
        saveView = getView().findViewById(R.id.save);
        saveView.setText(title);
        nameEdit = getView().findViewById(R.id.edt_name_file);
        nameEdit.setText(fileName);
        nameEdit.setSelection(nameEdit.getText().length());
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(this::onOkClicked);
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(this::onCancelClicked);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }

    private void onOkClicked(View view) {
        saveFile();
    }

    private void onCancelClicked(View view) {
        cancel();
    }

    /**
     * Dismisses before checking anything, so the dialog is gone whichever callback fires. The name
     * is trimmed and tested for emptiness before any file lookup. Example: "   " becomes "" and
     * triggers onEmptyName, while " take2 " becomes "take2" and goes on to the existence check.
     */
    private void saveFile() {
        dismiss();
        String nameFile = nameEdit.getText().toString().trim();
        if (nameFile.isEmpty()){
            listener.onEmptyName();
            return;
        }
        if (FileUtils.fileExists(nameFile)){
            listener.onNameExists();
            return;
        }
        this.listener.onSave(nameEdit.getText().toString().trim());
    }

    private void cancel() {
        this.listener.onCancel();
        return;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_file;
    }

}

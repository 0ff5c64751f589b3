/*
 * Asks the user for a file name in a dialog that starts with a suggested name and a caller-given
 * title, then reports the result through a FileNameListener. The constructor only stores its
 * arguments; the caller must then call inflateDialog, which wires up both buttons and shows the
 * dialog. OK leads to exactly one listener method, and cancel leads to onCancel.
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

public class SaveFileDialog extends BaseDialog {


    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private FileNameListener listener;

    private TextView saveView;
    private EditText nameEdit;
    private String fileName = null;
    private String title = null;
    private int position;

    public SaveFileDialog(Context context, FileNameListener listener, String fileName, String title) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * The base inflation must come first, because getView and getDialog are null before it. The
     * cursor is placed at the end of the prefilled name, and the keyboard is asked to appear when
     * a window exists.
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
     * The dialog closes before validation, so every outcome leaves it dismissed. The empty check
     * comes first, so a blank name never reaches FileUtils.fileExists. Example: "  clip  " is
     * trimmed to "clip", checked, and passed to onSave if nothing with that name exists.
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

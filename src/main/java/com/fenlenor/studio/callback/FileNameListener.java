package com.fenlenor.studio.callback;

/**
 * One OK tap ends in one of the first three; cancel calls onCancel.
 */
public interface FileNameListener {

    void onEmptyName();

    void onSave(String name);

    void onNameExists();

    void onCancel();

}

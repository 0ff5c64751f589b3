package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the app maker's rate dialog (not served by any registry): a plain dialog that asks
 * for a rating; neither button leaves the app.
 */
public class h extends DialogFragment {
    public static final String TAG = "rate_dialog";

    public static void a(FragmentManager fragmentManager) {
        new h().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Rate this app")
                .setMessage("Do you enjoy this app? Please rate it.")
                .setPositiveButton("Rate", null)
                .setNegativeButton("Not now", null)
                .create();
    }
}

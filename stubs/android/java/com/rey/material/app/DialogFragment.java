/* Stand-in for rey5137's material DialogFragment (see Dialog): shows the dialog its Builder makes. */
package com.rey.material.app;

import android.os.Bundle;

public class DialogFragment extends android.support.v4.app.DialogFragment {
    private Dialog.Builder builder;

    public static DialogFragment newInstance(Dialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder.build(getActivity(), this);
    }
}

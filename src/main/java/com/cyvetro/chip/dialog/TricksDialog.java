/*
 * Shows a trick's title, message and optional icon in an untitled dialog that its button closes;
 * the values come only from the three setters and are read when the view is created.
 */
package com.cyvetro.chip.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.R;

/**
 * Shows one trick: its title, icon and how to do it. Set the three values before show().
 */
public class TricksDialog extends DialogFragment {
    private String title;
    private String message;
    private Integer iconId;

    /**
     * Calling the setters after the view exists does not change what is shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before the dialog gets its content view, which DialogFragment sets after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.chip_tricks_dialog, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.text_msg)).setText(message);
        // With no icon id, the image the layout defines is kept; a null title or message shows
        // empty text.
        if (iconId != null) {
            ((ImageView) view.findViewById(R.id.popup_img)).setImageResource(iconId);
        }

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}

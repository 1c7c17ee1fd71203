package com.cyvetro.chip.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.S130NetworkManager;

/**
 * Pairs an accessory by closeness: Pair lets the robot pair with the accessory nearest to it
 * for as long as the dialog is open. The connected-device list then gets the new accessory
 * through its connection reports. Closing turns closeness pairing off again and asks for the
 * accessory list.
 */
public class PairDialog extends DialogFragment {
    private boolean isPairing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.chip_pair_dialog, container, false);
        final TextView textMsg = (TextView) view.findViewById(R.id.text_msg);

        view.findViewById(R.id.btn_pair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPairing = true;
                S130NetworkManager.getInstance().setRssiPairAccessoryOnOff(true);
                view.setEnabled(false);
                textMsg.setText(R.string.pair_dialog_pairing);
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isPairing) {
            isPairing = false;
            // Back to the settings that the connected-device page asks for: connection reports
            // on, closeness pairing off.
            S130NetworkManager.getInstance().setUpdateConnectionInfoOnOff(true);
            S130NetworkManager.getInstance().setRssiPairAccessoryOnOff(false);
            S130NetworkManager.getInstance().getConnectedAccessoryList(true);
        }
    }
}

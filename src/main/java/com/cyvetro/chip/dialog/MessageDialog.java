/*
 * Shows a dialog with one randomly drawn message and an action button whose reaction depends on
 * the draw. onCreateView stores the drawn position in messageIndex, and getMessageType maps that
 * position to a reaction code. The click handler then sends bodycon or sound commands to every
 * connected robot, opens the food screen, or only closes. The action and close buttons both notify
 * the listener, if set, before dismissing.
 */
package com.cyvetro.chip.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.BaseViewFragment;
import com.cyvetro.chip.fragment.FoodFragment;
import com.cyvetro.chip.productpromo.ProductPromoHelper;
import com.cyvetro.chip.utils.ChipBodyconUtil;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;

import java.util.Random;

/**
 * The lint check is suppressed because of the Context constructor. When the system recreates this
 * fragment it uses the no-argument one, so context is null until onCreateView falls back to
 * getActivity.
 */
@SuppressLint("ValidFragment")
public class MessageDialog extends DialogFragment {
    Context context;

    /**
     * These codes only need to be distinct; getMessageType returns one and the click switch
     * branches on it.
     */
    private static final int MESSAGE_REACTION_BODYCON = 100;
    private static final int MESSAGE_REACTION_DISMISS = 101;
    private static final int MESSAGE_REACTION_FETCH = 102;
    private static final int MESSAGE_REACTION_VIDEO_MIP = 103;
    private static final int MESSAGE_REACTION_VIDEO_MIPOSAUR = 104;
    private static final int MESSAGE_REACTION_FOOD = 105;

    public interface MessageDialogListener {
        void dismissDialog();
    }
    public MessageDialogListener messageDialogListener;

    /**
     * -1 until onCreateView draws a message; the reaction depends on this position, not on the
     * text shown.
     */
    private int messageIndex = -1;
    private String adsLink;

    @SuppressLint("ValidFragment")
    public MessageDialog(Context context) {
        this.context = context;
    }

    public MessageDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Covers recreation through the no-argument constructor.
        if (context == null) {
            context = getActivity();
        }
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title

        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);//make the activity background transparency

        View view = inflater.inflate(R.layout.chip_msg_dialog, container);

        TextView txtMsg = (TextView) view.findViewById(R.id.text_msg);

        // There are eighteen entries, and the same text can sit at more than one position.
        // message_1 at index 0 makes the robots dance, but at index 9 it plays the lick sound.
        int[] messages = {R.string.message_1, R.string.message_2, R.string.message_3,
                R.string.message_4, R.string.message_5, R.string.message_6, R.string.message_7,
                R.string.message_8, R.string.message_8, R.string.message_1, R.string.message_2,
                R.string.message_11, R.string.message_12, R.string.message_13, R.string.message_14,
                R.string.message_15, R.string.message_16, R.string.message_17};

        Random random = new Random();
        // nextInt(18) returns 0 to 17 inclusive, each equally likely.
        messageIndex = random.nextInt(messages.length);
        txtMsg.setText(BaseViewFragment.getFragmentActivity().getResources().getString(messages[messageIndex]));

        DimmableButton btnAction = (DimmableButton) view.findViewById(R.id.btn_action);
        // context must be a FragmentActivity, or this cast throws. The layout found is where the
        // promo is shown.
        final PercentRelativeLayout layout = (PercentRelativeLayout) ((FragmentActivity)context).findViewById(R.id.view_base);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Within BODYCON, the index picks the reaction. Index 0 dances on every connected
                // robot, 1 and 2 play yoga, 15 plays the fart sound, and 8, 9 and 16 fall through
                // to the lick sound.
                int action = getMessageType(messageIndex);
                switch (action) {
                    case MESSAGE_REACTION_BODYCON:
                        Log.i("", "MESSAGE_REACTION_BODYCON");

                        if(messageIndex == 0) {
                            for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                                robot.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconDanceBase.getValue());
                            }
                        } else if (messageIndex == 1 || messageIndex == 2) {
                            ChipBodyconUtil.getInstance().playYogaBodycon();
                        } else if (messageIndex == 15) {
                            for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                                robot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_DOG_FART_1_A34);
                            }
                        } else {
                            for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                                robot.chipPlaySound(ChipCommandValues.kChipSoundFileValue.kChipSoundFile_CHIP_DOG_LICK_1);
                            }
                        }

                        break;
                    // Sets the promo page and shows it once over the base layout.
                    case MESSAGE_REACTION_VIDEO_MIP:
                        Log.i("", "MESSAGE_REACTION_VIDEO");
                        adsLink = "https://ads.example/product_promo_mip.html";
                        ProductPromoHelper.shareInstance().setURL(adsLink);
                        ProductPromoHelper.shareInstance().showOnce(layout, context);
                        break;
                    case MESSAGE_REACTION_VIDEO_MIPOSAUR:
                        adsLink = "https://ads.example/product_promo_miposaur.html";
                        ProductPromoHelper.shareInstance().setURL(adsLink);
                        ProductPromoHelper.shareInstance().showOnce(layout, context);
                        break;
                    // Index 4 sends the fetch bodycon to every connected robot.
                    case MESSAGE_REACTION_FETCH:
                        Log.i("", "MESSAGE_REACTION_FETCH");
                        for (ChipRobot robot : ChipRobotFinder.getInstance().getmChipRobotConnectedList()) {
                            robot.chipPlayBodycon(ChipCommandValues.kChipBodyconType.kChipBodyconWatchFetch.getValue());
                        }
                        break;
                     // Indexes 10 and 14 replace the main content with the food screen.
                     case MESSAGE_REACTION_FOOD:
                         Log.i("", "MESSAGE_REACTION_FOOD");
                         FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new FoodFragment(), R.id.view_id_content,true);
                         break;
                    // Indexes 3, 5, 6, 7, 11, 12, 13 and 17 map to the dismiss code and only close
                    // the dialog.
                    default:
                        break;
                }

                // The listener hears about the close before the dialog dismisses itself.
                if (messageDialogListener != null) {
                    messageDialogListener.dismissDialog();
                }

                MessageDialog.this.dismiss();
            }
        });

        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same notify-then-dismiss order as the action button, with no reaction.
                if (messageDialogListener != null) {
                    messageDialogListener.dismissDialog();
                }

                MessageDialog.this.dismiss();
            }
        });

        return view;
    }

    /**
     * Maps a drawn position to a reaction code. For example, 4 gives FETCH, 14 gives FOOD, 8 gives
     * BODYCON, and 3 falls to the default, DISMISS.
     */
    private int getMessageType(int messageIndex) {
        int messageType = MESSAGE_REACTION_DISMISS;
        switch (messageIndex) {
            case 0:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 1:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 2:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 4:
                messageType = MESSAGE_REACTION_FETCH;
                break;
            case 8:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 9:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 15:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 16:
                messageType = MESSAGE_REACTION_BODYCON;
                break;
            case 14:
                messageType = MESSAGE_REACTION_FOOD;
                break;
            case 10:
                messageType = MESSAGE_REACTION_FOOD;
                break;
            default:
                messageType = MESSAGE_REACTION_DISMISS;
                break;
        }
        return messageType;
    }

    /**
     * The field is also public, so a caller may set it directly; a null listener is skipped on
     * close.
     */
    public void setMessageDialogListener(MessageDialogListener messageDialogListener) {
        this.messageDialogListener = messageDialogListener;
    }
}

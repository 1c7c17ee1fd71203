/*
 * Shows a popup with a title, a long or short message, an optional image, and close, OK and yes/no
 * buttons. Callers configure it through the constructors and setters before it is shown.
 * onCreateView inflates the layout, routes each button press to the shared static listener and
 * applies the stored flags. Every configuration field is written to the Bundle in
 * onSaveInstanceState and read back in onCreate, so a recreated fragment rebuilds the same view.
 * The setOkBtnHidden-style setters change only fields read in onCreateView, while the
 * hiddenOkBtn-style methods act on views that exist only after onCreateView.
 */
package com.cyvetro.chip.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DimmableButton;

@SuppressLint("ValidFragment")
public class PopupDialog extends DialogFragment {

    /**
     * Being static, one listener is shared by every PopupDialog instance: setting it on any dialog
     * replaces it for all of them, and it stays set after a dialog is dismissed.
     */
    public static PopupDialogListener popupDialogListener;

    /**
     * title and content are string resource ids resolved by getString in setTitle and setContent.
     * They must hold valid ids before onCreateView runs, because that method resolves them
     * unconditionally.
     */
    int title;
    int content;
    boolean isShortContent = false;
    /**
     * Drawable resource id for the image; onCreateView hides the image view when this is 0 or
     * below.
     */
    int imageName = 0;
    ImageView imgView;
    TextView titleView;
    TextView contentTextView;
    TextView shortContent;
    View view;
    ImageView btnClose;
    DimmableButton btnOk;

    LinearLayout okBtnLayout;
    LinearLayout yesNoBtnLayout;

    public enum POPUP_TYPE  {
        POPUP_TYPE_FIRMWARE_BLE,
        POPUP_TYPE_SW17,
        POPUP_TYPE_SW18,
        POPUP_TYPE_WAIT_FINISH,
        POPUP_TYPE_VR_FINISH,
        POPUP_TYPE_FIRMWARE_NUV,
        POPUP_TYPE_VR_LANGUAGE,
        POPUP_TYPE_FOOD_ICON,
        POPUP_TYPE_ENERGY_ICON,
        POPUP_TYPE_BALL_ICON,
        POPUP_TYPE_OTHER
    }
    public POPUP_TYPE popupType;

    /**
     * These flags are read only in onCreateView, so changing them after the view exists has no
     * visible effect until the view is rebuilt.
     */
    public boolean isOkBtnHidden, isCloseBtnHidden, isYesNoBtnHidden;
    public boolean isShowImage;

    /**
     * The framework recreates fragments through the no-argument constructor, which is why every
     * value set here is also saved to and restored from the Bundle.
     */
    @SuppressLint("ValidFragment")
    public PopupDialog(int title, int content, boolean shortContent, int image) {
        this.title = title;
        this.content = content;
        isShortContent = shortContent;
        imageName = image;
    }

    public PopupDialog(int title, int content, boolean shortContent) {
        this.title = title;
        this.content = content;
        isShortContent = shortContent;
    }

    public PopupDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; on first creation the values set by the
        // constructor and setters are kept.
        if (savedInstanceState != null) {
            title = savedInstanceState.getInt("title");
            content = savedInstanceState.getInt("content");
            isShortContent = savedInstanceState.getBoolean("isShortContent");
            imageName = savedInstanceState.getInt("imageName");
            isOkBtnHidden = savedInstanceState.getBoolean("isOkBtnHidden");
            isCloseBtnHidden = savedInstanceState.getBoolean("isCloseBtnHidden");
            isYesNoBtnHidden = savedInstanceState.getBoolean("isYesNoBtnHidden");
            isShowImage = savedInstanceState.getBoolean("isShowImage");
            popupType = (POPUP_TYPE) savedInstanceState.getSerializable("popupType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", title);
        outState.putInt("content", content);
        outState.putBoolean("isShortContent", isShortContent);
        outState.putInt("imageName", imageName);
        outState.putBoolean("isOkBtnHidden", isOkBtnHidden);
        outState.putBoolean("isCloseBtnHidden", isCloseBtnHidden);
        outState.putBoolean("isYesNoBtnHidden", isYesNoBtnHidden);
        outState.putBoolean("isShowImage", isShowImage);
        outState.putSerializable("popupType", popupType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the system title bar and makes the window background transparent, so only the
        // inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = inflater.inflate(R.layout.chip_popup_dialog,container );
        // Kept so setTitle and setContent can reach resources through it; both need onCreateView
        // to have run first.
        this.view = view;

        titleView = (TextView)view.findViewById(R.id.title);
        contentTextView = (TextView)view.findViewById(R.id.text_msg);
        shortContent = (TextView)view.findViewById(R.id.short_text_msg);
        imgView = (ImageView)view.findViewById(R.id.popup_img);

        okBtnLayout = (LinearLayout)view.findViewById(R.id.dialog_ok_layout);
        yesNoBtnLayout = (LinearLayout)view.findViewById(R.id.dialog_yes_no_layout);

        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button notifies the listener when one is set, then dismisses in every
                // case.
                if(popupDialogListener != null)  {
                    popupDialogListener.popupDialogClose();
                }
                dismiss();
            }
        });

        btnOk = (DimmableButton) view.findViewById(R.id.btn_action);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike close, OK, Yes and No dismiss only when a listener is set; with none, the
                // press does nothing.
                if(popupDialogListener != null) {
                    popupDialogListener.popupDialogOkPress();
                    dismiss();
                }
            }
        });

        DimmableButton yesBtn = (DimmableButton) view.findViewById(R.id.btn_yes_action);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupDialogListener != null)  {
                    popupDialogListener.popupDialogYesPress();
                    dismiss();
                }
            }
        });

        DimmableButton noBtn = (DimmableButton) view.findViewById(R.id.btn_no_action);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupDialogListener != null)  {
                    popupDialogListener.popupDialogNoPress();
                    dismiss();
                }
            }
        });

        setTitle(this.title);
        // Short content uses the short text view and the image slot, while long content uses the
        // full text view with no image.
        if(this.isShortContent) {
            contentTextView.setVisibility(View.GONE);
            shortContent.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);

        } else {
            contentTextView.setVisibility(View.VISIBLE);
            shortContent.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
        }
        setContent(this.content, this.isShortContent);
        // This check can override the branch above. With isShortContent true and imageName 0, the
        // image made visible earlier is hidden again. With isShortContent false and an image id,
        // the drawable is set but the view stays GONE.
        if(this.imageName > 0 ) {
            imgView.setImageResource(this.imageName);
        } else {
            imgView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE, so a hidden button keeps its space and the rest of the
        // layout does not shift.
        if(isCloseBtnHidden) {
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
        }

        if(isOkBtnHidden) {
            btnOk.setVisibility(View.INVISIBLE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
        }

        if(isYesNoBtnHidden) {
            yesNoBtnLayout.setVisibility(View.INVISIBLE);
        } else {
            yesNoBtnLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Acts on the views directly and leaves isCloseBtnHidden unchanged, so onSaveInstanceState
     * does not record the change. It must be called after onCreateView, when btnClose has been
     * assigned.
     */
    public void hiddenCloseBtn(boolean hidden) {
        if (hidden) {
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
        }
    }
    public void hiddenOkBtn(boolean hidden) {
        if (hidden) {
            btnOk.setVisibility(View.INVISIBLE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
        }
    }
    public void hiddenYesNoBtn(boolean hidden) {
        if (hidden) {
            yesNoBtnLayout.setVisibility(View.INVISIBLE);
        } else {
            yesNoBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires view to be set, which happens in onCreateView.
     */
    public void setTitle(int titleKey) {
        titleView.setText(view.getResources().getString(titleKey));
    }

    /**
     * The parameter, not the isShortContent field, decides which text view receives the string.
     */
    public void setContent(int contentKey, boolean isShortContent)  {
        if(isShortContent) {
            shortContent.setText(view.getResources().getString(contentKey));
        } else {
            contentTextView.setText(view.getResources().getString(contentKey));
        }
    }

    /**
     * Implemented by the caller and stored in the static field; each method matches one button.
     */
    public interface PopupDialogListener {
        public void popupDialogOkPress();
        public void popupDialogYesPress();
        public void popupDialogNoPress();
        public void popupDialogClose();
    }

    public boolean isOkBtnHidden() {
        return isOkBtnHidden;
    }

    /**
     * Takes effect only if called before onCreateView reads the flag.
     */
    public void setOkBtnHidden(boolean okBtnHidden) {
        isOkBtnHidden = okBtnHidden;
    }

    public boolean isYesNoBtnHidden() {
        return isYesNoBtnHidden;
    }

    public void setYesNoBtnHidden(boolean yesNoBtnHidden) {
        isYesNoBtnHidden = yesNoBtnHidden;
    }

    public boolean isCloseBtnHidden() {
        return isCloseBtnHidden;
    }

    public void setCloseBtnHidden(boolean closeBtnHidden) {
        isCloseBtnHidden = closeBtnHidden;
    }

    public void setPopupType(POPUP_TYPE popupType) {
        this.popupType = popupType;
    }

    public POPUP_TYPE getPopupType() {
        return popupType;
    }

    /**
     * An instance method that writes the static field, so it affects every PopupDialog.
     */
    public void setPopupDialogListener(PopupDialogListener listener) {
        PopupDialog.popupDialogListener = listener;
    }
}

/*
 * Keeps one app-wide PopupUtil that owns at most one PopupDialog at a time. Each show call
 * dismisses and drops the previous dialog, then builds, configures and shows a new one under the
 * fragment tag "popupDialog". getDialog returns whichever dialog was shown last.
 */
package com.cyvetro.chip.utils;

import android.support.v4.app.FragmentManager;

import com.cyvetro.chip.dialog.PopupDialog;

public class PopupUtil {

	public static PopupUtil instance;
	PopupDialog dialog;
	
	public static PopupUtil getInstance() {
		if(instance == null){
			instance = new PopupUtil();
		}
		return instance;
	}
	
	/**
	 * Shorter overload that always hides the yes/no buttons by passing true.
	 */
	public void showPopupWithTitle(FragmentManager fragmentManager, int titleKey, int contentKey, int imgKey, PopupDialog.POPUP_TYPE popupType, PopupDialog.PopupDialogListener listener, boolean isCloseBtnHidden, boolean isOkBtnHidden){
		showPopupWithTitle(fragmentManager, titleKey, contentKey, imgKey, popupType, listener, isCloseBtnHidden, isOkBtnHidden, true);
	}
	
	public void showPopupWithTitle(FragmentManager fragmentManager, int titleKey, int contentKey, int imgKey, PopupDialog.POPUP_TYPE popupType, PopupDialog.PopupDialogListener listener, boolean isCloseBtnHidden, boolean isOkBtnHidden, boolean isYesNoHidden){
		
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		if(dialog == null){
			// An image is shown only when imgKey is positive, so 0 means no image.
			dialog = new PopupDialog(titleKey, contentKey, (imgKey > 0), imgKey);
			dialog.setPopupDialogListener(listener);
			dialog.setPopupType(popupType);
			dialog.setCloseBtnHidden(isCloseBtnHidden);
			dialog.setOkBtnHidden(isOkBtnHidden);
			dialog.setYesNoBtnHidden(isYesNoHidden);
			
			dialog.show(fragmentManager, "popupDialog");
		}
	}

	public PopupDialog getDialog(){
		return dialog;
	}

}

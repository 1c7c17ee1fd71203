/*
 * Shows a dialog that lists languages as a single-choice list of check boxes and applies the one
 * the user ticks. onCreateView builds the twelve-row list with the saved locale ticked, and
 * showLangList can swap in the five-row list. When a row is ticked, the adapter compares the
 * chosen language with the voice-recognition language reported by the first connected robot. If
 * they match, or no robot is connected, it saves and applies the locale and closes. If not, it
 * opens a popup whose OK path does the same and starts a voice-recognition upload, and whose close
 * path restores the saved row.
 */
package com.cyvetro.chip.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;
import com.cyvetro.chip.fragment.BackgroundUploadSpiFlashFragment;
import com.cyvetro.chip.fragment.BaseViewFragment;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.LangUtils;
import com.cyvetro.chip.utils.PopupUtil;
import com.cyvetro.chip.utils.Settings;

import java.util.Arrays;

public class LanguageDialog extends DialogFragment implements PopupDialog.PopupDialogListener {

    /**
     * Each constant's index is its position in locales and in langArr, for example DE is 1 and
     * locales[1] is "de". The voice check and vrLocaleIndexes reach locale codes only through
     * these numbers.
     */
    public enum LOCALE {
        //dont reorder this
        EN(0),
        DE(1),
        ES(2),
        FR(3),
        IT(4),
        JA(5),
        NL(6),
        SV(7),
        CN(8),
        FI(9),
        NB(10),
        DA(11);

        int index;

        LOCALE(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

    }

    //manage the listener
    private LanguageDialogFragmentListener languageDialogFragmentListener;

    /**
     * Codes stored through Settings, in the same order as langArr rows. The saved locale is found
     * with indexOf, which gives -1 for a code not listed here, and then no row is ticked.
     */
    public static final String[] locales = new String[]{"en", "de", "es", "fr", "it", "ja", "nl", "sv", "zh", "fi", "nn", "da"};
    // Position i here is the locales index for row i of the shorter list (vrLangArr).
    private static final int[] vrLocaleIndexes = new int[]{LOCALE.EN.getIndex(), LOCALE.DE.getIndex(), LOCALE.ES.getIndex(), LOCALE.FR.getIndex(), LOCALE.JA.getIndex()};
    private ListView lvlang;
    CustomAdapter customAdapter;
    /**
     * Rows of the full list; row i belongs to locales[i].
     */
    String[] langArr;
    /**
     * Rows of the short list; row i belongs to locales[vrLocaleIndexes[i]].
     */
    String[] vrLangArr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog's title feature has to be requested before its content is set, and a
        // DialogFragment sets that content from the view returned here.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title

        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);//make the activity background transparency

        View view = inflater.inflate(R.layout.chip_lang_dialog, container);

        langArr = new String[]{getString(R.string.language_en), getString(R.string.language_de), getString(R.string.language_es), getString(R.string.language_fr), getString(R.string.language_it),
                getString(R.string.language_ja), getString(R.string.language_nl), getString(R.string.language_sv), getString(R.string.language_zh), getString(R.string.language_fi),
                getString(R.string.language_nb), getString(R.string.language_da)};

        vrLangArr = new String[] {getString(R.string.language_en), getString(R.string.language_de), getString(R.string.language_es), getString(R.string.language_fr), getString(R.string.language_ja)};

        // An unsaved or unknown locale makes indexOf return -1, so the adapter starts with no
        // ticked row.
        String currentLang = Settings.getLocale(getActivity());
        lvlang = (ListView) view.findViewById(R.id.lang_list);
        lvlang.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        customAdapter = new CustomAdapter(getActivity(),
                langArr,
                Arrays.asList(locales).indexOf(currentLang));
        lvlang.setAdapter(customAdapter);

        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * True rebuilds the full list with the saved locale ticked. False shows the short list with
     * row 0 ticked whatever locale is saved. lvlang is assigned only in onCreateView, so this
     * needs the view to exist first.
     */
    public void showLangList(boolean isAppLangauge) {
        if (isAppLangauge) {
            String currentLang = Settings.getLocale(getActivity());
            customAdapter = new CustomAdapter(getActivity(), langArr, Arrays.asList(locales).indexOf(currentLang));
            lvlang.setAdapter(customAdapter);
            lvlang.invalidate();
        } else {
            customAdapter = new CustomAdapter(getActivity(), vrLangArr, 0);
            lvlang.setAdapter(customAdapter);
        }
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each tracked fragment is reloaded through the host activity's fragment manager so text
        // picks up a new locale. Language dialogs are skipped, so the one being dismissed is not
        // reloaded.
        for (int i = 0; i < FragmentHelper.fragments.size(); i++) {
            //reload fragments except LanguageDialog
            if (!(FragmentHelper.fragments.get(i).get() instanceof LanguageDialog)) {
                FragmentHelper.reloadFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                FragmentHelper.fragments.get(i).get());
            }
        }

    }

    /**
     * Binds an array of language names to rows and tracks one selected row. It is shared by both
     * lists, and getSelectedLocale tells them apart by which array it holds.
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;
        String[] items;
        /**
         * Row index into items; -1 means no row is ticked.
         */
        int selected_position = -1;
        /**
         * Set by popupDialogClose. It is cleared when the selected row is next bound in getView,
         * or by the next tick, which is then ignored. If no row matches selected_position, the
         * flag stays set and swallows one tick.
         */
        boolean isReset;

        public CustomAdapter(Context context, String[] items, int selectedPos) {
            super();
            this.context = context;
            this.items = items;
            this.selected_position = selectedPos;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelectedPosition() {
            return selected_position;
        }

        public void setSelectedPosition(int pos) {
            this.selected_position = pos;
        }

        public void setReset(boolean isReset) {
            this.isReset = isReset;
        }

        /**
         * Compares the array reference, not its contents, to pick the mapping. Row 4 gives "ja" in
         * the short list (through vrLocaleIndexes[4] = 5) but "it" in the full list.
         * selected_position must be a valid row, or the array lookup throws.
         */
        private String getSelectedLocale() {
            return items == vrLangArr ? locales[vrLocaleIndexes[selected_position]] : locales[selected_position];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final int pos = position;

            // Reuses a recycled row view when the list supplies one, and inflates a new one
            // otherwise.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.lang_list_item, null);
            }
            TextView txt = (TextView) v.findViewById(R.id.text);
            final CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkbox);
            txt.setText(items[position]);

            // The ticked row is made unclickable so it cannot be unticked. Every other row stays
            // clickable.
            if (position == selected_position) {
                chkbox.setChecked(true);
                chkbox.setClickable(false);
                isReset = false;
            } else {
                chkbox.setChecked(false);
                chkbox.setClickable(true);
            }
            chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The box toggles before onClick runs, so a checked box here means the user
                    // has just ticked a row that was not selected.
                    if (chkbox.isChecked()) {
                        if (isReset) {
                            isReset = false;
                            return;
                        }

                        // Set before the checks so getSelectedLocale, and later
                        // popupDialogOkPress, read the new row.
                        selected_position = pos;

                        //check if current language support voice recognition
                        boolean isNeedUpdateFirmware = false;

                        //check if nuvoton vr exist, if not, we need update firmware
                        boolean isNoVr = false;
                        // With no connected robot, the voice check is skipped and the locale is
                        // applied straight away.
                        ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
                        String selectedLang = getSelectedLocale();
                        if (chip != null) {
                            // These eight languages need English voice recognition. For example,
                            // choosing "it" while the robot reports De sets both flags, so the
                            // popup uses the no_vr text.
                            if (selectedLang.equals(locales[LOCALE.EN.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.NL.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.SV.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.CN.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.IT.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.FI.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.NB.getIndex()]) ||
                                selectedLang.equals(locales[LOCALE.DA.getIndex()])) {
                                if (chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_En.getValue()) {
                                    isNeedUpdateFirmware = true;
                                    isNoVr = true;
                                }
                            } else if (selectedLang.equals(locales[LOCALE.DE.getIndex()])) {
                                if (chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_De.getValue()) {
                                    isNeedUpdateFirmware = true;
                                }
                            } else if (selectedLang.equals(locales[LOCALE.ES.getIndex()])) {
                                if (chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Es.getValue()) {
                                    isNeedUpdateFirmware = true;
                                }
                            } else if (selectedLang.equals(locales[LOCALE.FR.getIndex()])) {
                                if (chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Fr.getValue()) {
                                    isNeedUpdateFirmware = true;
                                }
                            } else if (selectedLang.equals(locales[LOCALE.JA.getIndex()])) {
                                if (chip.chipVerNuvotonVR != ChipCommandValues.CHiPVoiceRegLanguage.CHiPVoiceRegLanguage_Ja.getValue()) {
                                    isNeedUpdateFirmware = true;
                                }
                            }
                        }
                        // The popup names this dialog as its listener, so its result arrives in
                        // popupDialogOkPress or popupDialogClose. The locale is not saved yet.
                        if(isNeedUpdateFirmware) {
                            PopupUtil.getInstance().showPopupWithTitle(getFragmentManager(),
                                    R.string.setting_language_popup_title,
                                    isNoVr? R.string.setting_language_popup_content_no_vr : R.string.setting_language_popup_content,
                                    0,PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE,LanguageDialog.this,false,false);
                        } else{
                            // No voice update is needed, so the locale is saved and applied and
                            // the dialog closes.
                            Settings.setLocale(getActivity(), selectedLang);
                            LangUtils.ApplyLangChanged(getActivity());
                            dismiss();
                        }
                    }

                    // Redraws every row from selected_position so only the new row shows as
                    // ticked.
                    notifyDataSetChanged();
                }
            });
            return v;
        }


    }

    /**
     * The popup was closed without OK, so the selection goes back to the saved locale's index in
     * locales. setReset makes the adapter ignore one stray tick.
     */
    @Override
    public void popupDialogClose() {
        String currentLang = Settings.getLocale(BaseViewFragment.getFragmentActivity());
        customAdapter.setSelectedPosition(Arrays.asList(locales).indexOf(currentLang));
        customAdapter.setReset(true);
        customAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only while the current popup is the voice-language one. It saves and applies the chosen
     * locale and closes. The upload screen opens with voice-recognition update on only if a robot
     * is connected and its battery level is at least 0.3; otherwise a low-battery popup opens. OK
     * on any other popup type, such as that low-battery popup, only dismisses this dialog.
     */
    @Override
    public void popupDialogOkPress() {
        if(PopupUtil.getInstance().getDialog() != null && PopupUtil.getInstance().getDialog().getPopupType() == PopupDialog.POPUP_TYPE.POPUP_TYPE_VR_LANGUAGE) {
            Settings.setLocale(getActivity(), customAdapter.getSelectedLocale());
            LangUtils.ApplyLangChanged(getActivity());
            dismiss();
            ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
            if(null != chip && chip.getBatteryLevel() >= 0.3F) {
                BackgroundUploadSpiFlashFragment lgFrag = new BackgroundUploadSpiFlashFragment();
                lgFrag.setUpdateVoiceReg(true);
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),lgFrag ,R.id.view_id_content, false);
            } else {
                PopupUtil.getInstance().showPopupWithTitle(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.string.low_battery_title, R.string.low_battery_content, 0,
                        PopupDialog.POPUP_TYPE.POPUP_TYPE_OTHER, LanguageDialog.this, false, false);
            }
        } else {
            dismiss();
        }
    }

    /**
     * No action for Yes.
     */
    @Override
    public void popupDialogYesPress() {

    }

    /**
     * No action for No.
     */
    @Override
    public void popupDialogNoPress() {

    }

    public void setLanguageDialogFragmentListener(LanguageDialogFragmentListener languageDialogFragmentListener) {
        this.languageDialogFragmentListener = languageDialogFragmentListener;
    }

    /**
     * Callback type a host can register through setLanguageDialogFragmentListener.
     */
    public interface LanguageDialogFragmentListener{
        void reopenDialog();
    }
}

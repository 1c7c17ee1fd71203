/*
 * Sets up the startup screen where the user renames the robot: an edit field capped at 14
 * characters, an edit button that reopens the field for typing, and listeners that send the typed
 * name to the robot. The name goes through setName when the keyboard's Done action fires and again
 * whenever the field loses focus. setName pads the name with NULs to 14 characters and sends it to
 * the first connected robot found by ChipRobotFinder, not to the robot passed to the constructor.
 * That robot is only used to show and restore the current name in the field.
 */
package com.cyvetro.chip.startup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobot;
import com.cyvetro.bluetoothrobotcontrollib.chip.ChipRobotFinder;
import com.cyvetro.chip.R;

public class StartupNameChip {

    Context context;
    View view;
    ChipRobot chip;

    EditText edit_name;
    ImageView btn_edit;

    public StartupNameChip(final View view, Context context, ChipRobot chip) {
        this.view = view;
        this.context = context;
        this.chip = chip;

        edit_name = (EditText) view.findViewById(R.id.tut_name_chip_edittext);
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Biko_Regular.otf");
        edit_name.setTypeface(myFont);
        // Caps typed input at 14 characters, the same width setName pads to; a longer name, such
        // as one taken from the robot, simply gets no padding.
        edit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

        // The listeners below read this local copy of the robot passed in, to refill the field
        // when it is left empty.
        final ChipRobot chipRobot = this.chip;

        btn_edit = (ImageView) view.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then focuses the field and shows it again.
                // setFocusableInTouchMode(true) undoes the setFocusable(false) left by a finished edit.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_name.getWindowToken(), 0);

                edit_name.setFocusableInTouchMode(true);
                edit_name.requestFocus();
                imm.showSoftInput(edit_name, 0);
            }
        });
        edit_name.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int editId, KeyEvent event) {
                // Only the Done action commits the name; returning false lets the field still run
                // its default handling of the action.
                if (editId == EditorInfo.IME_ACTION_DONE) {
                    int txtLength = edit_name.getText().toString().length();
                    setName(edit_name.getText().toString());
                    // For an empty entry, setName sends the connected robot's current name
                    // instead, and here the field is refilled with the name of the robot given to
                    // the constructor.
                    if (txtLength == 0 && chipRobot != null) {
                        edit_name.setText(chipRobot.getName());
                    }
                    // Clearing focus fires the focus listener below, which calls setName a second
                    // time; setFocusable(false) then keeps taps from reopening the field until the
                    // edit button is pressed.
                    edit_name.clearFocus();
                    edit_name.setFocusable(false);
                }
                return false;
            }
        });
        edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int txtLength = edit_name.getText().toString().length();
                    setName(edit_name.getText().toString());
                    if (txtLength == 0) {
                        if (chipRobot != null)
                            edit_name.setText(chipRobot.getName());
                    }
                }
            }
        });
        // Shows the robot's current name at start; with no robot the field starts empty.
        if (chip != null)
            edit_name.setText(chip.getName());
    }

    /**
     * Does nothing for a null name or when no robot is connected.
     */
    public void setName(String name) {
        if (name != null) {
            ChipRobot chip = ChipRobotFinder.getInstance().firstConnectedChip();
            if (chip != null) {
                if (name.length() == 0) {
                    name = chip.getName();
                }
                // Pad with NUL characters up to the 14-character device name length
                int padding = 14 - name.length();
                // For example, "Chip" has 4 characters, so 10 NULs are appended; a name of 14 or
                // more characters gets none because padding is zero or negative.
                for (int i = 0; i < padding; i++) {
                    name = name.concat("\0");
                }
                chip.setBluetoothDeviceName(name);
            }
        }
    }

    /**
     * Hides the soft keyboard for the name field without changing focus or sending the name.
     */
    public void onBackPress() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_name.getWindowToken(), 0);
    }
}

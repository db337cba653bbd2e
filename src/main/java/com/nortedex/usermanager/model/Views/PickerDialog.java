/*
 * Shows a modal dialog with two number pickers and a metric/English radio pair for editing either
 * a weight (position 2) or a height (position 3). The constructor sets the picker ranges for the
 * starting unit and seeds them from the existing value. Toggling the unit radio reads the current
 * picker positions, converts them with the local calculate methods and reloads the ranges through
 * setNumberPickerValue. The right picker holds a half step as index 0 or 1, or inches in English
 * height, and the index/value helpers translate between picker positions and numbers. Pressing OK
 * reports the picker numbers, the unit and a combined value to the registered listener, then
 * dismisses.
 */
package com.nortedex.usermanager.model.Views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.UserManagerUtils;

public class PickerDialog extends Dialog {

    /**
     * Receives the chosen numbers on OK: left is the whole part (or feet), right is 0 or 5 for a
     * half step (or the inch count), and value is the combined figure, passed through a
     * UserManagerUtils conversion when English is selected.
     */
    public interface OnPickerSetValueListener {
        void notifyCallback(int left, int right, boolean isMetric, double value);
    }

    // data
    private OnPickerSetValueListener mListener;
    /**
     * Selects the mode: 2 configures the pickers for weight, 3 for height; any other value leaves
     * the pickers unconfigured and OK only dismisses.
     */
    private int mPosition;
    /**
     * Starting value used only to seed the pickers in the constructor; 0 keeps each set method's
     * default position.
     */
    private double mExistingValue;
    /**
     * Current unit, updated by the radio listeners before they convert; the OK handler reads the
     * English radio's checked state instead of this field.
     */
    private boolean isMetric;

    // views
    private NumberPicker npLeft, npRight;
    private TextView btnOk, btnCancel;
    private RadioButton radioMetric, radioEnglish;

    // arrays
    private String[] andHalf = getContext().getResources().getStringArray(R.array.picker_and_half);
    /**
     * These arrays are loaded in field initializers, which run after the Dialog super constructor,
     * so getContext() already returns the context here; andHalf labels the two half-step indexes,
     * heightFoot the feet indexes 0 to 5 (3 to 8 ft per getIndexByValueForFoot) and heightInch the
     * inch indexes.
     */
    private String[] heightFoot = getContext().getResources().getStringArray(R.array.picker_height_foot);
    private String[] heightInch = getContext().getResources().getStringArray(R.array.picker_height_inch);

    public PickerDialog(Activity context, int position, boolean metric, double existingValue) {
        // The window feature must be requested before setContentView further down, or Android
        // throws.
        super(context, R.style.Theme_Dialog_WithAnimation);

        // set data
        this.mPosition = position;
        this.isMetric = metric;
        this.mExistingValue = existingValue;

        // call init functions
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.profile_picker, null);

        // get references
        npLeft = (NumberPicker) UserManagerUtils.findView(v, R.id.picker_dialog_np_left);
        npRight = (NumberPicker) UserManagerUtils.findView(v, R.id.picker_dialog_np_right);
        btnOk = (TextView) UserManagerUtils.findView(v, R.id.picker_dialog_btn_ok);
        btnCancel = (TextView) UserManagerUtils.findView(v, R.id.picker_dialog_btn_cancel);
        radioMetric = (RadioButton) UserManagerUtils.findView(v, R.id.picker_dialog_radio_button_metric);
        radioEnglish = (RadioButton) UserManagerUtils.findView(v, R.id.picker_dialog_radio_button_english);

        // set default states
        radioEnglish.setChecked(false);
        // Both radios are cleared and one is checked before any change listener is attached, so
        // the initial selection does not trigger a unit conversion.
        radioMetric.setChecked(false);
        // Keeps the pickers' inner edit fields from taking focus, so values change only by
        // scrolling.
        npLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // check default units
        if (this.isMetric) {
            radioMetric.setChecked(true);
        } else {
            radioEnglish.setChecked(true);
        }

        // Each mode clears displayed labels before setting ranges, so a label array shorter than
        // the new numeric range cannot stay attached; the unit listeners are wired inside each
        // case so they run the matching conversion.
        switch (mPosition) {
            case 2: {
                // set initial weight
                if (this.isMetric) {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricWeight(mExistingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishWeight(mExistingValue, true);
                }

                // set metric listener
                radioMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking one radio unchecks the other, which fires its listener with
                        // false and does nothing; only the newly checked side converts. The
                        // pickers still show pounds and a half-step index, which becomes 0 or 5
                        // before conversion to kilograms.
                        if (isChecked) {
                            isMetric = true;
                            // check current value
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(),
                                    getValueByIndexForPoints(npRight.getValue()), mPosition, isMetric);
                        }
                    }
                });
                // set english listener
                radioEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reverse direction: the pickers still hold kilograms and a half-step
                        // index, which setNumberPickerValue turns into pounds.
                        if (isChecked) {
                            isMetric = false;
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(),
                                    getValueByIndexForPoints(npRight.getValue()), mPosition, isMetric);
                        }
                    }
                });
            }
            break;

            case 3: {
                // set height limits
                if (this.isMetric) {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricHeight(mExistingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishHeight(mExistingValue, true);
                }

                // set listener metric
                radioMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The pickers still show feet and inches as indexes, so they are mapped
                        // back to numbers first; indexes 2 and 9 give 5 ft 9 in, which converts to
                        // 175.5 cm.
                        if (isChecked) {
                            isMetric = true;
                            // check current value
                            setNumberPickerValue(npLeft, npRight, getValueByIndexForFoot(npLeft.getValue()),
                                    getValueByIndexForInches(npRight.getValue()), mPosition, isMetric);
                        }
                    }
                });
                // set listener english
                radioEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The pickers still hold centimetres and a half-step index, which is
                        // turned into 0 or 5 and passed on for conversion to feet and inches.
                        if (isChecked) {
                            isMetric = false;
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(),
                                    getValueByIndexForPoints(npRight.getValue()), mPosition, isMetric);
                        }
                    }
                });
            }
            break;

            default: {
                break;
            }
        }

        setContentView(v);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // dim the background
        getWindow().setAttributes(params);
        params.dimAmount = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // set dialog as not cancellable by touching outside
        setCanceledOnTouchOutside(false);

        // set listeners
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be registered through setOnSetValueListener before OK is pressed
                // in weight or height mode, as mListener is called directly.
                switch (mPosition) {
                    case 2: {
                        int leftValue = 0;
                        int rightValue = 0;
                        double value = 0;

                        // The English radio decides the unit here. For 150 lbs and index 1 the
                        // listener gets left 150, right 5 and whatever
                        // UserManagerUtils.calculateLbsToKg returns for 150.5.
                        if (radioEnglish.isChecked()) {
                            leftValue = npLeft.getValue();
                            rightValue = getValueByIndexForPoints(npRight.getValue());

                            // here we decide which unit it is
                            value = UserManagerUtils.calculateLbsToKg(leftValue + getValueByIndexForPointsForParse(rightValue), false);

                            mListener.notifyCallback(leftValue, rightValue, false, value);
                        } else {
                            leftValue = npLeft.getValue();
                            rightValue = getValueByIndexForPoints(npRight.getValue());

                            // here we decide which unit it is
                            value = leftValue + getValueByIndexForPointsForParse(rightValue);

                            mListener.notifyCallback(leftValue, rightValue, true, value);
                        }
                    }
                    break;

                    case 3: {
                        int leftValue = 0;
                        int rightValue = 0;
                        double value = 0;

                        if (radioEnglish.isChecked()) {
                            // English height maps indexes to feet and inches first; indexes 2 and
                            // 9 report 5 and 9 plus the UserManagerUtils.calculateFootToCm result
                            // for them.
                            leftValue = getValueByIndexForFoot(npLeft.getValue());
                            rightValue = getValueByIndexForInches(npRight.getValue());

                            value = UserManagerUtils.calculateFootToCm(leftValue, rightValue, false);

                            mListener.notifyCallback(leftValue, rightValue, false, value);
                        } else {
                            leftValue = npLeft.getValue();
                            rightValue = getValueByIndexForPoints(npRight.getValue());

                            // Metric height works like metric weight: 175 with index 1 gives
                            // 175.5.
                            value = leftValue + getValueByIndexForPointsForParse(rightValue);

                            mListener.notifyCallback(leftValue, rightValue, true, value);
                        }
                    }
                    break;

                    default: {
                        break;
                    }
                }

                // Dismisses after reporting, and also for any other position.
                dismiss();
            }
        });
    }

    public void setOnSetValueListener(OnPickerSetValueListener l) {
        mListener = l;
    }

    /**
     * Reloads the pickers for the target unit from the previous unit's reading. The set method
     * first resets min, max and labels so the new values fall in the new range, then the converted
     * whole part and half-step index (or feet index and inches) are applied. leftValue and
     * rightValue are the old unit's whole number and 0/5 half step, or feet and inches when
     * converting height to metric.
     */
    public void setNumberPickerValue(NumberPicker leftPicker, NumberPicker rightPicker,
                                     double leftValue, double rightValue,
                                     int position, boolean isMetric) {

        int newLeftValue = 0;
        int newRightValue = 0;

        switch (position) {
            case 2: {
                if (isMetric) {
                    // convert from lbs to kg
                    setMetricWeight(0, false);

                    // Example: 165 lbs with no half step becomes 75.0 kg, so left 75 and index 0.
                    newLeftValue = (int) calculateLbsToKg(leftValue, rightValue);
                    newRightValue = getIndexByValueForPoints(getFractional(calculateLbsToKg(leftValue, rightValue)));
                } else {
                    // convert from kg to lbs
                    setEnglishWeight(0, false);

                    // Example: 70 kg plus a half step becomes 155.5 lbs, so left 155 and index 1.
                    newLeftValue = (int) calculateKgToLbs(leftValue, rightValue);
                    newRightValue = getIndexByValueForPoints(getFractional(calculateKgToLbs(leftValue, rightValue)));
                }
            }
            break;
            case 3: {
                if (isMetric) {
                    // convert from foot to cm
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricHeight(0, false);

                    // Example: 5 ft 9 in gives 175.5 cm, so left 175 and index 1.
                    newLeftValue = (int) calculateFootToCm(leftValue, rightValue);
                    newRightValue = getIndexByValueForPoints(getFractional(calculateFootToCm(leftValue, rightValue)));
                } else {
                    // convert from cm to foot
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishHeight(0, false);

                    // Example: 175 cm is 69 inches, 5 ft 9 in; the feet go through the index map
                    // (5 becomes 2) and the inches are used directly as the index.
                    int[] values = calculateCmToFoot(leftValue, rightValue);

                    newLeftValue = getIndexByValueForFoot(values[0]);
                    newRightValue = values[1];
                }
            }
            break;
            default:
                break;
        }

        // apply the values
        leftPicker.setValue(newLeftValue);
        rightPicker.setValue(newRightValue);
    }


    // kg -> lbs, right is the half point (5 adds 0.5)
    public double calculateKgToLbs(double left, double right) {
        // Rounds to the nearest half pound by doubling, rounding and halving: 70.5 kg times
        // 2.20462 is 155.43, doubled 310.85, rounded 311, so 155.5.
        double value = left;

        if (right == 5)
            return (double) (Math.round((value + 0.5) * 2.20462 * 2)) / 2;
        else
            return (double) (Math.round(value * 2.20462 * 2)) / 2;
    }

    // lbs -> kg, right is the half point (5 adds 0.5)
    public double calculateLbsToKg(double left, double right) {
        // Rounds to the nearest half kilogram: 165 lbs times 0.453592 is 74.84, doubled 149.69,
        // rounded 150, halved 75.0.
        double value = left;

        if (right == 5)
            return (double) (Math.round((value + 0.5) * 0.453592 * 2)) / 2;
        else
            return (double) (Math.round(value * 0.453592 * 2)) / 2;
    }

    // convert from cm to foot, inches
    public int[] calculateCmToFoot(double height, double right) {
        // Returns feet in slot 0 and inches in slot 1 from total inches rounded to a whole number:
        // 175 cm is 68.9 in, rounded 69, so 5 ft 9 in. Feet are capped at 8, the top of the foot
        // index map.
        int[] ints = new int[2];
        double value = height;
        if (right == 5)
            value = height + 0.5;

        int totalInches = (int) Math.round(value / 2.54);
        int foot = totalInches / 12;
        int inches = totalInches % 12;

        if (foot > 8) {
            foot = 8;
        }

        if (inches > 11) {
            inches = 11;
        }

        ints[0] = foot;
        ints[1] = inches;

        return ints;
    }

    // convert from foot, inches to cm
    public double calculateFootToCm(double foot, double inches) {
        double totalCm = 0;
        // Rounds to the nearest half centimetre, then clamps to 110 through 243, the metric height
        // picker's range: 5 ft 9 in is 175.26 cm, doubled 350.52, rounded 351, so 175.5.
        totalCm = ((double) (Math.round(((foot * 30.48) + (inches * 2.54)) * 2)) / 2);

        if (totalCm > 243) {
            totalCm = 243;
        } else if (totalCm < 110) {
            totalCm = 110;
        }

        return totalCm;
    }

    /**
     * Returns 5 only when the tenths part is exactly 5, as with results of the half-step rounding
     * above, and 0 otherwise: 75.5 gives 5, 74.3 gives 0, 74.75 gives 0.
     */
    public int getFractional(double value) {
        double fractonial = (value % 1) * 10.0;

        if (fractonial == 0 || fractonial != 5) {
            fractonial = 0;
        } else {
            fractonial = 5;
        }

        return (int) fractonial;
    }

    /**
     * Kilogram range 20 to 181 with default 80 and a two-entry half-step picker; isAnimated only
     * decides whether a nonzero value replaces the defaults, so 72.5 selects 72 and index 1.
     */
    public void setMetricWeight(double value, boolean isAnimated) {
        npLeft.setMinValue(20);
        npLeft.setMaxValue(181);
        npLeft.setValue(80);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (isAnimated && value != 0) {
            npLeft.setValue((int) value);
            npRight.setValue(getIndexByValueForPoints(getFractional(value)));
        }

    }

    /**
     * Pound range 44 to 400 with default 165; a nonzero value is passed through
     * UserManagerUtils.calculateKgToLbs before its whole part and half step are selected.
     */
    public void setEnglishWeight(double value, boolean isAnimated) {
        npLeft.setMinValue(44);
        npLeft.setMaxValue(400);
        npLeft.setValue(165);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (isAnimated && value != 0) {
            npLeft.setValue((int) UserManagerUtils.calculateKgToLbs(value, true));
            npRight.setValue(getIndexByValueForPoints(getFractional(UserManagerUtils.calculateKgToLbs(value, true))));
        }
    }

    /**
     * Centimetre range 110 to 243, matching the clamp in calculateFootToCm, default 160; seeding
     * works as in setMetricWeight.
     */
    public void setMetricHeight(double value, boolean isAnimated) {
        npLeft.setMinValue(110);
        npLeft.setMaxValue(243);
        npLeft.setValue(160);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);

        if (isAnimated && value != 0) {
            npLeft.setValue((int) value);
            npRight.setValue(getIndexByValueForPoints(getFractional(value)));
        }
    }

    /**
     * Both pickers are index based, labelled from the foot and inch arrays, with default indexes 2
     * (5 ft via the foot map) and 4. A nonzero value is split by
     * UserManagerUtils.calculateCmToFoot and its feet mapped to an index.
     */
    public void setEnglishHeight(double value, boolean isAnimated) {
        npLeft.setMinValue(0);
        npLeft.setMaxValue(heightFoot.length - 1);
        npLeft.setDisplayedValues(heightFoot);
        npLeft.setValue(2);
        npRight.setMinValue(0);
        npRight.setMaxValue(heightInch.length - 1);
        npRight.setDisplayedValues(heightInch);
        npRight.setValue(4);

        if (isAnimated && value != 0) {
            int[] ints = UserManagerUtils.calculateCmToFoot(value);
            npLeft.setValue(getIndexByValueForFoot(ints[0]));
            npRight.setValue(ints[1]);
        }
    }


    /**
     * Turns a half-step number (0 or 5) into the fraction added to the whole value, 0.0 or 0.5;
     * any other input gives 0.
     */
    public double getValueByIndexForPointsForParse(int index) {
        double number = 0;
        switch (index) {
            case 0:
                number = 0;
                break;

            case 5:
                number = 0.5;
                break;

            default:
                break;
        }
        return number;
    }

    /**
     * Maps a half-step number to the right picker index: 5 gives 1 and anything else 0, matching
     * getFractional's 0 or 5.
     */
    public int getIndexByValueForPoints(int index) {
        int number = 0;
        switch (index) {
            case 0:
                number = 0;
                break;

            case 5:
                number = 1;
                break;

            default:
                break;
        }
        return number;
    }

    /**
     * Inverse of getIndexByValueForPoints: picker index 1 gives 5, any other index 0.
     */
    public int getValueByIndexForPoints(int index) {
        int number = 0;
        switch (index) {
            case 0:
                number = 0;
                break;

            case 1:
                number = 5;
                break;

            default:
                break;
        }
        return number;
    }

    /**
     * Maps feet 3 to 8 onto picker indexes 0 to 5; feet outside that range fall back to index 0.
     */
    public int getIndexByValueForFoot(int index) {
        int number = 0;
        switch (index) {
            case 3:
                number = 0;
                break;

            case 4:
                number = 1;
                break;

            case 5:
                number = 2;
                break;

            case 6:
                number = 3;
                break;

            case 7:
                number = 4;
                break;

            case 8:
                number = 5;
                break;

            default:
                break;
        }
        return number;
    }

    /**
     * Inverse of getIndexByValueForFoot: indexes 0 to 5 give 3 to 8 feet; any other index gives 0.
     */
    public int getValueByIndexForFoot(int index) {
        int number = 0;
        switch (index) {
            case 0:
                number = 3;
                break;

            case 1:
                number = 4;
                break;

            case 2:
                number = 5;
                break;

            case 3:
                number = 6;
                break;

            case 4:
                number = 7;
                break;

            case 5:
                number = 8;
                break;

            default:
                break;
        }
        return number;
    }

    /**
     * Returns the index itself for 0 to 11, the inch picker's positions, and 0 for anything else.
     */
    public int getValueByIndexForInches(int index) {
        int number = 0;
        switch (index) {
            case 0:
                number = 0;
                break;

            case 1:
                number = 1;
                break;

            case 2:
                number = 2;
                break;

            case 3:
                number = 3;
                break;

            case 4:
                number = 4;
                break;

            case 5:
                number = 5;
                break;

            case 6:
                number = 6;
                break;

            case 7:
                number = 7;
                break;

            case 8:
                number = 8;
                break;

            case 9:
                number = 9;
                break;

            case 10:
                number = 10;
                break;

            case 11:
                number = 11;
                break;

            default:
                break;
        }
        return number;
    }
}

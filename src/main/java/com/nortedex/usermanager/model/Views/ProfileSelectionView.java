/*
 * Shows the current local user's profile as a four-row list of gender, age, weight and height, and
 * lets each row's value be edited in a dialog whose result is written to the LocalF22User
 * singleton. The constructors run init, which reads the optional attribute that adds a header,
 * builds the row titles and creates the adapter. setup must be called afterwards to load the unit
 * preferences and attach the adapter. Each row's text comes from setRowText, which reads the
 * stored values again every time. A weight change is also passed to an optional
 * OnWeightSetListener.
 */
package com.nortedex.usermanager.model.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.OnWeightSetListener;
import com.nortedex.usermanager.model.UserManagerUtils;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import java.util.ArrayList;
import java.util.Calendar;

public class ProfileSelectionView extends FrameLayout {

    /**
     * Fallback time in epoch milliseconds for the birth-date picker when no birth date is stored
     * or the stored one gives an age of 0.
     */
    private static final long DEFAULT_DATE = 315576000000L;
    /**
     * Row positions in adapter order; they match the order in which init adds the titles to
     * runnerFields and the literal case numbers used in getView.
     */
    private static final int ROW_SET_GENDER = 0;
    private static final int ROW_SET_AGE = 1;
    private static final int ROW_SET_WEIGHT = 2;
    private static final int ROW_SET_HEIGHT = 3;

    private OnWeightSetListener weightListener;
    private ListView listView;
    private View headerView;
    private ProfileAdapter mAdapter;
    /**
     * Row titles; its size sets the adapter's row count.
     */
    private ArrayList<String> runnerFields = new ArrayList<>();
    /**
     * Unit flag handed to the weight picker; setup loads it and each confirmed pick replaces it,
     * so the next dialog opens in the unit last chosen.
     */
    private boolean shouldUseMetricForWeight;
    private ProfileHelper profileHelper;
    private boolean shouldUseMetricForHeight;
    /**
     * Today's date taken in init and passed to the date picker's constructor; updateDate replaces
     * it before the dialog is shown.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * When true, init adds headerView as a non-selectable list header.
     */
    private boolean fullProfile;

    public ProfileSelectionView(Context context) {
        super(context);
        init(null);
    }

    public ProfileSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProfileSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    public void setProfileHelper(ProfileHelper profileHelper){
        this.profileHelper = profileHelper;
    }

    public void setOnWeightSetListener(OnWeightSetListener listener) {
        this.weightListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public View getHeaderView(){
        return headerView;
    }

    /**
     * Marks the adapter as logged out, so later getView calls skip setting text and click
     * listeners; rows that were already bound keep their listeners, and nothing here asks the list
     * to redraw.
     */
    public void getLoggedOut(){
        mAdapter.isLoggingOut();
    }


    /**
     * Shared by all three constructors; with a null attribute set, fullProfile keeps its default
     * of false.
     */
    private void init(AttributeSet attributeSet) {
        if(attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attributeSet,
                    R.styleable.ProfileSelectionView);

            // The attribute defaults to false when it is absent from the XML.
            fullProfile = a.getBoolean(R.styleable.ProfileSelectionView_setProfile, false);

            // The TypedArray must be recycled once it has been read.
            a.recycle();
        }

        // With this view as the root, the layout is attached here and the returned view is this
        // frame, so findView below searches the inflated children.
        View view = inflate(getContext(), R.layout.profile_selector_view, this);
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.profile_list_header, listView, false);

        // init date for date picker
        final Calendar mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // init the view here, listViews and all their appearances
        runnerFields.add(getResources().getString(R.string.gender));
        runnerFields.add(getResources().getString(R.string.age));
        runnerFields.add(getResources().getString(R.string.weight));
        runnerFields.add(getResources().getString(R.string.height));
        // The list must be found before the header is added to it.
        listView = UserManagerUtils.findView(view, R.id.profile_listView);
        if(fullProfile) {
            listView.addHeaderView(headerView, null, false);
        }
        // The adapter is only created here; setup() attaches it, so rows appear only after setup
        // is called.
        mAdapter = new ProfileAdapter(getContext(), runnerFields);


    }

    /**
     * Unit flags are read before the adapter is attached so the first dialogs open in the stored
     * units; a second call attaches the same adapter again.
     */
    public void setup(){
        initHealthDataUnits();
        listView.setAdapter(mAdapter);
    }

    private void initHealthDataUnits(){
        shouldUseMetricForHeight = LocalF22User.get().isMetricHeight();
        shouldUseMetricForWeight = LocalF22User.get().isMetricWeight();
    }

    /**
     * Binds each title to a row and wires the value text to the dialog for that row's position.
     */
    private class ProfileAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> arrayList;
        /**
         * Set once by isLoggingOut and never cleared here.
         */
        private boolean isOffline = false;

        private ProfileAdapter(Context context, ArrayList<String> arrayList) {
            mContext = context;
            this.arrayList = arrayList;
        }

        private void isLoggingOut(){
            isOffline = true;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the title.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored as the view's tag, so the two TextViews
         * and their fonts are set up only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_list_row, parent, false);

                holder.tvTitle = UserManagerUtils.findView(convertView, R.id.profile_row_title_tv);
                holder.tvTitle.setTypeface(UserManagerUtils.getFont(mContext, "Regular", false));

                holder.tvSet = UserManagerUtils.findView(convertView, R.id.profile_row_set_tv);
                holder.tvSet.setTypeface(UserManagerUtils.getFont(mContext, "Regular", false));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // When logged out the row is returned unbound: a recycled row keeps its old text and
            // listener, a new one shows only the layout defaults.
            if(!isOffline){
            final String title = arrayList.get(position);
            holder.tvTitle.setText(title);

            // Final copies so the anonymous listeners below can reach this row's views.
            final View rowView = convertView;
            final ViewHolder rowHolder = holder;
            LollipopRippleView.on(rowHolder.tvSet).setColor(Color.parseColor("#B3ECECEC")).create();
            // The value text is rebuilt from stored data on every bind, so a recycled row never
            // keeps another row's value.
            rowHolder.tvSet.setText(setRowText(position));

            rowHolder.tvSet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays activated while its dialog is open; each dialog's dismiss
                    // listener, or the date callback, clears the state.
                    rowView.setActivated(true);
                    rowHolder.tvSet.setActivated(true);
                    switch (position) {
                        case 0: {
                            // Item 0 maps to "m" and item 1 to "f" in the handler below, so this
                            // array's order must not change.
                            final String[] gender = {getResources().getString(R.string.male).toUpperCase(), getResources().getString(R.string.female).toUpperCase()};
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setItems(gender, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // The second argument is the time of the change,
                                            // passed with every profile write.
                                            LocalF22User.get().setUserGender("m", System.currentTimeMillis());
                                            break;
                                        case 1:
                                            LocalF22User.get().setUserGender("f",System.currentTimeMillis());
                                            break;
                                    }
                                    // Refreshes the value text only after the new gender is
                                    // stored, because setRowText reads it back from the user.
                                    rowHolder.tvSet.setText(setRowText(position));
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    rowView.setActivated(false);
                                    rowHolder.tvSet.setActivated(false);
                                }
                            });

                            alertDialog.show();
                            break;
                        }
                        case 1: {
                            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    // Only the year, month and day are replaced, so the stored
                                    // time keeps the current time of day.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    LocalF22User.get().setUserBirthDate(calendar.getTimeInMillis(), System.currentTimeMillis());
                                    rowView.setActivated(false);
                                    rowHolder.tvSet.setActivated(false);
                                    // Shows the age number directly; for a date within the last
                                    // year this is "0", whereas setRowText would show the set
                                    // placeholder for the same data.
                                    rowHolder.tvSet.setText(displayAgeByDateOfBirth(calendar.getTimeInMillis()));

                                }
                            }, mYear, mMonth, mDay);

                            // Future dates cannot be picked, which keeps computed ages at zero or
                            // above.
                            datePickerDialog.setMaxDate(System.currentTimeMillis());
                            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    rowHolder.tvSet.setActivated(false);
                                    rowView.setActivated(false);
                                }
                            });

                            Calendar myCalendar;
                            // Opens on the stored birth date unless none is stored or it gives an
                            // age of 0, in which case DEFAULT_DATE is used.
                            if (LocalF22User.get().getUserBirthDate() != 0) {
                                if (displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()).equals("0")) {
                                    myCalendar = getDateForDatePicker(DEFAULT_DATE);
                                } else {
                                    myCalendar = getDateForDatePicker(LocalF22User.get().getUserBirthDate());
                                }
                            } else {
                                myCalendar = getDateForDatePicker(DEFAULT_DATE);
                            }
                            // Replaces the initial date given to the constructor with the one
                            // chosen above.
                            datePickerDialog.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                            TextView dpTitle = new TextView(getContext());
                            dpTitle.setGravity(Gravity.CENTER);
                            // Padding is given in pixels.
                            dpTitle.setPadding(0, 15, 0, 15);
                            dpTitle.setTextSize(18);
                            dpTitle.setText(R.string.select_birth_date);

                            datePickerDialog.setCustomTitle(dpTitle);
                            datePickerDialog.show();
                            break;

                        }
                        case 2: {

                            // Position 2 is ROW_SET_WEIGHT; an unset weight arrives as 0.
                            double existingValue = getExistingValues(2);
                            // The cast throws ClassCastException unless this view was created with
                            // an Activity as its context.
                            PickerDialog wDialog = new PickerDialog((Activity) getContext(), ROW_SET_WEIGHT, shouldUseMetricForWeight, existingValue);
                            wDialog.setOnSetValueListener(new PickerDialog.OnPickerSetValueListener() {
                                @Override
                                public void notifyCallback(int left, int right, boolean isMetric, double userWeight) {
                                    // The value and unit are stored before the row text is
                                    // rebuilt, because setRowText reads both from the user.
                                    LocalF22User.get().setUserWeight(userWeight, System.currentTimeMillis());
                                    LocalF22User.get().setMetricWeight(isMetric,System.currentTimeMillis());
                                    rowHolder.tvSet.setText(setRowText(position));
                                    shouldUseMetricForWeight = isMetric;
                                    // The listener is optional and gets the same weight value that
                                    // was stored.
                                    if (weightListener != null){
                                        weightListener.onSet(userWeight);
                                    }
                                }
                            });

                            wDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    rowHolder.tvSet.setActivated(false);
                                    rowView.setActivated(false);
                                }
                            });
                            wDialog.show();
                            break;
                        }
                        case 3: {
                            // Position 3 is ROW_SET_HEIGHT, so the stored height is used to open
                            // the picker.
                            double existingValue = getExistingValues(3);

                            PickerDialog hDialog = new PickerDialog((Activity) getContext(), ROW_SET_HEIGHT, shouldUseMetricForHeight, existingValue);
                            hDialog.setOnSetValueListener(new PickerDialog.OnPickerSetValueListener() {

                                @Override
                                public void notifyCallback(int left, int right, boolean isMetric, double height) {
                                    LocalF22User.get().setUserHeight(height,System.currentTimeMillis());
                                    LocalF22User.get().setMetricHeight(isMetric,System.currentTimeMillis());
                                    rowHolder.tvSet.setText(setRowText(position));
                                    // Kept in step with the stored flag so the next height dialog
                                    // opens in the chosen unit.
                                    shouldUseMetricForHeight = isMetric;
                                }
                            });
                            hDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    rowHolder.tvSet.setActivated(false);
                                    rowView.setActivated(false);
                                }
                            });
                            hDialog.show();
                            break;
                        }
                    }
                }
            });
        }

            return convertView;
        }

        public class ViewHolder {
            TextView tvTitle;
            TextView tvSet;
        }
    }

    /**
     * Formats one row's value from the stored user data; a zero or unknown value shows the set
     * placeholder. For example, if calculateCmToFoot returns {5, 11}, a non-metric height reads "5
     * ft 11 in".
     */
    private StringBuilder setRowText(int position) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (position) {
            case ROW_SET_HEIGHT: {
                if (LocalF22User.get().getUserHeight() == 0) {
                    stringBuilder.append(getContext().getString(R.string.set));
                } else {
                    if (LocalF22User.get().isMetricHeight()) {
                        // In metric mode the stored height is shown as it is, followed by " cm".
                        stringBuilder.append(LocalF22User.get().getUserHeight()).append(" cm");
                    } else {
                        int[] ints = UserManagerUtils.calculateCmToFoot(LocalF22User.get().getUserHeight());
                        stringBuilder.append(String.valueOf(ints[0])).append(" ft").append(" ").append(String.valueOf(ints[1])).append(" in");
                    }
                }
                break;
            }

            case ROW_SET_GENDER: {
                String gender = LocalF22User.get().getUserGender();
                // Any stored code other than "m" or "f" falls through to the set placeholder.
                if (gender.equals("m")) {
                    gender = getContext().getString(R.string.male);
                } else if (gender.equals("f")) {
                    gender = getContext().getString(R.string.female);
                } else {
                    gender = getContext().getString(R.string.set);
                }
                stringBuilder.append(gender);
                break;
            }

            case ROW_SET_AGE: {
                //Display age according to existing data
                if (LocalF22User.get().getUserBirthDate() != 0) {

                    // An age of 0 counts as unset here, so a birth date within the last year also
                    // shows the placeholder.
                    if (displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()).equals("0")) {
                        stringBuilder.append(getContext().getString(R.string.set));
                    } else {
                        stringBuilder.append(displayAgeByDateOfBirth(LocalF22User.get().getUserBirthDate()));
                    }
                } else {
                    stringBuilder.append(getContext().getString(R.string.set));
                }
                break;
            }

            case ROW_SET_WEIGHT: {

                if (LocalF22User.get().getUserWeight() == 0) {
                    stringBuilder.append(getContext().getString(R.string.set));
                } else {
                    if (LocalF22User.get().isMetricWeight()) {
                        stringBuilder.append(LocalF22User.get().getUserWeight()).append(" kg");
                    } else {
                        // In non-metric mode the stored kilograms are converted only for display;
                        // the stored weight is left unchanged.
                        stringBuilder.append(UserManagerUtils.calculateKgToLbs(LocalF22User.get().getUserWeight(), true)).append(" lbs");
                    }
                }
                break;
            }

            // Positions outside the four rows return an empty builder.
            default:
                break;
        }
        return stringBuilder;
    }

    /**
     * Returns the stored weight or height used to open the picker; any other position gives 0.
     */
    private double getExistingValues(int position) {
        double value = 0;
        switch (position) {

            case ROW_SET_WEIGHT:
                value = LocalF22User.get().getUserWeight();

                break;

            case ROW_SET_HEIGHT:
                value = LocalF22User.get().getUserHeight();
                break;

        }
        return value;
    }

    @NonNull
    private String displayAgeByDateOfBirth(long dateOfBirth) {


        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(dateOfBirth);
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        // A birth date in the future would give a negative age, so it is clamped to 0.
        if (age < 0) {
            age = 0;
        }

        return String.valueOf(age);
    }

    /**
     * Wraps an epoch-millisecond time in a Calendar so the picker can read its year, month and
     * day.
     */
    private Calendar getDateForDatePicker(long date) {
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        return mCalendar;
    }


    /**
     * Callback for a missing internet connection; the view keeps the instance passed to
     * setProfileHelper.
     */
    public interface ProfileHelper {
        void alertNoInternet();
    }

}

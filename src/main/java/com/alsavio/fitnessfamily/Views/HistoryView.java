/*
 * Shows a scrolling list of the user's completed workout records, newest first, with a summary
 * header above them. On construction the records are read from DataManager, super-day workouts are
 * dropped, and the resulting list is handed to HistoryAdapter. The adapter keeps that same list
 * object, so refilling it in place changes what the adapter shows. Each row's content depends on
 * the app type of the record's workout plan. Tapping a row opens a map when a route exists, and a
 * long press offers to delete the record, after which the side menu and the optional listener are
 * refreshed.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.MapDetailsActivity;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HistoryView extends FrameLayout {

    /**
     * Shared by reference with HistoryAdapter.items; buildHistoryDataCollection clears and refills
     * this object instead of replacing it, so the adapter always reads the current records.
     */
    private ArrayList<HistoryData> mHistoryDataList;
    private HistoryAdapter mAdapter;
    /**
     * Optional; it is notified only after a record is deleted through the long-press dialog, and a
     * null value means nothing is notified.
     */
    private OnUpdateHistoryDataListener mListener;

    public interface OnUpdateHistoryDataListener {
        public void onUpdateData();
    }

    public void setOnUpdateHistoryDataListener(OnUpdateHistoryDataListener listener) {
        this.mListener = listener;
    }

    public HistoryView(Context context) {
        super(context);
        initHistoryView(null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHistoryView(attrs);
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHistoryView(attrs);
    }

    /**
     * The list is filled before the adapter is created so that the footer check below sees the
     * real record count.
     */
    private void initHistoryView(AttributeSet attributeSet) {
        mHistoryDataList = new ArrayList<HistoryData>();
        buildHistoryDataCollection();

        RecyclerView mRecyclerView = new RecyclerView(getContext());
        addView(mRecyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new HistoryAdapter(mHistoryDataList);
        // Only the count and identity of header views matter to the adapter; the header that is
        // shown is inflated from a layout in onCreateViewHolder, so a blank View is enough here.
        mAdapter.addHeader(new View(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The footer is added only when there is at least one record; with an empty list the
        // header alone shows the no-records state.
        if(FitnessUtils.isValidArrayListAndHasValue(mHistoryDataList)){
            mAdapter.addFooter(new View(getContext()));
        }
        // The sort runs while the view is still being constructed, before it is attached and laid
        // out, so the first binding already sees the newest-first order.
        mAdapter.sortByDate();
        // 12 dp of spacing, converted to pixels, placed under every item and also above the first
        // one.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(FitnessUtils.dpToPix(12)));
    }


    /**
     * Reloads the records from DataManager into the shared list and resorts it; the header and
     * footer counts are left as they were.
     */
    public void refreshData() {
        buildHistoryDataCollection();
        mAdapter.notifyDataSetChanged();
        mAdapter.sortByDate();
    }

    /**
     * Clears and refills the list, skipping every record whose workout isSuperDayForWorkout
     * reports as a super day; the order follows getHistoryArray until sortByDate runs.
     */
    private void buildHistoryDataCollection() {
        mHistoryDataList.clear();
        ArrayList<HistoryData> arrayList = DataManager.sharedInstance().getHistoryArray();

        //remove superdays
        for (HistoryData historyData : arrayList) {
            if (!DataManager.sharedInstance().isSuperDayForWorkout(historyData.workOutInfo)) {
                mHistoryDataList.add(historyData);
            }
        }
    }

    /**
     * Only the record's historyID is passed, under the key "history.data.id", so the receiving
     * activity must read that exact key to find the record.
     */
    private void openMapDetails(HistoryData data) {
        Intent mapDetailsIntent = new Intent(this.getContext(), MapDetailsActivity.class);
        mapDetailsIntent.putExtra("history.data.id", data.historyID);
        getContext().startActivity(mapDetailsIntent);
    }

    /**
     * Adds vertical gaps in pixels: with space s, the header gets s above and below it and every
     * later item gets s below, so neighbouring rows end up s apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // Adapter position 0 is the header, so only the top edge of the list gets the extra
            // top gap.
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = space;
        }
    }

    /**
     * Lays positions out as headers first, then records, then footers; with one header, three
     * records and one footer the count is 5: position 0 is the header, positions 1 to 3 are
     * records and position 4 is the footer.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These values only need to differ from one another, because getItemViewType and
         * onCreateViewHolder compare against them.
         */
        static final int TYPE_HEADER = 111;
        static final int TYPE_FOOTER = 222;
        static final int TYPE_ITEM = 333;
        /**
         * The empty list is replaced in the constructor by the list passed in, which is
         * HistoryView's own record list.
         */
        private ArrayList<HistoryData> items = new ArrayList<>();
        private ArrayList<View> headers = new ArrayList<View>();
        private ArrayList<View> footers = new ArrayList<View>();


        private HistoryAdapter(ArrayList<HistoryData> items) {
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Header and footer share one holder class but inflate different layouts; any type other
         * than header or footer gets the record row layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

            RecyclerView.ViewHolder holder;

            if (type == TYPE_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_table_header_view, viewGroup, false);
                holder = new HeaderFooterViewHolder(view);
            } else if (type == TYPE_FOOTER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_table_footer_view, viewGroup, false);
                holder = new HeaderFooterViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_history_table, viewGroup, false);
                holder = new ItemViewHolder(view);
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Footer positions match neither branch, so the footer layout is inflated but nothing
            // is bound into it.
            if (getItemViewType(position) == TYPE_HEADER) {
                ((HeaderFooterViewHolder) holder).prepareHeaderView(items, true);
                reloadProgressBar(((HeaderFooterViewHolder) holder).progressBar);
                ((HeaderFooterViewHolder) holder).ivDuration.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_counter_icon));
                ((HeaderFooterViewHolder) holder).ivProgress.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_progress_icon));
                ((HeaderFooterViewHolder) holder).tvDuration.setText(R.string.app_name);
                ((HeaderFooterViewHolder) holder).tvProgress.setText(R.string.progress);

                // Builds "done/total" from two DataManager counts; for example, 4 unique completed
                // workouts out of 12 for the current level shows "4/12".
                String aProgress = String.valueOf(DataManager.sharedInstance().getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan()) + "/" +
                        String.valueOf(DataManager.sharedInstance().getNumberOfWorkoutsForCurrentLevel());
                ((HeaderFooterViewHolder) holder).actualProgress.setText(aProgress);
                ((HeaderFooterViewHolder) holder).actualDuration.setText(String.valueOf(calculateTotalWorkouts()));
            } else if (getItemViewType(position) == TYPE_ITEM) {
                ((ItemViewHolder) holder).appIcon.setVisibility(View.GONE);
                ((ItemViewHolder) holder).badgeLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).kmLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).calLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mapArrow.setVisibility(View.GONE);

                // Subtracts the header count to turn an adapter position into a record index; with
                // one header, position 1 maps to items[0].
                final HistoryData historyObject = items.get(holder.getAdapterPosition() - headers.size()); //with header 1
                WorkoutInfo workoutInfo = historyObject.workOutInfo;

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).workoutDate.getLayoutParams();
                // Gives the date a 10 dp left margin by changing the row's existing LayoutParams
                // object.
                lp.leftMargin = FitnessUtils.dpToPix(10);
                ((ItemViewHolder) holder).workoutDate.setText(fullWorkoutDate(historyObject));

                // check apptype
                FitnessClubAppInfo.AppInfoAppType appType = DataManager.sharedInstance().checkAppTypeByWorkoutPlan(historyObject.workoutPlanID);

                // The type comes from the record's own workout plan, so rows for different plans
                // can use different layouts in the same list.
                if (appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsRun) {
                    ((ItemViewHolder) holder).workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_duration_icon_alpha));
                    //Duration
                    ((ItemViewHolder) holder).workoutDescription.setText(FitnessUtils.getWorkoutDescription(workoutInfo));
                    //KM
                    if (historyObject.healthData != null) {
                        // The visibility test always uses kilometres rounded by GPSManager, while
                        // the text below uses the user's unit; a run that rounds to less than 0.01
                        // hides both the distance and the calories.
                        if (displayDistance(historyObject.healthData.distanceRunInKilometers, true) >= 0.01) {
                            ((ItemViewHolder) holder).kmLayout.setVisibility(View.VISIBLE);
                            // Converted to miles by displayDistance when the distance setting is
                            // not metric.
                            String dist = String.valueOf(displayDistance(historyObject.healthData.distanceRunInKilometers, FitnessUtils.isDistanceUnitMetric())) +
                                    " " + FitnessUtils.getDistanceUnitSuffix(true);
                            ((ItemViewHolder) holder).kmDescription.setText(dist);

                            //Calories
                            if (Math.round(historyObject.healthData.kilocaloriesBurnedDuringWorkout) > 0) {
                                ((ItemViewHolder) holder).calLayout.setVisibility(View.VISIBLE);
                                String cal = String.valueOf((int) Math.round(historyObject.healthData.kilocaloriesBurnedDuringWorkout)) + " " + FitnessUtils.stringForResourceId(R.string.calories_burned);
                                ((ItemViewHolder) holder).calDescription.setText(cal);
                            }
                        }
                    }
                } else if (appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsStrength) {
                    //Reps

                    int totalAmount = 0;

                    // Adds up the value of every activity except Rest and Stretching; for example,
                    // 10 push-ups, a 30 Rest and 15 squats give 25.
                    for (ActivityData activityData : historyObject.workOutInfo.activitiesArray) {

                        if (!activityData.activityType.equals("Rest") && !activityData.activityType.equals("Stretching"))
                            totalAmount = totalAmount + activityData.value;

                    }

                    ((ItemViewHolder) holder).workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_counter_icon_alpha));
                    // The label is chosen from the lower-cased workout type together with the
                    // level id.
                    String workoutType = FitnessUtils.getWorkoutType(historyObject.workOutInfo.workoutType.toLowerCase(), historyObject.workOutInfo.workoutLevelID);
                    String wDesc = totalAmount + " " + workoutType;
                    ((ItemViewHolder) holder).workoutDescription.setText(wDesc);

                } else if (appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsGreat) {
                    ((ItemViewHolder) holder).workoutIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.history_counter_icon_alpha));
                    int totalAmount = 0;
                    // Counts activities that DataManager's isActiveActivity accepts; this count is
                    // the sets figure, and totalAmount, filtered as in the strength branch, is the
                    // reps figure.
                    int numberOfActiveActivities = 0;
                    for (ActivityData activityData : historyObject.workOutInfo.activitiesArray) {

                        if (!activityData.activityType.equals("Rest") && !activityData.activityType.equals("Stretching"))
                            totalAmount = totalAmount + activityData.value;

                        if(DataManager.sharedInstance().isActiveActivity(activityData))
                            numberOfActiveActivities++;
                    }
                    ((ItemViewHolder) holder).workoutDescription.setText(String.format("%s %s, %s %s", numberOfActiveActivities, getContext().getString(R.string.sets), totalAmount, getContext().getString(R.string.reps)) );
                }

                //MAP
                boolean showMapArrow = false;
                // The map needs at least two location points and a distance of at least 0.01 after
                // the same rounding used for the km row.
                if (historyObject.runLocationPointsArray != null && historyObject.runLocationPointsArray.size() > 1)
                    if (displayDistance(historyObject.healthData.distanceRunInKilometers, true) >= 0.01)
                        showMapArrow = true;

                ((ItemViewHolder) holder).mapArrow.setVisibility(showMapArrow ? View.VISIBLE : View.GONE);

                // A null listener when there is no map removes any click listener a recycled
                // holder still carries, so only rows with a route respond to taps.
                View.OnClickListener listener = null;
                if (showMapArrow)
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMapDetails(historyObject);
                        }
                    };


                ((ItemViewHolder) holder).itemView.setOnClickListener(listener);

                //BADGE
                if (historyObject.workOutInfo.badgeName != null) {
                    ((ItemViewHolder) holder).badgeLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).badgeDescription.setVisibility(View.VISIBLE);

                    String badgeDescriptionText = String.format("%s %s %s!",
                            getContext().getString(R.string.earned_the),
                            FitnessUtils.getLocalizedBadgeName(historyObject.workOutInfo.badgeName),
                            getContext().getString(R.string.badge));

                    ((ItemViewHolder) holder).badgeDescription.setText(badgeDescriptionText);
                }

                ((ItemViewHolder) holder).btnShare.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).btnShare.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FitnessUtils.share(getContext(), historyObject, "H", "History");
                            }
                        }
                );
            }
        }

        @Override
        public int getItemCount() {
            return (headers.size() + items.size() + footers.size());
        }

        @Override
        public int getItemViewType(int position) {
            // Using the earlier example (one header, three records, one footer): position 0 is
            // below headers.size() and is a header, position 4 is at or beyond 1 + 3 and is a
            // footer, and positions 1 to 3 are records.
            return position < headers.size() ? TYPE_HEADER : position >= headers.size() + items.size() ? TYPE_FOOTER : TYPE_ITEM;
        }

        /**
         * The contains check ignores a view that was already added; the insert is reported at the
         * new header's index.
         */
        public void addHeader(View header) {
            if (!headers.contains(header)) {
                headers.add(header);
                notifyItemInserted(headers.size() - 1);
            }
        }

        /**
         * The index is read before the view is removed, because indexOf needs the view to still be
         * in the list.
         */
        public void removeHeader(View header) {
            if (headers.contains(header)) {
                notifyItemRemoved(headers.indexOf(header));
                headers.remove(header);
            }
        }

        /**
         * Reports the insert at the last position, which sits after all headers, records and
         * earlier footers.
         */
        public void addFooter(View footer) {
            if (!footers.contains(footer)) {
                footers.add(footer);
                notifyItemInserted(headers.size() + items.size() + footers.size() - 1);
            }
        }

        /**
         * As in removeHeader, the position is worked out while the footer is still in the list,
         * offset by the header and record counts.
         */
        public void removeFooter(View footer) {
            if (footers.contains(footer)) {
                notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
                footers.remove(footer);
            }
        }

        private void reloadProgressBar(ProgressBar progressBar) {
            // The progress value is fetched again each time the header is bound, so a rebind after
            // a deletion shows the current figure.
            progressBar.setProgress(DataManager.sharedInstance().reloadProgress());
        }

        /**
         * Sorts newest first by comparing rhs against lhs; every completionDate must be non-null,
         * since Date.compareTo throws on null. It does not notify the adapter, so any redraw is up
         * to the caller.
         */
        public void sortByDate() {

            Collections.sort(items, new Comparator<HistoryData>() {
                @Override
                public int compare(HistoryData lhs, HistoryData rhs) {
                    Date date1 = lhs.completionDate;
                    Date date2 = rhs.completionDate;
                    return date2.compareTo(date1);
                }
            });

        }

        /**
         * Caches a record row's views and attaches the long-press delete dialog, which works on
         * the enclosing adapter's records and footers.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView appIcon;
            private TextView workoutDate;
            private ImageButton btnShare;
            private TextView workoutDescription;
            private ImageView workoutIcon;

            private LinearLayout badgeLayout;
            private TextView badgeDescription;

            private LinearLayout kmLayout;
            private TextView kmDescription;

            private LinearLayout calLayout;
            private TextView calDescription;

            private ImageView mapArrow;

            public ItemViewHolder(View v) {
                super(v);

                appIcon = (ImageView) FitnessUtils.findView(v, R.id.history_row_app_icon);
                workoutDate = (TextView) FitnessUtils.findView(v, R.id.history_row_tv_workout_date);
                btnShare = (ImageButton) FitnessUtils.findView(v, R.id.history_row_btn_share);
                workoutDescription = (TextView) FitnessUtils.findView(v, R.id.history_row_tv_workout_info);
                workoutIcon = (ImageView) FitnessUtils.findView(v, R.id.history_row_iv_workout_icon);

                badgeLayout = (LinearLayout) FitnessUtils.findView(v, R.id.history_row_layout);
                badgeDescription = (TextView) FitnessUtils.findView(v, R.id.history_row_tv_badge_info);

                kmLayout = (LinearLayout) FitnessUtils.findView(v, R.id.history_row_layout_km);
                kmDescription = (TextView) FitnessUtils.findView(v, R.id.history_row_tv_km_info);

                calLayout = (LinearLayout) FitnessUtils.findView(v, R.id.history_row_layout_cal);
                calDescription = (TextView) FitnessUtils.findView(v, R.id.history_row_tv_cal_info);

                mapArrow = (ImageView) FitnessUtils.findView(v, R.id.history_row_more);

                // The dialog is titled with the row's current date text, so it names the record
                // that was pressed.
                v.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(workoutDate.getText());
                        builder.setMessage(R.string.delete_this_record);
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is removed from DataManager first and then from the
                                // shared list; subtracting 1 maps the row position to a record
                                // index when there is the single header added in initHistoryView.
                                DataManager.sharedInstance().removeHistoryData(items.get(getAdapterPosition() - 1));
                                items.remove(getAdapterPosition() - 1);
                                notifyItemRemoved(getAdapterPosition());
                                // Rebinds the header at position 0 so that its totals, progress
                                // and no-records state reflect the deletion.
                                notifyItemChanged(0);
                                // Once the last record is gone the footer is dropped too, which
                                // matches the rule in initHistoryView of having a footer only when
                                // records exist.
                                if(items.size() == 0 && !footers.isEmpty()){
                                    removeFooter(footers.get(0));
                                }

                                ((MainActivity) getContext()).refreshSideMenu(DataManager.sharedInstance().appSettings.lastLevelID);

                                // Notified last, after the list, the header, the footer and the
                                // side menu are already up to date.
                                if (mListener != null)
                                    mListener.onUpdateData();
                            }
                        });
                        // Cancel does nothing beyond closing the dialog.
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // Returning true consumes the long press, so no ordinary click is
                        // delivered after it.
                        return true;
                    }
                });
            }
        }

        /**
         * Only the views looked up in the constructor are assigned; the two total-history layouts
         * used by prepareHeaderView's false branch are not, and the only call site passes true.
         */
        public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

            TextView noRecords;
            LinearLayout totalHistoryMainInfoLayout;
            LinearLayout extraLayout;
            TextView actualDistance;
            TextView actualCalories;
            View dividerMain;
            LinearLayout mainInfoLayout;
            ProgressBar progressBar;

            View dividerHorizontal;
            LinearLayout totalHistoryNoRecordsLayout;

            LinearLayout llDuration;
            ImageView ivDuration;
            TextView tvDuration;
            ImageView ivProgress;
            TextView tvProgress;

            TextView actualProgress;
            TextView actualDuration;

            public HeaderFooterViewHolder(View itemView) {
                super(itemView);

                noRecords = (TextView) FitnessUtils.findView(itemView, R.id.history_header_no_records);
                mainInfoLayout = (LinearLayout) FitnessUtils.findView(itemView, R.id.history_header_main_layout);
                progressBar = (ProgressBar) FitnessUtils.findView(itemView, R.id.pb_history_progress_bar);
                dividerMain = FitnessUtils.findView(itemView, R.id.history_middle_divider_main_layout);

                llDuration = (LinearLayout) FitnessUtils.findView(itemView, R.id.history_header_duration_layout);
                ivDuration = (ImageView) FitnessUtils.findView(itemView, R.id.history_header_duration_icon);
                tvDuration = (TextView) FitnessUtils.findView(itemView, R.id.history_header_tv_duration);

                ivProgress = (ImageView) FitnessUtils.findView(itemView, R.id.history_header_progress_icon);
                tvProgress = (TextView) FitnessUtils.findView(itemView, R.id.history_header_tv_progress);

                actualProgress = (TextView) FitnessUtils.findView(itemView, R.id.history_header_actual_progress);
                actualDuration = (TextView) FitnessUtils.findView(itemView, R.id.history_header_actual_duration);
            }


            /**
             * A list that FitnessUtils reports as invalid or empty hides the summary and shows the
             * no-records view; otherwise it does the reverse.
             */
            void prepareHeaderView(ArrayList arrayList, boolean isThisApp) {

                boolean isListEmpty = false;
                if (!FitnessUtils.isValidArrayListAndHasValue(arrayList))
                    isListEmpty = true;

                if (isThisApp) {
                    mainInfoLayout.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
                    noRecords.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
                } else {
                    totalHistoryMainInfoLayout.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
                    totalHistoryNoRecordsLayout.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
                }
            }
        }


        /**
         * Uses the same Rest and Stretching filter as the strength rows, summed over every record;
         * two records worth 25 and 40 give 65.
         */
        private int calculateTotalWorkouts() {
            int totalAmount = 0;

            for (HistoryData historyObject : items) {
                for (ActivityData activityData : historyObject.workOutInfo.activitiesArray) {
                    if (!activityData.activityType.equals("Rest") && !activityData.activityType.equals("Stretching"))
                        totalAmount = totalAmount + activityData.value;
                }
            }
            return totalAmount;
        }

        /**
         * Adds up only the activities that DataManager counts as time-based, over every record.
         */
        private int calculateTotalDuration() { //not used at the moment
            int totalDuration = 0;
            for (HistoryData historyObject : items) {
                for (ActivityData activityData : historyObject.workOutInfo.activitiesArray) {
                    if (DataManager.sharedInstance().isTimeBasedActivity(activityData))
                        totalDuration = totalDuration + activityData.value;
                }
            }
            return totalDuration;
        }

        /**
         * When isMetric is false the kilometres are converted to miles first, and the same
         * GPSManager rounding is then applied to whichever unit results.
         */
        private double displayDistance(double distance, boolean isMetric) {
            double dDistance;
            if (!isMetric)
                dDistance = GPSManager.sharedInstance().roundTotalKilometers(FitnessUtils.convertKiloToMiles(distance));
            else
                dDistance = GPSManager.sharedInstance().roundTotalKilometers(distance);

            return dDistance;
        }

        /**
         * Records without health data are skipped; the total is left unrounded and in kilometres.
         */
        private double calculateTotalDistance() { //sum of raw kilometers
            double totalDistance = 0.0;
            for (HistoryData historyData : items) {
                if (historyData.healthData != null)
                    totalDistance += historyData.healthData.distanceRunInKilometers;
            }
            return totalDistance;
        }

        /**
         * The raw values are summed and rounded once at the end, so 10.4 + 10.4 gives 21, not the
         * 20 that rounding each value first would give.
         */
        private int calculateTotalCalories() {
            double totalCalories = 0.0;
            for (HistoryData historyData : items) {
                if (historyData.healthData != null)
                    totalCalories += historyData.healthData.kilocaloriesBurnedDuringWorkout;
            }
            return (int) Math.round(totalCalories);
        }

        /**
         * Builds the row title as week label, week number, "/", day label, day number, " - " and
         * the completion date formatted as abbreviated month, day and four-digit year in the
         * default locale; weekNumber and dayNumber are boxed values and must be non-null.
         */
        private StringBuilder fullWorkoutDate(HistoryData historyData) {

            WorkoutInfo workoutInfo = historyData.workOutInfo;

            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
            String date = dateFormat.format(historyData.completionDate);

            StringBuilder sb = new StringBuilder();
            sb.append(FitnessUtils.stringForResourceId(R.string.main_scroller_week))
                    .append(workoutInfo.weekNumber.intValue()).append("/")
                    .append(FitnessUtils.stringForResourceId(R.string.main_scroller_day))
                    .append(workoutInfo.dayNumber.intValue()).append(" - ")
                    .append(date);

            return sb;
        }

        /**
         * The margins are given in dp and converted to pixels; the view's LayoutParams must be
         * LinearLayout params, or the cast fails.
         */
        private void changeDividerMargins(View view, int topMargin, int bottomMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = FitnessUtils.dpToPix(topMargin);
            params.bottomMargin = FitnessUtils.dpToPix(bottomMargin);
            view.setLayoutParams(params);
        }
    }
}

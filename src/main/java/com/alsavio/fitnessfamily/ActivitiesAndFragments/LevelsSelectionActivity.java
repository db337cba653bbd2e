/*
 * Screen for choosing one of three levels of the current workout plan. Its background is a
 * vertical gradient whose colours are sampled from the background image. The three rows take their
 * texts and icons from the first three entries of the plan's levels array, but only for the
 * pushups and pullups bundle IDs. Tapping a row's go button stores the chosen plan, level and that
 * level's workout in the shared AppSettings, saves them and closes the screen. A launching intent
 * can turn off leaving by the back key.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.WorkoutPlan;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

public class LevelsSelectionActivity extends BaseActivity {

    /**
     * Intent extra key; false forces a choice, because the back key is then swallowed, and the
     * screen opens with back enabled when the extra is absent.
     */
    public static final String LEVEL_SELECTION_BACK_ENABLED = "levelSelectionBackEnabled";
    private TextView mainTitle;
    private TextView topTitle;
    private TextView topDescription;
    private TextView middleTitle;
    private TextView middleDescription;
    private TextView bottomTitle;
    private TextView bottomDescription;
    private TextView topGoButton;
    private TextView middleGoButton;
    private TextView bottomGoButton;
    private ImageView topIcon;
    private ImageView middleIcon;
    private ImageView bottomIcon;

    private boolean backEnabled;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus change, gaining or losing, and each run decodes the image again
        // and rebuilds the gradient. It relies on activityBG having been laid out, so that its
        // height is known.
        View activityBG = FitnessUtils.findView(this, R.id.activityBG);
        float height =  activityBG.getHeight();
        float width = activityBG.getWidth();

        ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565 ;
        options.inDither = true;
        // The image is decoded at 1/6 of its size in each dimension with 16-bit colour, which
        // keeps the temporary bitmap small because only four pixels are read from it.
        options.inSampleSize = 6;

        Bitmap bitmap = BitmapFactory.decodeResource(FitnessApplication.getContext().getResources(), R.drawable.background, options);
        // These fractions serve twice: as the rows to sample and as the gradient stop positions,
        // so each colour sits at the same relative height on screen as in the image. For a
        // 300-pixel-tall bitmap the sampled rows are 3, 99, 198 and 297.
        float[] floatsArr = new float[] {0.01f, 0.33f, 0.66f, 0.99f};
        int colorArr[] = new int[floatsArr.length];

        // sample the background image's colours down its vertical centre line
        for(int i=0; i<floatsArr.length; i++) {
            colorArr[i] = bitmap.getPixel(bitmap.getWidth()/2, (int)(floatsArr[i] * bitmap.getHeight()));
        }


        // The gradient runs from the top to the full height of the view, so the REPEAT tile mode
        // does not change what is shown inside it.
        Shader shader = new LinearGradient(0, 0, 0, height, colorArr, floatsArr, Shader.TileMode.REPEAT);
        mDrawable.getPaint().setShader(shader);
        activityBG.setBackground(mDrawable);
        // Recycling is safe because the shader holds only the copied colour ints, not the bitmap.
        bitmap.recycle();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_levels_view_controller);

        // A missing extra defaults to true, so back is enabled.
        backEnabled = getIntent().getBooleanExtra(LEVEL_SELECTION_BACK_ENABLED, true);

        this.mainTitle = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_mainTitle);
        this.topTitle = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_topTitle);
        this.topDescription = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_topDescription);
        this.middleTitle = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_middleTitle);
        this.middleDescription = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_middleDescription);
        this.bottomTitle = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_bottomTitle);
        this.bottomDescription = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_bottomDescription);

        this.topGoButton = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_topGoButton);
        this.middleGoButton = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_middleGoButton);
        this.bottomGoButton = (TextView) FitnessUtils.findView(this, R.id.tv_levelSelectVC_bottomGoButton);

        this.topIcon = (ImageView) FitnessUtils.findView(this, R.id.iv_levelSelectVC_topIcon);
        this.middleIcon = (ImageView) FitnessUtils.findView(this, R.id.iv_levelSelectVC_middleIcon);
        this.bottomIcon = (ImageView) FitnessUtils.findView(this, R.id.iv_levelSelectVC_bottomIcon);

        // The pushups bundles use the level name as each row's title and the difficulty name as
        // its description. Both branches read indexes 0 to 2, so the current plan must have at
        // least three levels. Under any other bundle ID the texts and icons stay as the layout
        // defines them.
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("PushupsPro")
                || FitnessConsts.BUNDLE_ID
                .equalsIgnoreCase("PushupsLite"))
        {
            WorkoutPlan workoutPlan = DataManager.sharedInstance().currentWorkoutPlan;

            this.mainTitle.setText("SELECT YOUR PUSHUPS STYLE");

            this.topTitle.setText(workoutPlan.levelsArray.get(0).levelName);
            this.middleTitle.setText(workoutPlan.levelsArray.get(1).levelName);
            this.bottomTitle.setText(workoutPlan.levelsArray.get(2).levelName);

            this.topDescription.setText(workoutPlan.levelsArray
                    .get(0).levelDifficultyName);
            this.middleDescription
                    .setText(workoutPlan.levelsArray.get(1).levelDifficultyName);
            this.bottomDescription
                    .setText(workoutPlan.levelsArray.get(2).levelDifficultyName);

            this.topIcon.setImageResource(R.drawable.pushups_beginners);
            this.middleIcon
                    .setImageResource(R.drawable.pushups_intermediate);
            this.bottomIcon
                    .setImageResource(R.drawable.pushups_advanced);

        }

        // Pullups swaps the pairing: the difficulty name is the title, the level name is the
        // description, and all three rows share one icon.
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("PullupsPro")) {
            WorkoutPlan workoutPlan = DataManager.sharedInstance().currentWorkoutPlan;

            mainTitle.setText("SELECT YOUR PULLUPS LEVEL");

            topTitle.setText(workoutPlan.levelsArray.get(0).levelDifficultyName);
            middleTitle.setText(workoutPlan.levelsArray.get(1).levelDifficultyName);
            bottomTitle.setText(workoutPlan.levelsArray.get(2).levelDifficultyName);

            topDescription.setText(workoutPlan.levelsArray.get(0).levelName);
            middleDescription.setText(workoutPlan.levelsArray.get(1).levelName);
            bottomDescription.setText(workoutPlan.levelsArray.get(2).levelName);

            topIcon.setImageResource(R.drawable.pullups);
            middleIcon.setImageResource(R.drawable.pullups);
            bottomIcon.setImageResource(R.drawable.pullups);

        }

        // The rows map top to bottom onto LevelType1, LevelType2 and LevelType3, whose ordinals
        // serve below as level indexes.
        this.topGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userDidSelectLevel(FitnessConsts.LevelType.LevelType1);
            }
        });

        this.middleGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userDidSelectLevel(FitnessConsts.LevelType.LevelType2);
            }
        });
        this.bottomGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userDidSelectLevel(FitnessConsts.LevelType.LevelType3);
            }
        });
    }

    private void userDidSelectLevel(FitnessConsts.LevelType levelType) {
        WorkoutPlan workoutPlan = DataManager.sharedInstance().currentWorkoutPlan;
        AppSettings appSettings = DataManager.sharedInstance().appSettings;

        // The plan ID goes into both the last and the current bundle fields, so both point at the
        // plan shown on this screen.
        appSettings.lastBundleID = workoutPlan.workoutPlanID;
        appSettings.currentBundleID = workoutPlan.workoutPlanID ;

        // The workout looked up for the chosen level's ordinal becomes both the last and the
        // current workout. currentWorkoutID is copied from lastWorkoutID through an int cast.
        int firstLockedWorkout = DataManager.sharedInstance()
                .getLastWorkoutIDForLevel(levelType.ordinal()).intValue();

        appSettings.lastWorkoutID = firstLockedWorkout;
        appSettings.currentWorkoutID = (int) appSettings.lastWorkoutID;

        appSettings.lastLevelID = levelType.ordinal();
        appSettings.currentLevelID = levelType.ordinal();

        // The settings must be saved before finish() so that the screen returned to reads the new
        // choice.
        DataManager.sharedInstance().saveSettingsToArchive();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // When back is disabled, returning true consumes the key so the activity stays
                // open and only the toast is shown. In every other case control reaches super.
                if (!backEnabled) {
                    Toast.makeText(this, "Please select a level", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}

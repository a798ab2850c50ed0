/*
 * Hosts one contribution form at a time in the R.id.container view. It picks the place, celebrity,
 * language or recipe fragment from a table name and detail view type, taken from the launching
 * intent or the category spinner, or forces the place form when AppConfig.isPlaceOnly is set.
 * Public static flags hold state shared with the fragments: hasUnsavedInput decides whether
 * leaving asks for confirmation, and isRecording with audioRecorder lets every exit path stop a
 * running audio recording. Activity results with code 505 and permission results are passed to the
 * fragment that asked, using pendingPermissionType for the shared request codes. onStart and
 * onStop open and close an analytics session around the screen.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.cg.russia.R;

import app.media.AnalyticsTracker;
import analytics.AnalyticsTrackerImpl;
import config.AppConfig;
import app.contribute.ContributeCelebFragment;
import app.contribute.ContributeLanguageFragment;
import app.contribute.ContributePlaceFragment;
import app.contribute.RecipeFragment;
import app.data.AppUtils;
import app.data.DataManager;
import app.model.CategoryItem;

import java.util.ArrayList;

/**
 * Activity responsible for the different contribution modes.
 * Select a category from a spinner and contribute to it from the matching contribution fragment.
 */
public class ContributionActivity extends NavDrawerActivity {
    /**
     * Static so the fragments can set it; every form switch resets it to false, and onBackPressed
     * reads it to choose between the exit dialog and a plain back.
     */
    public static boolean hasUnsavedInput = false;// is there any unsaved contribution data
    public static boolean isPlaceMapShown = false;
    public static boolean mediaUploaded = false;
    public static boolean isAudioRecordingPending = false;
    /**
     * Read together with audioRecorder: whenever isRecording is true, audioRecorder must hold a
     * started recorder, because the back and exit paths call stop and release on it without a null
     * check and then clear both fields.
     */
    public static boolean isRecording = false;
    public static MediaRecorder audioRecorder = null;
    /**
     * Public field, filled in onCreate with an AnalyticsTrackerImpl.
     */
    public AnalyticsTracker contributionHelper = null;
    private Toolbar customToolbar;
    /**
     * The four different Contribution Fragments
     * for place, language, recipe and celebrity contribution
     */
    private ContributePlaceFragment placeFragment;
    /**
     * Each of these holds the last fragment of its kind created here and stays null until that
     * kind is first shown; the permission and result routing below calls into them directly.
     */
    private ContributeLanguageFragment languageFragment;
    private RecipeFragment recipeFragment;
    private ContributeCelebFragment celebrityFragment;
    /**
     * A fresh transaction is begun for every switch, because a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Both start empty, then onCreate overwrites them from the intent extras, which gives null
     * when an extra is absent.
     */
    private String tableName = "";
    private String detailViewType = "";
    /**
     * Raw list of CategoryItem from DataManager; index i matches spinner item i.
     */
    private ArrayList contributionTypes;
    private Spinner contributionTypeSpinner;
    private View spinnerLayout;
    private String screenTitle;
    /**
     * Shared storage request code, routed to a fragment by pendingPermissionType like 601 and 224.
     */
    private final int EXTERNAL_STORAGE_REQUEST_CODE = 101;
    /**
     * 1 place, 2 celebrity, 3 language, 4 recipe, as the switches in onRequestPermissionsResult
     * read it; 0 or any other value matches no case, so a result for a shared code goes nowhere.
     */
    private int pendingPermissionType = 0;

    //Place contribution fragment
    private void showPlaceFragment() {
        // Reset before the new form is shown, so back exits without the dialog until something
        // sets the flag true again.
        hasUnsavedInput = false;
        // Unlike showDetailFragment, no tableName is put in the arguments here.
        Bundle args = new Bundle();
        placeFragment = new ContributePlaceFragment();
        placeFragment.setArguments(args);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever form was in the container, so only one form is ever attached
        // there.
        fragmentTransaction.replace(R.id.container, placeFragment, "place frag");
        // Only called from onCreate, before the activity saves its state, so this commit is not
        // wrapped in a try block.
        fragmentTransaction.commit();
    }

    /**
     * User wants to leave contribution activity with fields filled in
     */
    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A TextView used as a custom title, so the heading gets its own background, colour, size
        // and centring.
        TextView title = new TextView(this);
        title.setText("Hang On!");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        // With setCancelable(false), back or an outside tap cannot close the dialog; only Continue
        // or Exit can.
        builder.setCustomTitle(title)
                .setMessage(getString(R.string.leave_contribution_message))
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    // Continue only closes the dialog, leaving the user on the form with their
                    // input in place.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The recorder is stopped and released before finish so no recording keeps
                        // running after the screen closes.
                        if (isRecording) {
                            isRecording = false;
                            audioRecorder.stop();
                            audioRecorder.release();
                            audioRecorder = null;
                        }
                        finish();
                    }
                });
        // The dialog's buttons exist only once it is shown, so the findViewById lookups below must
        // come after builder.show().
        Dialog alertDialog = builder.show();
        Button positiveButton = (Button) alertDialog.findViewById(android.R.id.button1);
        // Clearing the transformation method drops any text transformation such as all caps, so
        // the labels appear exactly as written.
        positiveButton.setTransformationMethod(null);
        Button negativeButton = (Button) alertDialog.findViewById(android.R.id.button2);
        negativeButton.setTransformationMethod(null);
        alertDialog.show();

    }

    //Shows the contribution fragment matching the detail view type or table name.
    public void showDetailFragment(String tableName, String detailViewType) {
        // Reset for the same reason as in showPlaceFragment.
        hasUnsavedInput = false;
        Bundle args = new Bundle();

        // detailViewType is tested before tableName, so ("ld_word", "map_view") still opens the
        // place form. detailViewType must be non-null. If the type is neither map_view nor
        // list_view, tableName must also be non-null.
        if (detailViewType.equalsIgnoreCase("map_view")) {

            args.putString("tableName", tableName);
            placeFragment = new ContributePlaceFragment();
            placeFragment.setArguments(args);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, placeFragment, "place frag");
            // commit throws IllegalStateException when the activity has already saved its state;
            // catching it skips this switch instead of crashing.
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (detailViewType.equalsIgnoreCase("list_view")) {

            args.putString("tableName", tableName);
            celebrityFragment = new ContributeCelebFragment();
            celebrityFragment.setArguments(args);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, celebrityFragment, "celeb frag");
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {

            // In this branch the language form is chosen by table name alone, whatever the view
            // type.
            if (tableName.equalsIgnoreCase("ld_word")) {
                args.putString("tableName", tableName);
                languageFragment = new ContributeLanguageFragment();
                languageFragment.setArguments(args);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, languageFragment, "lang frag");
                try {
                    fragmentTransaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (detailViewType.equalsIgnoreCase("food_view")) {
                args.putString("tableName", tableName);
                recipeFragment = new RecipeFragment();
                recipeFragment.setArguments(args);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, recipeFragment, "recipe frag");

                try {
                    fragmentTransaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    // The language contribution screens return here to show the contribution form again.
    public void showContributionView(String tableName, String detailViewType) {
        // Plain delegate to showDetailFragment, so it resets hasUnsavedInput and swaps the form in
        // the same way.
        showDetailFragment(tableName, detailViewType);
    }

    /**
     * Passes page straight to recipeFragment.removeIngredient; does nothing if no recipe form has
     * been created yet.
     */
    public void setRecipeFragmentPage(int page) {
        if (recipeFragment != null) {
            recipeFragment.removeIngredient(page);
        }
    }

    /**
     * Passes mode straight to recipeFragment.removePreparationStep; does nothing while
     * recipeFragment is null.
     */
    public void setRecipeFragmentMode(int mode) {
        if (recipeFragment != null) {
            recipeFragment.removePreparationStep(mode);
        }
    }

    /**
     * Must be called before a permission request with code 601, 101 or 224 so that its result
     * reaches the right fragment.
     */
    public void setPendingPermissionType(int type) {
        pendingPermissionType = type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 505 is passed on, and it always goes to placeFragment, which must exist by
        // then; other codes stop here.
        switch (requestCode) {
            case 505:
                placeFragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved input, leaving is handed to the dialog, whose Exit button finishes the
        // activity itself.
        if (hasUnsavedInput) {
            showExitConfirmDialog();
            return;
        } else {
            // No unsaved input: stop any recording first, then leave through the normal back
            // handling.
            if (isRecording) {
                isRecording = false;
                audioRecorder.stop();
                audioRecorder.release();
                audioRecorder = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
        drawerToggleEnabled = false;
        customToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, customToolbar);
        // The toolbar's navigation icon goes through onBackPressed, so the unsaved-input check and
        // recorder cleanup apply there too.
        customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contributionTypeSpinner = (Spinner) findViewById(R.id.contributiontype);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        setupAdBanner();
        // Incoming table name and detail view type
        tableName = getIntent().getStringExtra("table_name");
        detailViewType = getIntent().getStringExtra("detail_view_type");
        // the contribution types spinner
        contributionTypes = DataManager.getInstance().getContributionCategories();
        // Labels are copied in list order, so spinner position pos maps straight to
        // contributionTypes.get(pos) in the listener.
        String[] spinnerItemsArray = new String[contributionTypes.size()];
        for (int i = 0; i < contributionTypes.size(); i++) {
            CategoryItem item = (CategoryItem) contributionTypes.get(i);
            spinnerItemsArray[i] = item.getName();
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_textview_item,
                R.id.text1,
                spinnerItemsArray);

        contributionTypeSpinner.setAdapter(spinnerAdapter);
        // A provisional title; it is replaced by screenTitle at the end of onCreate.
        setToolbarTitle(getResources().getString(R.string.contribute));
        flyerEnabled = false;
        showNavMenu = false;
        contributionHelper = new AnalyticsTrackerImpl();
        contributionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any exception while opening the chosen category's form, such as from a null view
                // type, is printed and the current form stays.
                try {
                    showDetailFragment(((CategoryItem) contributionTypes.get(pos)).getTableName(), ((CategoryItem) contributionTypes.get(pos)).getDetailViewType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        System.out.println("Detail view type" + detailViewType);
        System.out.println("Detail view type" + tableName);
        // A non-empty table name from the intent opens that form directly, hides the spinner and
        // takes its title from the category; null or "" shows the spinner instead.
        if (tableName != null && !tableName.equalsIgnoreCase("")) {
            System.out.println("Detail view type" + detailViewType);
            System.out.println("Detail view type" + tableName);
            showDetailFragment(tableName, detailViewType);
            spinnerLayout.setVisibility(View.GONE);
            screenTitle = DataManager.getInstance().getCategoryTitle(tableName);
        }else{
            spinnerLayout.setVisibility(View.VISIBLE);
            screenTitle = getResources().getString(R.string.contribute);
        }
        // Place-only setting overrides everything above: the place form replaces whatever was
        // shown and the spinner is hidden, while the title computed above is kept.
        if(AppConfig.isPlaceOnly){
            showPlaceFragment();
            spinnerLayout.setVisibility(View.GONE);
        }
        setToolbarTitle(screenTitle);
        // Contributions kept while offline are offered for sending first, once there is a network.
        if (new DataManager(true).getPendingContributions().size() > 0 && AppUtils.isNetworkAvailable(this))
            startActivity(new Intent(this, ContributionPendingActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code picks the target: 505 goes to the place form and 6 to the language form, while
        // 601, 101 and 224 go by pendingPermissionType. The checks are separate ifs, but each
        // matches only one value, so at most one block runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Contribute update : activity");
        if (requestCode == 505) {
            System.out.println("Permission Contribution : activity : Map location : place");
            placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == 6) {
            System.out.println("Permission Contribution : activity : record audio : language");
            languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == 601) {
            System.out.println("Permission Contribution : activity : account permission");
            // No default case: any type other than 1 to 4 drops the result.
            switch (pendingPermissionType){
                case 1:
                    System.out.println("Permission Contribution : activity : account permission : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Permission Contribution : activity : account permission : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Permission Contribution : activity : account permission : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Permission Contribution : activity : account permission : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

        if(requestCode == EXTERNAL_STORAGE_REQUEST_CODE){
            System.out.println("Contribute update : activity : external storage");
            switch (pendingPermissionType){
                case 1:
                    System.out.println("Contribute update : activity : external storage : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Contribute update : activity : external storage : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Contribute update : activity : external storage : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Contribute update : activity : external storage : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

        // Code 224 is routed exactly like EXTERNAL_STORAGE_REQUEST_CODE.
        if(requestCode == 224){
            System.out.println("Contribute update : activity : external storage");
            switch (pendingPermissionType){
                case 1:
                    System.out.println("Contribute update : activity : external storage : place");
                    placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 2:
                    System.out.println("Contribute update : activity : external storage : celebrity");
                    celebrityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 3:
                    System.out.println("Contribute update : activity : external storage : language");
                    languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                case 4:
                    System.out.println("Contribute update : activity : external storage : recipe");
                    recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics errors are printed and ignored so the screen still starts.
        try {
            AppUtils.getInstance(this).startAnalyticsSession(getApplicationContext());
            AppUtils.getInstance(this).logSelectItem("Contribution Page", "Contribution");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        // The user property is logged before the session ends, and super.onStop runs last, after
        // the analytics calls.
        try {
            AppUtils.getInstance(this).logUserProperty("Contribution Page");
            AppUtils.getInstance(this).endAnalyticsSession(getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onStop();
    }
}

/*
 * A bottom sheet with three radio buttons for the display theme: system default, light or dark. On
 * opening, it ticks the button that matches the stored myPref values and rewrites the
 * SYSTEMDEFAULT string to match. Each button's click handler stores the choice, updates the
 * GlobalApplication dark-mode flag for light and dark, and calls applyThemeMode with the
 * preferences. onAttach requires the host to implement ThemeSheetListener and throws otherwise.
 */
package app.contribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ThemeSheet extends BottomSheetDialogFragment {

    /**
     * Holds the host cast to ThemeSheetListener; the cast in onAttach makes implementing it
     * mandatory.
     */
    private ThemeSheetListener listener;
    private NavDrawerActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ThemeSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bottom_sheet_display_theme_layout, container, false);
        final SharedPreferences prefs = getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // host is a NavDrawerActivity object created with new rather than the attached activity;
        // it is used only to call applyThemeMode with the preferences.
        host = new NavDrawerActivity();
        RadioGroup mGroup = (RadioGroup)v.findViewById(R.id.theme_radio_group);
        RadioButton th_systemDefault = (RadioButton)v.findViewById(R.id.theme_system_default);
        RadioButton th_lite =(RadioButton)v.findViewById(R.id.theme_lite);
        RadioButton th_dark = (RadioButton)v.findViewById(R.id.theme_dark);
        // is_theme_system_default defaults to true, so with no stored choice the system option is
        // ticked. Otherwise is_dark_mode_enabled selects dark, and light is the fallback.
        if(prefs.getBoolean("is_theme_system_default", true)) {
            editor.putString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
            editor.apply();
            th_systemDefault.setChecked(true);
        }else if(prefs.getBoolean("is_dark_mode_enabled", false)) {
            editor.putString("SYSTEMDEFAULT", "DARKMODE");
            editor.apply();
            th_dark.setChecked(true);
        }else {
            editor.putString("SYSTEMDEFAULT", "LIGHTMODE");
            editor.apply();
            th_lite.setChecked(true);
        }
        // Registered after the initial setChecked calls, so opening the sheet does not trigger a
        // save.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Runs the checked button's own click listener, so the save logic lives only in
                // the three button handlers.
                group.findViewById(checkedId).performClick();
                System.out.println("Theme : CheckedId : "+checkedId);
            }
        });
        th_systemDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System default records only the flag and string; the GlobalApplication dark-mode
                // flag keeps its previous value.
                editor.putBoolean("is_theme_system_default" , true);
                editor.putString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
                editor.apply();
                host.applyThemeMode(prefs);
            }
        });
        th_lite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Light clears the system-default flag and turns the application's dark-mode flag
                // off before applyThemeMode runs.
                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT", "LIGHTMODE");
                editor.apply();
                GlobalApplication.getInstance().setDarkModeEnabled(false);
                host.applyThemeMode(prefs);
            }
        });
        th_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dark clears the system-default flag and turns the application's dark-mode flag
                // on before applyThemeMode runs.
                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT", "DARKMODE");
                editor.apply();
                GlobalApplication.getInstance().setDarkModeEnabled(true);
                host.applyThemeMode(prefs);
            }
        });

        return v;
    }

    public interface ThemeSheetListener {

    }

}

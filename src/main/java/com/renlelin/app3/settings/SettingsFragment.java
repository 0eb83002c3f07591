/*
 * Settings screen with a tips on/off switch stored in the default shared preferences, a logout
 * action behind a confirmation dialog, and a back arrow. onCreate caches the preferences.
 * onCreateView then inflates the layout, finds the three views and registers this fragment as
 * their listener. The two callbacks tell the views apart by identity. The constructor fixes the
 * title, menu type and fragment type, and the getters return them.
 */
package com.renlelin.app3.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.renlelin.app3.R;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.signin.AuthManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SettingsFragment extends FragmentMainContent implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  private final FragmentType section;
  private final String title;
  private final MenuType type;
  /**
   * Looked up in onCreateView and handed out through getToolbarLayout; it stays null until the
   * view exists.
   */
  private LinearLayoutCompat toolbar;
  private SwitchCompat tipsSwitch;
  /**
   * Set in onCreate, which runs before onCreateView reads it for the switch's initial state.
   */
  private SharedPreferences preferences;
  private AppCompatTextView logOutView;
  private AppCompatImageView backArrow;

  public SettingsFragment() {
    section = FragmentType.SETTINGS;
    title = "Settings";
    type = MenuType.SETTINGS;
  }

  @Override
  @NotNull
  public String getPageTitle() {
    return title;
  }

  @Override
  @NotNull
  public MenuType getMenuType() {
    return type;
  }

  @NotNull
  @Override
  public FragmentType getFragmentType() {
    return section;
  }

  @Override
  public LinearLayoutCompat getToolbarLayout() {
    return toolbar;
  }

  public void setToolbar(LinearLayoutCompat toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
        getMainActivity());
    Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "PreferenceManager.getDef…Preferences(mainActivity)");
    preferences = sharedPreferences;
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    final View root = inflater.inflate(R.layout.fragment_settings, container, false);
    // A layout without a toolbar id leaves this field null instead of failing, while the three
    // views below are checked and throw if absent.
    setToolbar((LinearLayoutCompat) (root != null ? root.findViewById(R.id.toolbar) : null));
    View tipsSwitchView = root.findViewById(R.id.switch_preference_enable_tips);
    Intrinsics.checkExpressionValueIsNotNull(tipsSwitchView, "root.findViewById(R.id.s…h_preference_enable_tips)");
    tipsSwitch = ((SwitchCompat) tipsSwitchView);
    View logOutButtonView = root.findViewById(R.id.log_out);
    Intrinsics.checkExpressionValueIsNotNull(logOutButtonView, "root.findViewById(R.id.log_out)");
    logOutView = ((AppCompatTextView) logOutButtonView);
    View backArrowView = root.findViewById(R.id.back_arrow);
    Intrinsics.checkExpressionValueIsNotNull(backArrowView, "root.findViewById(R.id.back_arrow)");
    backArrow = ((AppCompatImageView) backArrowView);
    // A missing preference defaults to true, so tips start enabled. The checked state is set
    // before the listener is attached, so restoring it does not write back to preferences.
    tipsSwitch.setChecked(preferences.getBoolean(getResources().getString(R.string.preference_tips_enabled), true));
    tipsSwitch.setOnCheckedChangeListener(this);
    logOutView.setOnClickListener(this);
    backArrow.setOnClickListener(this);
    return root;
  }

  @Override
  public void onCheckedChanged(@NotNull CompoundButton buttonView, boolean isChecked) {
    // Only the tips switch is handled. The key is the same string resource used to read the value
    // in onCreateView, and apply saves asynchronously.
    if (Intrinsics.areEqual(buttonView, tipsSwitch)) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getMainActivity())
          .edit();
      Resources resources = getMainActivity().getResources();
      editor
          .putBoolean(resources != null ? resources.getString(R.string.preference_tips_enabled) : null, isChecked)
          .apply();
    }
  }

  @Override
  public void onClick(View v) {
    if (Intrinsics.areEqual(v, logOutView)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle("Logout");
      builder.setMessage("Do you really want to logout?");
      builder.setIcon(R.drawable.ic_logout);
      // On Yes, logout runs only when the service locator supplies an auth manager, and the screen
      // closes either way.
      builder.setPositiveButton("Yes", (dialog, which) -> {
            AuthManager authManager = ServiceLocator.instance.getAuthManager();
            if (authManager != null) {
              authManager.logout();
            }
            this.getMainActivity().onBackPressed();
          }
      );
      // A null listener makes No simply dismiss the dialog.
      builder.setNegativeButton("No", null);
      builder.show();
    } else if (Intrinsics.areEqual(v, backArrow)) {
      // The back arrow behaves like the system back button.
      getMainActivity().onBackPressed();
    }
  }

}

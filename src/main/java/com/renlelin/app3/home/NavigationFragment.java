/*
 * Builds the navigation drawer panel: onCreateView inflates the layout, binds its views, sends
 * every click to onClick and registers an auth listener keyed by the page title. Header state
 * flows from refreshUserInfo and the listener callbacks into showUserState, which chooses between
 * the login button and the user's name and loads the avatar through Glide. refreshUserInfo runs
 * from onCreateView, onResume and setUserVisibleHint, so onCreateView must bind the view fields
 * before any of those paths reach showUserState. A click either opens another screen through
 * FragmentNavigator, with an optional Bundle, or opens an external link, and then the panel
 * scrolls back to the top.
 */
package com.renlelin.app3.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renlelin.app3.App;
import com.renlelin.app3.R;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.fragments.model.FragmentPageTag;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.signin.UserProfile;

import java.util.Objects;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;

/**
 * Displays the NavigationDrawer fragment and lets the user navigate to other fragments.
 */
public final class NavigationFragment extends FragmentPageTag implements View.OnClickListener {
  /**
   * Serves both as the page title and as the key under which onCreateView registers the auth
   * listener.
   */
  private final String title = "Menu";
  /**
   * Holds whatever setContent last stored; it is null until then, and getContent returns it
   * unchanged.
   */
  private FragmentMainContent currentScreen;
  /**
   * Every view field below is null until onCreateView binds it from the navigation layout.
   */
  private NestedScrollView scrollView;
  private TextView loginButton;
  private TextView userNameLabel;
  private CircleImageView userImage;
  private AppCompatImageButton settingsButton;
  private AppCompatImageView navHeaderImage;
  private AppCompatTextView appVersionLabel;
  private LinearLayout privacyLayout;
  private LinearLayout termsLayout;
  private AppCompatImageButton facebookButton;
  private AppCompatImageButton twitterButton;
  private AppCompatImageButton instagramButton;
  private AppCompatImageButton youtubeButton;
  private AppCompatImageButton snapchatButton;

  @Override
  public void onResume() {
    super.onResume();
    // Rereads the stored session on each resume, so a login or logout done on another screen shows
    // here without waiting for an auth event.
    refreshUserInfo();
  }

  @Override
  public String getPageTitle() {
    return title;
  }

  @Override
  public FragmentMainContent getContent() {
    return currentScreen;
  }

  @Override
  public void setContent(FragmentMainContent screen) {
    currentScreen = screen;
  }

  @NonNull
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View root = inflater.inflate(R.layout.navigation, container, false);
    scrollView = root.findViewById(R.id.scroll_view);
    loginButton = root.findViewById(R.id.button_login);
    userNameLabel = root.findViewById(R.id.label_user_first_last);
    userImage = root.findViewById(R.id.circle_image_user);
    settingsButton = root.findViewById(R.id.image_settings);
    navHeaderImage = root.findViewById(R.id.nav_header_view);
    // Get the app version field
    appVersionLabel = root.findViewById(R.id.home_nav_app_version);
    privacyLayout = root.findViewById(R.id.home_nav_privacy);
    termsLayout = root.findViewById(R.id.home_nav_terms);
    facebookButton = root.findViewById(R.id.home_nav_follow_facebook);
    twitterButton = root.findViewById(R.id.home_nav_follow_twitter);
    instagramButton = root.findViewById(R.id.home_nav_follow_instagram);
    youtubeButton = root.findViewById(R.id.home_nav_follow_youtube);
    snapchatButton = root.findViewById(R.id.home_nav_follow_snapchat);
    // Attach this fragment as click listener to each view
    loginButton.setOnClickListener(this);
    userImage.setOnClickListener(this);
    settingsButton.setOnClickListener(this);
    appVersionLabel.setOnClickListener(this);
    privacyLayout.setOnClickListener(this);
    termsLayout.setOnClickListener(this);
    facebookButton.setOnClickListener(this);
    twitterButton.setOnClickListener(this);
    instagramButton.setOnClickListener(this);
    youtubeButton.setOnClickListener(this);
    snapchatButton.setOnClickListener(this);
    // Long-pressing the avatar opens the activity's context menu, while a plain click on it does
    // nothing (see onClick).
    getMainActivity().registerForContextMenu(userImage);
    // Set attributes on the views
    setAppVersion();
    refreshUserInfo();
    AuthManager authManager = ServiceLocator.instance.getAuthManager();
    // When the locator returns no AuthManager, no listener is added and the header updates only
    // through refreshUserInfo.
    if (authManager != null) {
      authManager.addListener(getPageTitle(), new AuthManager.AuthListener() {
        @Override
        public void onLoggedOut() {
          // Passing both defaults makes showUserState take its anonymous branch and show the login
          // button.
          showUserState(UserProfile.getDefaultName(),
                  UserProfile.getDefaultAvatarUrl());
        }

        @Override
        public void onProfileChanged() {
          // Profile data is reread from the user profile on each event, so the header reflects what was
          // just stored.
          UserProfile nameProfile = ServiceLocator.instance.getUserProfile();
          String userFirstLast = nameProfile != null ? nameProfile.getName() : null;
          UserProfile avatarProfile = ServiceLocator.instance.getUserProfile();
          showUserState(userFirstLast, avatarProfile != null ? avatarProfile.getAvatar() : null);
        }

        @Override
        public void onLoginSuccess() {
          UserProfile nameProfile = ServiceLocator.instance.getUserProfile();
          String userFirstLast = nameProfile != null ? nameProfile.getName() : null;
          UserProfile avatarProfile = ServiceLocator.instance.getUserProfile();
          showUserState(userFirstLast, avatarProfile != null ? avatarProfile.getAvatar() : null);
        }

        @Override
        public void onLoginError(@NonNull String message) {
          // getContext() may return null, for example after the fragment is detached, and the error
          // message is then dropped.
          Context context = getContext();
          if (context != null) {
            es.dmoral.toasty.Toasty.warning(context, message).show();
          }
        }
      });
    }
    return root;
  }

  @Override
  public void onClick(View view) {
    // Check which item was selected
    if (view.equals(loginButton)) {
      FragmentNavigator.showFragment(
              FragmentType.LOGIN,
              null
      );
    } else if (view.equals(userImage)) {
      // Returns before the scroll at the end of the method, so tapping the avatar leaves the panel
      // where it is.
      return;
    } else if (view.equals(settingsButton)) {
      FragmentNavigator.showFragment(
              FragmentType.SETTINGS,
              null
      );
    } else if (view.equals(privacyLayout)) {
      Bundle bundle = new Bundle();
      // The viewer receives the resolved R.string.file_privacy value under its document key; the
      // terms branch below differs only in the resource it passes.
      bundle.putString(HtmlViewerFragment.getDocumentArgKey(), getMainActivity().getResources().getString(R.string.file_privacy));
      FragmentNavigator.showFragment(
              FragmentType.HTML_VIEWER,
              bundle
      );
    } else if (view.equals(termsLayout)) {
      Bundle bundle = new Bundle();
      bundle.putString(HtmlViewerFragment.getDocumentArgKey(), getMainActivity().getResources().getString(R.string.file_terms));
      FragmentNavigator.showFragment(
              FragmentType.HTML_VIEWER,
              bundle
      );
    } else if (view.equals(appVersionLabel)) {
      // The version label only scrolls the panel back up
    } else if (view.equals(facebookButton)) {
      // Each social button first tries an app link, and only when no activity handles it does the
      // caught ActivityNotFoundException lead to the second link.
      try {
        FragmentNavigator.openLinkExternally(getMainActivity(), "fb://page/100000000000000");
      } catch (ActivityNotFoundException e) {
        FragmentNavigator.openLinkExternally(getMainActivity(), "https://www.facebook.com/100000000000000");
      }
    } else if (view.equals(twitterButton)) {
      try {
        FragmentNavigator.openLinkExternally(getMainActivity(), "twitter://user?screen_name=SampleBrand");
      } catch (ActivityNotFoundException e) {
        FragmentNavigator.openLinkExternally(getMainActivity(), "https://twitter.com/SampleBrand");
      }
    } else if (view.equals(instagramButton)) {
      try {
        FragmentNavigator.openLinkExternally(getMainActivity(), "instagram://user?username=samplebrand");
      } catch (ActivityNotFoundException e) {
        FragmentNavigator.openLinkExternally(getMainActivity(), "https://www.instagram.com/samplebrand/");
      }
    } else if (view.equals(youtubeButton)) {
      try {
        FragmentNavigator.openLinkExternally(getMainActivity(), "youtube://user/SampleBrand");
      } catch (ActivityNotFoundException e) {
        FragmentNavigator.openLinkExternally(getMainActivity(), "https://www.youtube.com/user/SampleBrand");
      }
    } else if (view.equals(snapchatButton)) {
      try {
        FragmentNavigator.openLinkExternally(getMainActivity(), "snapchat://add/samplebrandsnaps");
      } catch (ActivityNotFoundException e) {
        // For this button the second link is a market link to a store listing rather than a web
        // page.
        FragmentNavigator.openLinkExternally(getMainActivity(), "market://details?id=com.snapchat.android");
      }
    }
    // Scroll back to the top of the navigation panel
    scrollView.smoothScrollTo(0, 0);
  }

  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    // A refresh happens only when becoming visible while isAdded() also holds; hiding does nothing.
    if (visible && isAdded()) {
      refreshUserInfo();
    }
  }

  /**
   * Redraws views on navigation header to reflect current user profile.
   */
  private void refreshUserInfo() {
    // A stored session selects the profile path; otherwise the defaults are shown, which leads
    // showUserState to show the login button.
    if (EntityUtils.INSTANCE.hasStoredSession()) {
      UserProfile nameProfile = ServiceLocator.instance.getUserProfile();
      // With no profile in the locator, both values become null, and showUserState compares those
      // nulls to the defaults with Objects.equals.
      String userFirstLast = nameProfile != null ? nameProfile.getName() : null;
      UserProfile avatarProfile = ServiceLocator.instance.getUserProfile();
      String userAvatarUrl = avatarProfile != null ? avatarProfile.getAvatar() : null;
      showUserState(userFirstLast, userAvatarUrl);
    } else {
      showUserState(UserProfile.getDefaultName(),
        UserProfile.getDefaultAvatarUrl());
    }
  }

  /**
   * Sets app version label on navigation panel.
   */
  private void setAppVersion() {
    // Find the app version information
    try {
      // versionName is read from the package info of this app's own package, and flags 0 requests
      // no extra fields.
      String appVersionString = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0).versionName;
      appVersionLabel.setText(appVersionString);
    } catch (PackageManager.NameNotFoundException e) {
      // On failure the label keeps the text the layout gave it, and the error is only logged with
      // the activity's class name as context.
      Timber.e(e,
              getMainActivity().getClass().getSimpleName() +
                      "::setNavigationItemAppVersion");
    }
  }

  /**
   * Assigns the given values in the profile status fields.
   *
   * @param userFirstLast The user's full name
   * @param userAvatarUrl The direct URL of the user's profile picture
   */
  private void showUserState(String userFirstLast, String userAvatarUrl) {
    // Make the Login button visible if the user is anonymous, otherwise the user's name and picture should be visible.
    if (Objects.equals(userFirstLast, UserProfile.getDefaultName()) &&
            Objects.equals(userAvatarUrl, UserProfile.getDefaultAvatarUrl())) {
      // The avatar view's visibility is not changed here, so it keeps its previous state.
      loginButton.setVisibility(View.VISIBLE);
      settingsButton.setVisibility(View.INVISIBLE);
      userNameLabel.setVisibility(View.INVISIBLE);
    } else {
      loginButton.setVisibility(View.INVISIBLE);
      userImage.setVisibility(View.VISIBLE);
      settingsButton.setVisibility(View.VISIBLE);
      userNameLabel.setVisibility(View.VISIBLE);
      userNameLabel.setText(userFirstLast);
    }
    // Load the avatar into the profile image and, for a custom avatar, into the header
    Glide.with(App.Companion.getInstance())
            .asBitmap()
            .load(userAvatarUrl)
            .apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource,
                                          @Nullable Transition<? super Bitmap> transition)
              {
                userImage.setImageBitmap(resource);
                if (!Objects.equals(userAvatarUrl, UserProfile.getDefaultAvatarUrl())) {
                  // A mutable ARGB_8888 copy is passed on, so BitmapUtils works on its own bitmap
                  // and not on the one Glide delivered, which userImage displays.
                  Bitmap bitmapCopy = resource.copy(Bitmap.Config.ARGB_8888, true);
                  BitmapUtils.applyTo(navHeaderImage, bitmapCopy);
                } else {
                  // For the default avatar the header image is cleared instead of showing that
                  // picture.
                  navHeaderImage.setImageDrawable(null);
                }
              }
            });
  }
}

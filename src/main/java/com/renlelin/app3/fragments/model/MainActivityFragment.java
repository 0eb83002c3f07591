package com.renlelin.app3.fragments.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.renlelin.app3.activities.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * This is the parent class all [Fragment]s attached to [MainActivity] should inherit from.
 */
public abstract class MainActivityFragment extends Fragment {
    /**
     * Set only in onAttach. Stays null until the fragment is attached, and getMainActivity()
     * guards that case.
     */
    public MainActivity mainActivity;

    /**
     * Convenience method used for getting a reference to the MainActivity a Fragment is attached to.
     *
     * @return A reference to the MainActivity the calling fragment is attached to.
     */
    @NotNull
    public final MainActivity getMainActivity() {
        MainActivity activity = this.mainActivity;
        if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
        }
        return activity;
    }

    /**
     * Fails fast with a RuntimeException when the host is not a MainActivity, so getMainActivity()
     * never needs a cast elsewhere.
     */
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity)context;
        } else {
            throw new RuntimeException("The parent activity must be MainActivity.");
        }
    }
}

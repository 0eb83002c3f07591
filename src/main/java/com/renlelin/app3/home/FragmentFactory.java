/*
 * Maps each screen key to a new content fragment, and describes a tab through FragmentSpec.
 * createFragment builds a fresh instance on every call. Only the tag and search keys pass the
 * given title, and the link or type, on to a companion factory. The other keys use plain
 * constructors and ignore those arguments. FragmentSpec carries a title, a key, a position and a
 * type string.
 */
package com.renlelin.app3.home;

import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList.ListType;
import com.renlelin.app3.fragments.model.FragmentPageTag;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FragmentFactory {
    /**
     * Its methods are static, so the single INSTANCE carries no state.
     */
    public static final FragmentFactory INSTANCE = new FragmentFactory();

    /**
     * fragmentKey must be non-null because the switch runs on it. The nullable title, link and
     * type are forwarded unchanged, even when null.
     */
    public static FragmentPageTag createFragment(@NotNull FragmentKey fragmentKey, @Nullable String fragmentTitle, @Nullable EntityKey link, @Nullable String type) {
        Intrinsics.checkNotNullParameter(fragmentKey, "fragmentKey");
        FragmentPageTag fragment;
        switch(fragmentKey) {
            case FRAGMENT_MENU:
                fragment = (FragmentPageTag)(new NavigationFragment());
                break;
            case FRAGMENT_MIXTAPES:
                fragment = (FragmentPageTag)(new MixtapesFragment());
                break;
            case FRAGMENT_TAG:
                ContentListFragment.Companion tagCompanion = ContentListFragment.Companion;
                fragment = tagCompanion.newInstance(link, fragmentTitle);
                break;
            case FRAGMENT_HOME:
                fragment = (FragmentPageTag)(new HomeFeedFragment());
                break;
            case FRAGMENT_NEWS:
                fragment = (FragmentPageTag)(new NewsFragment());
                break;
            case FRAGMENT_SONGS:
                fragment = (FragmentPageTag)(new HomeSongsFragment());
                break;
            case FRAGMENT_SEARCH:
                EntityListFragment.Companion searchCompanion = EntityListFragment.Companion;
                fragment = searchCompanion.newInstance(type, fragmentTitle);
                break;
            case FRAGMENT_TOP100:
                fragment = (FragmentPageTag)(new Top100Fragment());
                break;
            case FRAGMENT_VIDEOS:
                fragment = (FragmentPageTag)(new HomeVideosFragment());
                break;
            default:
                // All nine keys have a case, so no current key reaches this branch. It throws the
                // checked Exception unwrapped through sneakyThrow, whose return type lets the call
                // be written after throw.
                throw sneakyThrow(new Exception("Unknown fragment type"));
        }

        return fragment;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private FragmentFactory() {
    }

    public static enum FragmentKey {
        FRAGMENT_MIXTAPES,
        FRAGMENT_HOME,
        FRAGMENT_NEWS,
        FRAGMENT_SEARCH,
        FRAGMENT_SONGS,
        FRAGMENT_TAG,
        FRAGMENT_TOP100,
        FRAGMENT_VIDEOS,
        FRAGMENT_MENU;
    }

    /**
     * Immutable tab description; the shorter constructors default position to 0 or type to an
     * empty string.
     */
    public static final class FragmentSpec {
        @NotNull
        private final String title;
        @NotNull
        private final FragmentKey fragment;
        private final int position;
        @NotNull
        private final String type;

        @NotNull
        public final String getTitle() {
            return this.title;
        }

        @NotNull
        public final FragmentKey getFragment() {
            return this.fragment;
        }

        public final int getPosition() {
            return this.position;
        }

        @NotNull
        public final String getType() {
            return this.type;
        }

        public FragmentSpec(@NotNull String title, @NotNull ListType list, @NotNull FragmentKey fragment, int position, @NotNull String type) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(list, "list");
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            Intrinsics.checkNotNullParameter(type, "type");
            this.title = title;
            this.fragment = fragment;
            this.position = position;
            this.type = type;
        }

        public FragmentSpec(@NotNull String title, @NotNull ListType list, @NotNull FragmentKey fragment, int position) {
            // Defaults type to an empty string.
            this(title, list, fragment, position, "");
        }

        public FragmentSpec(@NotNull String title, @NotNull ListType list, @NotNull FragmentKey fragment, @NotNull String type) {
            // Defaults position to 0.
            this(title, list, fragment, 0, type);
        }
    }
}

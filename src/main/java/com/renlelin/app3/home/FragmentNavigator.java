/*
 * Routes the app between screens. In-app fragment changes go through a single registered
 * BrowserListener, while other helpers build or start activity intents. showFragment stamps the
 * fragment type into the argument bundle and passes it to the listener, so nothing is shown until
 * setBrowserListener has run. navigateToEntity loads a stored entity on a background thread with
 * Anko's doAsync, then shows the detail screen on the UI thread. All state is held in static
 * fields shared by every caller.
 */
package com.renlelin.app3.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renlelin.app3.App;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.EnumUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList.ListType;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FragmentNavigator {
    /**
     * navigateToEntity compares this with the requested entity id. While it is null, a load starts
     * only when the key yields a non-null id.
     */
    private static Long lastEntityId;
    /**
     * The one listener that receives shown fragments; setting a new one replaces the old.
     */
    private static FragmentNavigator.BrowserListener currentBrowser;
    public static final FragmentNavigator INSTANCE = new FragmentNavigator();

    public static void navigateToEntity(@Nullable EntityKey entityKey) {
        if (lastEntityId == null && !Intrinsics.areEqual(entityKey != null ? entityKey.getEntityId() : null, lastEntityId)) {
            org.jetbrains.anko.AsyncKt.doAsync(INSTANCE, null, new FragmentNavigator.EntityLoader(entityKey));
        }

    }

    public static void showFragment(@NotNull FragmentType fragmentType, @Nullable Bundle args, @Nullable View srcView) {
        Intrinsics.checkNotNullParameter(fragmentType, "fragmentType");
        // A caller's bundle is written into directly, so the type entry is added to the very
        // object they passed.
        Bundle safeArgs = args != null ? args : new Bundle();
        EnumUtils.INSTANCE.forType(fragmentType).write(safeArgs);
        FragmentNavigator.BrowserListener listener = currentBrowser;
        if (listener != null) {
            listener.onFragmentShown(safeArgs, srcView);
        }

    }

    public static void showFragment(@NotNull FragmentType fragmentType, @Nullable Bundle args) {
        showFragment(fragmentType, args, null);
    }

    public static void openBrowser(@Nullable String url) {
        Bundle bundle = new Bundle();
        String fallbackUriKey = BrowserFragment.Companion.getFallbackUriKey();
        bundle.putString(fallbackUriKey, url);
        // The URL goes under BrowserFragment's argument key, which its onCreate reads back as the
        // page to load.
        showFragment(FragmentType.BROWSER, bundle, (View)null);
    }

    @NotNull
    public static Intent createEntityIntent(@NotNull EntityKey key, @Nullable ListType list, @NotNull String link) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(link, "link");
        // Uses the application context, so the intent needs no activity. The extras carry the
        // link, the key and the list, and the list may be null.
        Context appContext = App.Companion.getInstance().getApplicationContext();
        Intent intent = new Intent(appContext, MainActivity.class);
        Bundle extras = new Bundle();
        extras.putString("arg_link", link);
        extras.putSerializable("arg_entity_key", key);
        extras.putSerializable("arg_entity_list", list);
        intent.putExtras(extras);
        return intent;
    }

    public static <T extends AppCompatActivity> void startActivityOf(@NotNull android.content.Context context, @NotNull Class<T> requestedActivity, @Nullable android.os.Bundle args) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestedActivity, "requestedActivity");
        Intent intent = new Intent(context, requestedActivity);
        if (args != null) {
            intent.putExtras(args);
        }

        context.startActivity(intent);
    }

    public static void openLinkExternally(@NotNull android.content.Context context, @NotNull String arguments) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        // The string is parsed as a URI and offered to any app that handles ACTION_VIEW. If none
        // does, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(arguments)));
    }

    public static void setBrowserListener(@NotNull FragmentNavigator.BrowserListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        currentBrowser = listener;
    }

    private FragmentNavigator() {
    }

    public interface BrowserListener {
        void onFragmentShown(@NotNull Bundle args, @Nullable View view);
    }

    /**
     * Runs on the background thread started by navigateToEntity and holds the requested key.
     */
    static final class EntityLoader extends Lambda<Unit> implements Function1<org.jetbrains.anko.AnkoAsyncContext<FragmentNavigator>, Unit> {
        final EntityKey entityKey;

        public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<FragmentNavigator> receiver) {
            this.loadEntity(receiver);
            return Unit.INSTANCE;
        }

        public final void loadEntity(@NotNull org.jetbrains.anko.AnkoAsyncContext<FragmentNavigator> receiver) {
            Intrinsics.checkNotNullParameter(receiver, "$receiver");
            org.greenrobot.greendao.AbstractDao dao = ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityContentDao();
            EntityKey key = this.entityKey;
            if (key != null) {
                // With no DAO, or no row for the key, entity is null and the next check throws a
                // NullPointerException, so no fragment is shown.
                GreenEntityContent entity = dao != null ? (GreenEntityContent)dao.load(key.getKeyId()) : null;
                if (entity == null) {
                    Intrinsics.throwNpe();
                }

                // The bundle carries both the key and the loaded entity, each under the argument
                // key published by a detail fragment's companion.
                final Bundle bundle = new Bundle();
                String argKey = DetailedFragment.Companion.getItemKeyArg();
                bundle.putSerializable(argKey, this.entityKey);
                argKey = ItemsDetailFragment.Companion.getPreloadedKey();
                bundle.putSerializable(argKey, entity);
                // Shows the detail screen back on the UI thread
                org.jetbrains.anko.AsyncKt.uiThread(receiver, new Function1<FragmentNavigator, Unit>() {
                    public Unit invoke(@NotNull FragmentNavigator it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        FragmentNavigator.INSTANCE.showFragment(FragmentType.DETAILED_ALONE, bundle, (View)null);
                        return Unit.INSTANCE;
                    }
                });
            }

        }

        /**
         * Arity 1 matches Function1, whose one argument is the Anko async context.
         */
        EntityLoader(EntityKey entityKey) {
            super(1);
            this.entityKey = entityKey;
        }
    }
}

/*
 * Shared helpers for the tests: they build activities with Robolectric and use Host to wait for
 * asynchronous loading. follow takes the next queued start intent from the shadow activity and
 * builds the activity it names. shown searches the fragment tree depth-first, child managers
 * included. loadedList waits until a list has rows beyond its headers and footers, and tap clicks
 * rows as positions in the whole list, headers counted.
 */
package com.dalvivia.xabar.uz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.dalvivia.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * What the tests do on the screens as a user would: start the app, find the page shown, tap.
 */
final class Screens {

    private Screens() {
    }

    /** The app as the launcher starts it, once the News tabs are built. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The placeholder may not exist yet when setup returns, so both its presence and its
        // hidden state are checked.
        Host.waitUntil("news tabs", () -> main.findViewById(R.id.pb_placeholder) != null
                && main.findViewById(R.id.pb_placeholder).getVisibility() == View.GONE);
        return main;
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The started activity the app asked for last, built and shown. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A follow(Activity from, Class<A> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call to follow
        // consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** The first fragment of that type whose view is shown, a section's pager pages included. */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        F shown = shown(activity.getSupportFragmentManager(), type);
        if (shown == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return shown;
    }

    private static <F extends Fragment> F shown(FragmentManager manager, Class<F> type) {
        // getFragments can return null or hold null entries for removed fragments, so both are
        // skipped.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            // The user-visible hint picks the current pager page over neighbouring pages that are
            // kept alive with their views.
            if (type.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                return type.cast(f);
            }
            F child = shown(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The list of the page shown, once it holds rows. */
    static ListView loadedList(Fragment page, int id) {
        ListView list = (ListView) page.getView().findViewById(id);
        // Header and footer rows don't count, so the wait ends only when real rows are present.
        Host.waitUntil("rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    static void tap(ListView list, int position) {
        // The child index is relative to the first visible row, so a row scrolled off screen
        // passes a null view, while the position and id stay correct.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }
}

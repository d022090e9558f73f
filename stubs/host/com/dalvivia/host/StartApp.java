// The start: runs the app in its host, Robolectric, against the portal stand-in (see HostRunner),
// launches the launcher's activity, lets the first loads finish, prints what the screen shows and
// the drawer's items, and saves the window as target/main-screen.png. Only the host's part: the
// screen and everything on it are the app's.
package com.dalvivia.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dalvivia.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(context, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        Host.settle(4000);
        System.out.println("Portal: " + PortalServer.shared().getBaseUrl());
        System.out.println("Screen:");
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = new File("target/main-screen.png");
        Host.savePng(activity, png);

        DrawerLayout drawer = findDrawer(activity.getWindow().getDecorView());
        drawer.openDrawer(Gravity.START, false);
        Host.settle(500);
        System.out.println("Drawer:");
        for (String text : Host.texts(drawer.getChildAt(1))) {
            System.out.println("  " + text);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static DrawerLayout findDrawer(android.view.View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

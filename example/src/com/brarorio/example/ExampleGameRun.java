/*
 * Drives the example game end to end: starts SdkServer and HelpdeskServer, creates the game
 * activity, then polls the main looper for up to thirty seconds. Each pass opens the next started
 * activity, taps guest on the first login page, opens the helpdesk once a user is logged in, and
 * ends when the ticket list prints.
 */
package com.brarorio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.manager.AstGamePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import net.garrimex.HelpdeskActivity;
import standin.HelpdeskServer;
import standin.SdkServer;

/**
 * Starts the server stand-ins and the example game under Robolectric, Android's host here, and
 * opens each screen that the game or the SDK starts, as the system would. On the login guide it
 * plays as a guest, then presses the game's help button and prints the tickets the helpdesk shows.
 * Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        SdkServer.start();
        HelpdeskServer.start(new File("example/helpdesk-tickets.json"));
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        boolean askedForHelp = false;
        Activity helpdesk = null;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, including SDK callbacks delivered through
            // main-thread handlers.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes each recorded start request once; a null means nothing new was started since
            // the last pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity opened = Robolectric.buildActivity(screen, next).setup().get();
                System.out.println("[example game] SDK opened " + screen.getSimpleName());
                if (screen.getSimpleName().equals("FirstLoginPageActivity")) {
                    // The guest button lives in the login dialog, which click finds through the
                    // latest dialog.
                    click(opened, "guest_layout");
                } else if (screen == HelpdeskActivity.class) {
                    helpdesk = opened;
                }
            }
            // askedForHelp makes the helpdesk open only once, on the first pass after login has
            // stored a user.
            if (!askedForHelp && AstGamePlatform.getInstance().getUserInfo() != null) {
                askedForHelp = true;
                System.out.println("[example game] playing as " + AstGamePlatform.getInstance().getUserInfo().getUserId());
                game.openHelpdesk();
            }
            if (helpdesk != null && printTickets(helpdesk)) {
                break;
            }
            // A short pause gives the server threads time to answer before the next pass.
            Thread.sleep(20);
        }
        HelpdeskServer.stop();
        SdkServer.stop();
    }

    /**
     * Resolves a view id by resource name; returns 0 when no such id exists in the package.
     */
    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static void click(Activity screen, String name) {
        ShadowDialog.getLatestDialog().findViewById(id(screen, name)).performClick();
    }

    private static boolean printTickets(Activity helpdesk) {
        // Returns false until the adapter holds tickets, so the loop keeps polling while the list
        // loads.
        RecyclerView list = helpdesk.findViewById(id(helpdesk, "garrimex_rv_ticket"));
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
            return false;
        }
        // Measuring and laying out at 480 by 800 pixels makes the list create its row views; only
        // rows attached within that height are printed.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        System.out.println("[example game] " + ((TextView) helpdesk.findViewById(id(helpdesk, "garrimex_tv_title"))).getText() + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id(helpdesk, "garrimex_tv_ticket_title"));
            TextView status = list.getChildAt(i).findViewById(id(helpdesk, "garrimex_tv_ticket_status"));
            System.out.println("[example game]   " + title.getText() + " (" + status.getText() + ")");
        }
        return true;
    }
}

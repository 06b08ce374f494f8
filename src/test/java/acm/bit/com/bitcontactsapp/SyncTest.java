/*
 * Runs MainActivity under Robolectric against ContactsServer, which serves a temporary data file.
 * The tests cover the first start that fills an empty database from the server, the failures that
 * leave it unfilled, and the refresh menu item. The server rereads the file on every request, so
 * each test shapes the responses by rewriting it. A successful sync ends with MainActivity
 * starting itself again. The tests build that second activity from the captured Intent to see the
 * filled screen.
 */
package acm.bit.com.bitcontactsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Path data;
    HttpServer server;
    /**
     * Built on the same application context that MainActivity uses. The tests expect it to see the
     * rows a sync stored.
     */
    DBController db = new DBController(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        data = tmp.newFile("contacts.txt").toPath();
        Files.writeString(data, "dept;1;CSE\ndept;2;ECE\ncontact;1;Anitha Rao;9845012345\n"
                + "contact;1;Ravi Kumar;9845067890\ncontact;2;Suresh Babu;9886011223\n");
        // MainActivity is expected to reach the server on port 8080. stopServer frees the port
        // after each test so the next test can bind it again.
        server = ContactsServer.start(data, 8080);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Clearing the active network makes the activity report "No network connection" instead of
     * contacting the server, as the offline checks expect.
     */
    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * With an empty database the first activity is expected to fetch, store, and start
     * MainActivity again. Building that second activity from the captured Intent and idling the
     * main looper gives the screen filled from the stored rows.
     */
    private MainActivity firstStart() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent reload = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void firstStartStoresDepartmentsAndContactsThenShowsThem() {
        MainActivity shown = firstStart();
        List<deptClass> depts = db.getAlldept();
        // The -1 all-departments row is stored first, ahead of the server's two departments, which
        // puts ECE at index 2.
        assertEquals(-1, depts.get(0).getId());
        assertEquals("ALL DEPTS", depts.get(0).getCode());
        assertEquals("ECE", depts.get(2).getCode());
        // The data file puts one contact in department 2, so getsingledeptcont(2) returns one row.
        assertEquals(1, db.getsingledeptcont(2).size());
        assertEquals(3, ((Spinner) shown.findViewById(R.id.spr_dept)).getCount());
        assertEquals(3, ((ListView) shown.findViewById(R.id.list_cont)).getCount());
    }

    @Test
    public void firstStartWithoutDepartmentsOrContactsOnServerErrorOrOfflineDoesNotReload() throws Exception {
        // With no dept lines the department fetch finds nothing. The activity is expected to toast
        // the failure and not restart itself.
        Files.writeString(data, "contact;1;Anitha Rao;9845012345\n");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("success:0;department not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        // One department but no contact lines, so now the contact fetch comes back empty.
        Files.writeString(data, "dept;1;CSE\n");
        MainActivity noContacts = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("success:0;Contacts not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noContacts).getNextStartedActivity());
        // Removes whatever this partial sync stored, so the later isEmpty checks see only what the
        // failing starts wrote.
        db.deleterecords();

        // Without the data file the server's read fails and it answers with status 500. Nothing
        // may be stored and no restart may start.
        Files.delete(data);
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertTrue(db.getAlldept().isEmpty());

        goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertTrue(db.getAlldept().isEmpty());
    }

    @Test
    public void refreshStoresNewContactsOnceAndNeedsTheNetwork() throws Exception {
        MainActivity shown = firstStart();
        // Appends a fourth contact in department 2 after the first sync.
        Files.writeString(data, "contact;2;Meena Iyer;9900445566\n", StandardOpenOption.APPEND);
        // No restart right after the click shows the refresh runs in the background. The loop
        // polls at most 200 times at 50 ms, about ten seconds, idling the main looper so posted
        // results can run.
        assertTrue(shadowOf(shown).clickMenuItem(R.id.refresh));
        assertNull(shadowOf(shown).getNextStartedActivity());
        for (int i = 0; i < 200 && db.getAllcont().size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly four rows shows the refresh added the new contact without storing the first
        // three again.
        assertEquals(4, db.getAllcont().size());
        assertEquals(2, db.getsingledeptcont(2).size());
        assertEquals(1, db.searchByInputText("Meena").size());
        // Once the new contact is stored, the activity is expected to restart itself to show it.
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // Offline, refresh is expected only to toast, starting nothing.
        goOffline();
        shadowOf(shown).clickMenuItem(R.id.refresh);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shown).getNextStartedActivity());
    }
}

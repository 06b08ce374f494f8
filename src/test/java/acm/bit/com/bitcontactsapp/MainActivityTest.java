/*
 * Drives MainActivity under Robolectric against a database seeded with three departments and three
 * contacts. The departments are an all-departments row with id -1 plus ids 1 and 2; two contacts
 * belong to department 1 and one to department 2. The tests check that the spinner filters the
 * list by department and that search filters by part of a name in any case. They also check that
 * tapping a contact opens CallSMSActivity, whose buttons dial or text the number, and that the
 * back key goes home. Expected name orders follow the insert order.
 */
package acm.bit.com.bitcontactsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    ListView list;

    @Before
    public void startOnStoredContacts() {
        // Seeding comes before the activity is built because the tests expect the list to be
        // filled right after setup. SyncTest shows that an empty database leads to a fetch from
        // the server instead.
        DBController db = new DBController(RuntimeEnvironment.getApplication());
        for (String[] d : new String[][]{{"-1", "ALL DEPTS"}, {"1", "CSE"}, {"2", "ECE"}}) {
            HashMap<String, String> q = new HashMap<String, String>();
            q.put("id", d[0]);
            q.put("code", d[1]);
            db.insertdept(q);
        }
        for (String[] c : new String[][]{{"1", "Anitha Rao", "9845012345"}, {"1", "Ravi Kumar", "9845067890"}, {"2", "Suresh Babu", "9886011223"}}) {
            HashMap<String, String> q = new HashMap<String, String>();
            q.put("id", c[0]);
            q.put("staff", c[1]);
            q.put("phone", c[2]);
            db.insertcontacts(q);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever MainActivity posted to the main thread during setup, so the list is
        // settled before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list_cont);
    }

    /**
     * Reads names from the adapter's items rather than from drawn rows, so it needs no layout pass
     * and returns the items in adapter order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((contactsClass) list.getItemAtPosition(i)).getStaff());
        return names;
    }

    @Test
    public void spinnerShowsDepartmentsAndListsTheChosenOnesContacts() {
        Spinner spinner = activity.findViewById(R.id.spr_dept);
        assertEquals(3, spinner.getCount());
        // The expected leading space shows that the spinner row text is the department code
        // preceded by a space, for example " CSE" for the code CSE.
        assertEquals(" ALL DEPTS", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("Anitha Rao", "Ravi Kumar", "Suresh Babu"), names());
        // Builds row 2 through the adapter with no recycled view. This checks that getView writes
        // the third contact's staff and phone.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Suresh Babu", ((TextView) row.findViewById(R.id.txt_staff)).getText().toString());
        assertEquals("9886011223", ((TextView) row.findViewById(R.id.txt_phone)).getText().toString());

        // Position 1 is department 1, so only its two contacts should remain. Idling the looper
        // lets the selection listener run before the check.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" CSE", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("Anitha Rao", "Ravi Kumar"), names());

        // Position 0 is the -1 all-departments row, which brings back all three contacts.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void searchMatchesPartOfTheNameInAnyCase() {
        SearchView search = activity.findViewById(R.id.search);
        // With submit set to false only the text changes, so filtering must follow each text
        // change. Upper-case "RAV" matching the second contact shows the match ignores case.
        search.setQuery("RAV", false);
        assertEquals(Arrays.asList("Ravi Kumar"), names());
        // An empty query restores every contact, and a query that matches nothing leaves the list
        // empty.
        search.setQuery("", false);
        assertEquals(3, list.getCount());
        search.setQuery("nobody", false);
        assertEquals(0, list.getCount());
        // Submitting with true must filter the same way typing does, both for a match and for no
        // match.
        search.setQuery("anitha", true);
        assertEquals(Arrays.asList("Anitha Rao"), names());
        search.setQuery("nobody", true);
        assertEquals(0, list.getCount());
    }

    @Test
    public void tappingAContactOpensTheCallScreen() {
        // Position 1 with id 1 is the second contact. The test expects a toast reading "Contact"
        // followed by that contact's number, and a started CallSMSActivity carrying the number as
        // ph_no and the name as staff.
        list.performItemClick(null, 1, 1);
        assertEquals("Contact9845067890", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallSMSActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9845067890", started.getStringExtra("ph_no"));
        assertEquals("Ravi Kumar", started.getStringExtra("staff"));
    }

    @Test
    public void callScreenDialsOrTextsTheContact() {
        list.performItemClick(null, 0, 0);
        // Builds the call screen from the Intent captured after the list tap, so it gets exactly
        // the extras MainActivity sends.
        CallSMSActivity call = Robolectric.buildActivity(CallSMSActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Anitha Rao", ((TextView) call.findViewById(R.id.txt_staff)).getText().toString());
        assertEquals("9845012345", ((TextView) call.findViewById(R.id.txt_phone)).getText().toString());

        call.findViewById(R.id.btn_call).performClick();
        // Robolectric records started Intents instead of opening the dialer.
        // getNextStartedActivity takes the recorded Intent off its list, so the read after the SMS
        // click finds the SMS Intent.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845012345", dial.getDataString());

        call.findViewById(R.id.btn_sms).performClick();
        Intent sms = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9845012345", sms.getDataString());
    }

    @Test
    public void backKeyGoesHomeAndFinishes() {
        // A full press is sent, down and then up, because Android's default back handling acts on
        // the key-up that follows a tracked key-down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}

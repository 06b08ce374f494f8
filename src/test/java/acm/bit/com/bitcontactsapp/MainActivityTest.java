package acm.bit.com.bitcontactsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    ListView list;

    @Before
    public void startOnStoredContacts() {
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
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.list_cont);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((contactsClass) list.getItemAtPosition(i)).getStaff());
        return names;
    }

    @Test
    public void spinnerShowsDepartmentsAndListsTheChosenOnesContacts() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spr_dept);
        assertEquals(3, spinner.getCount());
        assertEquals(" ALL DEPTS", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("Anitha Rao", "Ravi Kumar", "Suresh Babu"), names());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Suresh Babu", ((TextView) row.findViewById(R.id.txt_staff)).getText().toString());
        assertEquals("9886011223", ((TextView) row.findViewById(R.id.txt_phone)).getText().toString());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" CSE", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("Anitha Rao", "Ravi Kumar"), names());

        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());
    }
}

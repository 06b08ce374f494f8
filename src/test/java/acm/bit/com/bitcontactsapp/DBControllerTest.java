/*
 * Checks that DBController.deleterecords empties both the department and the contact tables and
 * leaves both usable for new inserts and reads. It runs on a Robolectric application context.
 */
package acm.bit.com.bitcontactsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {
    @Test
    public void deleterecordsEmptiesBothTablesAndLeavesThemUsable() {
        DBController db = new DBController(RuntimeEnvironment.getApplication());
        // The keys are the column names that insertdept and insertcontacts read: id and code for a
        // department, and id, staff and phone for a contact.
        HashMap<String, String> dept = new HashMap<String, String>();
        dept.put("id", "1");
        dept.put("code", "CSE");
        HashMap<String, String> contact = new HashMap<String, String>();
        contact.put("id", "1");
        contact.put("staff", "Anitha Rao");
        contact.put("phone", "9845012345");
        db.insertdept(dept);
        db.insertcontacts(contact);

        db.deleterecords();
        assertTrue(db.getAlldept().isEmpty());
        assertTrue(db.getAllcont().isEmpty());

        // Inserting again after the delete and reading the rows back at index 0 shows the tables
        // still exist rather than being dropped.
        db.insertdept(dept);
        db.insertcontacts(contact);
        assertEquals("CSE", db.getAlldept().get(0).getCode());
        assertEquals("Anitha Rao", db.getAllcont().get(0).getStaff());
    }
}

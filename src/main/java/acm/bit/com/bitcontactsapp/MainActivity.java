/*
 * Shows department codes in a spinner and the matching contacts in a list, both read from the
 * local SQLite cache through DBController. When either cached table is empty at launch and a
 * network is up, it downloads the departments and then each department's contacts with blocking
 * HTTP calls. It then starts a fresh copy of itself, whose onCreate finds data and builds the
 * spinner. Spinner picks and search text replace contList and rebuild the list through loadlist,
 * and tapping a contact opens CallSMSActivity. The refresh menu item adds new contacts in the
 * background and relaunches the same way.
 */
package acm.bit.com.bitcontactsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{
    ListviewAdapter listviewAdapter;
    SpinnerAdapter spinnerAdapter;
    ListView myList;
    Spinner mySpinner;
    /**
     * Rows currently shown; every spinner pick or search replaces it before calling loadlist,
     * which reads it.
     */
    List<contactsClass> contList;
    List<deptClass> deptList;
    /**
     * Scratch map used by the HTTP callbacks: a new map is built for each JSON row and handed to a
     * DBController insert, which reads the keys id and code, or id, staff and phone.
     */
    HashMap<String, String> queryValues;
    /**
     * Shared by the first-run sync and refresh paths and created in onCreate, so neither path may
     * run before that.
     */
    ProgressDialog prgDialog;
    Button bt;

    /**
     * Built during field initialization with the activity as context; SQLiteOpenHelper opens the
     * database only on the first read in onCreate.
     */
    DBController controller = new DBController(this);

    private SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // permitAll lifts the StrictMode thread policy, which lets the SyncHttpClient calls in
        // syncSQLiteMySQLDB and syncContacts do network work on this main thread without being
        // rejected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        myList = findViewById(R.id.list_cont);
        mySpinner = findViewById(R.id.spr_dept);
        searchView = findViewById(R.id.search);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Not focusable, so the search box does not take focus when the screen opens.
        searchView.setFocusable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both lists are read before choosing the path below; empty tables mean a first run or a
        // dropped database.
        deptList=controller.getAlldept();
        contList=controller.getAllcont();

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(null);

        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        prgDialog = new ProgressDialog(this);


        // Either table being empty triggers a full download; an offline launch returns early,
        // leaving the spinner, the list and the touch listener below unset.
        if((deptList.size()==0)||(contList.size()==0))
        {
            if(!this.isOnline(this))
            {
                Toast.makeText(this, "No network connection", Toast.LENGTH_LONG).show();
                return;
            }
            else {

                prgDialog.setMessage("Transferring Data from Server. Please wait...");
                prgDialog.setCancelable(false);

                // Blocks until every request has finished, then relaunches this activity if both
                // tables have rows; that new instance builds the spinner, not this one.
                syncSQLiteMySQLDB();
                System.out.println("exit load excep 2");
            }
        }
        else
        {
            System.out.print("if oncreate before spinnerloop");
            // Cached data exists, so the spinner is filled now, and its selection callback then
            // fills the contact list.
            loadspinner();
        }

        // Touching the list hides the soft keyboard opened by the search box; returning false
        // still lets the list handle the touch as a scroll or an item click.
        myList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the home screen is brought to the front and this
        // activity is finished.
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();

    }

    /**
     * False when there is no active network (getActiveNetworkInfo gives null); true while a
     * network is connected or still connecting.
     */
    private boolean isOnline(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        try
        {
            System.out.print("inside change search view");
            // searchByInputText gives null when nothing matches, so a null result clears the
            // visible list instead of being passed to loadlist.
            contList = controller.searchByInputText(query);
            if(contList!= null)
                loadlist();
            else
                listviewAdapter.clear();
        }
        catch (SQLException e) {
            e.printStackTrace();
            System.out.print("error at search view");
        }
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text restores the full contact list; any other text filters staff names on
        // every keystroke.
        if (!newText.isEmpty()) {
            try {
                System.out.print("inside change search view");
                contList = controller.searchByInputText(newText);
                if(contList!= null)
                    loadlist();
                else
                    listviewAdapter.clear();
            } catch (SQLException e) {
                e.printStackTrace();
                System.out.print("error at search view");
            }
        } else {
            contList=controller.getAllcont();
            loadlist();
        }
        return false;
    }
    @Override
    public boolean onClose() {
        // Returning false keeps the SearchView's default close behavior.
        return false;
    }

    public void loadspinner()
    {

        // The adapter holds deptList itself, so the spinner shows rows in the order getAlldept
        // returned them, including the ALL DEPTS entry with id -1.
        spinnerAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, deptList);
        System.out.println("spinner count is :" + spinnerAdapter.getCount());

        mySpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deptClass selected = (deptClass) parent.getItemAtPosition(position);
                        // Id -1 is the catch-all entry added during sync and maps to the full
                        // contact list; any other id loads only the contacts stored under that
                        // department id. The spinner also reports its initial selection, so the
                        // list is first filled here.
                        if(selected.getId()!=-1)
                        {
                            contList = controller.getsingledeptcont(selected.getId());
                            System.out.print("if spinner1 ");
                            loadlist();
                        }
                        else {
                            contList=controller.getAllcont();
                            System.out.print("else spinner2");
                            loadlist();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

    }

    public void loadlist()
    {
        // A new adapter is built over the current contList on every call, so callers must assign
        // contList first; the click listener is attached again each time.
        listviewAdapter = new ListviewAdapter(this, R.layout.view_cont,contList);
        System.out.println("list count is :" + listviewAdapter.getCount());

        myList.setAdapter(listviewAdapter);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                contactsClass cclass = (contactsClass) parent.getItemAtPosition(position);

                try {
                    System.out.println(cclass.getPhone() + cclass.getStaff());

                    // Passes the number and name to CallSMSActivity as extras under the keys ph_no
                    // and staff.
                    Intent i = new Intent(getApplicationContext(), CallSMSActivity.class);
                    i.putExtra("ph_no", cclass.getPhone());
                    i.putExtra("staff",cclass.getStaff());
                    startActivity(i);

                } catch (Exception e) {
                    Log.e("Demo application", "Failed to invoke call", e);
                }

                // Shown even when starting the activity threw, because that exception is caught
                // above.
                Toast.makeText(getApplicationContext(), "Contact" + cclass.getPhone(), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnval=false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh)
        {

            // Refresh needs a network; offline it only shows a toast and the method returns false.
            if(!this.isOnline(this))
            {
                Toast.makeText(this, "No network connection", Toast.LENGTH_LONG).show();
            }
            else
                {
                prgDialog.setMessage("Transferring Data from Server. Please wait...");
                prgDialog.setCancelable(false);

                // AsyncHttpClient returns at once and runs the handler later, so returnval is set
                // true before any data arrives.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();

                String url = "http://contacts-server.example:8080/CAMPS/Android/AppFacultyContacts/dept_sync_contacts.jsp";
                client.post(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        System.out.println("refresh" + response);

                        try {
                            JSONObject jobj = new JSONObject(response.toString());
                            // The body must carry success "1"; any other value shows a toast, and
                            // no rows are written.
                            if (jobj.getString("success").equals("1")) {

                                JSONArray jsoncont = jobj.getJSONArray("contacts");
                                // Each contact goes through insertcontacts, whose OR IGNORE skips
                                // rows already cached, so only new contacts are added; departments
                                // are not refreshed on this path.
                                if(jsoncont.length()!=0) {
                                    for (int i = 0; i < jsoncont.length(); i++) {
                                        JSONObject obj = (JSONObject) jsoncont.get(i);

                                        queryValues = new HashMap<String, String>();

                                        queryValues.put("id", obj.get("dept_id").toString());
                                        queryValues.put("staff", obj.get("staff").toString());
                                        queryValues.put("phone", obj.get("phone").toString());

                                        controller.insertcontacts(queryValues);

                                    }
                                }

                            } else {
                                Toast toast = Toast.makeText(MainActivity.this, "success:0;Contacts not found", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 25, 400);
                                toast.show();

                            }
                            // Reached after both the success and the not-found branch;
                            // reloadActivity opens a new MainActivity that rereads the tables.
                            prgDialog.hide();
                            reloadActivity();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        // A failure only reports its status in a toast; the cached tables stay as
                        // they were.
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(), "404", Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(), "500", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occured!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(), "404", Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(), "500", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occured!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                returnval=true;
            }
        }


        else {
            // Other items go to the default handler; the refresh branch falls through to return
            // returnval.
            return super.onOptionsItemSelected(item);
        }
        return returnval;
    }

    /**
     * First-run download. SyncHttpClient finishes the request and runs its handler before post
     * returns, so the department rows are already stored when getAlldept is read below.
     */
    public void syncSQLiteMySQLDB()
    {
        prgDialog.setMessage("Transferring Data from Server. Please wait...");
        prgDialog.setCancelable(false);

        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://contacts-server.example:8080/CAMPS/Android/AppFacultyContacts/Dept_Fetch_1.jsp";
        prgDialog.show();
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String s = response.getString("success");
                    System.out.println("string :" + s);
                    if (s.equals("1"))
                    {
                        JSONArray jsondept = response.getJSONArray("dept");
                        System.out.println("DDEpt"+jsondept.toString());

                        // Catch-all entry (id -1) that lists every contact
                        queryValues = new HashMap<String, String>();

                        // Stored as the string "-1"; the spinner listener checks for this id to
                        // show every contact.
                        queryValues.put("id", "-1");
                        queryValues.put("code", "ALL DEPTS");

                        controller.insertdept(queryValues);

                        // Each server department is inserted on its own; a row that repeats a
                        // stored (id, code) pair is ignored.
                        for (int i = 0; i < jsondept.length(); i++) {
                            JSONObject obj = (JSONObject) jsondept.get(i);

                            queryValues = new HashMap<String, String>();

                            queryValues.put("id", obj.get("id").toString());
                            queryValues.put("code", obj.get("code").toString());

                            controller.insertdept(queryValues);

                        }
                        System.out.println("exit load excep3");
                    } else {
                        Toast toast = Toast.makeText(MainActivity.this, "success:0;department not found", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 25, 400);
                        toast.show();
                    }

                    System.out.println("exit load excep4");
                } catch (JSONException e) {
                    System.out.println("department load excep");

                    e.printStackTrace();
                }
                System.out.println("exit load excep1");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });


        // This local list shadows the field and is read back from the table, so it includes the -1
        // entry and any departments kept from earlier runs.
        List<deptClass> deptList = controller.getAlldept();
        for(int i=0;i<deptList.size();i++)
        {
            // One blocking request per department, passed by position; syncContacts rereads the
            // table to turn that position into an id.
            syncContacts(i);
        }
        prgDialog.hide();
        // The relaunch happens only when both tables ended up non-empty; otherwise this screen
        // stays without spinner data.
        if((deptList.size()!=0)&&(controller.getAllcont().size()!=0))
            reloadActivity();



    }

    /**
     * Downloads the contacts of the department at position i of the dept table, where i runs from
     * 0 to one less than the table size. Example: if getAlldept returns -1 then 3, i = 1 posts
     * dept_id 3.
     */
    public void syncContacts(int i)
        {
            System.out.println( "enter cont 1");

            System.out.println( "enter cont 2");
            prgDialog.setMessage("Transferring Data from Server. Please wait...");
            prgDialog.setCancelable(false);
            prgDialog.show();

            RequestParams params = new RequestParams();

            List<deptClass> deptList = controller.getAlldept();

            System.out.println( "enter cont 3");
            // The table is reread on every call, so i must still be a valid position in its
            // current contents.
            params.put("dept_id", deptList.get(i).getId());
            SyncHttpClient client = new SyncHttpClient();
            // Timeout in milliseconds; each blocking request may hold the calling thread up to
            // this long.
            client.setTimeout(50000);

            String url = "http://contacts-server.example:8080/CAMPS/Android/AppFacultyContacts/dept_contacts.jsp?";
            client.post(url, params, new JsonHttpResponseHandler() {

                // When the response returned by REST has Http response code '200'
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        JSONObject jobj = new JSONObject(response.toString());
                        if (jobj.getString("success").equals("1")) {

                            JSONArray jsoncont = jobj.getJSONArray("contacts");
                            System.out.println("CcContacts"+jsoncont.toString());
                            for (int i = 0; i < jsoncont.length(); i++) {
                                JSONObject obj = (JSONObject) jsoncont.get(i);

                                queryValues = new HashMap<String, String>();

                                // The department id comes from each contact's own dept_id field,
                                // not from the requested id, and becomes the contacts.id column
                                // that getsingledeptcont filters on.
                                queryValues.put("id", obj.get("dept_id").toString());
                                queryValues.put("staff", obj.get("staff").toString());
                                queryValues.put("phone", obj.get("phone").toString());

                                controller.insertcontacts(queryValues);

                            }
                        } else {
                            Toast toast = Toast.makeText(MainActivity.this, "success:0;Contacts not found", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 25, 400);
                            toast.show();

                        }
                    }
                    catch (JSONException e) {
                        System.out.println("contact load");
                        e.printStackTrace();
                    }

                }

                // When the response returned by REST has Http response code other than '200' such as '404', '500' or '403' etc
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                    if (statusCode == 404) {
                        Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                    } else if (statusCode == 500) {
                        Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (statusCode == 404) {
                        Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                    } else if (statusCode == 500) {
                        Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                    }
                }


            });
            prgDialog.show();
        }

    /**
     * Starts a new MainActivity on top of this one without finishing it; its onCreate rereads both
     * tables and, finding data, builds the spinner.
     */
    public void reloadActivity() {
        Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(objIntent);
    }

}

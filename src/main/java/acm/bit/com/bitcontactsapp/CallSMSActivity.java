/*
 * Shows one contact's name and number, taken from the starting Intent's "staff" and "ph_no"
 * extras, and offers two buttons that pass the number to another app. One button opens the dialer
 * and the other opens an SMS composer. Both click listeners read the phone field that onCreate
 * filled.
 */
package acm.bit.com.bitcontactsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CallSMSActivity extends AppCompatActivity {
    /**
     * Kept as a field because the click listeners read it after onCreate has returned.
     */
    String phone;
    String staff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_sms);

        phone = getIntent().getStringExtra("ph_no");
        staff = getIntent().getStringExtra("staff");
        System.out.println("call sms " + staff + phone);

        ((TextView) findViewById(R.id.txt_staff)).setText(staff);
        ((TextView) findViewById(R.id.txt_phone)).setText(phone);

        Button call = findViewById(R.id.btn_call);
        call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer, and the user still presses
                // call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        Button sms = findViewById(R.id.btn_sms);
        sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with the smsto: scheme offers only messaging apps. For the number
                // 12345 the data becomes "smsto:12345".
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
            }
        });
    }
}

/*
 * Shows the main layout, calls MemoryUtility.getPercentageMemoryFree and then immediately starts
 * LoginActivity, which chooses between the login form and the last screen used. This activity is
 * not finished, so it stays beneath the others in the back stack.
 */
package ndt.cl.lectorqr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ndt.cl.lectorqr.utils.MemoryUtility;

public class MainActivity extends AppCompatActivity {
    Button id_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MemoryUtility.getPercentageMemoryFree(getApplicationContext());
        Intent login = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(login);
        id_button = (Button)findViewById(R.id.id_main_button);
        id_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}

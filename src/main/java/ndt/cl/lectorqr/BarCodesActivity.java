/*
 * Screen that only inflates activity_bar_codes; it keeps no state and reads nothing from the
 * intent that opens it.
 */
package ndt.cl.lectorqr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Barcode screen, opened by SalonesActivity once the service confirms the salon.
 */
public class BarCodesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_codes);
    }
}

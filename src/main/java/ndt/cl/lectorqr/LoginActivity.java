/*
 * Controls entry to the app: with a saved login it jumps straight to the activity recorded as last
 * used, otherwise it shows an event id and access key form. A press of the login button checks
 * connectivity, validates both fields and starts UserLoginTask, which calls the access control web
 * service off the UI thread and parses its XML answer into a RespuestaLogin. On an OK result the
 * event id, key and MAC go to LoginCheck, the response is stored as JSON in the "AndroidPref"
 * preferences under "respuestaLoginStr", and SalonesActivity opens and reads it back. Any other
 * outcome shows a toast or the service's message.
 */
package ndt.cl.lectorqr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.util.Map;

import ndt.cl.lectorqr.model.ListActivities;
import ndt.cl.lectorqr.model.RespuestaLogin;
import ndt.cl.lectorqr.utils.Constantes;
import ndt.cl.lectorqr.utils.LeerXml;
import ndt.cl.lectorqr.utils.LoginCheck;
import ndt.cl.lectorqr.utils.NetworkData;
import ndt.cl.lectorqr.utils.Ws;

public class LoginActivity extends AppCompatActivity {
    /**
     * The task for the latest valid attempt; a new one is built for each attempt because an
     * AsyncTask can be executed only once.
     */
    private UserLoginTask mAuthTask = null;
    private RespuestaLogin respuestaLogin = null;
    // Values for event id and access key at the time of the login attempt.
    private String event_id;
    private String key_access;

    // UI references.
    private EditText id_event;
    private EditText id_key_access;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginCheck loginCheck = new LoginCheck(this);
        // With a saved login the form is never shown. "LastActivity" falls back to 1 when it was
        // never written, and the integer is mapped to an Activity class through ListActivities.
        // SalonesActivity writes 1 itself, so a user who reached it resumes there. finish()
        // removes this screen so Back does not return to it.
        if(loginCheck.isLoggedIn()) {
            SharedPreferences prefs = getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
            Integer lastActivity = prefs.getInt("LastActivity",1);
            Map<Integer, Class> map = ListActivities.getMap();
            Class c = map.get(lastActivity);

            Intent in = new Intent(LoginActivity.this, c);
            startActivity(in);
            finish();
        }

        else{
            // Without a saved login, build the form and wire the button.
            setContentView(R.layout.activity_login);
            // Set up the login form.
            id_event = (EditText) findViewById(R.id.id_event_text);
            id_key_access = (EditText) findViewById(R.id.id_key_access_text);
            Button idButton = (Button)findViewById(R.id.id_button_login);
            idButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Connectivity is checked before validation, so offline presses only show the
                    // toast and leave field errors untouched.
                    boolean isOnline = false;
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        isOnline = true;
                    }
                    if(isOnline){
                        attemptLogin();
                    }
                    else{
                        Context context = getApplicationContext();
                        CharSequence text = "Sin acceso a internet!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            });
        }
    }
    /**
     * Opens SalonesActivity without writing a login response, so that screen relies on whatever
     * JSON is already stored under respuestaLoginStr.
     */
    public void activitySalones( ){
        Intent in = new Intent(LoginActivity.this, SalonesActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Serializes the full service response so SalonesActivity can rebuild it, including its room
     * list, without another request.
     */
    public void activitySalones(RespuestaLogin respuestaLogin){
        Intent in = new Intent(LoginActivity.this, SalonesActivity.class);
        //Guardar en sharedpreferences.
        Gson gson = new Gson();
        String json = gson.toJson(respuestaLogin, RespuestaLogin.class);
        SharedPreferences prefs = getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the JSON is already stored when SalonesActivity's
        // onCreate reads it.
        prefs.edit().putString("respuestaLoginStr",json).commit();
        startActivity(in);
        finish();
    }
    /**
     * Reads both fields, validates them, and either focuses the field in error or starts the
     * background login.
     */
    private void attemptLogin() {
        // Reset errors.
        id_event.setError(null);
        id_key_access.setError(null);

        // Store values at the time of the login attempt.
        event_id = id_event.getText().toString();
        key_access = id_key_access.getText().toString();

        // cancel marks a failed check and focusView remembers which field gets focus; each branch
        // below sets both together.
        boolean cancel = false;
        View focusView = null;

        // Check the event id first, then the access key; stop at the first error.

        if (TextUtils.isEmpty(event_id)) {
            // Example: event id "ab" is not empty but has 2 characters, so it gets the invalid
            // error; "abc" passes and the key is checked next.
            id_event.setError(getString(R.string.error_field_required));
            focusView = id_event;
            cancel = true;
        } else if (!isIdEventValid(event_id)) {
            id_event.setError(getString(R.string.error_invalid_event_id));
            focusView = id_event;
            cancel = true;
        }
        else if(TextUtils.isEmpty(key_access)){
            id_key_access.setError(getString(R.string.error_field_required));
            focusView = id_key_access;
            cancel = true;
        }
        else if(!isKeyAccessValid(key_access)){
            id_key_access.setError(getString(R.string.error_invalid_key_access));
            focusView = id_key_access;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
                    // perform the user login attempt.
            mAuthTask = new UserLoginTask();
            // The values are copied into the task before execute(), because doInBackground reads
            // them through the task's getters on another thread.
            mAuthTask.setEvent_id(event_id);
            mAuthTask.setKey_access(key_access);
            // The MAC comes from NetworkData and is sent along with the event id and key.
            mAuthTask.setMac(NetworkData.getMacAdress());
            mAuthTask.execute();
        }
    }


    /**
     * Only the length is checked: at least 3 characters, any content.
     */
    private boolean isIdEventValid(String id_event) {
        return id_event.length() >= 3;
    }
    /**
     * At least 6 characters, e.g. "12345" fails and "123456" passes.
     */
    private boolean isKeyAccessValid(String key_access){
        return key_access.length()>= 6;
    }

    /**
     * Inner class so it can reach the activity's views, getSystemService and activitySalones. Its
     * fields are set by attemptLogin before execute().
     */
    public class UserLoginTask extends AsyncTask<Void,Void,RespuestaLogin> {
        private String key_access;
        private String event_id;
        private String mac;
        private ProgressDialog progressDialog;

        public String getKey_access() {
            return key_access;
        }

        public void setKey_access(String key_access) {
            this.key_access = key_access;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog is not cancelable, so the form
         * cannot be used until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Autenticando");
            progressDialog.setTitle("Ticket Factory");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        /**
         * Connectivity is checked again here because it can change between the click and the
         * background run. Ws.wsex_control_acceso builds the request from key, event id, MAC and
         * the GET constant, and LeerXml.leerXmlLogin turns the answer into a RespuestaLogin.
         */
        @Override
        protected RespuestaLogin doInBackground(Void... params) {
            // This stays null when offline, without an answer from the service or when building the
            // URL throws MalformedURLException; onPostExecute then shows the toast on the UI thread.
            RespuestaLogin respuestaLogin = null;
            try {
                LeerXml leerXml = new LeerXml();
                boolean isOnline = false;
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    isOnline = true;
                }
                if(isOnline){
                    respuestaLogin = leerXml.leerXmlLogin(Ws.wsex_control_acceso(getKey_access(),getEvent_id(),getMac(), Constantes.GET));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
                return respuestaLogin;
        }
        @Override
        protected void onPostExecute(RespuestaLogin respuestaLogin) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if(respuestaLogin == null){
                Context context = getApplicationContext();
                CharSequence text = "Sin acceso a internet!";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                return;
            }
            // Only the exact string "OK" counts as success; every other result goes to the dialog
            // branch.
            if(respuestaLogin.getResultado().equals("OK")){
                //Guardar sesion en sharedPreferences
                LoginCheck loginCheck = new LoginCheck(LoginActivity.this);
                // The form fields are read again here, not the task's copies, and stored with the
                // MAC before the response is saved and the screen is left.
                loginCheck.savePrefsLogIn(id_event.getText().toString(),id_key_access.getText().toString(),getMac());

                activitySalones(respuestaLogin);
            }
            else{

                            // The message shown comes from the service. Pressing Aceptar marks the
                            // key field with the incorrect-key error and focuses it; the event id
                            // field is left as it is.
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage(respuestaLogin.getMsg()).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        id_key_access.setError(getString(R.string.error_incorrect_key_access));
                                        id_key_access.requestFocus();
                                    }
                                });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
            }
        }
}

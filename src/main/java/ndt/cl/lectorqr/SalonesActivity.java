/*
 * Lets a logged-in user pick a room and confirm it with the access control service. On creation it
 * records itself as last activity 1 in "AndroidPref", rebuilds the RespuestaLogin that
 * LoginActivity stored as JSON, and fills a spinner with the room names. The button checks
 * connectivity and runs SalonesTask with the stored key, MAC and chosen room name; the task calls
 * Ws.wsex_selsalon and parses the XML into a ControlAcceso. On OK it opens BarCodesActivity in a
 * fresh task; for ERR05, ERR06 and ERR07 the dialog button clears every preference and returns to
 * LoginActivity, while other results only show the message.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import ndt.cl.lectorqr.model.ControlAcceso;
import ndt.cl.lectorqr.model.RespuestaLogin;
import ndt.cl.lectorqr.model.Salon;
import ndt.cl.lectorqr.utils.Constantes;
import ndt.cl.lectorqr.utils.LeerXml;
import ndt.cl.lectorqr.utils.MemoryUtility;
import ndt.cl.lectorqr.utils.Ws;

public class SalonesActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Room name chosen at the last button press; the name itself is what gets sent to the service.
     */
    private String spinnerSelection;
    /**
     * key_access and mac are read from "key_access" and "Mac" in AndroidPref and fall back to an
     * empty string when absent.
     */
    private String key_access;
    private String mac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salones);
        // setUpToolbar must run before setUpDrawer, which passes the toolbar field to the drawer;
        // in the other order that field would still be null.
        setUpToolbar();
        setUpDrawer();
        MemoryUtility.getPercentageMemoryFree(getApplicationContext());
        final Spinner spinner = (Spinner)findViewById(R.id.spinner);
        SharedPreferences prefs =  getSharedPreferences("AndroidPref",Context.MODE_PRIVATE);
        // Writes 1, the same key and default LoginActivity reads, so a later launch with a saved
        // login comes back to this screen.
        prefs.edit().putInt("LastActivity",1).commit();
        String prefRespuesta = prefs.getString("respuestaLoginStr", "");
        key_access = prefs.getString("key_access","");
        mac = prefs.getString("Mac","");
        //Obtener de sharedpreferences la respuestaLogin y convertirla a respuesta
        Gson gson = new Gson();
        RespuestaLogin respuestaLogin = gson.fromJson(prefRespuesta,RespuestaLogin.class);
        // The array is sized to the room count and filled in list order, so spinner position i is
        // room i. Example: rooms A then B give items {"A", "B"} and selecting position 1 sends
        // "B".
        String[] items = new String[respuestaLogin.getSalones().size()];
        int i = 0;
        for(Salon salon: respuestaLogin.getSalones()){
            items[i] = salon.getNombre();
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items);
        spinner.setAdapter(adapter);
        spinner.setPrompt("Selecciona un Salon");
        Button idSalonButton = (Button)findViewById(R.id.idSalonButton);
        idSalonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same connectivity check as the login screen; offline presses only show the toast
                // and start no task.
                boolean isOnline = false;
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    isOnline = true;
                }
                if(isOnline) {
                    spinnerSelection = spinner.getSelectedItem().toString();
                    // A new task is created per press because an AsyncTask can be executed only
                    // once.
                    SalonesTask salonesTask = new SalonesTask();
                    salonesTask.setKey_access(key_access);
                    salonesTask.setMac(mac);
                    salonesTask.setSalon(spinnerSelection);
                    salonesTask.execute();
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

    /**
     * Finds the drawer fragment declared in the layout and attaches it to the DrawerLayout and
     * toolbar.
     */
    private void setUpDrawer() {
         NavigationDrawerFragment drawer  =  (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.nav_drawer_fragment);
        // Setting up the Navigation Drawer
        drawer.setUpDrawer(R.id.nav_drawer_fragment, (DrawerLayout) findViewById(R.id.drawer_layout),toolbar);
    }
    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.header);
        toolbar.setTitle("Salones");
        // View.setElevation exists only from API 21 (Lollipop), so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(10);
        }

    }
    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the current task, so Back from
     * BarCodesActivity does not return here or to earlier screens.
     */
    public void nextActivity(){
        Intent intent = new Intent(SalonesActivity.this, BarCodesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Inner class so it can reach nextActivity, finish and the activity's preferences; its three
     * fields are set through setters before execute().
     */
    public class SalonesTask extends AsyncTask<Void,Void, ControlAcceso>{
        private String key_access;
        private String salon;
        private String mac;
        private ProgressDialog progressDialog;

        public String getKey_access() {
            return key_access;
        }

        public void setKey_access(String key_access) {
            this.key_access = key_access;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getSalon() {
            return salon;
        }

        public void setSalon(String salon) {
            this.salon = salon;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the room cannot be changed while the request runs; onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(SalonesActivity.this);
            progressDialog.setMessage("Cargando");
            progressDialog.setTitle("Ticket Factory");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected ControlAcceso doInBackground(Void... params) {
            ControlAcceso respuestaSalon = null;
            LeerXml leerXml = new LeerXml();
            // Any exception here is caught, so the task returns null instead of a response, and
            // onPostExecute shows the toast.
            try {
                // Unlike UserLoginTask, no second connectivity check is made here; a failed
                // request surfaces as null through the catch below.
                respuestaSalon = leerXml.leerXmlSalones(Ws.wsex_selsalon(key_access, salon, mac, Constantes.GET));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respuestaSalon;
        }

        @Override
        protected void onPostExecute(ControlAcceso respuestaSalon) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if(respuestaSalon == null){
                Context context = getApplicationContext();
                CharSequence text = "Sin acceso a internet!";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                return;
            }
            // Declared final so the dialog listener below can read it after this method returns.
            final String result = respuestaSalon.getResultado();
            if(result.equals("OK")){
                // finish() follows so this activity does not stay alive once BarCodesActivity has
                // started.
                nextActivity();
                finish();
            }
            else{
                AlertDialog.Builder builder = new  AlertDialog.Builder(SalonesActivity.this);
                // The title comes from resources and the body from the service's message.
                builder.setMessage(respuestaSalon.getMsg())
                        .setTitle(R.string.alert_title)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // These errors end the session: clear it and return to login.
                                if(result.equals("ERR05") || result.equals("ERR06") || result.equals("ERR07")){
                                    // clear() removes every key in AndroidPref, including
                                    // respuestaLoginStr and LastActivity, before the login screen
                                    // opens.
                                    SharedPreferences prefs =  getSharedPreferences("AndroidPref",Context.MODE_PRIVATE);
                                    prefs.edit().clear().commit();
                                    Intent intent = new Intent(SalonesActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}

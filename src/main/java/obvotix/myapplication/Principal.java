/*
 * Log-in screen that checks the phone and password fields locally. Only when both hold text does
 * it send them, with the device's ANDROID_ID, to PHPVolley.IniciarSesion. The PHPVolley instance
 * is built once in onCreate with this Activity and reused for every attempt, so onCreate must run
 * before the log-in button can call IniciarSesion.
 */
package obvotix.myapplication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import obvotix.myapplication.Utilidad.PHPVolley;

/**
 * Pantalla de inicio de sesion: telefono y contrasena -> PHPVolley.IniciarSesion, que guarda la
 * cuenta y abre la pantalla principal; desde aqui se abren Registro y RecuperarContrasenia.
 */
public class Principal extends AppCompatActivity {
    PHPVolley phpVolley;
    private EditText txtTelefono;
    private EditText txtContrasena;
    private Button btnIniciarSesion;
    private Button btnRegistro;
    private Button btnRecuperarContrasenia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        phpVolley = new PHPVolley(this);

        txtTelefono = findViewById(R.id.txtTelefono);
        txtContrasena = findViewById(R.id.txtContrasena);
        btnIniciarSesion = findViewById(R.id.btnIniciarSesion);
        btnRegistro = findViewById(R.id.btnRegistro);
        btnRecuperarContrasenia = findViewById(R.id.btnRecuperarContrasenia);

        btnIniciarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IniciarSesion();
            }
        });

        // Registro vuelve a abrir Principal al regresar, por eso esta pantalla se cierra
        btnRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Principal.this, Registro.class));
                finish();
            }
        });

        // Unlike Registro, this screen stays open underneath, so Back from password recovery
        // returns here.
        btnRecuperarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Principal.this, RecuperarContrasenia.class));
            }
        });
    }

    /**
     * Validates the fields, then submits. Both checks run even when the first fails, so each empty
     * field shows its own error. The phone check runs last and overwrites focusView, so when both
     * fields are empty the focus lands on the phone field.
     */
    private void IniciarSesion() {
        // Clears errors left by an earlier attempt so only the current problems are shown.
        txtTelefono.setError(null);
        txtContrasena.setError(null);

        // The phone is trimmed, so spaces alone count as empty. The password is sent exactly as
        // typed, surrounding spaces included.
        String telefono = txtTelefono.getText().toString().trim();
        String contrasena = txtContrasena.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(contrasena)) {
            txtContrasena.setError(getString(R.string.error_field_required));
            focusView = txtContrasena;
            cancel = true;
        }

        if (TextUtils.isEmpty(telefono)) {
            txtTelefono.setError(getString(R.string.error_field_required));
            focusView = txtTelefono;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            // Al responder con exito IniciarSesion guarda la cuenta y abre la pantalla principal
            Map<String, String> parametros = new HashMap<>();
            parametros.put("_TIPO", "INICIARSESION");
            // Sends the same device identifier that AccountUtils uses as the session account name.
            parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            parametros.put("_TELEFONO", telefono);
            parametros.put("_CONTRASENA", contrasena);
            phpVolley.IniciarSesion(1, parametros, getString(R.string.prompt_iniciosesion));
        }
    }
}

/*
 * Wraps the app's calls to a backend through Volley. Each public method builds a POST
 * StringRequest to a URL from Generales.getUrlTipo(Ruta), except one that uses a fixed path under
 * getURL(). It sends the caller's map as form fields through getParams and reads a JSON reply
 * whose "estatus" flag picks the success or failure branch. Most methods open a progress dialog
 * before queuing and close it in the success, parse-failure and network-error branches. Results
 * leave through Generales (toasts, dialogs, screen changes), PreferenceData keys, the Firebase
 * "ultimaalerta" node or a Response.Listener from the caller. EnviarAlertaTrasValidacion checks
 * which alert buttons are enabled before it calls EnviarAlerta.
 */
package obvotix.myapplication.Utilidad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.Amber;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;

public class PHPVolley
{
    /**
     * Null when the PreferenceData constructor threw during construction. CambiarEstatusVigilante
     * checks for that before writing, while EnviarAlerta and crearTarjeta build their own
     * PreferenceData instead of using this field.
     */
    PreferenceData objPreferenceData;

    /**
     * Holds the request last built by IniciarSesion, CambiarEstatusVigilante, AsignaVigilante,
     * EliminarVecinoGrupo or actualizarInformacion. Each call replaces it, and a request already
     * queued still runs because the queue keeps its own reference.
     */
    StringRequest strq;
    /**
     * Kept for AccountUtils, for the direct Toast calls in actualizarInformacion and for the
     * PreferenceData objects built inside EnviarAlerta and crearTarjeta.
     */
    private Context ctx;
    /**
     * Every method adds its request here and Volley runs it asynchronously, so each public method
     * returns before its reply arrives; all results are handled later in the listeners.
     */
    private RequestQueue rqt;
    /**
     * Supplies the URLs, the progress dialog, toasts, simple dialogs and screen launches that the
     * response branches use.
     */
    private Generales generales;

    FirebaseDatabase database;
    /**
     * Points at the "ultimaalerta" node, and EnviarAlerta writes one child per alert key under it.
     * It stays null if Firebase setup throws, which is why that write sits in its own try.
     */
    DatabaseReference myRefAlertas;

    /**
     * The Context must be one that Generales, AccountUtils, PreferenceData and Toast can all use,
     * since every one of them receives it.
     */
    public PHPVolley(Context ctx)
    {
        this.ctx = ctx;
        // Every instance uses the app's one request queue.
        this.rqt = CustomVolleyRequest.getInstance(ctx).getRequestQueue();
        // Built outside any try, so a failure here propagates out of the constructor, unlike the
        // Firebase and preference setup below.
        generales = new Generales(ctx);

        //FIREBASE
        try
        {
            // Failures are swallowed so the object still serves plain HTTP calls; the only later
            // use of myRefAlertas, the write in EnviarAlerta, then fails inside its own catch.
            database = FirebaseDatabase.getInstance();
            myRefAlertas = database.getReference("ultimaalerta");
        } catch (Exception ex) {}

        try
        {
            objPreferenceData = new PreferenceData(ctx);
        } catch (Exception ex) {}

    }

    /**
     * Logs in by posting parametrosUsuario. When estatus is true it stores an Android account from
     * that same map's _ID_ANDROID and _CONTRASENA values, then opens the main screen; otherwise
     * the server's mensaje is toasted. The map must therefore carry both keys besides whatever the
     * login endpoint reads.
     */
    public void IniciarSesion(final int Ruta, final Map<String, String> parametrosUsuario, final String msj)
    {
        generales.showpDialog(msj, false);

        // The URL is resolved once when the request is built. getParams below returns the caller's
        // map unchanged, and Volley sends it as the form-encoded POST body.
        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            // Reading mensaje here, before hidepDialog, means a reply without
                            // mensaje throws first; the catch below then closes the dialog so it
                            // is not left open.
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            generales.hidepDialog();

                            // getBoolean throws on a missing or non-boolean estatus, though it
                            // also accepts the strings "true" and "false". A throw lands in the
                            // catch, which closes the dialog without any toast.
                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                //AL INICIAR SESION GUARDAMOS DATOS DE SESION E INICIAMOS LA SESION
                                AccountUtils.addUserAccount(ctx, parametrosUsuario.get("_ID_ANDROID"), parametrosUsuario.get("_CONTRASENA"));
                                generales.IniciarMainActivity();
                            }
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network failures and timeouts only close the dialog; this method shows
                        // the user no message for them.
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametrosUsuario;
            }
        };
        // 50000 ms is the first attempt's timeout. With Volley's defaults of one retry and a
        // backoff multiplier of 1, the retry waits 50000 + 50000 × 1 = 100000 ms, so the error
        // listener can fire about 150 seconds after queuing. The other methods here that set a
        // policy use the same values.
        strq.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        rqt.add(strq);
    }

    /**
     * Changes the user's vigilante status. On success, bolTipoRegistro true stores the reply's
     * "links" value as PER_VIGILANTEBITACORA_ID and sets _SOYVIGILANTE to "SI". False resets the
     * id to "0", clears _SOYVIGILANTE and sets _QUITE_VIGILANTELINEA to "SI". Either way the
     * accessories screen opens next.
     */
    public void CambiarEstatusVigilante(final int Ruta, final Map<String, String> parametros, final Boolean bolTipoRegistro)
    {
        generales.showpDialog("Procesando...", false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                generales.MostrarToast("Cambio de estatus del vigilante - Proceso satisfactorio");

                                // bolTipoRegistro is a boxed Boolean, so a null value throws on
                                // unboxing here. That throw reaches the catch, which shows the
                                // retry toast even though the server accepted the change.
                                if (bolTipoRegistro)
                                {
                                    // Skipped when PreferenceData could not be built, but the
                                    // accessories screen below still opens.
                                    if (objPreferenceData!=null)
                                    {
                                        objPreferenceData.setValuesString("PER_VIGILANTEBITACORA_ID", jsonRespuesta.getString("links"));
                                        objPreferenceData.setValuesString("_SOYVIGILANTE", "SI");
                                    }
                                }
                                else
                                {
                                    if (objPreferenceData!=null)
                                    {
                                        objPreferenceData.setValuesString("PER_VIGILANTEBITACORA_ID", "0");
                                        objPreferenceData.setValuesString("_SOYVIGILANTE", "");
                                        objPreferenceData.setValuesString("_QUITE_VIGILANTELINEA", "SI");
                                    }
                                }

                                //INICIAR LA PANTALLA DE ACCESORIOS
                                generales.IniciaPantallaAccesorios();
                            }
                            else
                                generales.MostrarToast("Se presento un problema. Favor de volver a intentarlo");
                        }
                        catch (Exception ex)
                        {
                            // Covers unparsable replies and a missing estatus or links key. If
                            // only links is missing, the success toast has already appeared and
                            // this error toast follows it; the hide is repeated for throws that
                            // came before the first one.
                            generales.hidepDialog();
                            generales.MostrarToast("Se presento un problema. Favor de volver a intentarlo");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                        generales.MostrarToast("Se presento un problema. Favor de revisar su conexión a Internet");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };
        strq.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        rqt.add(strq);
    }

    /**
     * Same request shape as IniciarSesion without the account step. On estatus true the main
     * screen opens, otherwise the server's mensaje is toasted; parse failures and network errors
     * only close the dialog.
     */
    public void AsignaVigilante(final int Ruta, final Map<String, String> parametros, final String msj)
    {
        generales.showpDialog(msj, false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                                generales.IniciarMainActivity();
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };
        strq.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        rqt.add(strq);
    }

    /**
     * Runs exactly the same flow as AsignaVigilante. The two differ only in the route and the
     * fields the caller passes in.
     */
    public void EliminarVecinoGrupo(final int Ruta, final Map<String, String> parametros, final String msj)
    {
        generales.showpDialog(msj, false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            //CIERRA LA BARRA DE PROGRESO
                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                                generales.IniciarMainActivity();
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };
        strq.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        rqt.add(strq);
    }

    /**
     * Sends an alert in two steps: it first asks the endpoint at getUrlTipo(1) which buttons this
     * device may use, then calls EnviarAlerta with Ruta and parametrosAlerta if allowed. A reply
     * with estatus true and any mensaje other than "NOPAGO" sends at once. "NOPAGO" sends only
     * when listaBotones has an entry whose boton_disponible_tipo equals strTipoDesc and whose
     * boton_disponible_estatus is "ACTIVO". A reply with estatus false sends and shows nothing.
     */
    public void EnviarAlertaTrasValidacion(final int Ruta, final Map<String, String> parametrosAlerta, final String msj, final Boolean bandera, final String ID_ANDROID, final String strTipoDesc)
    {
        try
        {
            //Si el tipo de alerta no esta disponible se avisa al usuario que el botón solo existe en la versión de pago
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                JSONObject jsonRespuesta = new JSONObject(response);
                                if (jsonRespuesta.getBoolean("estatus") && jsonRespuesta.getString("mensaje")!=null)
                                {
                                    // Compares the trimmed mensaje case-sensitively, so " NOPAGO "
                                    // matches, while "nopago" falls to the else branch and sends
                                    // the alert directly.
                                    if (jsonRespuesta.getString("mensaje").trim().equals("NOPAGO"))
                                    {
                                        //EL RESULTADO ME DEVUELVE LA LISTA DE BOTONES DISPONIBLES E IGUALA LOS DOS ARREGLOS PARA ENTONCES MOSTRAR SOLO LOS COMPATIBLES

                                        JSONArray ArrayServidor = jsonRespuesta.getJSONArray("listaBotones");

                                        // A missing listaBotones makes getJSONArray throw into the
                                        // catch below. An empty array skips both the send and the
                                        // PRO toast, so the user sees nothing.
                                        if (ArrayServidor!=null)
                                        {
                                            if (ArrayServidor.length()>0)
                                            {
                                                // Local flag inside the listener, separate from the
                                                // method's bandera parameter. Example: for
                                                // strTipoDesc "B" and entries {A, ACTIVO} and {B,
                                                // INACTIVO}, nothing matches, the flag stays false
                                                // and the PRO toast appears. Making the second entry
                                                // ACTIVO sends the alert instead.
                                                boolean bandera = false;

                                                //ESTE ARREGLO TENDRA TODOS LOS BOTONES DE TIPO DE ALERTAS QUE PUEDO USAR
                                                for (int i = 0; i < ArrayServidor.length(); ++i)
                                                {
                                                    //LLENAMOS EL OBJETO PARA QUE SEA COMUN A CADA POSICION QUE RECORRA
                                                    JSONObject object = jsonRespuesta.getJSONArray("listaBotones").getJSONObject(i);

                                                    // org.json getString throws on a missing key instead
                                                    // of returning null, so a missing key ends the whole
                                                    // loop in the catch below, which reports the error.
                                                    if (object.getString("boton_disponible_tipo")!=null && object.getString("boton_disponible_estatus")!=null)
                                                    {
                                                        if (object.getString("boton_disponible_tipo").trim().equals(strTipoDesc) && object.getString("boton_disponible_estatus").trim().equals("ACTIVO"))
                                                        {
                                                            // ShowProgress is false, so EnviarAlerta neither
                                                            // hides a dialog nor toasts the server's mensaje,
                                                            // though it still shows its own success toast. The
                                                            // loop does not stop at a match, and each matching
                                                            // entry issues its own EnviarAlerta call.
                                                            EnviarAlerta(Ruta, parametrosAlerta, msj, false);
                                                            bandera = true;
                                                        }
                                                    }
                                                }

                                                if (bandera!=true)
                                                    generales.MostrarToast("Disponible en versión PRO\n(Versión de pago)");
                                            }
                                        }
                                    }
                                    else
                                        EnviarAlerta(Ruta, parametrosAlerta, msj, false);
                                }
                            }
                            catch (Exception ex)
                            {
                                // Reached on unparsable replies and on missing keys in the reply
                                // or in any list entry; the exception text is appended to the
                                // toast.
                                generales.MostrarToast("Error al enviar la alerta: " + ex.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // A network error here ends the flow before any alert request is made.
                            generales.MostrarToast("Favor de revisar tu conexión a Internet");
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    // This first request sends only these two fields: _TIPO with the fixed value
                    // CARGABOTONESACTIVOSALERTA and _ID_ANDROID from the argument.
                    // parametrosAlerta goes out only with the later EnviarAlerta call.
                    Map<String,String> params = new HashMap<String,String>();

                    params.put("_TIPO", "CARGABOTONESACTIVOSALERTA");
                    params.put("_ID_ANDROID", ID_ANDROID);

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);
        }
        catch (Exception ex) {}
    }

    /**
     * Posts an alert but never opens a dialog itself, so a caller passing ShowProgress true must
     * have shown one. ShowProgress decides whether the success and catch branches hide the dialog
     * and show the server's messages. On success it records GPS-alert state for type 4 and mirrors
     * the alert into Firebase.
     */
    public void EnviarAlerta(final int Ruta, final Map<String, String> parametros, final String msj, final Boolean ShowProgress)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            if (ShowProgress)
                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                if (ShowProgress)
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));

                                // parametros must hold _TIPOALERTA as a decimal integer string;
                                // otherwise parseInt throws and the catch shows its error toast
                                // although the server accepted the alert. For type 4, _CONTADOR is
                                // reset to 0 and the reply's clave is stored under both
                                // _CLAVEALERTA and _CLAVE, with limite under _LIMITE.
                                if (Integer.parseInt(parametros.get("_TIPOALERTA"))==4)
                                {
                                    PreferenceData objPreference = new PreferenceData(ctx);
                                    objPreference.setValuesBoolean("_ALERTAGPS", true);
                                    objPreference.setValuesString("_CLAVEALERTA", jsonRespuesta.getString("clave"));
                                    objPreference.setValuesString("_LIMITE", jsonRespuesta.getString("limite"));

                                    objPreference.setValuesInte("_CONTADOR", 0);
                                    objPreference.setValuesString("_CLAVE", jsonRespuesta.getString("clave"));
                                }

                                // A separate try, so a failed Firebase write, including one on a
                                // null reference after failed setup, does not stop the success
                                // toast below.
                                try
                                {
                                    Map<String, Object> dataReferencia = new HashMap<String, Object>();

                                    // The reply keys clave, clave_persona, clave_grupo and
                                    // ID_ANDROID must all be present; a missing one throws before
                                    // updateChildren, so nothing is written.
                                    dataReferencia.put("ClaveAlerta", jsonRespuesta.getString("clave"));
                                    dataReferencia.put("ClavePersona", jsonRespuesta.getString("clave_persona"));
                                    dataReferencia.put("ClaveGrupo", jsonRespuesta.getString("clave_grupo"));

                                    //NUMERO UNICO DEL DISPOSITIVO
                                    dataReferencia.put("IdDispositivo", jsonRespuesta.getString("ID_ANDROID"));
                                    dataReferencia.put("Estatus", "NO_ATENDIDO");

                                    // Position, date and time come from the request's own fields,
                                    // not the reply. A missing _LATITUD, _LONGITUD, _FECHA or
                                    // _HORA becomes a null value, which Firebase treats as
                                    // removing that child.
                                    dataReferencia.put("latitud", parametros.get("_LATITUD"));
                                    dataReferencia.put("longitud", parametros.get("_LONGITUD"));

                                    dataReferencia.put("fecha", parametros.get("_FECHA"));
                                    dataReferencia.put("hora", parametros.get("_HORA"));

                                    // updateChildren merges these fields into
                                    // ultimaalerta/<clave>, leaving other children of that node as
                                    // they are and creating the node if needed.
                                    myRefAlertas.child(jsonRespuesta.getString("clave")).updateChildren(dataReferencia);
                                }
                                catch (Exception exe){}

                                // Shown whether or not ShowProgress is set, and also after a
                                // failed Firebase write.
                                generales.MostrarToast("Alerta enviada exitosamente");
                            }
                            else if (ShowProgress)
                            generales.MensajeDialogoSimple(jsonRespuesta.getString("mensaje"), jsonRespuesta.getInt("error_numero"));
                        }
                        catch (Exception ex)
                        {
                            if (ShowProgress)
                            generales.hidepDialog();

                            // Runs for parse errors, missing reply keys and a bad _TIPOALERTA; the
                            // exception message is appended to the toast.
                            generales.MostrarToast("Error al enviar la alerta: " + ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                        generales.MostrarToast("Favor de revisar tu conexión a Internet");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Posts a GPS update without any dialog. Only a parsable reply with a mensaje produces output,
     * a toast of that mensaje whatever estatus says; parse and network errors end silently.
     */
    public void EnviarAlertaGPS(final int Ruta, final Map<String, String> parametros)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex){}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Registers a user. On estatus true the account is stored from the posted _ID_ANDROID and
     * _CONTRASENA, then error_numero picks the next screen: 1 opens the main activity, any other
     * value such as 0 opens group registration. A missing error_numero throws after the account is
     * added, so the catch only closes the dialog and no screen opens.
     */
    public void RegistrarUsuario(final int Ruta, final Map<String, String> parametros, final String msj)
    {
        generales.showpDialog(msj, false);

        FirebaseInstanceId.getInstance().getToken();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                //AL INICIAR SESION GUARDAMOS DATOS DE SESION E INICIAMOS LA SESION
                                AccountUtils.addUserAccount(ctx, parametros.get("_ID_ANDROID"), parametros.get("_CONTRASENA"));

                                if (jsonRespuesta.getInt("error_numero")==1)
                                    generales.IniciarMainActivity();
                                else
                                    generales.IniciarRegistrarGrupo();
                            }
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Fetches a list of Amber items: each element of the reply's alertas array becomes new
     * Amber(url, titulo). The full list goes to alResponder only after every element has parsed. A
     * missing url or titulo in any element throws into the catch, so alResponder is never called,
     * not even with the elements already added.
     */
    public List<obvotix.myapplication.Encapsular.Amber> ObtenerInformacionAmber(final int Ruta, final Map<String, String> parametros, final String msj, final Response.Listener<List<Amber>> alResponder)
    {
        // The list is filled later inside the response listener, when the reply arrives on the
        // main thread; alResponder gets it then.
        final List<Amber> listAmber = new ArrayList<>();
        generales.showpDialog(msj, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                // alertas must be present when estatus is true. An empty array
                                // still reaches alResponder as an empty list.
                                JSONArray ArrayServidor = jsonRespuesta.getJSONArray("alertas");
                                for (int i = 0; i < ArrayServidor.length(); ++i)
                                {
                                    //LLENAMOS EL OBJETO PARA QUE SEA COMUN A CADA POSICION QUE RECORRA
                                    JSONObject object = jsonRespuesta.getJSONArray("alertas").getJSONObject(i);
                                    listAmber.add(new Amber(object.getString("url"), object.getString("titulo")));
                                }
                                // This is the only call to alResponder, so a rejected or failed
                                // request never reaches the caller's listener.
                                alResponder.onResponse(listAmber);
                            }
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);

        // Returns the same list object that the listener later fills and passes to alResponder, so
        // a caller holding this reference sees the items appear after the reply.
        return listAmber;
    }

    /**
     * This field is shared by every call of AsignaLikeComunicados on this instance. Each reply's
     * value goes to that call's alResponder.
     */
    public Boolean bolRespuesta=false;
    /**
     * Sends a like and reports the server's respuesta_proceso flag. mensaje is toasted in both
     * estatus branches, and respuesta_proceso is then read whatever estatus was. If it is absent,
     * getBoolean throws, the catch closes the dialog and alResponder is not called.
     */
    public void AsignaLikeComunicados(final int Ruta, final Map<String, String> parametros, final String msj, final Response.Listener<Boolean> alResponder)
    {
        generales.showpDialog(msj, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));

                            bolRespuesta = jsonRespuesta.getBoolean("respuesta_proceso");
                            alResponder.onResponse(bolRespuesta);
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Asks the server to stop the siren. Success toasts mensaje, and rejection shows
     * MensajeDialogoSimple with the reply's mensaje and error_numero. A missing error_numero
     * throws into the catch after the dialog is already hidden, so the user sees nothing.
     */
    public void ApagarSirena(final int Ruta, final Map<String, String> parametros, final String msj)
    {
        generales.showpDialog(msj, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                            else
                                generales.MensajeDialogoSimple(jsonRespuesta.getString("mensaje"), jsonRespuesta.getInt("error_numero"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Queues a request built elsewhere after giving it the same 50000 ms retry policy as the
     * methods here; any policy already set on it is replaced.
     */
    public void AddStrq(StringRequest stringRequest)
    {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * These fields keep the last coordinates received and are shared by every call on this
     * instance. They start at 0.0 and 0.0. Each reply's point goes to that call's alResponder.
     */
    Double latitud = 0.0;
    Double longitud = 0.0;
    /**
     * Fetches an alert's position. On estatus true, the reply's latitud and longitud are stored in
     * the shared fields; getDouble accepts numbers or numeric strings. The longitude is toasted
     * and alResponder receives a LatLng built from them; otherwise the mensaje is toasted.
     */
    public void ObtenerUbicacionAlerta(final int Ruta, final Map<String, String> parametros, final String msj, final Response.Listener<LatLng> alResponder)
    {
        generales.showpDialog(msj, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));
                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                 latitud = jsonRespuesta.getDouble("latitud");
                                 longitud = jsonRespuesta.getDouble("longitud");
                                // Double.toString gives the plain decimal form, so a longitude of
                                // -99.13 is shown as "-99.13".
                                generales.MostrarToast(longitud.toString());
                                alResponder.onResponse(new LatLng(latitud, longitud));
                            }
                            else
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };
        rqt.add(stringRequest);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts a reply to an alert and toasts the server's mensaje without checking estatus; parse
     * and network failures only close the dialog.
     */
    public void EnviarRespuestaAlerta(final int Ruta, final Map<String, String> parametros, final String msj)
    {
        generales.showpDialog(msj, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);
                            generales.hidepDialog();
                            generales.MostrarToast(jsonRespuesta.getString("mensaje"));
                        }
                        catch (Exception ex)
                        {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Updates the user's data at the fixed path includes/operaciones2/vecinoBU.php under getURL(),
     * not a routed URL. No retry policy is set, so this request uses Volley's default policy with
     * its 2500 ms timeout instead of the 50000 ms one used elsewhere.
     */
    public void actualizarInformacion(final Map<String, String> parametros, final String mensajeDialogo)
    {
        try
        {
            generales.showpDialog(mensajeDialogo, false);

            strq = new StringRequest(Request.Method.POST, generales.getURL() + "includes/operaciones2/vecinoBU.php",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                JSONObject jsonRespuesta = new JSONObject(response);

                                generales.hidepDialog();

                                // estatus false closes the dialog with no message. Only true shows
                                // the success toast, which goes through Toast directly rather than
                                // Generales.
                                if (jsonRespuesta.getBoolean("estatus"))
                                    Toast.makeText(ctx, "Tus datos se actualizaron correctamente", Toast.LENGTH_LONG).show();
                            }
                            catch (Exception ex)
                            {
                                generales.hidepDialog();
                                Toast.makeText(ctx, "Favor de volver a intentarlo", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            generales.hidepDialog();

                            // The connectivity toast appears only when isNetworkAvailable reports
                            // no network. A server error or timeout while a network is present
                            // gives no message.
                            if (!generales.isNetworkAvailable())
                                generales.MostrarToast("Verifica tu conexión a internet");
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    return parametros;
                }
            };
            rqt.add(strq);
        }
        catch (Exception exe)
        {
            exe.getMessage().toString();
        }
    }

    /**
     * Follows EnviarAlerta's request and its type-4 preference writes, except that _CLAVEALERTA
     * comes from the reply's resultado instead of clave. It makes no Firebase write and shows no
     * final success toast.
     */
    public void crearTarjeta(final int Ruta, final  Map<String, String> parametros, final String msj, final Boolean ShowProgress)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            // Logs the raw reply at error level once the JSON parse has succeeded
                            // and before any field is read, so it still appears when later lookups
                            // fail.
                            Log.e("Json", response);

                            Log.d("rta_servidor", jsonRespuesta.getString("mensaje"));

                            if (ShowProgress)
                            generales.hidepDialog();

                            if (jsonRespuesta.getBoolean("estatus"))
                            {
                                if (ShowProgress)
                                generales.MostrarToast(jsonRespuesta.getString("mensaje"));

                                // _TIPOALERTA must parse as an integer here too. For value 4, the
                                // reply must carry resultado, limite and clave; otherwise the
                                // catch only hides the dialog, and only when ShowProgress is set.
                                if (Integer.parseInt(parametros.get("_TIPOALERTA"))==4)
                                {
                                    PreferenceData objPreference = new PreferenceData(ctx);
                                    objPreference.setValuesBoolean("_ALERTAGPS", true);
                                    objPreference.setValuesString("_CLAVEALERTA", jsonRespuesta.getString("resultado"));
                                    objPreference.setValuesString("_LIMITE", jsonRespuesta.getString("limite"));
                                    objPreference.setValuesInte("_CONTADOR", 0);
                                    objPreference.setValuesString("_CLAVE", jsonRespuesta.getString("clave"));
                                }
                            }
                            else if (ShowProgress)
                                generales.MensajeDialogoSimple(jsonRespuesta.getString("mensaje"), jsonRespuesta.getInt("error_numero"));
                        }
                        catch (Exception ex)
                        {
                            if (ShowProgress)
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        generales.hidepDialog();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return parametros;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Posts parametrosAlerta with no dialog, toast or callback on any path; success, rejection,
     * parse errors and network errors all end silently.
     */
    public void EjecutaMetodoServicio(final int Ruta, final Map<String, String> parametrosAlerta)
    {
        try
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(Ruta),
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                JSONObject jsonRespuesta = new JSONObject(response);

                                jsonRespuesta.getBoolean("estatus");
                            }
                            catch (Exception ex) {}
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {}
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    return parametrosAlerta;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);
        }
        catch (Exception ex) {}
    }
}

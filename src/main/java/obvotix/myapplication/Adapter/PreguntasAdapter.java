/*
 * Binds a list of survey questions to rows that each show one input chosen by the question's type:
 * yes/no radio buttons, a rating bar, a free-text box, a single-choice radio group or a set of
 * checkboxes. For the first three types, each answer is written into the question object with
 * setRespuesta and pushed to the Firebase Realtime Database at the same time. The user's key is
 * read from PreferenceData on every write. The two option types only log the option clicked.
 * Callers read the collected answers back from the list they passed in, through getPreguntas or
 * getLista.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvotix.myapplication.Encapsular.Preguntas;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class PreguntasAdapter extends RecyclerView.Adapter<PreguntasAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy, so answers set on its elements during binding are
     * visible to whoever holds the list.
     */
    List<Preguntas> preguntas;
    private Context context;
    private ImageLoader imageLoader;
    private PreferenceData preferenceData;
    /**
     * Reassigned on every bind, and all listeners read this field when they fire, so they write
     * through the reference set by the latest bind; every bind points it at the same "encuestas"
     * node.
     */
    private DatabaseReference myRefEncuestas;
    private FirebaseDatabase database;
    /**
     * Selects which survey node under "encuestas" the answers go to.
     */
    private String idEncuesta;
    /**
     * Child key under the survey node that groups all users' answers.
     */
    private String respuestas = "respuestas";

    public PreguntasAdapter(List<Preguntas> preguntas, Context context, String idEncuesta) {
        this.preguntas = preguntas;
        this.context = context;
        this.idEncuesta = idEncuesta;
    }

    public List<Preguntas> getPreguntas() {
        return preguntas;
    }

    /**
     * Same list as getPreguntas, so callers can read the answers collected so far.
     */
    public final List<Preguntas> getLista() {
        return preguntas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pregunta, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Preguntas pregunta = preguntas.get(position);
        // A recycled row first loses what an earlier bind showed: inputs, check mark, options and
        // the listeners that write answers for its question.
        holder.check.setVisibility(View.GONE);
        holder.siNo.setVisibility(View.GONE);
        holder.siNo.clearCheck();
        holder.escala.setVisibility(View.GONE);
        // The old listener is removed before setRating(0); otherwise the reset would fire the
        // previous question's listener and write a 0 rating for that question.
        holder.escala.setOnRatingBarChangeListener(null);
        holder.escala.setRating(0);
        holder.comentario.setVisibility(View.GONE);
        // The watcher is removed before setText(""), so clearing the box does not overwrite the
        // previous question's stored answer with an empty string.
        holder.comentario.removeTextChangedListener(holder.escuchaComentario);
        holder.comentario.setText("");
        holder.radOpcionesMultiples.setVisibility(View.GONE);
        holder.radOpcionesMultiples.removeAllViews();
        holder.linOpcionesMultiples.setVisibility(View.GONE);
        holder.linOpcionesMultiples.removeAllViews();

        holder.pregunta.setText(pregunta.getPregunta());
        database = FirebaseDatabase.getInstance();
        myRefEncuestas = database.getReference("encuestas");
        preferenceData = new PreferenceData(context);
        // One map per bind, shared by every listener created in this bind. "pregunta" is fixed and
        // "respuesta" is replaced on each answer, and updateChildren merges just these two fields
        // into the question's node.
        final Map parametrosFireBase = new HashMap();
        parametrosFireBase.put("pregunta", pregunta.getPregunta());
        // Each question type shows its own input and stores the answer under encuestas/<id>/respuestas/<user>/<question>
        switch (pregunta.getTipo()) {
            case 1:
                holder.siNo.setVisibility(View.VISIBLE);
                holder.rdbSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pregunta.setRespuesta("SI");
                        parametrosFireBase.put("respuesta", pregunta.getRespuesta());
                        // The user key is looked up at click time, so each click writes to the key
                        // stored in preferences at that moment.
                        myRefEncuestas.child(idEncuesta).child(respuestas).child(preferenceData.getValueString("CLAVE_USUARIO")).child(pregunta.getKey()).updateChildren(parametrosFireBase);
                        // The check mark shows that this question has an answer.
                        holder.check.setVisibility(View.VISIBLE);
                    }
                });

                holder.rdBNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pregunta.setRespuesta("NO");
                        parametrosFireBase.put("respuesta", pregunta.getRespuesta());
                        myRefEncuestas.child(idEncuesta).child(respuestas).child(preferenceData.getValueString("CLAVE_USUARIO")).child(pregunta.getKey()).updateChildren(parametrosFireBase);
                        holder.check.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 2:
                holder.escala.setVisibility(View.VISIBLE);
                holder.escala.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // A rating of 3.5 is stored as "3.5". At 0 the check is hidden and the
                        // local answer becomes empty, while the map already holds "0.0" for the
                        // write below.
                        pregunta.setRespuesta(String.valueOf(rating));
                        parametrosFireBase.put("respuesta", pregunta.getRespuesta());
                        if (rating != 0.0) {
                            holder.check.setVisibility(View.VISIBLE);
                        } else {
                            holder.check.setVisibility(View.GONE);
                            pregunta.setRespuesta("");
                        }
                        myRefEncuestas.child(idEncuesta).child(respuestas).child(preferenceData.getValueString("CLAVE_USUARIO")).child(pregunta.getKey()).updateChildren(parametrosFireBase);
                    }
                });
                break;
            case 3:
                holder.comentario.setVisibility(View.VISIBLE);
                // Kept on the holder so that the next bind of this row can remove it before
                // clearing the text.
                holder.escuchaComentario = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The check mark is hidden while the box is empty and shown once it has
                        // any text.
                        if (s.toString().isEmpty() && s.toString().equals("")) {
                            holder.check.setVisibility(View.GONE);
                        } else {
                            holder.check.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.e("TextChanged", s.toString());
                        // Runs after every edit, so each keystroke stores and writes the whole
                        // current text, not just the change.
                        pregunta.setRespuesta(s.toString());
                        parametrosFireBase.put("respuesta", pregunta.getRespuesta());
                        myRefEncuestas.child(idEncuesta).child(respuestas).child(preferenceData.getValueString("CLAVE_USUARIO")).child(pregunta.getKey()).updateChildren(parametrosFireBase);

                    }
                };
                holder.comentario.addTextChangedListener(holder.escuchaComentario);
                break;
            case 4:
                holder.radOpcionesMultiples.setVisibility(View.VISIBLE);
                // The option list is rebuilt on each bind. The radio group was emptied above, so
                // the buttons are created fresh and never pile up.
                List<String> lista = new ArrayList<>();
                lista.add("PAN");
                lista.add("PRI");
                lista.add("MORENA");
                lista.add("OTRO");
                lista.add("ANULARIA MI VOTO");
                lista.add("NO SABE");

                for (int i = 0; i < lista.size(); i++) {
                    // The holder field keeps only the last button created; the group itself holds
                    // all of them.
                    holder.objRadioButton = new RadioButton(context);
                    // Ids are the option indexes 0 to 5, and the click listener logs them.
                    holder.objRadioButton.setId(i);
                    holder.objRadioButton.setText(lista.get(i));
                    holder.objRadioButton.setOnClickListener(getOnClickRadioOpcion(holder.objRadioButton));
                    holder.radOpcionesMultiples.addView(holder.objRadioButton);
                }
                break;
            case 5:
                holder.linOpcionesMultiples.setVisibility(View.VISIBLE);

                List<String> listaOpciones = new ArrayList<>();
                listaOpciones.add("PAN");
                listaOpciones.add("PRI");
                listaOpciones.add("MORENA");
                listaOpciones.add("OTRO");
                listaOpciones.add("ANULARIA MI VOTO");
                listaOpciones.add("NO SABE");

                for (int i = 0; i < listaOpciones.size(); i++) {
                    // As with the radio options, these checkboxes are created fresh on each bind,
                    // and the field ends up holding only the last one.
                    holder.objCheckBox = new CheckBox(context);
                    holder.objCheckBox.setId(i);
                    holder.objCheckBox.setText(listaOpciones.get(i));
                    holder.objCheckBox.setOnClickListener(getOnClickOpcion(holder.objCheckBox));
                    holder.linOpcionesMultiples.addView(holder.objCheckBox);
                }
                break;
        }
    }

    /**
     * Returns a listener that logs the captured button's id and label; it stores no answer and
     * writes nothing to the database.
     */
    View.OnClickListener getOnClickRadioOpcion(final Button objButton) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Evento", "Id" + objButton.getId() + " Opcion: " + objButton.getText().toString());

            }
        };
    }

    /**
     * Same logging listener as for the radio options, used for the checkboxes.
     */
    View.OnClickListener getOnClickOpcion(final Button objButton) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Evento", "Id" + objButton.getId() + " Opcion: " + objButton.getText().toString());
            }
        };
    }

    @Override
    public int getItemCount() {
        // One row per question in the shared list.
        return preguntas.size();
    }

    /**
     * Holds every input a row can show. onBindViewHolder hides them all and then shows the input
     * for the row's type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton rdbSi, rdBNo;
        public TextView pregunta;
        public RatingBar escala;
        public RadioGroup siNo;
        public EditText comentario;
        public TextWatcher escuchaComentario;
        public ImageView check;
        public LinearLayout linOpcionesMultiples;
        public RadioGroup radOpcionesMultiples;
        /**
         * Assigned during binding rather than found in the layout, so it is null until a type 5
         * row has been bound.
         */
        public CheckBox objCheckBox;
        public RadioButton objRadioButton;

        /**
         * Looks up the fixed views once per holder; the option buttons are added at bind time into
         * the two option containers.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rdbSi = itemView.findViewById(R.id.rdbSi);
            rdBNo = itemView.findViewById(R.id.rdBNo);
            pregunta = itemView.findViewById(R.id.txtpregunta);
            escala = itemView.findViewById(R.id.valoracionPregunta);
            siNo = itemView.findViewById(R.id.siNoRG);
            comentario = itemView.findViewById(R.id.txtComentarioPregunta);
            check = itemView.findViewById(R.id.check);
            linOpcionesMultiples = itemView.findViewById(R.id.linOpcionesMultiples);
            radOpcionesMultiples = itemView.findViewById(R.id.radOpcionesMultiples);
        }
    }
}

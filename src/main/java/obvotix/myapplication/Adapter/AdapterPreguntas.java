/*
 * Renders survey questions in a RecyclerView and picks, by each question's type number, one of
 * five input widgets for its row: yes/no buttons, a rating bar, a text field, single-choice radio
 * buttons or multiple-choice checkboxes. Every widget listener sends its value to
 * AsignaValorRespuesta, which updates the entry already stored for that question id or appends a
 * new one, so answers added there stay at one per question. Choice rows filter the shared option
 * list by question id and rebuild their option views on every bind. They also set their
 * container's view id to the question id, and the click handlers read that id back as the answer
 * key. A check icon in each row shows whether the question currently holds an answer.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.List;

import obvotix.myapplication.Entidades.EncuestasRespuestasBE;
import obvotix.myapplication.Entidades.OpcionesPreguntasEncuestaBE;
import obvotix.myapplication.Entidades.PreguntasEncuestaBE;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * Shows one survey question per row and collects the answers given in memory, one
 * EncuestasRespuestasBE per question id, readable through getRespuestas().
 */
public class AdapterPreguntas extends RecyclerView.Adapter<AdapterPreguntas.ViewHolder> {
    private Context context;
    /**
     * Questions shown, one row each; getItemCount returns this list's size.
     */
    List<PreguntasEncuestaBE> preguntas;
    List<OpcionesPreguntasEncuestaBE> listaOpciones;
    /**
     * Answers gathered from the rows, keyed by question id; only AsignaValorRespuesta writes to it
     * here.
     */
    List<EncuestasRespuestasBE> listaRespuestas;
    private ImageLoader imageLoader;
    private String idEncuesta;
    private PreferenceData preferenceData;
    private String respuestas="respuestas";

    public List<PreguntasEncuestaBE> getPreguntas() {
        return preguntas;
    }

    /**
     * Returns the same list object as getPreguntas; final only stops subclasses from overriding
     * it.
     */
    public  final List<PreguntasEncuestaBE> getLista(){
        return preguntas;
    }

    /**
     * Returns the live answer list, not a copy, so it shows later answers and the caller's changes
     * reach the adapter.
     */
    public List<EncuestasRespuestasBE> getRespuestas() {
        return listaRespuestas;
    }


    /**
     * listaOpciones holds the options for every question; each multiple-choice row filters it by
     * question id. The answer list starts empty for each adapter instance.
     */
    public AdapterPreguntas(List<PreguntasEncuestaBE> preguntas,List<OpcionesPreguntasEncuestaBE> listaOpciones, Context context,String idEncEncuesta) {
        this.preguntas = preguntas;
        this.listaOpciones = listaOpciones;
        this.context = context;
        this.idEncuesta=idEncEncuesta;
        this.listaRespuestas=new ArrayList<EncuestasRespuestasBE>();

    }

    @Override
    public AdapterPreguntas.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pregunta, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterPreguntas.ViewHolder holder, int position) {

        // Holders are recycled: what an earlier bind showed (inputs, check mark, options and the
        // listeners that store answers for its question) is hidden, cleared or taken off first,
        // and then only the widget for this row's type is shown.
        final PreguntasEncuestaBE pregunta = preguntas.get(position);
        holder.check.setVisibility(View.GONE);
        holder.siNo.setVisibility(View.GONE);
        // clearCheck does not call the OnClickListeners on the yes/no buttons, so this reset
        // stores no answer.
        holder.siNo.clearCheck();
        holder.escala.setVisibility(View.GONE);
        // The old listener is removed before setRating(0); otherwise the reset would fire it and
        // store "0.0" as the answer for the question this holder showed before.
        holder.escala.setOnRatingBarChangeListener(null);
        holder.escala.setRating(0);
        holder.comentario.setVisibility(View.GONE);
        // The watcher is removed before the text is cleared; otherwise setText("") would store an
        // empty answer for the previous question.
        holder.comentario.removeTextChangedListener(holder.escuchaComentario);
        holder.comentario.setText("");
        holder.radOpcionesMultiples.setVisibility(View.GONE);
        // Dropping the option views also drops the listeners that were tied to the previous
        // question.
        holder.radOpcionesMultiples.removeAllViews();
        holder.linOpcionesMultiples.setVisibility(View.GONE);
        holder.linOpcionesMultiples.removeAllViews();

        holder.pregunta.setText(pregunta.getEnc_pre_pregunta());
        //get preference object
        preferenceData  = new PreferenceData(context);

        try {

            // The first state matches any state that is not checked, the second a checked one;
            // both get the same color, so the tint never changes with the check state.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            int[] colors = new int[]{Color.rgb(235, 63, 23), Color.rgb(235, 63, 23)};

            final ColorStateList colorStateList = new ColorStateList(states, colors);

            // Type 1 shows yes/no buttons, 2 a rating bar, 3 a text field, 4 single-choice radios
            // and 5 checkboxes; any other value leaves only the question text visible.
            switch (pregunta.getEnc_pre_tipo()) {
                case 1:
                    holder.siNo.setVisibility(View.VISIBLE);
                    holder.rdbSi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The answer key is the question id parsed to int when the click
                            // happens; an id outside int range throws NumberFormatException there,
                            // outside this method's try block.
                            AsignaValorRespuesta(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())), "SI","");
                            holder.check.setVisibility(View.VISIBLE);

                        }
                    });
                    holder.rdbSi.setButtonTintList(colorStateList);

                    holder.rdBNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AsignaValorRespuesta(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())), "NO","");
                            holder.check.setVisibility(View.VISIBLE);

                        }
                    });
                    holder.rdBNo.setButtonTintList(colorStateList);
                    break;
                case 2:
                    holder.escala.setVisibility(View.VISIBLE);
                    holder.escala.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                            // The rating is stored as float text, so 3.5 stars stores "3.5".
                            // Setting it back to zero stores "0.0" and hides the check icon, but
                            // the entry stays in the list.
                            AsignaValorRespuesta(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())), String.valueOf(v),"");
                            if (v!= 0.0f)
                            {
                                holder.check.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.check.setVisibility(View.GONE);
                            }
                        }
                    });
                    holder.escala.setProgressTintList(colorStateList);
                    break;
                case 3:
                    holder.comentario.setVisibility(View.VISIBLE);
                    // The watcher is kept on the holder so that the next bind can remove exactly
                    // this instance.
                    holder.escuchaComentario = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // The check icon is hidden only for empty text; text of spaces still
                            // counts as answered.
                            if (charSequence.toString().isEmpty() && charSequence.toString().equals("") )
                            {
                                holder.check.setVisibility(View.GONE);
                            }
                            else
                            {
                                holder.check.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The whole text is stored on every edit, so clearing the field stores
                            // "" rather than removing the entry.
                            AsignaValorRespuesta(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())), editable.toString(),"");
                        }
                    };
                    holder.comentario.addTextChangedListener(holder.escuchaComentario);
                    break;
                case 4:
                    holder.radOpcionesMultiples.setVisibility(View.VISIBLE);
                    // A fresh RadioGroup is built on every bind and put in the emptied
                    // radOpcionesMultiples.
                    holder.objGRupoRadios = new RadioGroup(context);
                    List<OpcionesPreguntasEncuestaBE> listaOpcion = new ArrayList<>();

                    for (int z=0;z<listaOpciones.size();z++)
                    {
                        // Options keep their order from listaOpciones. Each bind scans the whole
                        // list, so the cost grows with the total number of options.
                        if (listaOpciones.get(z).getEnc_pre_opc_enc_pre_id()==pregunta.getEnc_pre_id() )
                        {
                            listaOpcion.add(listaOpciones.get(z));
                        }
                    }

                    for (int y=0;y<listaOpcion.size();y++) {
                        holder.objRadioButton = new RadioButton(context);
                        holder.objRadioButton = (RadioButton)LayoutInflater.from(context).inflate(R.layout.radio_butt, null);
                        // The option id becomes the RadioButton's view id, which the group reports
                        // as checkedId and which is stored as the answer value.
                        holder.objRadioButton.setId(Integer.parseInt(String.valueOf(listaOpcion.get(y).getEnc_pre_opc_id())));
                        holder.objRadioButton.setText(listaOpcion.get(y).getEnc_pre_opc_valor());
                        holder.objRadioButton.setButtonTintList(colorStateList);
                        holder.objGRupoRadios.addView(holder.objRadioButton);

                        // This is set again for each option, and the last call wins; every call
                        // installs the same handler.
                        holder.objGRupoRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // RadioGroup reports -1 when its check is cleared, and this test
                                // skips that; an option whose id is zero or less is never stored.
                                if (checkedId>0) {
                                    holder.check.setVisibility(View.VISIBLE);
                                    RadioButton radioButton = group.findViewById(checkedId);
                                    // The container id is read at click time, when it already
                                    // holds this question's id.
                                    getOnClickRadioOpcion(radioButton,holder.radOpcionesMultiples.getId());
                                }

                            }
                        });

                    }
                    holder.radOpcionesMultiples.addView(holder.objGRupoRadios);
                    // Runs after the group is added and before any click, so the listener finds
                    // the question id here as the answer key.
                    holder.radOpcionesMultiples.setId(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())));
                    break;
                case 5:
                    holder.linOpcionesMultiples.setVisibility(View.VISIBLE);
                    // getOnClickOpcion reads this id at click time as the question key for the
                    // checkbox answer.
                    holder.linOpcionesMultiples.setId(Integer.parseInt(String.valueOf(pregunta.getEnc_pre_id())));
                    List<OpcionesPreguntasEncuestaBE> listaOpcion2 = new ArrayList<>();

                    for (int z=0;z<listaOpciones.size();z++)
                    {
                        if (listaOpciones.get(z).getEnc_pre_opc_enc_pre_id()==pregunta.getEnc_pre_id() )
                        {
                            listaOpcion2.add(listaOpciones.get(z));
                        }
                    }

                    for (int y=0;y<listaOpcion2.size();y++)
                    {
                        // New checkboxes are built on every bind, in the emptied container.
                        holder.objCheckBox = new  CheckBox(context);
                        holder.objCheckBox.setId(Integer.parseInt(String.valueOf(listaOpcion2.get(y).getEnc_pre_opc_id())));
                        holder.objCheckBox.setText(listaOpcion2.get(y).getEnc_pre_opc_valor());
                        // Each click stores every checked option of this question as the answer.
                        holder.objCheckBox.setOnClickListener(getOnClickOpcion(holder.objCheckBox,holder.linOpcionesMultiples));
                        holder.linOpcionesMultiples.addView(holder.objCheckBox);
                    }
                    break;
            }

        } catch (Exception ex) {
            // An exception stops the row's setup part-way; its message goes into a local and is
            // neither shown nor rethrown.
            String error = "";
            error = ex.getMessage().toString();
        }
    }

    /**
     * Stores a single-choice answer with the option id as value and its label as aux text. For
     * example, container id 12 and option 231 stores (12, "231", label).
     */
    public void getOnClickRadioOpcion(Button objButton,int Padre)
    {

                AsignaValorRespuesta(Integer.parseInt(String.valueOf(Padre)), String.valueOf(objButton.getId()),objButton.getText().toString());
    }

    View.OnClickListener getOnClickOpcion(final Button objButton,final LinearLayout objPadre)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ids and texts of all checked options, comma-separated (e.g. "231,233"); with
                // none checked the answer is empty, which counts as not answered.
                String valor = "", valorAux = "";
                for (int c = 0; c < objPadre.getChildCount(); c++) {
                    // The cast holds because the checkbox case adds only CheckBox views to this
                    // container.
                    CheckBox opcion = (CheckBox) objPadre.getChildAt(c);
                    if (opcion.isChecked()) {
                        valor += (valor.isEmpty() ? "" : ",") + opcion.getId();
                        valorAux += (valorAux.isEmpty() ? "" : ",") + opcion.getText();
                    }
                }
                AsignaValorRespuesta(Integer.parseInt(String.valueOf(objPadre.getId())), valor, valorAux);
            }
        };

    }

    /**
     * Scans every stored entry for one whose question id equals the key and overwrites its value
     * and aux text; a new entry is appended only when none matches. For example, (7,"SI") then
     * (7,"NO") leaves a single entry holding "NO".
     */
    private void AsignaValorRespuesta(int clave,String valor,String valorAux)
    {
        boolean existe=false;
        for (int a=0;a<listaRespuestas.size();a++ )
        {
            if (listaRespuestas.get(a).getEnc_pre_id()==Long.parseLong(String.valueOf(clave))  )
            {
                existe=true;
                listaRespuestas.get(a).setEnc_usu_res_respuesta(valor);
                listaRespuestas.get(a).setEnc_usu_res_respuesta_aux(valorAux);
            }
        }

        if (!existe) {
            EncuestasRespuestasBE encuestasRespuestas = new EncuestasRespuestasBE(Long.parseLong(String.valueOf(clave)) , valor,valorAux);
            listaRespuestas.add(encuestasRespuestas);
        }
    }

    @Override
    public int getItemCount() {
        return preguntas.size();
    }

    /**
     * Holds the fixed views from item_pregunta, plus slots (radio group, last radio button, last
     * checkbox, text watcher) that are refilled on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public RadioButton rdbSi,rdBNo;
        public TextView pregunta;
        public RatingBar escala;
        public RadioGroup siNo,objGRupoRadios;
        public RadioButton objRadioButton;
        public CheckBox objCheckBox;
        public EditText comentario;
        /**
         * The watcher currently attached to comentario, kept so the next bind can remove it.
         */
        public TextWatcher escuchaComentario;
        public ImageView check;
        public LinearLayout linOpcionesMultiples,radOpcionesMultiples;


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

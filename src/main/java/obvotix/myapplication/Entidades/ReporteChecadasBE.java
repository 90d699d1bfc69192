/*
 * Holds a long vigilante_bit_id and four Strings for the start and end date and time, FechaInicia,
 * HoraInicia, FechaTermina and HoraTermina, each with a getter and setter.
 */
package obvotix.myapplication.Entidades;

public class ReporteChecadasBE {
    private long vigilante_bit_id;
    /**
     * Dates and times are kept as unparsed Strings, so no format, and no ordering between start
     * and end, is checked here.
     */
    private String FechaInicia;
    private String HoraInicia;
    private String FechaTermina;
    private String HoraTermina;

    public ReporteChecadasBE() {
    }

    public ReporteChecadasBE(long vigilante_bit_id, String fechaInicia, String horaInicia, String fechaTermina, String horaTermina) {
        this.vigilante_bit_id = vigilante_bit_id;
        // These fields start with a capital letter, so the lowercase parameters need no this
        // prefix; the assignments still target the fields.
        FechaInicia = fechaInicia;
        HoraInicia = horaInicia;
        FechaTermina = fechaTermina;
        HoraTermina = horaTermina;
    }

    public long getVigilante_bit_id() {
        return vigilante_bit_id;
    }

    public void setVigilante_bit_id(long vigilante_bit_id) {
        this.vigilante_bit_id = vigilante_bit_id;
    }

    public String getFechaInicia() {
        return FechaInicia;
    }

    public void setFechaInicia(String fechaInicia) {
        FechaInicia = fechaInicia;
    }

    public String getHoraInicia() {
        return HoraInicia;
    }

    public void setHoraInicia(String horaInicia) {
        HoraInicia = horaInicia;
    }

    public String getFechaTermina() {
        return FechaTermina;
    }

    public void setFechaTermina(String fechaTermina) {
        FechaTermina = fechaTermina;
    }

    public String getHoraTermina() {
        return HoraTermina;
    }

    public void setHoraTermina(String horaTermina) {
        HoraTermina = horaTermina;
    }
}

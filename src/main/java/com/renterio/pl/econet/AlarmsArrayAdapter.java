package com.renterio.pl.econet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter klasa do tworzenia podglądów elementów (wierszy) na liście alarmów
 */
public class AlarmsArrayAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private String[] alarms;
    private String[] alarmsNames;
    private HashMap<Integer, String> remoteAlarmsNames;

    /**
     * Główny konstruktor obiektu klasy
     * @param context       - aktywny kontekst
     * @param alarms        - tablica z JSON-ami zawierającymi dane do pojedynczego alarmu
     * @param remoteNames   - lista z możliwymi do uzyskania opisami dla poszczególnych alarmów (pobrana ze zdalnego serwera)
     * @param localNames    - czy używać lokalnych nazw alarmów z zasobów aplikacji (jesli false lista lokalnych nazw jest pusta)
     */
    public AlarmsArrayAdapter(Activity context, String[] alarms, HashMap<Integer, String> remoteNames, boolean localNames) {
        // The base gets a growable copy of the array, so getCount() reports its length and
        // setAlarms can refill it with a list of another length.
        super(context, R.layout.alarm_listrow, new ArrayList<String>(Arrays.asList(alarms)));
        this.context = context;
        this.alarms = alarms;
        this.remoteAlarmsNames = remoteNames;
        if(localNames) {
            // With localNames false the array is empty, so the index lookup by code never matches
            // and names come only from the remote map, "desc" or the code itself.
            this.alarmsNames = context.getResources().getStringArray(R.array.alarms_list);
        } else {
            this.alarmsNames = new String[0];
        }
    }

    /**
     * Funkcja zwraca datę alarmu lub informację o trwających alarmu
     * @param  time   - dane z czasem (JSON czasu) do alarmu z bazy lub null/"null" gdy alarm jeszcze trwa
     * @return Data lub komunikat o trwającym alarmie
     */
    private String getAlarmToDate(String time) {
        // A JSON null read through getString arrives as the text "null", so both a real null and
        // that text mean the alarm is still pending.
        if(time != null && !"null".equals(time)) return time;
        else return(context.getString(R.string.alarm_pending));
    }

    /**
     * Funkcja do aktualizacji danych wyswietlanych alarmów
     * @param alarms     - tablica z JSON-ami zawierającymi dane do pojedynczego alarmu
     * @param remoteAlarmsNames - lista z możliwymi do uzyskania opisami dla poszczególnych alarmów (pobrana ze zdalnego serwera)
     */
    public void setAlarms(String[] alarms, HashMap<Integer, String> remoteAlarmsNames) {
        // The base list is refilled too, so the count follows the new array; clear and addAll
        // notify the list.
        this.alarms = alarms;
        this.remoteAlarmsNames = remoteAlarmsNames;
        clear();
        addAll(alarms);
    }

    /**
     * Funkcja zwracająca View z widokiem na pojedynczy element zdefiniowany przez parametr 'position'.
     * @param position      - pozycja/numer obiektu w zbiorze alarmów dla którego ma być stworzony podgląd.
     * @param convertView   - widok, który można ponownie wykorzystać do zwrócenia zbudowanego View'a
     * @param parent        - nadrzędny ViewGroup
     * @return Widok z View'em dla wybranego elementu
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null ) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated without a parent, so root layout parameters from the row XML are not
            // applied.
            view = inflater.inflate(R.layout.alarm_listrow, null);
            AlarmsArrayAdapter.ViewHolder holder = new AlarmsArrayAdapter.ViewHolder();
            holder.tvLp = view.findViewById(R.id.tvAlarmLp);
            holder.tvDateFrom = view.findViewById(R.id.tvAlarmDateFrom);
            holder.tvDateTo = view.findViewById(R.id.tvAlarmDateTo);
            holder.tvAlarm = view.findViewById(R.id.tvAlarmValue);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // Works for both branches because every view this adapter creates carries a ViewHolder
        // tag; a recycled view from another source would fail this cast.
        AlarmsArrayAdapter.ViewHolder holder = (AlarmsArrayAdapter.ViewHolder) view.getTag();

        // pobranie alarmu z zadanej pozycji
        String alarm = this.alarms[position];
        // i jego dekodowanie z JSON'a
        JSONObject jsonAlarm = null;
        try {
            // A malformed entry leaves jsonAlarm null, and only the alarm text is reset below; the
            // number and date fields keep whatever a recycled row showed.
            jsonAlarm = new JSONObject(alarm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jesli udało się pobrać alarm
        if(jsonAlarm != null) {
            // wypełnienie View'a danymi
            try {
                // Numbering is one-based, so position 0 shows "1.".
                holder.tvLp.setText((position+1) + ".");
                if(jsonAlarm.has("fromDate")) {
                    holder.tvDateFrom.setText(jsonAlarm.getString("fromDate"));
                } else holder.tvDateFrom.setText("-");
                if(jsonAlarm.has("toDate")) {
                    holder.tvDateTo.setText(getAlarmToDate( jsonAlarm.getString("toDate") ));
                } else holder.tvDateTo.setText("-");
                if(jsonAlarm.has("code")) {
                    int code = jsonAlarm.getInt("code");
                    // jesli podano remote opis to dopisuje go
                    if (null != this.remoteAlarmsNames && this.remoteAlarmsNames.containsKey(code) ) {
                        // Literal backslash-n sequences in the text are turned into real line
                        // breaks.
                        holder.tvAlarm.setText(this.remoteAlarmsNames.get(code).replace("\\n", "\n"));
                    } else if(jsonAlarm.has("desc")) {
                        holder.tvAlarm.setText(jsonAlarm.getString("desc").replace("\\n", "\n"));
                    } else if( code < this.alarmsNames.length) { // jesli dekodowany numer alarmu jest w jakims poprawnym przedziale to dopisuje go
                        holder.tvAlarm.setText(this.alarmsNames[code]);
                    } else if(code == 255) { // jesli jest nieznany alarm
                        holder.tvAlarm.setText(context.getString(R.string.alarm_unkn));
                    } else { // jesli kod jest z poza zakresu tablicy to dopisuje go z samego siebie
                        holder.tvAlarm.setText(Integer.toString(code));
                    }
                } else holder.tvAlarm.setText("-");
            } catch (JSONException e) {
                // A failed read here leaves the remaining fields of the row as they were, possibly
                // from a recycled row.
                e.printStackTrace();
            }
        } else {
            holder.tvAlarm.setText("-");
        }

        // i zwraca wypełniony widok
        return view;
    }

    /**
     * Klasa instancja używana do modelowania widoków wypełniających daną listę alarmów
     */
    static class ViewHolder {
        // pola zawierające opis i dane jednego alarmu (czas trwania, wartość..)
        public TextView tvLp, tvAlarm, tvDateFrom, tvDateTo;
    }
}

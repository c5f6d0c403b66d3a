package com.renterio.pl.econet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pokazywane przez Fragmenty
 * Klasa do pobierania oraz formatowania wszystkich danych wyświetlanych w bloku kotła ekranu sterownika
 */
public class BoilerFragment extends EconetFragment implements View.OnClickListener {

    /*=============================================================================
        ============================= Pola Fragmentu =============================
     ==============================================================================*/
    // Nie-statyczne pola
    ImageButton btnEditTemp;
    /**
     * Set value label, hidden together with the bottom-right area when the parameter is missing.
     */
    TextView tvBoilerTempCOSet;
    LinearLayout layFragmentBottomRight;
    TextView tvBoilerWorkMode;

    /*=============================================================================
        ========================= Metody Fragmentu =============================
     ==============================================================================*/
    /**
     * Metoda o ile wymagane tworząca obiekt tej klasy (obiekt Fragmentu) z wysłanym obiektem danych konfiguracji urządzenia
     * @param data - dane o konfiguracji EcoNet'u (obiekt zdefiniowanej tutaj klasy służącej do przechowywania danych)
     * @return Zainstanciowany obiekt klasy Fragment
     */
    public static BoilerFragment newInstance(DeviceScreenData data) {
        // Data travels in the arguments bundle under "data" so it survives recreation of the
        // fragment.
        BoilerFragment fragment = new BoilerFragment();
        Bundle args = new Bundle();
        // dodanie przyslanych danych o wygladzie i konfiguracji EcoNet'u do argumentow
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Funkcja life cycle Fragmentu
     * Funkcja przy pierwszym starcie Fragmentu (tworzenie)
     * @param savedInstanceState - dane o stanie aktywnosci przy jej ewentualnym zamknieciu
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pobranie obiektu o konfiguracji czesci interfejsu z argumentow Fragmentu
        if (getArguments() != null) {
            // Stored in the inherited dsData; without arguments it stays null and the edit button
            // stays disabled.
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    /**
     * Funkcja tworząca View/interfejs Fragmentu na podstawie przesłanego pliku przekazywanego za pomocą 'inflater' z layout'em.
     * @param inflater          - obiekt do konwersji XML layout na obiekty View
     * @param container         - rodzic widoku, w ktorym ustawiony zostanie widok ladujacy layout z argumentu 'inflater'
     * @param savedInstanceState - zawiera dane o stanie aktywności (jesli komponent był tworzony na nowo ten argument będzie miał wartość NULL)
     * @return Zwraca utworzony layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // wsadzenie wyglądu Fragmentu (layout'a) do instancji obiektu obecnej klasy
        v = inflater.inflate(R.layout.boiler_fragment, container, false);
        // ustawienie wszystkich przycisków
        btnEditTemp = v.findViewById(R.id.btnEditBoilerTemp);
        // Disabled until setFieldsInEditState confirms the parameter exists and is not being
        // edited.
        btnEditTemp.setOnClickListener(this);
        // blokuje przycisk - odblokowywany jest w setFieldsInEditState()
        btnEditTemp.setEnabled( false );
        tvBoilerTempCOSet = v.findViewById(R.id.tvBoilerTempCOSet);
        layFragmentBottomRight = v.findViewById(R.id.layFragmentBottomRight);
        tvBoilerWorkMode = v.findViewById(R.id.tvBoilerWorkMode);
        // po przypisaniu przycisków do obiektów łączących się z nimi po 'id' ustawia (inicjalizuje) odpowiednia wartość na Button/Editbox/TextView/CheckBox...
        if( this.dsData != null ) {
            // ustawienie wartości w elementach zgodnie z parametrami z 'dsData'
            updateView();
        }
        // i zwrócenie "zainflateowanego" Fragmentu (layout'a i ustawionych wartosci na komponentach) jako widoku przypisanego Fragmentowi
        return v;
    }

    /**
     * Wypełnia stworzony już widok danymi (nazwy, wartości itd.) i dopasowuje wyświetlanie trybu pracy
     */
    @Override
    public void updateView() {
        // The line count is chosen after the base fills the text, because it depends on the number
        // of words.
        super.updateView();
        // Splitting on single spaces: "Praca ciągła" gives 2 parts, so two lines.
        String[] parts = tvBoilerWorkMode.getText().toString().split(" ");
        // jesli wstawiony tekst zawiera więcej niż jeden wyraz to ustawia 2 linijki na tekst
        if(parts.length > 1) {
            tvBoilerWorkMode.setMaxLines(2);
        } else { // w przeciwnym razie jedna linijka
            tvBoilerWorkMode.setMaxLines(1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 text auto-sizes between 10 and 20 sp in 1 sp steps.
            tvBoilerWorkMode.setAutoSizeTextTypeUniformWithConfiguration(10, 20, 1, TypedValue.COMPLEX_UNIT_SP);
            // Simple breaking avoids the layout reflowing text beyond the chosen lines.
            tvBoilerWorkMode.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        } else if(tvBoilerWorkMode.getMaxLines() == 1 && tvBoilerWorkMode.getText().length() > 10) tvBoilerWorkMode.setTextSize(12); // długi pojedynczy wyraz - mniejsza czcionka
    }

    /**
     * Definicja akcji wykonywanej po kliknięciu na jeden z obiektów (przycisków) (implementacja View.OnClickListener)
     * @param view - przycisk ktorego wcisnięcie wywołało tę funkcję
     */
    @Override
    public void onClick(View view) {
        FragmentEditDialog dialog = null;
        switch( view.getId() ) {
            // edycja temperatury CO
            case R.id.btnEditBoilerTemp:
                // The parameter is found through the button's tag, so the layout must give
                // btnEditBoilerTemp a tag or getTag().toString() throws.
                String paramName = dsData.getParamNameByTag( btnEditTemp.getTag().toString() );
                Param param = dsData.getDeviceParamByKey( paramName );
                if(param != null) {
                    // "-" is used as the label when mainActivity is null.
                    dialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString( InterfaceGlobals.PARAMS_LABELS[0][2]) : "-", paramName, param, R.id.btnEditBoilerTemp, null, null);
                }
                break;
        }

        // jesli to co wyzej byl dialogiem to go pokazuje (w oczekiwaniu na wprowadzenie danych i wcisniecie 'wyslij' (lub 'anuluj')
        if(dialog != null) {
            // Not cancelable so the dialog closes only through its own buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    // dopuszcza edycję/czytanie tylko odpowiednich przycisków
    @Override
    public void setFieldsInEditState() {
        if(dsData != null) {
            // Same tag lookup as onClick; both must resolve the same parameter.
            String paramName = dsData.getParamNameByTag( btnEditTemp.getTag().toString() );
            // jesli dany parametr jest w trakcie edycji
            if( dsData != null &&
                    dsData.isParamInEdition( paramName ) ) {
                // While the value is being edited it stays shown and the button is disabled but
                // selected.
                layFragmentBottomRight.setVisibility(View.VISIBLE);
                tvBoilerTempCOSet.setVisibility(View.VISIBLE);
                // wyłącza przycisk do edycji temperatury
                btnEditTemp.setEnabled(false);
                btnEditTemp.setSelected(true);
            } // lub ukrywa go jeśli dany parametr nie istnieje
            else if( !dsData.isParamExists( paramName ) ) {
                // INVISIBLE keeps the space so the block layout does not shift when the parameter
                // is missing.
                layFragmentBottomRight.setVisibility(View.INVISIBLE);
                tvBoilerTempCOSet.setVisibility(View.INVISIBLE);
                // (bez dostępu do danych od regulatora)
                btnEditTemp.setEnabled(false);
                btnEditTemp.setSelected(false);
            } else {
                // Normal state: value shown and editable.
                layFragmentBottomRight.setVisibility(View.VISIBLE);
                tvBoilerTempCOSet.setVisibility(View.VISIBLE);
                // i włącza przycisk do edycji temperatury
                btnEditTemp.setEnabled(true);
                btnEditTemp.setSelected(false);
            }
        }
    }
}

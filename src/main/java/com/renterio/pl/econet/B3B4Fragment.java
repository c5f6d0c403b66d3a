package com.renterio.pl.econet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pokazywane przez Fragmenty
 * Klasa do pobierania oraz formatowania wszystkich danych wyświetlanych w bloku B3B4 ekranu sterownika
 */
public class B3B4Fragment extends EconetFragment implements View.OnClickListener {

    /*=============================================================================
        ============================= Pola Fragmentu =============================
     ==============================================================================*/
    // Nie-statyczne pola
    ImageButton btnEditMode;
    /**
     * Field for the mixer set temperature view; not otherwise used in this class.
     */
    TextView tvB3B4TempMixSet;
    TextView tvB3B4Mode;
    LinearLayout layB3B4ModeEdit;
    LinearLayout layFragmentBottomRight;
    // przechowywanie danych o parametrach urzadzenia oraz aktualnym jego stanie
    DeviceScreenData dsData;

    /*=============================================================================
        ========================= Metody Fragmentu =============================
     ==============================================================================*/
    /**
     * Metoda o ile wymagane tworząca obiekt tej klasy (obiekt Fragmentu) z wysłanym obiektem danych konfiguracji urządzenia
     * @param dsData - dane o konfiguracji EcoNet'u (obiekt zdefiniowanej tutaj klasy służącej do przechowywania danych)
     * @return Zainstanciowany obiekt klasy Fragment
     */
    public static B3B4Fragment newInstance(DeviceScreenData dsData) {
        // Data travels in the arguments bundle under "data" so it survives recreation of the
        // fragment.
        B3B4Fragment fragment = new B3B4Fragment();
        Bundle args = new Bundle();
        // dodanie przyslanych danych o wygladzie i konfiguracji EcoNet'u do argumentow
        args.putSerializable("data", dsData);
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
            // Without arguments dsData stays null, and the button then stays disabled because
            // setFieldsInEditState does nothing.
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
        v = inflater.inflate(R.layout.b3b4_fragment, container, false);
        // ustawienie wszystkich przycisków
        btnEditMode = v.findViewById(R.id.btnEditMode);
        // Disabled until setFieldsInEditState confirms the mode parameter exists and is not being
        // edited.
        btnEditMode.setOnClickListener(this);
        // blokuje przycisk - odblokowywany jest w setFieldsInEditState()
        btnEditMode.setEnabled( false );
        tvB3B4Mode = v.findViewById(R.id.tvB3B4Mode);
        layB3B4ModeEdit = v.findViewById(R.id.layB3B4ModeEdit);
        layFragmentBottomRight = v.findViewById(R.id.layFragmentBottomRight);
        tvB3B4TempMixSet = v.findViewById(R.id.tvB3B4TempMixSet);
        // po przypisaniu przycisków do obiektów łączących się z nimi po 'id' ustawia (inicjalizuje) odpowiednia wartość na Button/Editbox/TextView/CheckBox...
        if( this.dsData != null ) {
            // ustawienie wartości w elementach zgodnie z parametrami z 'dsData'
            updateView();
        }
        // i zwrócenie "zainflateowanego" Fragmentu (layout'a i ustawionych wartosci na komponentach) jako widoku przypisanego Fragmentowi
        return v;
    }

    /**
     * Definicja akcji wykonywanej po kliknięciu na jeden z obiektów (przycisków) (implementacja View.OnClickListener)
     * @param view - przycisk ktorego wcisnięcie wywołało tę funkcję
     */
    @Override
    public void onClick(View view) {
        FragmentEditDialog dialog = null;
        switch( view.getId() ) {
            // edycja trybu pracy
            case R.id.btnEditMode:
                // Only EcoMAX opens a dialog, although setFieldsInEditState may enable the button
                // for other installations too.
                if(isEcoMaxInst()) {
                    String newEcoMaxMode = dsData.getParamNameByTag( mainActivity.getString(R.string.panel_fragment_mode) );
                    Param param = dsData.getDeviceParamByKey( newEcoMaxMode );
                    if(param != null) {
                        // Same label entry as B1 and B2; an empty string when mainActivity is
                        // null.
                        dialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString( InterfaceGlobals.PARAMS_LABELS[36][3]) : "", newEcoMaxMode, param,
                                R.id.btnEditMode, getResources().getStringArray(R.array.panel_modes) , null);
                    }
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
            // Unlike B1 and B2, the mode tag is the same whatever the installation type.
            String modeParamName = this.dsData.getParamNameByTag( mainActivity.getString(R.string.b3b4_fragment_mode) );
            // jesli dany parametr jest w trakcie edycji
            if( dsData != null &&
                    dsData.isParamInEdition( modeParamName ) ) {
                // While the value is being edited the mode stays shown and the button is disabled
                // but selected.
                tvB3B4Mode.setVisibility(View.VISIBLE);
                layB3B4ModeEdit.setVisibility(View.VISIBLE);
                // wyłącza przycisk do edycji modu pracy
                btnEditMode.setEnabled(false);
                btnEditMode.setSelected(true);
            } // lub ukrywa go jeśli dany parametr nie istnieje
            else if( !dsData.isParamExists( modeParamName ) ) {
                // INVISIBLE keeps the space reserved so the layout does not shift when the
                // parameter is missing.
                tvB3B4Mode.setVisibility(View.INVISIBLE);
                layB3B4ModeEdit.setVisibility(View.INVISIBLE);
                // (bez dostępu do danych od regulatora)
                btnEditMode.setEnabled(false);
                btnEditMode.setSelected(false);
            } else {
                // Normal state: mode shown and editable.
                tvB3B4Mode.setVisibility(View.VISIBLE);
                layB3B4ModeEdit.setVisibility(View.VISIBLE);
                // i włącza przycisk do edycji trybu pracy sterownika
                btnEditMode.setEnabled(true);
                btnEditMode.setSelected(false);
            }
        }
    }

    /**
     * Funkcja zwracająca nazwę parametru do edycji dla danego elementu (obecnie zawsze zwraca null)
     * @param elemToEdit - nazwa elementu (przycisku)
     * @return Nazwa parametru lub null
     */
    private String getTempParamToEdit(String elemToEdit) {
        // zmienna na pobrana wartosc
        String ret = null;
        // Always null.
        return ret;
    }
}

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
 * Klasa do pobierania oraz formatowania wszystkich danych wyświetlanych w bloku B1 ekranu sterownika
 */
public class B1Fragment extends EconetFragment implements View.OnClickListener {

    /*=============================================================================
        ============================= Pola Fragmentu =============================
     ==============================================================================*/
    // Nie-statyczne pola
    ImageButton btnEditMode;
    /**
     * Mode label and its edit area, shown or hidden together by setFieldsInEditState.
     */
    TextView tvB1Mode;
    LinearLayout layB1ModeEdit;
    LinearLayout layFragmentBottomRight;
    LinearLayout layB1TempBtn;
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
    public static B1Fragment newInstance(DeviceScreenData dsData) {
        // Data travels in the arguments bundle under "data" so it survives the fragment being
        // recreated by the system.
        B1Fragment fragment = new B1Fragment();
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
            // Without arguments dsData stays null, and onCreateView then skips updateView.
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
        v = inflater.inflate(R.layout.b1_fragment, container, false);
        // ustawienie wszystkich przycisków
        btnEditMode = v.findViewById(R.id.btnEditMode);
        // This fragment handles only btnEditMode in onClick; other ids fall through without
        // action.
        btnEditMode.setOnClickListener(this);
        tvB1Mode = v.findViewById(R.id.tvB1Mode);
        // This is a new layout created in code and never attached to the inflated view, so
        // visibility changes on it have no visible effect.
        layB1ModeEdit = new LinearLayout(requireContext());
        layFragmentBottomRight = v.findViewById(R.id.layFragmentBottomRight);
        // po przypisaniu przycisków do obiektów łączących się z nimi po 'id' ustawia (inicjalizuje) odpowiednia wartość na Button/Editbox/TextView/CheckBox...
        if( this.dsData != null ) {
            // tytuł fragmentu (nazwa panelu, jeśli zdefiniowana) - wynik nie jest dalej używany
            String panelTitle = this.dsData.getTitle();
            // The panel name with index "0" takes precedence over the title when present; the
            // lookup is called twice.
            if(getPanelNamesFragmentTitle("0", this.dsData.getParamIndex()) != null) {
                panelTitle = getPanelNamesFragmentTitle("0", this.dsData.getParamIndex());
            }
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
                if(isEcoMaxInst()) {
                    // Only EcoMAX installations open a dialog; for others the click does nothing.
                    String newEcoMaxMode = dsData.getParamNameByTag( mainActivity.getString(R.string.panel_fragment_mode) );
                    Param param = dsData.getDeviceParamByKey( newEcoMaxMode );
                    if(param != null) {
                        // The label uses a fixed entry of PARAMS_LABELS; an empty string is used
                        // when mainActivity is null, though mainActivity is dereferenced on the
                        // line above.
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
        // The mode parameter tag differs for EcoMAX and non-EcoMAX installations, so both cases
        // are resolved here.
        if( this.dsData != null ) {
            // nazwa parametru trybu pracy zależy od tego, czy jest to instalacja EcoMAX
            String modeParamName = isEcoMaxInst() ? this.dsData.getParamNameByTag( mainActivity.getString(R.string.panel_fragment_mode) ) :
                    this.dsData.getParamNameByTag( mainActivity.getString(R.string.b1_fragment_mode) );
            // jesli dany parametr jest w trakcie edycji
            if( this.dsData != null &&
                    this.dsData.isParamInEdition( modeParamName ) ) {
                // While the value is being edited the mode stays shown, and the button is disabled
                // but selected to mark the pending change.
                tvB1Mode.setVisibility(View.VISIBLE);
                layB1ModeEdit.setVisibility(View.VISIBLE);
                // wyłącza przycisk do edycji modu pracy
                btnEditMode.setEnabled(false);
                btnEditMode.setSelected(true);
            } // lub ukrywa go jeśli dany parametr nie istnieje
            else if( !this.dsData.isParamExists( modeParamName ) ) {
                // GONE removes the mode area from layout entirely when the device has no such
                // parameter.
                tvB1Mode.setVisibility(View.GONE);
                layB1ModeEdit.setVisibility(View.GONE);
                // wyłącza przycisk do edycji trybu pracy
                btnEditMode.setEnabled(false);
                btnEditMode.setSelected(false);
            } else {
                tvB1Mode.setVisibility(View.VISIBLE);
                layB1ModeEdit.setVisibility(View.VISIBLE);
                // Clears any background left from an earlier state.
                tvB1Mode.setBackground(null);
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

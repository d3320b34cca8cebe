package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import maacom.saptco.R;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.util.CountryUtils;

/**
 * Picks the country of a phone number: every country with its dialling code, filtered by what the rider types (name,
 * code or ISO). The country the caller had ("original.country.extra") is marked; the chosen one is returned under
 * "result.selected.country.extra" with RESULT_OK.
 */
public class CountrySearchActivity extends ToolbarActivity {

    private static final String EXTRA_ORIGINAL_COUNTRY = "original.country.extra";
    private static final String EXTRA_SELECTED_COUNTRY = "result.selected.country.extra";

    private final List<Country> allCountries = new ArrayList<>();
    private final List<Country> shownCountries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView countriesList;

    @Override
    public int getLayoutResId() {
        return R.layout.country_search;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allCountries.addAll(CountryUtils.getCountries());
        countriesList = findViewById(R.id.lvCountries);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        countriesList.setAdapter(adapter);
        countriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countriesList.setOnItemClickListener((parent, view, position, id) -> selectCountry(shownCountries.get(position)));
        EditText searchField = findViewById(R.id.etSearchCountry);
        searchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                showCountries(editable.toString());
            }
        });
        showCountries("");
    }

    private void showCountries(String query) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        shownCountries.clear();
        List<String> rows = new ArrayList<>();
        for (Country country : allCountries) {
            if (text.isEmpty() || country.getName().toLowerCase(Locale.ROOT).contains(text)
                    || country.getPhoneCode().contains(text) || country.getIso().toLowerCase(Locale.ROOT).equals(text)) {
                shownCountries.add(country);
                rows.add(country.getName() + " (" + country.getPhoneCode() + ")");
            }
        }
        adapter.clear();
        adapter.addAll(rows);
        markOriginalCountry();
    }

    private void markOriginalCountry() {
        countriesList.clearChoices();
        Serializable original = getIntent().getSerializableExtra(EXTRA_ORIGINAL_COUNTRY);
        if (!(original instanceof Country)) {
            return;
        }
        String iso = ((Country) original).getIso();
        for (int i = 0; i < shownCountries.size(); i++) {
            if (shownCountries.get(i).getIso().equals(iso)) {
                countriesList.setItemChecked(i, true);
                countriesList.setSelection(i);
                return;
            }
        }
    }

    private void selectCountry(Country country) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_COUNTRY, country);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}

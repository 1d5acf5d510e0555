/*
 * Spinner listener that takes the country at the picked position. The position indexes
 * MoneyTransferActivity.countries, so the spinner order must match that list. The id stays on the
 * fragment for AccountTypeFetchTask, and the name goes into transferDetails for the confirmation
 * page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Takes the chosen country and fetches its transaction types with a new task, as a task runs once.
 */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

    CountrySelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Country country = (Country) MoneyTransferActivity.countries.get(position);
        fragment.countryId = country.getId();
        MoneyTransferActivity.transferDetails.countryName = country.getName();
        // Each selection gets a new task before startAccountTypeTask runs it.
        fragment.accountTypeTask = new AccountTypeFetchTask(fragment);
        MoneyTransferInputFragment.startAccountTypeTask(fragment);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    final MoneyTransferInputFragment fragment;
}

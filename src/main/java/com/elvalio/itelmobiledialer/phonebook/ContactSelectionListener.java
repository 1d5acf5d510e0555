package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * The host of the phone book's lists: shows the details of the contact a user selects (extras name, _id).
 */
interface ContactSelectionListener {

    void showDetails(Bundle bundle);
}

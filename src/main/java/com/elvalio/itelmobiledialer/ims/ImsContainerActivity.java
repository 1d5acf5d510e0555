package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * RootActivity's chat tab: the chat history (ImsChatFragment) above the presence status (ImsStatusFragment).
 */
public final class ImsContainerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_container);
    }
}

package com.velleto.android.MoadenSaudia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by MainActivity.onResume while "purchased" is false: shows the purchase message. There is
 * no billing code.
 */
public class PurchaseView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_view);
    }
}

package com.velleto.android.MoadenSaudia.Mosque;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

public class Mosque extends AppCompatActivity {
    /**
     * Order must match the stored "mapType" values 0, 1, 2 used in the switch below and in
     * MosqueFragment.setMapType.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"عادي", "ستلايت", "هايبرد"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosque);

        Button mapTypeBTN = (Button) findViewById(R.id.mapType);

        mapTypeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeSelectorDialog();
            }
        });



    }

    /**
     * Changes the static MosqueFragment.map once it has reached onMapReady. The choice is stored
     * under "mapType" so it survives restarts, and onMapReady applies it to a map not yet ready.
     */
    private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "نوع الخريطة";
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        int checkItem = MainActivity.sharedPref.getInt("mapType" , 0);

        // Add an OnClickListener to the dialog, so that the selection will be handled.
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS,
                checkItem,
                new DialogInterface.OnClickListener() {

                    // Applies the selected map type and stores it in the preferences.
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        switch (item) {
                            case 0:
                                if (MosqueFragment.map != null)
                                    MosqueFragment.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                MainActivity.editor.putInt("mapType", 0);
                                // commit writes synchronously, so the value is saved before the
                                // dialog closes.
                                MainActivity.editor.commit();

                                break;
                            case 1:
                                if (MosqueFragment.map != null)
                                    MosqueFragment.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                MainActivity.editor.putInt("mapType", 1);
                                MainActivity.editor.commit();

                                break;
                            case 2:
                                if (MosqueFragment.map != null)
                                    MosqueFragment.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                MainActivity.editor.putInt("mapType", 2);
                                MainActivity.editor.commit();
                                break;
                        }
                        dialog.dismiss();
                    }
                });

        // Show the map type selection dialog.
        AlertDialog dialog = builder.create();

        // Touching outside closes the dialog without changing the map type.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mosque, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

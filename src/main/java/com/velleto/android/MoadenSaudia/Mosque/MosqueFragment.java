/*
 * Finds mosques near the user and pins them on a Google map. onCreateView starts the map, checks
 * the network and registers a location listener. The first fix becomes myLocation and starts a
 * Wikimapia search. Only a parsed Wikimapia reply sends a Google Places search, and both lists
 * append to mosquesArray in that order. The Google reply removes near-duplicates, adds the
 * markers, opens the nearest one's info window and moves the camera. The map is kept in a static
 * field, so the Mosque activity's type dialog can change it, and its type follows the "mapType"
 * preference shared through MainActivity.
 */
package com.velleto.android.MoadenSaudia.Mosque;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Holds one search result. The response parsers use the no-argument constructor plus setters.
     */
    class MosqueObject {
        String name;
        String description;
        double lat, lon ;

        MosqueObject(String name , double lat , double lon){
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }

        MosqueObject (){}

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }

    /**
     * Stays null until onMapReady runs. The Mosque activity checks it for null before changing the
     * map type.
     */
    public static GoogleMap map;
    /**
     * Created with an empty provider and used only to hold coordinates. It reads 0,0 until the
     * first fix arrives.
     */
    Location myLocation;


    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * Only created when both location providers are on, so the Google reply checks it for null
     * before cancelling.
     */
    ProgressDialog mDialog;

    /**
     * Filled by the Wikimapia reply first and then by the Google reply. It is pruned before
     * markers are drawn.
     */
    private ArrayList<MosqueObject> mosquesArray;

    MapView mapView;

    /**
     * Collects every marker added, so selectNearestLocation can compare their positions.
     */
    ArrayList<Marker> markers;

    public MosqueFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mosque_fragment, container,
                false);

        mapView = (MapView) rootView.findViewById(R.id.mapview);

        // MapView needs the host's lifecycle calls forwarded, starting with onCreate, before it
        // can show a map.
        mapView.onCreate(savedInstanceState);

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // onMapReady is called later, so map may still be null when the location search finishes.
        mapView.getMapAsync(this);

        markers = new ArrayList<Marker>();

        try {
            // Lets BitmapDescriptorFactory be used for marker icons even if the map is not ready
            // yet.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a connection only an alert is shown here. The location listener below is still
        // registered.
        if(!isNetworkAvailable()){
            noConnectionAlert();
        }
        else{
            boolean isGPSOn  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The progress dialog appears only when both providers are on. If one is off, the
            // search still runs without it.
            if (isGPSOn && isNetworkOn) {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setMessage("جاري البحث عن مساجد قريبة ...");
                mDialog.setCancelable(true);
                mDialog.show();
            }

        }



        mosquesArray = new ArrayList<MosqueObject>();

        myLocation = new Location("");

        getCurrentLocation();


        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before the permission check, so the map is shared even when the location layer
        // stays off.
        map = googleMap;

        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Without either location permission this returns early, and the stored map type is not
        // applied.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // Stays only if the stored value is outside 0..2, because setMapType changes nothing for
        // other values.
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        setMapType();
    }

    public void setMapType(){
        // Values 0, 1 and 2 match the order of the items in the Mosque activity's map type dialog.
        switch(MainActivity.sharedPref.getInt("mapType", 0)){
            case 0:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                break;
            case 1:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                break;
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

    }

    /***
     * checking if we have internet connection to be able to get mosques results from wikimapia API
     */
    private boolean isNetworkAvailable(){
        // Using ConnectivityManager to check for Network Connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /****
     * Getting Mosques near user from wikimapia.org API
     */
    public void getMosquesArrayFromWikimapia(){

        // Searches within 2000 around myLocation for at most 30 places, with results in Arabic.
        // The q term is already percent-encoded.
        String wikimapiaUrl = "https://api.wikimapia.org/?key=YOUR_WIKIMAPIA_KEY&function=place.search&lat="+myLocation.getLatitude()+"&lon="+myLocation.getLongitude()+"&format=json&language=ar&q=%D9%85%D8%B3%D8%AC%D8%AF&distance=2000&count=30";

        Log.v("mbg" , "wikimapiaUrl " + wikimapiaUrl);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest
                (Request.Method.GET, wikimapiaUrl, (String) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray mosqueObjects ;
                        try {
                            mosqueObjects = response.getJSONArray("places");

                           Log.v("mbg" , "mosqueObjects "+mosqueObjects);

                            JSONObject placeTitle, placeLocation;
                            // A place without "title" is skipped. A place with a title but no
                            // "location" throws, which ends the loop and skips the Google step.
                            for (int i = 0; i < mosqueObjects.length(); i++) {

                                placeTitle = (JSONObject) mosqueObjects.get(i);

                                if(placeTitle.has("title")){
                                    //if this place has valid title then add to the array
                                    String title = placeTitle.getString("title");
                                    placeLocation = placeTitle.getJSONObject("location");

                                    MosqueObject mosque = new MosqueObject();
                                    mosque.setName(title);
                                    mosque.setLat(placeLocation.getDouble("lat"));
                                    mosque.setLon(placeLocation.getDouble("lon"));

                                    mosquesArray.add(mosque);

                                }

                            }

                            // The Google search starts only after this reply is parsed, so
                            // Wikimapia results always come first in mosquesArray.
                            getMosquesArrayFromGoogle();

                        } catch (JSONException e){
                            Log.v("mbg" , "errrror "+ e);
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    // Errors are not handled, so after a failed Wikimapia request the Google
                    // search is never sent and the progress dialog stays open.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Add JsonObjectRequest to the RequestQueue
        AppController.getInstance().addToRequestQueue(jsonObjRequest);

    }


    /****
     * Getting Mosques near user from Google places API
     */
    public void getMosquesArrayFromGoogle(){

        // Searches a 1500 radius for places of type mosque around the same myLocation.
        String googleUrl = "https://maps.googleapis.com/maps/api/place/search/json?location="+myLocation.getLatitude()+","+myLocation.getLongitude()+"&radius=1500&types=mosque&language=ar&sensor=true&key=YOUR_GOOGLE_API_KEY";

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest
                (Request.Method.GET, googleUrl, (String) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray mosqueObjects ;
                        try {
                            mosqueObjects = response.getJSONArray("results");


                            Log.v("mbg" , "google count "+mosqueObjects.length());

                            JSONObject placeGeometry, placeLocation;
                            for (int i = 0; i < mosqueObjects.length(); i++) {

                                placeGeometry = (JSONObject) mosqueObjects.get(i);

                                // A result without "name" or "geometry.location" throws, which
                                // skips the dialog cancel and the drawing below.
                                String title = placeGeometry.getString("name");

                                placeLocation = placeGeometry.getJSONObject("geometry").getJSONObject("location");

                                MosqueObject mosque = new MosqueObject();
                                mosque.setName(title);
                                mosque.setLat(placeLocation.getDouble("lat"));
                                // Google returns the longitude under "lng", where Wikimapia uses
                                // "lon".
                                mosque.setLon(placeLocation.getDouble("lng"));

                                mosquesArray.add(mosque);

                            }

                            if(mDialog != null){
                                mDialog.cancel();
                            }

                            // Duplicates are removed before markers are built, so merged entries
                            // from both sources get one pin.
                            hideDuplicateLocations();
                            moveToMyLocation();

                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Add JsonObjectRequest to the RequestQueue
        AppController.getInstance().addToRequestQueue(jsonObjRequest);

    }

    private void moveToMyLocation() {

        // Uses the static map, so it assumes onMapReady has already run.
        for(MosqueObject mosq : mosquesArray){
            MarkerOptions m = new MarkerOptions();
            m.position(new LatLng(mosq.getLat(), mosq.getLon()));
            // left-to-right mark before the name
            m.title("\u200e"+mosq.getName());

            m.icon(BitmapDescriptorFactory.fromResource(com.velleto.android.MoadenSaudia.R.drawable.pin));

            Marker marker = map.addMarker(m);
            markers.add(marker);
        }

        //selectNearestLocation will loop over markers to get nearest one and show it's infowindow
        selectNearestLocation();

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.v("mbg" , "marker title "+ marker.getTitle());
                // Returning false keeps the default behaviour: the map shows the marker's info
                // window and moves to it.
                return false;
            }
        });

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 13));

        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).zoom(15).bearing(0).tilt(0).build();
        // This second animation starts right away, so the camera ends at zoom 15 on the user
        // rather than at zoom 13.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }


    private void selectNearestLocation() {
        if (markers.isEmpty()) {
            return;
        }
        // Starts with the first marker and switches only when a marker is strictly closer. With
        // distances 300, 120, 120 the second marker wins.
        Marker toNearest = markers.get(0);

        // These two Location objects are reused for each marker and only hold coordinates for
        // distanceTo.
        Location buff1 = new Location(""), buff2 = new Location("");
        for(Marker mark : markers){
            buff1.setLatitude(mark.getPosition().latitude);
            buff1.setLongitude(mark.getPosition().longitude);

            buff2.setLatitude(toNearest.getPosition().latitude);
            buff2.setLongitude(toNearest.getPosition().longitude);
            if(myLocation.distanceTo(buff1) < myLocation.distanceTo(buff2)){
                toNearest = mark;
            }
        }


        toNearest.showInfoWindow();
    }

    /***
     * removes mosques that lie closer than 40 m to another mosque in the array
     */
    private void hideDuplicateLocations(){
        Location loc1 = new Location(""), loc2 = new Location("");
        // For each mosque, every other entry within 40 m is removed, so the earlier entry of a
        // close pair is kept. For A, B at 30 m and C at 100 m, the result is A, C.
        for(int i =0 ; i < mosquesArray.size() ; i++){
            MosqueObject mosq = mosquesArray.get(i);

            loc1.setLatitude(mosq.getLat());
            loc1.setLongitude(mosq.getLon());

            for(int j = 0 ; j < mosquesArray.size() ; j++){

                MosqueObject mosqBuff = mosquesArray.get(j);

                loc2.setLatitude(mosqBuff.getLat());
                loc2.setLongitude(mosqBuff.getLon());

                // The reference check stops an entry from removing itself. Two separate entries at
                // the same point still count as duplicates.
                if(loc1.distanceTo(loc2) < 40 && mosq != mosqBuff) {
                    // j-- makes up for the shift after remove, so the entry that moved into slot j
                    // is still checked.
                    mosquesArray.remove(j--);
                }
            }
        }
    }

    private void getCurrentLocation() {

        try {
            boolean isGPSOn   = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off the user is only offered the settings screen, and no
            // listener is registered.
            if (!isGPSOn && !isNetworkOn) {
                showSettingsAlert();
            } else {

                locationListener = new myLocationListener();


                // Without either permission no updates are requested, so myLocation never gets a
                // fix and no search runs.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

    }

    private class myLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location location) {
            Log.v("MBG","my location "+location.getLatitude()+" "+ location.getLongitude());
            if (location != null) {

                Log.v("mbg","my location "+location.getLatitude()+" "+ location.getLongitude());
                myLocation.setLatitude(location.getLatitude());
                myLocation.setLongitude(location.getLongitude());

                // The search is started for the first fix only, because updates are removed right
                // after it.
                getMosquesArrayFromWikimapia();

                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    // Setting the manager to null also makes onPause skip removing updates a
                    // second time.
                    locationManager = null;
                }

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    }

    //void to show alert that user must enable location
    public void showSettingsAlert() {
        //Show alert to enable location service
        android.app.AlertDialog.Builder AlertBox = new android.app.AlertDialog.Builder(getActivity());

        AlertBox.setTitle("لا يمكن تحديد المساجد القريبة");
        AlertBox.setMessage("لا يمكن تحديد المساجد القريبة لأن خدمة تحديد الموقع غير مفعلة, هل تريد الذهاب للإعدادات لتفعيلها؟");
        //If yes button was pressed
        AlertBox.setPositiveButton("الإعدادات" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings. Nothing here re-checks the providers when
                // the user comes back.
                startActivity(intent);

            }});

        AlertBox.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }});
        AlertBox.show();

    }

    public void noConnectionAlert() {
        //Show alert to enable internet service
        android.app.AlertDialog.Builder AlertBox = new android.app.AlertDialog.Builder(getActivity());

        AlertBox.setTitle("لا يوجد اتصال");
        AlertBox.setMessage("الرجاء التأكد من وجود اتصال انترنت لديك ثم حاول مرة أخرى.");

        // Gives only a dismiss button; the user has to reopen the screen to try again.
        AlertBox.setNegativeButton("حسناً", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }});
        AlertBox.show();

    }

    @Override
    public void onResume() {
        // The MapView resumes before the fragment's own resume work, as part of forwarding the
        // lifecycle.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded after the fragment's own teardown so the MapView frees its resources.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause()
    {
        // Stops location updates if no fix has arrived yet. Nothing re-registers them when the
        // fragment resumes.
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager = null;
        }

        super.onPause();
    }

}

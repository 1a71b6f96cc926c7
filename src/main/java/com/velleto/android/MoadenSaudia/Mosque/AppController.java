package com.velleto.android.MoadenSaudia.Mosque;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application; holds the Volley queue of the nearby-mosques searches.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * "placesServer" in "userInfo" (such as "http://127.0.0.1:8089"), when set, takes the place of
     * the scheme and host of each request, so that the searches go to another server.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        String server = getSharedPreferences("userInfo", MODE_PRIVATE).getString("placesServer", null);
        if (server != null)
            req.setRedirectUrl(req.getUrl().replaceFirst("^https?://[^/]+", server));
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(req);
    }
}

package com.velleto.android.MoadenSaudia;

/**
 * Written once by hand, as the build has no Android Gradle plugin to generate it. The application
 * id picks the city lists in MainActivity and DatabaseHandler.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.velleto.android.MoadenSaudia";
}

package com.velleto.android.MoadenSaudia;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Opened from MainActivity's battery dialogs: says how to keep the alarms working when the system
 * stops the app to save battery, with a button to the system's battery-optimisation settings.
 * "launchBatteryOptimizationHuawei" is set when the Huawei dialog opened it.
 */
public class NotificationProblem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_problem);

        String text = "قد يوقف النظام التطبيق لتوفير البطارية فلا تصل تنبيهات الأذان في وقتها. "
                + "اضغط على الزر أدناه، واختر \"كل التطبيقات\"، ثم اختر التطبيق واجعله \"غير محسّن\".";
        if (getSharedPreferences("userInfo", MODE_PRIVATE).getBoolean("launchBatteryOptimizationHuawei", false))
            text += "\n\nفي أجهزة هواوي: افتح \"مدير الهاتف\" ثم \"تشغيل التطبيقات\"، وأوقف \"الإدارة التلقائية\" للتطبيق، "
                    + "ثم فعّل \"التشغيل التلقائي\" و\"التشغيل في الخلفية\".";
        ((TextView) findViewById(R.id.text)).setText(text);

        findViewById(R.id.batterySettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
        });
    }
}

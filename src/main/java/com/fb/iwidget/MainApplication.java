/*
 * Application class that sets up crash reporting: the ACRA annotation fixes a report's fields and
 * how it is delivered, and onCreate registers Crashlytics through Fabric after the base
 * application initialises.
 */
package com.fb.iwidget;

import com.crashlytics.android.Crashlytics;
import com.fb.iwidget.main.MainApplicationClass;

import io.fabric.sdk.android.Fabric;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * In dialog mode the user sees the listed title, text and comment prompt before a report is
 * mailed.
 */
@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        customReportContent = { ReportField.PACKAGE_NAME,ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION, ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE },
        mode = ReportingInteractionMode.DIALOG,
        resDialogIcon = 0,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.thank_you
)
public class MainApplication extends MainApplicationClass{

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

    }
}

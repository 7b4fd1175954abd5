// Stand-in for RxPermissions (RxJava 2): answers from the permissions' current grant state without asking the user.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission for all the names, on subscription: granted if every one is granted;
     * a rationale is due if one not granted should have it explained.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.fromCallable(() -> {
            boolean granted = true;
            boolean rationale = false;
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= activity.shouldShowRequestPermissionRationale(permission);
                }
            }
            return new Permission(TextUtils.join(", ", permissions), granted, rationale);
        });
    }
}

// Stand-in for RxPermissions (not served by the registries here). It answers from the activity's
// real permission state: the system's request dialog is the host's part, granted or refused there.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one Boolean: whether every permission asked for is granted. */
    public Observable<Boolean> request(String... permissions) {
        // Unlike RxPermissions, this never asks the system; anything not already granted gives
        // false.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}

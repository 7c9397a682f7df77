// Stand-in for RxPermissions, which is not served: ensure(...) emits true when every permission is
// granted, else requests them from the system and emits false.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<T, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<T> upstream) {
                return upstream.map(new Function<T, Boolean>() {
                    @Override
                    public Boolean apply(T t) {
                        for (String permission : permissions) {
                            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(permissions, REQUEST_CODE);
                                // A missing permission emits false right after the request in this
                                // stub, unlike RxPermissions, which waits for the user's answer
                                // before emitting.
                                return false;
                            }
                        }
                        return true;
                    }
                });
            }
        };
    }
}

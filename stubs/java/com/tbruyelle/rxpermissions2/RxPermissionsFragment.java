// Part of the RxPermissions 2 stand-in (not served): the headless fragment that asks the system and
// hands its reply to the waiting Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;
    private PublishSubject<Boolean> subject;

    Observable<Boolean> request(String[] permissions) {
        // One subject serves every request here, and a new request replaces it; the library keeps
        // one subject per permission and emits a result for each.
        subject = PublishSubject.create();
        requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || subject == null) {
            return;
        }
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        PublishSubject<Boolean> s = subject;
        subject = null;
        s.onNext(all);
        s.onComplete();
    }
}

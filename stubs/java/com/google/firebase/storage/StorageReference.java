// Stand-in for Cloud Storage references (firebase-storage, not served here): an object path; putFile uploads
// the file to http://appserver.example/storage/<path>, which is also its download URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(path.isEmpty() ? clean : path + "/" + clean);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(url(), new File(uri.getPath()));
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(url()));
    }

    private String url() {
        return "http://appserver.example/storage/" + Uri.encode(path, "/");
    }
}

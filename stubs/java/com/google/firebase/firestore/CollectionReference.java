// Stand-in for Cloud Firestore collections (firebase-firestore, not served here): a query over all the
// documents of one collection path, and the way to one document.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), null, Query.Direction.ASCENDING, 0);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }
}

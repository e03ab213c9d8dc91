/*
 * Holds the Firestore collection names used across the repositories and lazily supplies one shared
 * FirebaseFirestore instance for them.
 */
package com.ixvelio.mysalesbuddy.repositories;

import com.google.firebase.firestore.FirebaseFirestore;

public class FirebaseRepository {

    /**
     * Null until the first getFirebaseFirestoreInstance call, then kept in this static field and
     * reused.
     */
    private static FirebaseFirestore firebaseFirestore;

    // User Entities
    public static final String COLLECTION_USER = "users";
    public static final String COLLECTION_DEALER = "dealers";
    public static final String COLLECTION_CUSTOMERS = "customers";

    // Enquiry Entities
    public static final String COLLECTION_ENQUIRY = "enquiries";
    /**
     * Follow-up records live in their own top-level collection; the enquiry repository filters
     * them by dealerId and createdDate.
     */
    public static final String COLLECTION_ENQUIRY_FOLLOWUPS = "enquiries_followups";
    public static final String COLLECTION_ENQUIRY_AGG = "enquiries_agg";
    public static final String COLLECTION_ENQUIRY_CLOSURE_REASONS = "enquiries_closure_reasons";


    // Other Entities
    public static final String COLLECTION_SUPPORT_REQUESTS = "support_requests";
    public static final String COLLECTION_COMPANIES = "companies";
    public static final String COLLECTION_STATE = "states";
    public static final String COLLECTION_MAKE_MODELS = "make-models";
    public static final String COLLECTION_LOST_ENQ_ANALYSIS_ACTION_ITEMS = "lost_enq_analysis_action_items";
    public static final String COLLECTION_CSI_QUESTIONAIRE = "csi_questionnaire";

    /**
     * The repositories here all obtain their client through this method, so they work on the same
     * FirebaseFirestore object.
     */
    public static FirebaseFirestore getFirebaseFirestoreInstance(){
        if (firebaseFirestore == null)
            firebaseFirestore = FirebaseFirestore.getInstance();
        return firebaseFirestore;
    }
}

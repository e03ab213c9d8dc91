/*
 * Shows the quick enquiry layout and gets crash handling from BaseActivity.
 */
package com.ixvelio.mysalesbuddy;

import android.os.Bundle;

public class AddQuickEnquiryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quick_enquiry);
    }
}

/*
 * Base helpers over certificate. It has no UNIQUE key, so repeated insertRow calls store repeated
 * rows.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the certificate rows (table certificate).
 */
public class CertificateDBAdapter extends DBAdapter {

    public CertificateDBAdapter(Context context) {
        super(context, "certificate");
    }
}

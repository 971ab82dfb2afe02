/*
 * Single-method callback that hands an Android Bundle to its implementer.
 */
package com.welvatra.hx.contact.openfire.util;

import android.os.Bundle;

public interface CallbackBundle {
    
    public void callback(Bundle bundle);
}

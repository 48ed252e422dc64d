package com.galvimex.andsportfive.phone;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the framework's screens. It sets no content view; subclasses name their ad page.
 */
public abstract class NetcoDataActivity extends AppCompatActivity {

    /**
     * String resource id of this screen's ad page, or -1 when the screen shows no ads.
     */
    protected int getAdPageResourceId() {
        return -1;
    }
}

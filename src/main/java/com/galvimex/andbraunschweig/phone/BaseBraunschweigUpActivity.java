package com.galvimex.andbraunschweig.phone;

import android.view.MenuItem;

/**
 * Base of the screens opened on top of another one: up closes the screen. Subclasses set their
 * own content and toolbar in initViews.
 */
public abstract class BaseBraunschweigUpActivity extends BaseBraunschweigActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

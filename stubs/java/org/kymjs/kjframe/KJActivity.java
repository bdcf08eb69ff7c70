// Small working replacement of KJFrame's KJActivity: an Activity whose onCreate calls setRootView()
// then initWidget(); aty is the activity itself.
package org.kymjs.kjframe;

import android.app.Activity;
import android.os.Bundle;

public abstract class KJActivity extends Activity {
    public Activity aty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        setRootView();
        initWidget();
    }

    public abstract void setRootView();

    public void initWidget() {
    }
}

// Stand-in for the multidex library's Application: the host loads all classes, so there is
// nothing to install.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}

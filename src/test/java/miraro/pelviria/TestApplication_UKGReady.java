package miraro.pelviria;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The application as the host starts it for the start and every test (Robolectric takes
 * Test&lt;name&gt; of the manifest's application from the test class path): like Android at process
 * start, it creates each content provider that the manifest declares before Application.onCreate,
 * which Robolectric leaves out.
 */
public class TestApplication_UKGReady extends Application_UKGReady {
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

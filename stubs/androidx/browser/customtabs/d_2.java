// Stand-in for androidx.browser.customtabs.CustomTabsIntent (and its Builder, d_3) under the
// names the app's shrunk build uses; it wraps the served CustomTabsIntent.
package androidx.browser.customtabs;

import android.content.Context;
import android.net.Uri;

public final class d_2 {

    private final CustomTabsIntent intent;

    private d_2(CustomTabsIntent intent) {
        this.intent = intent;
    }

    /** launchUrl(Context, Uri) */
    public void a(Context context, Uri url) {
        intent.launchUrl(context, url);
    }

    /** CustomTabsIntent.Builder */
    public static final class d_3 {
        private final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        public d_3() {
        }

        /** setToolbarColor(int) */
        public d_3 i(int color) {
            builder.setToolbarColor(color);
            return this;
        }

        /** setSecondaryToolbarColor(int) */
        public d_3 d(int color) {
            builder.setSecondaryToolbarColor(color);
            return this;
        }

        /** setShowTitle(boolean) */
        public d_3 h(boolean showTitle) {
            builder.setShowTitle(showTitle);
            return this;
        }

        /** build() */
        public d_2 a() {
            return new d_2(builder.build());
        }
    }
}

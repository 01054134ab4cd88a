/*
 * Returns a color resource's value through ContextCompat, which also works on older platform
 * versions.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ContextColors {
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}

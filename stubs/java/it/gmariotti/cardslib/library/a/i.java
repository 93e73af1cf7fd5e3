// Stand-in (stubs/): the card header of the cardslib library, under the name this app calls. Not
// the library's code: written from this app's calls alone.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The title. */
    public String A;
    /** The layout that CardViewNative inflates for this header. */
    public final int layoutRes;

    public i(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Fills the inflated header layout; subclasses bind their views here.
     */
    public void a(View view) {
    }
}

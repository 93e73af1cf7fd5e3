// Stand-in (stubs/): the card header of the cardslib library. Not the library's code: written from
// this app's calls alone.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    /** The title. */
    public String mTitle;
    /** The layout that CardViewNative inflates for this header. */
    public final int layoutRes;

    public CardHeader(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Fills the inflated header layout; subclasses bind their views here.
     */
    public void setupInnerViewElements(View view) {
    }
}

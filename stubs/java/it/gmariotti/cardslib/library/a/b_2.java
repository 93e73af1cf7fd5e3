// Stand-in (stubs/): the card of the cardslib library, under the name this app calls. Not the
// library's code: written from this app's calls alone.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The context that the card was made with. */
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}

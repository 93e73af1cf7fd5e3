// Stand-in (stubs/): the card of the cardslib library. Not the library's code: written from this
// app's calls alone.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    /** The context that the card was made with. */
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}

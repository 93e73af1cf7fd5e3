// Stand-in (stubs/): the card view of the cardslib library, under the names this app calls. Not the
// library's code: written from this app's calls alone.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Shows one card: its header, then its rows, one under another.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        ((a_2) card).render(this);
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}

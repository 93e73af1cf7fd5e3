// Stand-in (stubs/): the card with a list of the cardslib library, under the names this app calls.
// Not the library's code: written from this app's calls alone.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * A card with a header and one row per item. w() builds them; CardViewNative shows them.
 */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up. */
    protected abstract void b();

    /** The items, in order. */
    protected abstract List<c_2> c();

    /** The row layout. */
    public abstract int d();

    /** Binds an item to its row. */
    public abstract View a(c_2 item, View view);

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    protected void a(boolean useEmptyView) {
    }

    public void w() {
        header = a();
        b();
        items = c();
    }

    /**
     * Adds the header and one row per item to the parent; a tap on a row reaches its item's
     * listener.
     */
    public void render(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View headerView = inflater.inflate(header.layoutRes, parent, false);
        header.a(headerView);
        parent.addView(headerView);
        for (final c_2 item : items) {
            View row = a(item, inflater.inflate(d(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getListener() != null) {
                        item.getListener().a(item);
                    }
                }
            });
            parent.addView(row);
        }
    }

    public interface c_2 {
        d_2 getListener();
    }

    public interface d_2 {
        void a(c_2 item);
    }

    public static class a_3 implements c_2 {
        private d_2 listener;

        /** The card is the item's parent; this stand-in needs nothing of it. */
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getListener() {
            return listener;
        }
    }
}

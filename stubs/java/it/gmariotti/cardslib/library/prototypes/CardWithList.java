// Stand-in (stubs/): the card with a list of the cardslib library. Not the library's code: written
// from this app's calls alone.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * A card with a header and one row per item. init() builds them; CardViewNative shows them.
 */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> items;

    public CardWithList(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract CardHeader initCardHeader();

    /** Sets the card up. */
    protected abstract void initCard();

    /** The items, in order. */
    protected abstract List<ListObject> initChildren();

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Binds an item to its row. */
    public abstract View setupChildView(ListObject item, View view);

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    protected void setUseEmptyView(boolean useEmptyView) {
    }

    public void init() {
        header = initCardHeader();
        initCard();
        items = initChildren();
    }

    /**
     * Adds the header and one row per item to the parent; a tap on a row reaches its item's
     * listener.
     */
    public void render(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View headerView = inflater.inflate(header.layoutRes, parent, false);
        header.setupInnerViewElements(headerView);
        parent.addView(headerView);
        for (final ListObject item : items) {
            View row = setupChildView(item, inflater.inflate(getChildLayoutId(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getOnItemClickListener() != null) {
                        item.getOnItemClickListener().onItemClick(item);
                    }
                }
            });
            parent.addView(row);
        }
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /** The card is the item's parent; this stand-in needs nothing of it. */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}

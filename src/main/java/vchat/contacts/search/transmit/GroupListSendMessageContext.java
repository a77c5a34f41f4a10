/*
 * Keeps the chosen recipients in a LinkedHashSet, in the order they were first added. Every method
 * locks the instance, and getSelected answers a new list that is separate from the set.
 */
package vchat.contacts.search.transmit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import vchat.common.entity.SearchTransmitBean;

/**
 * The chosen recipients, in the order they were chosen; kept while the lists are rebuilt.
 */
class GroupListSendMessageContext {
    private final Set<SearchTransmitBean> selected = new LinkedHashSet<>();

    synchronized boolean contains(SearchTransmitBean bean) {
        return selected.contains(bean);
    }

    /**
     * The set takes a new bean built from the argument and marked selected. If an equal entry is
     * already there, it stays in its place.
     */
    synchronized void add(SearchTransmitBean bean) {
        SearchTransmitBean copy = new SearchTransmitBean(bean);
        copy.select = true;
        selected.add(copy);
    }

    synchronized void remove(SearchTransmitBean bean) {
        selected.remove(bean);
    }

    synchronized int size() {
        return selected.size();
    }

    synchronized List<SearchTransmitBean> getSelected() {
        return new ArrayList<>(selected);
    }
}

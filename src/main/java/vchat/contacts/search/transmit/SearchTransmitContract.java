/*
 * Declares what the contact search screen shows: the contacts already chosen, and the entries a
 * search has matched, each as a list.
 */
package vchat.contacts.search.transmit;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.mvp.ForegroundView;

/**
 * 联系人搜索
 */

interface SearchTransmitContract {
    interface View extends ForegroundView {

        void showSelectedContacts(List<SearchTransmitBean> searchBeans);

        void showSearchResults(List<SearchTransmitBean> searchBeans);
    }
}

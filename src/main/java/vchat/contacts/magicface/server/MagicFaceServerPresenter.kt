/*
 * Fetches pages of magic face templates, wraps each one in a MagicFaceTemplate and keeps a running
 * list of rows. The list begins with a title placeholder. All parsing and list changes run in
 * doInBackground. The view receives a new ArrayList built from the running list, so later loads do
 * not change a list it already holds. Each response's config is passed to saveConfig.
 */
package vchat.contacts.magicface.server

import com.kevin.core.http.net.RestClient
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.contacts.magicface.MagicFaceTemplate
import vchat.contacts.magicface.saveConfig

class MagicFaceServerPresenter : MagicFaceServerContract.Presenter() {
    private val items = mutableListOf<Any>()

    /**
     * Set from the page number the server returns, not from the page that was requested.
     */
    private var page = 1L

    override fun refresh() {
        page = 1
        loadPage(1)
    }

    override fun loadMore() {
        loadPage(page + 1)
    }

    private fun loadPage(page: Long) {
        exec(object : ExecPresenter.Exec<Pair<List<Any>, Boolean>>(false) {
            override fun doInBackground(): Pair<List<Any>, Boolean> {
                val client = RestClient.builder()
                client.url("/xchat/patch/patchApi/MagicFaceTemplateList")
                client.params("page", page)
                val res = client.build(Res::class.java).execute()
                val newItems = res.list.map {
                    MagicFaceTemplate(it)
                }
                // Runs for every page loaded, not only for the first one.
                saveConfig(res.config)
                this@MagicFaceServerPresenter.page = res.page
                // A response of page 1 or lower restarts the list. The empty string at index 0 is
                // not a MagicFaceTemplate, so the activity gives that row the full width.
                if (res.page <= 1) {
                    items.clear()
                    // Placeholder for the full-width title row
                    items.add("")
                }
                items.addAll(newItems)
                return Pair(ArrayList(items), res.hasMore == 1)
            }

            override fun onSuccess(result: Pair<List<Any>, Boolean>) {
                // Uses the requested page to decide whether this was load-more, even though the
                // page field was set from the response.
                view?.onDataLoaded(result.first, result.second, page > 1)
            }

            override fun onError(error: LocaleException) {
                super.onError(error)
                view?.onLoadFailed(error, page > 1)
            }
        })
    }
}

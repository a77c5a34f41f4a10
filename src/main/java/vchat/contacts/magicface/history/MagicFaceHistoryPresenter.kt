/*
 * Loads the user's magic face history from the server one page at a time and keeps every loaded
 * face in one list. refresh resets the cursor and fetches page 1, and loadMore asks for the page
 * after the last successful one. Each request sends page and start_id. The start_id in the
 * response is stored for the next request. Page and cursor advance only in onSuccess, so a failed
 * load-more leaves them unchanged and the next attempt asks for the same page again.
 */
package vchat.contacts.magicface.history

import com.kevin.core.http.net.RestClient
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class MagicFaceHistoryPresenter : MagicFaceHistoryContract.Presenter() {
    /**
     * Cursor sent as start_id; it is reset to 0 by refresh and replaced by the server's value
     * after each successful load.
     */
    private var startId = 0L

    private val faces = mutableListOf<MagicFaceHistoryContract.MagicFace>()

    /**
     * Last page that loaded successfully; loadMore requests page + 1.
     */
    private var page = 1

    override fun refresh() {
        page = 1
        startId = 0L
        loadPage(1)
    }

    override fun loadMore() {
        loadPage(page + 1)
    }

    /**
     * The parameter shadows the page field, so the callbacks below see the requested page, and the
     * field is written through this@MagicFaceHistoryPresenter.
     */
    private fun loadPage(page: Int) {
        exec(
            object :
                ExecPresenter.Exec<Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long>>(false) {
                override fun doInBackground(): Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long> {
                    val client = RestClient.builder()
                    client.url("/xchat/patch/patchApi/MagicFaceHistoryList")
                    client.params("page", page)
                    client.params("start_id", startId)
                    val res = client.build(Res::class.java).execute()
                    // The server's hasMore flag counts as true only when it equals 1.
                    return Triple(res.list, res.hasMore == 1, res.startId)
                }

                override fun onError(error: LocaleException) {
                    super.onError(error)
                    // A request for any page above 1 counts as load-more; for example, a failed
                    // loadPage(3) ends the load-more animation, not the refresh.
                    view?.onLoadFailed(error, page > 1)
                }

                override fun onSuccess(result: Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long>) {
                    this@MagicFaceHistoryPresenter.page = page
                    this@MagicFaceHistoryPresenter.startId = result.third
                    // Page 1 clears the list before adding, so a refresh replaces old results
                    // instead of appending to them.
                    if (page <= 1) {
                        faces.clear()
                    }
                    faces.addAll(result.first)
                    view?.onDataLoaded(faces, result.second, page > 1)
                }
            }
        )
    }
}

/*
 * Screen callbacks for showing folders, an empty state, or a chosen folder.
 */
package vchat.common.picker

import vchat.common.mvp.ForegroundView

interface View : ForegroundView {

    fun showFolders(folders: List<LocalMediaFolder>)

    fun showEmptyState()

    fun onFolderSelected(folder: LocalMediaFolder)
}

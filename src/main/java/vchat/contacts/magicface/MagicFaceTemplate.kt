package vchat.contacts.magicface

import vchat.contacts.magicface.server.Res

/**
 * One magic face template of the server's list.
 */
data class MagicFaceTemplate(val id: Long, val name: String, val image: String) {
    constructor(item: Res.Template) : this(item.id, item.name.orEmpty(), item.image.orEmpty())
}

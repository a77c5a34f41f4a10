package vchat.contacts.model

import vchat.common.provider.group_chat.IGroupChatProvider

/**
 * The group chats, kept beside the users of the contacts provider.
 */
class GroupChatProviderImpl(private val contacts: ContactImpl) : IGroupChatProvider

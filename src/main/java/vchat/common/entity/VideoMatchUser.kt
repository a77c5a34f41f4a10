package vchat.common.entity

/** The partner of a video date as the date screen shows it. */
class VideoMatchUser(val avatar: String, val showNickname: String, val nation: Int)

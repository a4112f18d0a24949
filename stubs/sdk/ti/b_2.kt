package ti

/** Stand-in for the live kit's container listener holder (see ti.a_2). */
class b_2 {
    interface a_2 {
        fun onLiveEnded(roomId: String, ownerName: String, ownerAvatarUrl: String)
        fun onPictureInPictureClick()
    }
}
